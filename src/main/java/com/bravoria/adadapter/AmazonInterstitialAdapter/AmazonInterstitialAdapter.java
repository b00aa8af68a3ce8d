/*
 * Loads an Amazon interstitial ad and reports the result to the AcbInterstitialAdapter base
 * through notifySuccess or notifyFailure. startLoad creates a new InterstitialAd on each call and
 * attaches the shared adListener. Only that listener's load callbacks report anything, so the
 * outcome depends entirely on them.
 */
package com.bravoria.adadapter.AmazonInterstitialAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AcbInterstitialAdapter;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.IdentityNativeAd;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.InterstitialAd;
import com.tormerio.commons.utils.HttpError;

import java.util.Collections;

public class AmazonInterstitialAdapter extends AcbInterstitialAdapter {
    private InterstitialAd interstitialAd;

    /**
     * Only onAdLoaded and onAdFailedToLoad act; the expand, collapse and dismiss callbacks are
     * empty. A loaded ad is reported as a one-element list holding an IdentityNativeAd built from
     * config.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded(final Ad ad, AdProperties adProperties) {
            notifySuccess(Collections.singletonList(new IdentityNativeAd(config) {
                private final InterstitialAd interstitialAd = (InterstitialAd) ad;
            }));
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError error) {
            // The SDK's error code enum is reported by its ordinal, so the number depends on the
            // enum's declaration order.
            notifyFailure(new HttpError(error.getCode().ordinal(), error.getMessage()));
        }

        @Override
        public void onAdExpanded(Ad ad) {

        }

        @Override
        public void onAdCollapsed(Ad ad) {

        }

        @Override
        public void onAdDismissed(Ad ad) {

        }
    };

    public AmazonInterstitialAdapter(Context context, AdConfig config) {
        super(context, config);
    }

    @Override
    public final boolean isValid() {
        try {
            // Reflection checks that the Amazon SDK is on the classpath without linking to it, so
            // a missing SDK returns false instead of failing.
            Class.forName("com.amazon.device.ads.InterstitialAd");
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public final void startLoad() {
        // Each call replaces the previous instance, so the field always refers to the latest
        // request.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setListener(adListener);
        new StringBuilder("loadAd(), Start Load  interstitialAd = ").append(interstitialAd);
        interstitialAd.loadAd();
    }
}
