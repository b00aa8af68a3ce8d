package com.bravoria.adadapter.MobVistaNativeAdapter;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.IdentityNativeAd;
import com.mobvista.msdk.base.entity.CampaignEx;

/** One loaded MobVista campaign, kept as the network gave it. */
public final class MobVistaLoadedAd extends IdentityNativeAd {
    final CampaignEx campaign;

    MobVistaLoadedAd(AdConfig config, CampaignEx campaign) {
        super(config);
        this.campaign = campaign;
    }
}
