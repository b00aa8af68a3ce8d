/*
 * Holds a loaded native ad from the Google Mobile Ads SDK and binds it to the host's views.
 * AdLoader creates it, sets slot and sourceType, stores the app-install or content ad, and uses it
 * as the request's listener. The container later calls wrapView to put its layout inside the SDK's
 * matching ad view, and registerView to mark the call-to-action button and attach the ad. A
 * sourceType of ad_c selects the app-install classes; ad_d selects the content classes.
 */
package com.pridefen.ads.loader;

import android.view.View;

import com.pridefen.ads.core.AdSlot;
import com.pridefen.ads.core.AdSourceConfig.AdSourceType;
import com.pridefen.ads.core.MsgId;
import com.pridefen.ads.utils.AppContext;
import com.pridefen.ads.utils.YeLog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

public class AdmobNativeLoader extends AdListener implements NativeViewBinder {

    protected static final String TAG = AdmobNativeLoader.class.getSimpleName();
    AdSlot slot;
    /**
     * Defaults to ad_c; AdLoader overwrites it before requesting.
     */
    AdSourceType sourceType = AdSourceType.ad_c;
    NativeAppInstallAd appInstallAd;
    NativeContentAd contentAd;
    private NativeAppInstallAdView appInstallAdView;
    private NativeContentAdView contentAdView;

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
     * wrapView is expected to run first, so that the button sits inside the wrapper. If no wrapper
     * exists yet, a new detached one is created. Source types other than ad_c and ad_d bind
     * nothing.
     */
    @Override
    public final void registerView(View button) {

        if (sourceType == AdSourceType.ad_c) {
            if (this.appInstallAdView == null) {
                this.appInstallAdView = new NativeAppInstallAdView(AppContext.getContext());
            }
            this.appInstallAdView.setCallToActionView(button);
            appInstallAdView.setNativeAd(appInstallAd);
        }
        if (sourceType == AdSourceType.ad_d) {
            if (this.contentAdView == null) {
                this.contentAdView = new NativeContentAdView(AppContext.getContext());
            }
            this.contentAdView.setCallToActionView(button);
            contentAdView.setNativeAd(contentAd);
        }

    }

    /**
     * Each call creates a new wrapper that replaces any earlier one. Types other than ad_c and
     * ad_d return root unwrapped.
     */
    @Override
    public final View wrapView(View root) {

        if (sourceType == AdSourceType.ad_c) {
            appInstallAdView = new NativeAppInstallAdView(AppContext.getContext());
            appInstallAdView.addView(root);
            return appInstallAdView;
        }

        if (sourceType == AdSourceType.ad_d) {
            contentAdView = new NativeContentAdView(AppContext.getContext());
            contentAdView.addView(root);
            return contentAdView;
        }

        return root;
    }
}
