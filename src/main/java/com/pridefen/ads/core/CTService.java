package com.pridefen.ads.core;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.pridefen.ads.core.AdSourceConfig.AdSourceType;
import com.pridefen.ads.loader.AdLoader;
import com.pridefen.ads.loader.FacebookNativeLoader;
import com.pridefen.ads.utils.AppContext;
import com.pridefen.ads.utils.YeLog;

/**
 * The library's entry: loads a native ad for a slot from the slot's source (AdSourceConfig) and
 * tells the outcome to the caller's listener.
 */
public final class CTService {
    /** A source that overrides every slot's own ("ct", "fb", "ad_c", "ad_d"); null for none. */
    public static String adSourceType;
    private static String appPlacementId;
    private static final AdSourceConfig sources = new AdSourceConfig();

    private CTService() {
    }

    public static void init(Context context, String placementId) {
        AppContext.init(context);
        appPlacementId = placementId;
    }

    public static void getAdvanceNative(String slotId, Context context, CTImageRatioType ratioType, final CTAdEventListener listener) {
        final CTAdvanceNative ad = new CTAdvanceNative(context);
        AdSourceConfig.Source source = sources.get(slotId);
        AdSourceType type = source.type;
        if (adSourceType != null) {
            type = AdSourceType.valueOf(adSourceType);
        }
        final AdSlot slot = new AdSlot(new AdSlot.Config(slotId, true, AdFormat.NATIVE), source.unitId, ad, listener);
        slot.listener = new AdSlot.Listener() {
            @Override
            public void onEvent(int msgId, Object data) {
                if (msgId == MsgId.MSG_ID_AD_DATA_SUCCESSFUL) {
                    listener.onAdviewGotAdSucceed(ad);
                } else if (msgId == MsgId.MSG_ID_AD_DATA_FAIL) {
                    listener.onAdviewGotAdFail(ad);
                }
            }
        };
        YeLog.dp("CTService::getAdvanceNative %s", slotId + " from " + type);
        switch (type) {
            case fb:
                FacebookNativeLoader loader = new FacebookNativeLoader();
                loader.slot = slot;
                loader.adSourceConfig = sources;
                loader.nativeAd = new NativeAd(context, slot.getPlacementId());
                loader.nativeAd.setAdListener(loader);
                loader.nativeAd.loadAd();
                break;
            case ad_c:
            case ad_d:
                AdLoader.load(slot, type);
                break;
            default:
                // The library's own ad server is not known to this app.
                slot.report(MsgId.MSG_ID_AD_DATA_FAIL, "No ad server for source " + type);
                break;
        }
    }
}
