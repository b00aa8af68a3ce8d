package com.bravoria.adadapter.NativeInterstitialAdapter;

import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.adadapter.IdentityNativeAd;

/**
 * Wraps an AcbNativeAd for AcbNativeInterstitialActivity.
 */
public final class NativeInterstitialAd extends IdentityNativeAd {

    /**
     * Takes the ad's own AdConfig, whose uiStyle picks the screen's layout.
     */
    public NativeInterstitialAd(AcbNativeAd ad) {
        super(ad.getConfig());
        adData = ad;
    }

    public AcbNativeAd adData;
}
