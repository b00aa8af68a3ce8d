/* Stand-in for Google Mobile Ads (AdMob, an ad service): only what the app's code calls. */
package com.google.android.gms.ads.formats;

import standin.StandInAds;

public class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public NativeContentAd(StandInAds ad) {
        super(ad);
    }

    public Image getLogo() {
        return iconImage();
    }
}
