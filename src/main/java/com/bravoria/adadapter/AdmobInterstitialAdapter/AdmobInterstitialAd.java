/*
 * Holds a loaded AdMob interstitial under the IdentityNativeAd type and, on construction, installs
 * its own listener, whose open, close and leave-application callbacks do nothing.
 */
package com.bravoria.adadapter.AdmobInterstitialAdapter;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.IdentityNativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public final class AdmobInterstitialAd extends IdentityNativeAd {

    protected InterstitialAd interstitialAd;

    private AdListener adListener = new AdListener() {

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdOpened() {
        }
    };

    public AdmobInterstitialAd(AdConfig config, InterstitialAd interstitialAd) {
        super(config);
        this.interstitialAd = interstitialAd;
        // setAdListener replaces the listener the adapter attached, so the adapter's load
        // callbacks no longer reach this instance.
        this.interstitialAd.setAdListener(adListener);
    }
}
