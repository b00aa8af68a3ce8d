/* Stand-in for Google Mobile Ads (AdMob, an ad service): only what the app's code calls. */
package com.google.android.gms.ads;

import android.content.Context;

import standin.StandInAds;

/** An interstitial; filled from the stand-in setting of network "admob". */
public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        StandInAds.answer("admob", new Runnable() {
            @Override
            public void run() {
                loaded = StandInAds.fill("admob") != null;
                if (adListener == null) {
                    return;
                }
                if (loaded) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
