package com.bravoria.adadapter.FacebookInterstitialAdapter;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.IdentityNativeAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Holds the loaded InterstitialAd after the adapter gives it up.
 */
public final class FacebookInterstitialLoadedAd extends IdentityNativeAd {

    private InterstitialAd interstitialAd;

    public FacebookInterstitialLoadedAd(AdConfig adConfig, InterstitialAd interstitialAd) {
        super(adConfig);
        this.interstitialAd = interstitialAd;
        // Replacing the listener detaches the adapter's from this ad. The listener set here
        // ignores every callback.
        this.interstitialAd.setAdListener(adListener);
    }

    private InterstitialAdListener adListener = new InterstitialAdListener() {

        @Override
        public final void onAdClicked(Ad ad) {
        }

        @Override
        public final void onAdLoaded(Ad ad) {
        }

        @Override
        public final void onError(Ad ad, AdError error) {
        }
    };


}
