package com.pridefen.ads.core;

/** Hears one ad's life: its load, clicks, landing page and end. */
public interface CTAdEventListener {
    void onAdviewGotAdSucceed(CTNative ad);

    void onAdviewGotAdFail(CTNative ad);

    void onAdviewClicked(CTNative ad);

    void onAdviewClosed(CTNative ad);

    void onAdviewDestroyed(CTNative ad);

    void onAdviewIntoLandpage(CTNative ad);

    void onAdviewDismissedLandpage(CTNative ad);

    void onStartLandingPageFail(CTNative ad);

    void onInterstitialLoadSucceed(CTNative ad);
}
