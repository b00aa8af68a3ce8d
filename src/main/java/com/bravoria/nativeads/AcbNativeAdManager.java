package com.bravoria.nativeads;

import android.content.Context;

import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.adadapter.BaseNativeAd;
import com.bravoria.preload.AdPlacementController;

import java.util.ArrayList;
import java.util.List;

/** Takes native ads a placement already holds, without waiting for a load. */
public final class AcbNativeAdManager {
    private AcbNativeAdManager() {
    }

    /**
     * At most one ad from the placement's inventory (which the placement then refills); empty
     * when it holds none or has no settings.
     */
    public static List<AcbNativeAd> fetch(Context context, String placementName) {
        List<AcbNativeAd> ads = new ArrayList<>();
        AdPlacementController controller = NativeAdManager.getInstance().getController(placementName);
        if (controller != null) {
            for (BaseNativeAd ad : controller.pollAds(1)) {
                if (ad instanceof AcbNativeAd) {
                    ads.add((AcbNativeAd) ad);
                }
            }
        }
        return ads;
    }
}
