/* Stand-in for Appnext (an ad service): only what the app's adapter calls. */
package com.appnext.appnextsdk.API;

import standin.StandInAds;

/** One ad of an Appnext answer. */
public class AppnextAd {
    private final StandInAds ad;

    AppnextAd(StandInAds ad) {
        this.ad = ad;
    }

    public String getAdTitle() {
        return ad.title;
    }

    public String getAdDescription() {
        return ad.body;
    }

    public String getImageURL() {
        return ad.iconUrl;
    }

    public String getWideImageURL() {
        return "";
    }

    public String getButtonText() {
        return ad.action;
    }

    public String getAdPackage() {
        return "";
    }
}
