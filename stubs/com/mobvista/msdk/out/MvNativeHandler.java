/* Stand-in for MobVista (an ad service): only what the app's code calls. */
package com.mobvista.msdk.out;

import android.content.Context;

import com.mobvista.msdk.base.entity.CampaignEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInAds;

/** Loads native campaigns; filled from the stand-in setting of network "mobvista". */
public class MvNativeHandler {
    public interface NativeAdListener {
        void onLoadSuccess(List<CampaignEx> campaigns);

        void onFailedToLoad(String message);
    }

    public interface NativeTrackingListener {
        void onDownloadFinish(CampaignEx campaign);

        void onDownloadStart(CampaignEx campaign);

        void onInstallFinish(CampaignEx campaign);

        void onRedirectionFailed(CampaignEx campaign);

        void onRedirectionSuccess(CampaignEx campaign);
    }

    private final Map<String, Object> properties;
    private NativeAdListener adListener;

    public MvNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> map = new HashMap<>();
        map.put("unit_id", unitId);
        return map;
    }

    public void setAdListener(NativeAdListener listener) {
        adListener = listener;
    }

    public void setTrackingListener(NativeTrackingListener listener) {
    }

    public void load() {
        StandInAds.answer("mobvista", new Runnable() {
            @Override
            public void run() {
                StandInAds ad = StandInAds.fill("mobvista");
                if (adListener == null) {
                    return;
                }
                if (ad == null) {
                    adListener.onFailedToLoad("No fill");
                    return;
                }
                Object count = properties.get("ad_num");
                List<CampaignEx> campaigns = new ArrayList<>();
                for (int i = 0; i < (count instanceof Integer ? (Integer) count : 1); i++) {
                    campaigns.add(new CampaignEx(ad));
                }
                adListener.onLoadSuccess(campaigns);
            }
        });
    }

    public void release() {
        adListener = null;
    }
}
