/*
 * Loads native ads from the Appnext SDK and passes them to the base loader's success and failure
 * callbacks. isValid requires the SDK class, API level 9 or higher and the main process. startLoad
 * shuts down any earlier AppnextAPI, builds a new one from the first ad id, and asks for
 * countPerLoad ads. Its listener wraps each non-null AppnextAd in a SpreadsheetAppnextNativeAd.
 * The api field refers only to a request still in flight, and cancel finishes and drops it.
 */
package com.bravoria.adadapter.AppnextAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.BaseAdLoader;
import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.tormerio.commons.utils.HttpError;

import java.util.ArrayList;
import java.util.List;

public class AppnextNativeAdapter extends BaseAdLoader {
    private AppnextAPI api;

    public AppnextNativeAdapter(Context context, AdConfig adConfig) {
        super(context, adConfig);
    }

    @Override
    public final boolean isValid() {
        try {
            // Looking the class up by name detects whether the Appnext SDK is on the classpath, so
            // a missing SDK gives false instead of a later crash.
            Class.forName("com.appnext.appnextsdk.API.AppnextAPI");
            return Build.VERSION.SDK_INT >= 9 && isMainProcess(this.context);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public final void startLoad() {
        // Only the first id is used. An empty array fails with code 12 before any SDK object is
        // created.
        if (this.config.adIds.length <= 0) {
            notifyFailure(new HttpError(12, "App id not set"));
            return;
        }
        // A request still pending from an earlier call is finished before it is replaced.
        if (this.api != null) {
            this.api.finish();
            this.api = null;
        }
        String appId = this.config.adIds[0];
        this.api = new AppnextAPI(this.context, appId);
        this.api.setAdListener(new AppnextAPI.AppnextAdListener() {
            public final void onError(String show) {
                notifyFailure(new HttpError(1, show));
            }

            public final void onAdsLoaded(List<AppnextAd> list) {
                List<AcbNativeAd> ads = new ArrayList<>();
                // A null or empty result is reported as failure code 3, not as an empty success.
                if (list == null || list.size() == 0) {
                    notifyFailure(new HttpError(3, "Appnext ad is null"));
                    return;
                }
                // Null entries are skipped, so the success list can be shorter than the SDK's
                // list. Every wrapper receives the same api instance.
                for (AppnextAd ad : list) {
                    if (ad != null) {
                        SpreadsheetAppnextNativeAd spreadsheetAppnextNativeAd = new SpreadsheetAppnextNativeAd(config, ad, api);
                        ads.add(spreadsheetAppnextNativeAd);
                    }
                }
                // The field is cleared before notifySuccess, so a later cancel() does not finish
                // the API that the delivered ads were built with.
                AppnextNativeAdapter.this.api = null;
                notifySuccess(ads);
            }

            public final void adImpression(String show) {
            }
        });
        this.api.loadAds(new AppnextAdRequest().setCount(this.config.countPerLoad));
    }

    @Override
    public final void cancel() {
        super.cancel();
        if (this.api != null) {
            this.api.finish();
            this.api = null;
        }
    }
}
