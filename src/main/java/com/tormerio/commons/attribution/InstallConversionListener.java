/*
 * Handles AppsFlyer conversion callbacks. On install conversion it copies up to four attribution
 * fields into a JSON string saved in local storage, which AppsFlyerManager.loadAttribution later
 * reads, and logs the same fields as an analytics event. Every install-conversion callback also
 * asks the remote config provider to refresh and logs a SUCCESS callback-result event carrying any
 * ad set fields. The conversion-failure callback logs a FAIL result instead.
 */
package com.tormerio.commons.attribution;

import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfigProvider;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.commons.utils.ServiceMessenger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class InstallConversionListener implements AppsFlyerConversionListener {
    /**
     * Its context is always set, because getInstance is the only way to obtain a manager and it
     * assigns the context at once.
     */
    final AppsFlyerManager manager;
    public InstallConversionListener(AppsFlyerManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onInstallConversionDataLoaded(final Map<String, String> conversionData) {

        new StringBuilder("onInstallConversionDataLoaded").append(conversionData.toString());
        // An empty map writes nothing, leaving any earlier stored attribution in place, but the
        // config refresh and result event below still run.
        if (conversionData != null && conversionData.size() != 0) {
            final LocalStorage store = LocalStorage.getInstance(this.manager.context);
            final Map<String, String> stat = new HashMap<String, String>();
            final JSONObject json = new JSONObject();
            // Each field is copied only when non-empty, into both the stored JSON and the event
            // params. Fields left out are read back by loadAttribution as empty strings.
            String status = conversionData.get("af_status");
            if (!TextUtils.isEmpty(status)) {
                try {
                    json.put("af_status", status);
                }
                catch (final JSONException ignore)
                {
                }
                stat.put("af_status", status);
            }

            String source = conversionData.get("media_source");
            if (!TextUtils.isEmpty(source)) {
                try {
                    json.put("media_source", source);
                }
                catch (final JSONException ignore)
                {
                }
                stat.put("media_source", source);
            }
            String campaignId = conversionData.get("campaign_id");
            if (!TextUtils.isEmpty(campaignId)) {
                try {
                    json.put("campaign_id", campaignId);
                }
                catch (final JSONException ignore)
                {
                }
                stat.put("campaign_id", campaignId);
            }
            String campaign = conversionData.get("campaign");
            if (!TextUtils.isEmpty(campaign)) {
                try {
                    json.put("campaign", campaign);
                }
                catch (final JSONException ignore)
                {
                }
                stat.put("campaign", campaign);
            }
            // Written even when all four fields are empty. In that case "{}" is stored, which
            // loadAttribution parses as non-defaulted with status OTHERS.
            store.putString("libAppFramework_AppsFlyerPublisher", json.toString());
            // The deep-link event is logged only when at least one field was present.
            if (stat.size() > 0) {
                Analytics.logEventWithParams("AppsFlyerDeepLinkEvent", stat);
            }
        }

        final Bundle bundle = new Bundle();
        // Asks the remote config content provider to refresh through ServiceMessenger, passing an
        // empty bundle.
        ServiceMessenger.call(RemoteConfigProvider.getContentUri(AppFramework.getContext()), "METHOD_REFRESH_CONFIG", bundle);
        final Map<String, String> eventParams = new HashMap<String, String>();
        // Ad set id and name are added only when non-empty; result is always SUCCESS on this path.
        String value = conversionData.get("adset_id");
        if (!TextUtils.isEmpty(value)) {
            eventParams.put("adset_id", value);
        }
        value = conversionData.get("adset_name");
        if(!TextUtils.isEmpty(value)) {
            eventParams.put("adset_name", value);
        }
        eventParams.put("result", "SUCCESS");
        Analytics.logEventWithParams("APPSFLYER_CALLBACK_RESULT", eventParams);
    }

    @Override
    public final void onAppOpenAttribution(final Map<String, String> attributionData) {
        attributionData.toString();
    }

    @Override
    public final void onInstallConversionFailure(final String error) {
        System.out.println("onInstallConversionFailure" + error);
        // Logs only the FAIL result under the callback-result event, not the error text.
        Analytics.logEventWithKeyValues("APPSFLYER_CALLBACK_RESULT", "FAIL");
    }

    @Override
    public final void onAttributionFailure(final String error) {
    }

}
