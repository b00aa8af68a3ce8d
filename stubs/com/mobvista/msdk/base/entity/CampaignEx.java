/* Stand-in for MobVista (an ad service): only what the app's code calls. */
package com.mobvista.msdk.base.entity;

import standin.StandInAds;

/** One ad (campaign) of a MobVista answer. */
public class CampaignEx {
    private final StandInAds ad;

    public CampaignEx(StandInAds ad) {
        this.ad = ad;
    }

    public String getAppName() {
        return ad.title;
    }

    public String getAppDesc() {
        return ad.body;
    }

    public String getIconUrl() {
        return ad.iconUrl;
    }

    public String getAdCall() {
        return ad.action;
    }
}
