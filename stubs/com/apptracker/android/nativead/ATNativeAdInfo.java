/* Stand-in for Leadbolt AppTracker (an ad service): only what the app's adapter calls. */
package com.apptracker.android.nativead;

import standin.StandInAds;

/** What one loaded native ad shows. */
public class ATNativeAdInfo extends ATNativeAd {
    private final StandInAds ad;

    public ATNativeAdInfo(StandInAds ad) {
        this.ad = ad;
    }

    public String getTitle() {
        return ad.title;
    }

    public String getDescription() {
        return ad.body;
    }

    public String getIconUrl() {
        return ad.iconUrl;
    }

    public String getCallToAction() {
        return ad.action;
    }

    @Override
    public String toString() {
        return "ATNativeAdInfo(" + ad.title + ")";
    }
}
