/*
 * Loads one Facebook native ad per request and wraps it in an FBNativeAd. The constructor reads
 * primaryViewOption from the config extras and defaults to IMAGEVIEW. startLoad uses the first id
 * as the placement and, in debug builds, the second id as a test device. Failures are reported
 * with code 3 for a null ad, code 1 with the AdError attached for SDK errors, and code 6 when
 * loadAd throws. The nativeAd field refers only to the request in flight and is cleared on
 * success, so cancel does not destroy a delivered ad.
 */
package com.bravoria.adadapter.FBNativeAdapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.BaseAdLoader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

public class FBNativeAdapter extends BaseAdLoader {
    private String logTag = "HSLog.FacebookAdapter";
    private NativeAd nativeAd;
    private String primaryViewOption = "IMAGEVIEW";

    public FBNativeAdapter(Context context, AdConfig adConfig) {
        super(context, adConfig);
        // The extras value is cast to String, so a non-String value throws ClassCastException.
        // Null or empty falls back to IMAGEVIEW.
        this.primaryViewOption = (String) adConfig.extras.get("primaryViewOption");
        if (TextUtils.isEmpty(this.primaryViewOption)) {
            this.primaryViewOption = "IMAGEVIEW";
        }
    }

    @Override
    public final boolean isValid() {
        try {
            Class.forName("com.facebook.ads.NativeAd");
            // The Facebook SDK path requires API level 15 or higher.
            if (Build.VERSION.SDK_INT >= 15) {
                return true;
            }
            return false;
        } catch (ClassNotFoundException e) {
            // In debug builds a missing SDK throws instead of returning false.
            if (Logger.isDebugEnabled()) {
                throw new RuntimeException("Facebook sdk is not found");
            }
            return false;
        }
    }

    @Override
    public final void startLoad() {
        if (this.config.adIds.length <= 0) {
            notifyFailure(new HttpError(12, "App id not set"));
            return;
        }
        this.nativeAd = new NativeAd(this.context, this.config.adIds[0]);
        this.nativeAd.setAdListener(new AdListener() {
            @Override
            public final void onAdLoaded(Ad ad) {
                if (Logger.isDebugEnabled()) {
                    new StringBuilder("onAdLoaded(), ad = ").append(ad);
                }
                if (ad == null) {
                    notifyFailure(new HttpError(3, "Facebook ad is null"));
                    return;
                }
                // The wrapper takes the field's NativeAd rather than the callback's ad, and its
                // constructor installs its own listener on it. The delivered list always holds
                // exactly one element.
                FBNativeAd fbAd = new FBNativeAd(FBNativeAdapter.this.config, FBNativeAdapter.this.nativeAd, FBNativeAdapter.this.primaryViewOption);
                List arrayList = new ArrayList();
                arrayList.add(fbAd);
                // Cleared so that a later cancel() does not destroy the ad that was just
                // delivered.
                FBNativeAdapter.this.nativeAd = null;
                notifySuccess(arrayList);
            }

            @Override
            public final void onError(Ad ad, AdError adError) {
                HashMap hashMap = new HashMap();
                // The raw AdError is kept under the key "facebookError" for callers that need more
                // than the message.
                hashMap.put("facebookError", adError);
                notifyFailure(new HttpError(1, "Facebook Ad Load Error : " + adError.getErrorMessage(), hashMap));
            }

            @Override
            public final void onAdClicked(Ad ad) {
            }
        });
        // The second id becomes a test device only when debug logging is enabled and the id is
        // non-empty.
        if (Logger.isDebugEnabled() && this.config.adIds.length > 1 && !TextUtils.isEmpty(this.config.adIds[1])) {
            AdSettings.addTestDevice(this.config.adIds[1]);
        }
        try {
            // MediaCacheFlag.NONE asks the SDK not to pre-cache media. A synchronous exception
            // becomes failure code 6.
            this.nativeAd.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.NONE));
        } catch (Exception e) {
            notifyFailure(new HttpError(6, "Facebook loadAd Exception"));
        }
    }

    @Override
    public final void cancel() {
        super.cancel();
        if (this.nativeAd != null) {
            // Destroys a request that is still in flight. After a successful load the field is
            // null and nothing is destroyed.
            this.nativeAd.destroy();
        }
    }
}
