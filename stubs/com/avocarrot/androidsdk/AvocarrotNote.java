/* Stand-in for Avocarrot (an ad service): only what the app's adapter calls. */
package com.avocarrot.androidsdk;

import standin.StandInAds;

/** One ad of an Avocarrot answer. */
public class AvocarrotNote {
    private final StandInAds ad;

    AvocarrotNote(StandInAds ad) {
        this.ad = ad;
    }

    public String getTitle() {
        return ad.title;
    }

    public String getSubtitle() {
        return ad.body;
    }

    public String getCTAText() {
        return ad.action;
    }

    public String getIconUrl() {
        return ad.iconUrl;
    }

    public String getImageUrl() {
        return "";
    }
}
