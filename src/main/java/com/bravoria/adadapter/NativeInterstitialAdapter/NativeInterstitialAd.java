package com.bravoria.adadapter.NativeInterstitialAdapter;

import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.adadapter.IdentityNativeAd;

/**
 * Wraps an AcbNativeAd for AcbNativeInterstitialActivity.
 */
public final class NativeInterstitialAd extends IdentityNativeAd {

    /**
     * Passes null as the AdConfig. adData is assigned after construction.
     */
    protected NativeInterstitialAd() {
        super(null);
    }

    public AcbNativeAd adData;
}
