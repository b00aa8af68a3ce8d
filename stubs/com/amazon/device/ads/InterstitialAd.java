/* Stand-in for Amazon Mobile Ads (an ad service): only what the app's adapter calls. */
package com.amazon.device.ads;

import android.content.Context;

import standin.StandInAds;

/** An interstitial; filled from the stand-in setting of network "amazon". */
public class InterstitialAd implements Ad {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        StandInAds.answer("amazon", new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (StandInAds.fill("amazon") == null) {
                    listener.onAdFailedToLoad(InterstitialAd.this, new AdError(AdError.ErrorCode.NO_FILL, "No fill"));
                } else {
                    listener.onAdLoaded(InterstitialAd.this, new AdProperties());
                }
            }
        });
        return true;
    }
}
