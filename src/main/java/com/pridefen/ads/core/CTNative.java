package com.pridefen.ads.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.InterstitialAd;

/** The view an ad of the library lives in, with the error of a failed load. */
public class CTNative extends FrameLayout {
    String errorsMsg;
    private InterstitialAd adMobInterstitialAd;

    public CTNative(Context context) {
        super(context);
    }

    public String getErrorsMsg() {
        return errorsMsg;
    }

    public void setAdMobInterstitialAd(InterstitialAd ad) {
        adMobInterstitialAd = ad;
    }

    /** The view whose clicks count as clicks on the ad. */
    public View getInteractionView() {
        return this;
    }
}
