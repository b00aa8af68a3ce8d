package com.bravoria.adadapter.FacebookInterstitialAdapter;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.IdentityNativeAd;
import com.facebook.ads.c_2;
import com.facebook.ads.h;
import com.facebook.ads.j;

/**
 * Holds the loaded h after the adapter gives it up.
 */
public final class FacebookInterstitialLoadedAd extends IdentityNativeAd {

    private h interstitialAd;

    public FacebookInterstitialLoadedAd(AdConfig adConfig, h interstitialAd) {
        super(adConfig);
        this.interstitialAd = interstitialAd;
        // Replacing g detaches the adapter's listener from this h. The listener set here ignores
        // every callback.
        this.interstitialAd.g = adListener;
    }

    private j adListener = new j() {

        @Override
        public final void onAdClicked(com.facebook.ads.a_2 ad) {
        }

        @Override
        public final void onAdLoaded(com.facebook.ads.a_2 ad) {
        }

        @Override
        public final void onError(com.facebook.ads.a_2 ad, c_2 error) {
        }
    };


}
