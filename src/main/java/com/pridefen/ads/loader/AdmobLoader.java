package com.pridefen.ads.loader;

import com.pridefen.ads.core.AdSlot;
import com.pridefen.ads.core.MsgId;
import com.pridefen.ads.utils.CommonUtils;
import com.pridefen.ads.utils.YeLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.HashMap;
import java.util.Map;

/**
 * Listens to banner and native-express requests made by AdLoader. Failures are reported to the
 * slot with the SDK error code. A load hands the loaded view to the slot and reports render
 * success once per loader; for banners, it also sends a log hit when a log URL is set.
 */
public class AdmobLoader extends AdListener {

    protected static final String TAG = AdmobLoader.class.getSimpleName();
    AdSlot slot;
    AdView adView;
    NativeExpressAdView nativeAdView;

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        this.slot.report(MsgId.MSG_ID_AD_DATA_FAIL, "ADMOB SDK ERROR:::ERRCODE=" + i);
    }

    @Override
    public void onAdLeftApplication() {
        YeLog.d("Admob onAdLeftApplication");
    }

    @Override
    public void onAdClosed() {

    }

    /**
     * Keeps MSG_ID_RENDER_SUCCESSFUL to one report per loader, even if onAdLoaded fires again.
     */
    private boolean renderSent = false;

    @Override
    public void onAdLoaded() {
        if (adView != null) slot.adView = adView;
        if (nativeAdView != null) slot.adView = nativeAdView;

        if (!renderSent) {
            renderSent = true;
            slot.report(MsgId.MSG_ID_RENDER_SUCCESSFUL);
        }

        if (adView != null) {
            // admobUnitId is used as the log URL; native-express loads never send this log.
            String logUrl = slot.adUnits.admobUnitId;
            if (CommonUtils.isNotEmpty(logUrl)) {
                String id = adView.getAdUnitId();
                Map<String, String> extra = new HashMap<>();
                extra.put("admob_unit_id", id);
                AdLoader.reportLog(logUrl, extra, slot);
            }
        }


    }

}
