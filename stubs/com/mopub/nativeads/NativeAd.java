/* Stand-in for MoPub (an ad service): only what the app's adapter calls. */
package com.mopub.nativeads;

import standin.StandInAds;

/** A loaded MoPub ad. */
public class NativeAd {
    private final StandInAds ad;
    private boolean destroyed;

    NativeAd(StandInAds ad) {
        this.ad = ad;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }
}
