/* Stand-in for Facebook Audience Network (an ad service): only what the app's adapters call. */
package com.facebook.ads;

import android.content.Context;

import standin.StandInAds;

/** An interstitial request; filled from the stand-in setting of network "facebook". */
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        StandInAds.answer("facebook", new Runnable() {
            @Override
            public void run() {
                loaded = StandInAds.fill("facebook") != null;
                if (adListener == null) {
                    return;
                }
                if (loaded) {
                    adListener.onAdLoaded(InterstitialAd.this);
                } else {
                    adListener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void destroy() {
        adListener = null;
    }
}
