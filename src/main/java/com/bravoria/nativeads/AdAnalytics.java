package com.bravoria.nativeads;

import com.tormerio.app.analytics.Analytics;

/** Analytics of the app's ad placements. */
public final class AdAnalytics {
    private AdAnalytics() {
    }

    /**
     * The app came to a place where the placement shows an ad: hasAd tells whether it had one to
     * show.
     */
    public static void logAppViewEvent(String placementName, boolean hasAd) {
        Analytics.logEventWithKeyValues("AcbAd_AppView", placementName, hasAd ? "Shown" : "NoAd");
    }
}
