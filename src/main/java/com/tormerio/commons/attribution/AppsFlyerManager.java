/*
 * Keeps a lazily created singleton that starts AppsFlyer tracking with a key read from remote
 * config, and turns attribution JSON saved in local storage into an AttributionData record.
 * InstallConversionListener writes that JSON under the same storage key, so loadAttribution
 * reflects whatever the last install-conversion callback saved. Until something is saved, it
 * returns organic defaults.
 */
package com.tormerio.commons.attribution;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.storage.LocalStorage;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppsFlyerManager {
    /**
     * Application context, assigned by getInstance right after construction;
     * InstallConversionListener reads it to reach local storage.
     */
    Context context;
    private static AppsFlyerManager instance = null;

    /**
     * Tracking starts only when the remote-config key is non-empty. AppFramework.application is
     * used here because context is not yet assigned while the constructor runs.
     */
    private AppsFlyerManager() {
        String devKey = RemoteConfig.getString("libCommons", "Analytics", "FlyerKey");
        if (!TextUtils.isEmpty(devKey)) {
            AppsFlyerLib.getInstance().startTracking(AppFramework.application, devKey);
        }
    }

    /**
     * Synchronized so concurrent first calls create one instance. Only the first caller's context
     * is stored; contexts passed on later calls are ignored.
     */
    public static synchronized AppsFlyerManager getInstance(final Context context) {
        if (instance == null) {
            instance = new AppsFlyerManager();
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    protected static AttributionInfo.AttributionData loadAttribution(final Context context) {
        final LocalStorage store = LocalStorage.getInstance(context);
        // Malformed stored JSON is swallowed, leaving json null, so it gets the same defaults as
        // missing data.
        final String data = store.getString("libAppFramework_AppsFlyerPublisher", null);
        JSONObject json = null;
        if (data != null) {
            try {
                json = new JSONObject(data);
            }
            catch (JSONException ignore)
            {
            }
        }

        final AttributionInfo.AttributionData info = new AttributionInfo.AttributionData();
        // Defaults for the no-data case: status "Organic" maps to ORGANIC, media source is
        // "Others", and the campaign fields are empty.
        String status = "Organic";
        String source = "Others";
        String id = "";
        String campaign = "";
        if (json == null) {
            info.defaulted = true;
        }
        else {
            // Keys missing from the stored JSON become empty strings. An empty status maps to
            // OTHERS, not ORGANIC; for example, stored {"media_source":"x"} gives OTHERS with
            // defaulted false.
            status = json.optString("af_status", "");
            source = json.optString("media_source", "");
            id = json.optString("campaign_id", "");
            campaign = json.optString("campaign", "");
            info.defaulted = false;
        }
        final boolean orgnaic = "organic".equalsIgnoreCase(status);
        // The status match ignores case: "NON-ORGANIC" and "non-organic" both give NON_ORGANIC,
        // and any unrecognised text gives OTHERS.
        info.status = ("non-organic".equalsIgnoreCase(status) ? AttributionInfo.AttributionData.AttributionStatus.NON_ORGANIC
                : (orgnaic ? AttributionInfo.AttributionData.AttributionStatus.ORGANIC : AttributionInfo.AttributionData.AttributionStatus.OTHERS));
        info.mediaSource = source;
        info.campaignId = id;
        info.campaign = campaign;
        return info;
    }
}
