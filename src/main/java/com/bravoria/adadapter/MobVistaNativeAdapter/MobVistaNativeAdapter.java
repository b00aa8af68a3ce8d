/*
 * Loads native campaigns from the MobVista SDK for the first configured ad id and wraps each
 * returned campaign in a MobVistaLoadedAd. startLoad builds the request properties and creates a
 * MvNativeHandler. It attaches a load listener that reports success or failure to the base loader,
 * plus a tracking listener that only writes debug logs, and then calls load. The handler is kept
 * in a field so cancel can release it. A cancel before startLoad, or after the empty-id failure,
 * finds the field null and skips release.
 */
package com.bravoria.adadapter.MobVistaNativeAdapter;

import android.content.Context;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.BaseAdLoader;
import com.bravoria.adadapter.IdentityNativeAd;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.out.MvNativeHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobVistaNativeAdapter extends BaseAdLoader {
    /**
     * Tag passed to every Logger.debug call below.
     */
    private String logTag = "HSLog.MobVistaNativeAdapter";
    private MvNativeHandler nativeHandler;

    public MobVistaNativeAdapter(Context applicationContext, AdConfig adConfig) {
        super(applicationContext, adConfig);
    }

    /**
     * It is static, so callers can check for the SDK without building an adapter. Only the class
     * lookup decides the result; there is no API-level check.
     */
    public static boolean isSdkAvailable() {
        try {
            Class.forName("com.mobvista.msdk.MobVistaSDK");
        } catch (ClassNotFoundException e) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean isValid() {
        return isSdkAvailable();
    }

    @Override
    public final void startLoad() {
        if (config.adIds.length > 0) {
            // The property map that the SDK returns for this id is changed in place before the
            // handler is built from it.
            Map<String, Object> map = MvNativeHandler.getNativeProperties(config.adIds[0]);
            // Setting ad_num to 1 asks for a single ad per load.
            map.put("ad_num", 1);
            nativeHandler = new MvNativeHandler(map, context);

            nativeHandler.setAdListener(new MvNativeHandler.NativeAdListener() {
                @Override
                public void onFailedToLoad(String message) {
                    if (Logger.isDebugging()) {
                        Logger.debug(logTag, "onFailedToLoad()" + "message:" + message);
                    }
                    // The SDK's message is passed through as the error text, with the code
                    // ERROR_LOAD_AD.
                    notifyFailure(new HttpError(HttpError.ERROR_LOAD_AD, message));
                }

                @Override
                public void onLoadSuccess(List<CampaignEx> campaigns) {
                    if (Logger.isDebugging()) {
                        Logger.debug(logTag, "onLoadSuccess()");
                    }
                    List<IdentityNativeAd> nativeAds = new ArrayList<>();
                    // One wrapper is made per campaign, in the order given. An empty campaign list
                    // gives an empty success list, not a failure.
                    for (CampaignEx cma : campaigns) {
                        MobVistaLoadedAd ad = new MobVistaLoadedAd(config, cma);
                        nativeAds.add(ad);
                    }

                    notifySuccess(nativeAds);
                }

            });

            // The tracking callbacks only log when debugging, and none of them affects the load
            // result.
            nativeHandler.setTrackingListener(new MvNativeHandler.NativeTrackingListener() {
                @Override
                public void onDownloadFinish(CampaignEx campaignEx) {
                    if (Logger.isDebugging()) {
                        Logger.debug(logTag, "onDownloadFinish()" + "campaign.getAppName():" + campaignEx.getAppName());
                    }
                }

                @Override
                public void onDownloadStart(CampaignEx campaignEx) {
                    if (Logger.isDebugging()) {
                        Logger.debug(logTag, "onDownloadStart()" + "campaign.getAppName():" + campaignEx.getAppName());
                    }
                }

                @Override
                public void onInstallFinish(CampaignEx campaignEx) {
                    if (Logger.isDebugging()) {
                        Logger.debug(logTag, "onInstallFinish()" + "campaign.getAppName():" + campaignEx.getAppName());
                    }
                }

                @Override
                public void onRedirectionFailed(CampaignEx campaignEx) {
                    if (Logger.isDebugging()) {
                        Logger.debug(logTag, "onRedirectionFailed()" + "campaign.getAppName():" + campaignEx.getAppName());
                    }
                }

                @Override
                public void onRedirectionSuccess(CampaignEx campaignEx) {
                    if (Logger.isDebugging()) {
                        Logger.debug(logTag, "onRedirectionSuccess()" + "" +
                                "campaign.getAppName():" + campaignEx.getAppName());
                    }
                }
            });
            nativeHandler.load();
        } else {
            // With no ids no handler is created, and nativeHandler is left untouched.
            notifyFailure(new HttpError(12, "Ad Ids is invalid"));
        }
    }

    @Override
    public final void cancel() {
        super.cancel();
        if (nativeHandler != null) {
            nativeHandler.release();
        }
    }
}
