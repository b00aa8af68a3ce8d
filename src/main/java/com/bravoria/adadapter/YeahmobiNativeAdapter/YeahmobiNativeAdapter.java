/*
 * Loader that requests one advanced native ad from the Yeahmobi SDK for the first configured id at
 * a 19:10 image ratio, and reports the outcome through notifySuccess or notifyFailure. The
 * anonymous listener keeps the ad it creates, so a later SDK click callback can be forwarded to
 * that ad's handleClick.
 */
package com.bravoria.adadapter.YeahmobiNativeAdapter;

import android.content.Context;
import android.os.Build;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.BaseAdLoader;
import com.pridefen.ads.core.CTAdEventListener;
import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.CTImageRatioType;
import com.pridefen.ads.core.CTNative;
import com.pridefen.ads.core.CTService;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;

public class YeahmobiNativeAdapter extends BaseAdLoader {
    private String logTag = "HSLog.YeahmobiNativeAdapter";

    public YeahmobiNativeAdapter(Context context, AdConfig config) {
        super(context, config);
    }

    public static boolean isSdkAvailable() {
        boolean available;
        try {
            Class.forName("com.pridefen.ads.core.CTAdvanceNative");
            // Static, so availability can be checked without an instance; it needs the SDK class
            // to be present and API level 15 or higher.
            available = Build.VERSION.SDK_INT >= 15;
        } catch (ClassNotFoundException e) {
            available = false;
        }

        return available;
    }

    @Override
    public final boolean isValid() {
        return isSdkAvailable();
    }

    @Override
    public final void startLoad() {
        // No ids means failure code 12, and the SDK is never called.
        if(this.config.adIds.length <= 0) {
            this.notifyFailure(new HttpError(12, "Ad Ids is invalid"));
        } else {
            CTService.getAdvanceNative(this.config.adIds[0], this.context, CTImageRatioType.RATIO_19_TO_10, new CTAdEventListener() {
                // Set only on success; clicks reported before then are ignored because the field
                // is still null.
                YeahmobiNativeAd nativeAd;

                @Override
                public final void onAdviewClicked(CTNative ctNative) {
                    if(this.nativeAd != null) {
                        this.nativeAd.handleClick();
                    }

                }

                // Close, destroy and landing-page events need no action here.
                @Override
                public final void onAdviewClosed(CTNative ctNative) {}

                @Override
                public final void onAdviewDestroyed(CTNative ctNative) {}

                @Override
                public final void onAdviewDismissedLandpage(CTNative ctNative) {}

                @Override
                public final void onAdviewGotAdFail(CTNative ctNative) {
                    if(Logger.isDebugEnabled()) {
                        String tag = YeahmobiNativeAdapter.this.logTag;
                        (new StringBuilder("load ads fail : ")).append(ctNative.getErrorsMsg());
                    }

                    // SDK failures map to code 6, with the SDK's own error text appended to the
                    // message.
                    YeahmobiNativeAdapter.this.notifyFailure(new HttpError(6, "Yeahmobi error : " + ctNative.getErrorsMsg()));
                }

                @Override
                public final void onAdviewGotAdSucceed(CTNative ctNative) {
                    // A null ad in a success callback is treated as failure code 3.
                    if(ctNative == null) {
                        YeahmobiNativeAdapter.this.notifyFailure(new HttpError(3, "No available ad return"));
                    } else {
                        // The cast assumes this request returns a CTAdvanceNative; the list sent
                        // to notifySuccess always holds exactly this one wrapped ad.
                        CTAdvanceNative advanceNative = (CTAdvanceNative)ctNative;
                        ArrayList ads = new ArrayList();
                        this.nativeAd = new YeahmobiNativeAd(YeahmobiNativeAdapter.this.context, YeahmobiNativeAdapter.this.config, advanceNative);
                        ads.add(this.nativeAd);
                        YeahmobiNativeAdapter.this.notifySuccess(ads);
                    }
                }

                @Override
                public final void onAdviewIntoLandpage(CTNative ctNative) {}

                @Override
                public final void onInterstitialLoadSucceed(CTNative ctNative) {}

                @Override
                public final void onStartLandingPageFail(CTNative ctNative) {}
            });
        }
    }
}
