/* Stand-in for Appnext (an ad service): only what the app's adapter calls. */
package com.appnext.appnextsdk.API;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.StandInAds;

/** Loads ads for an app id; filled from the stand-in setting of network "appnext". */
public class AppnextAPI {
    public interface AppnextAdListener {
        void onAdsLoaded(List<AppnextAd> ads);

        void onError(String error);
    }

    private AppnextAdListener listener;

    public AppnextAPI(Context context, String appId) {
    }

    public void setAdListener(AppnextAdListener listener) {
        this.listener = listener;
    }

    public void loadAds(final AppnextAdRequest request) {
        StandInAds.answer("appnext", new Runnable() {
            @Override
            public void run() {
                StandInAds ad = StandInAds.fill("appnext");
                if (listener == null) {
                    return;
                }
                if (ad == null) {
                    listener.onError("No Ads");
                    return;
                }
                List<AppnextAd> ads = new ArrayList<>();
                for (int i = 0; i < request.count; i++) {
                    ads.add(new AppnextAd(ad));
                }
                listener.onAdsLoaded(ads);
            }
        });
    }

    /** Counts the ad as shown. */
    public void adImpression(AppnextAd ad) {
    }

    /** Counts the ad as clicked. */
    public void adClicked(AppnextAd ad) {
    }

    public void finish() {
        listener = null;
    }
}
