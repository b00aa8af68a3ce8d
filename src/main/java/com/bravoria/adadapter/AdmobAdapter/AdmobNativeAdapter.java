/*
 * Loads AdMob native ads for one AdConfig and hands each result to BaseAdLoader as a one-element
 * list. startLoad builds NativeAdOptions and registers an app-install listener, a content listener
 * or both, depending on the configured types. It then attaches an AdListener for failures and
 * clicks and issues the request. Each loaded ad is wrapped in AdmobNativeAd and kept in nativeAd,
 * so a later onAdLeftApplication can report a click on it.
 */
package com.bravoria.adadapter.AdmobAdapter;

import android.content.Context;
import android.text.TextUtils;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.BaseAdLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Admob native广告适配
 */
public class AdmobNativeAdapter extends BaseAdLoader {

    private String logTag = "HSLog.AdmobNativeAdapter";

    private AdLoader adLoader;
    /**
     * Holds the most recently loaded ad; each success callback overwrites it, and the click path
     * in the ad listener reads it.
     */
    private AdmobNativeAd nativeAd;

    public AdmobNativeAdapter(final Context context, final AdConfig config) {
        super(context, config);
    }

    // Maps AdMob error codes to HttpError codes
    private static int getErrorType(int errorCode) {
        int errorType;
        switch (errorCode) {
            case 0:
                errorType = 6;
                break;
            case 1:
                errorType = 7;
                break;
            case 2:
                errorType = 2;
                break;
            case 3:
                errorType = 3;
                break;
            default:
                errorType = 1;
                break;
        }
        return errorType;
    }

    @Override
    public final boolean isValid() {
        boolean result;
        try {
            Class.forName("com.google.android.gms.ads.AdLoader");
            // Having the SDK class present is not enough; loading is also limited to the main
            // process, as judged by the base class.
            result = isMainProcess(context);
        } catch (ClassNotFoundException e) {
            result = false;
        }
        return result;
    }

    @Override
    public final void startLoad() {


        // An empty ad id array fails before index 0 is read below.
        if (config.adIds.length <= 0) {
            notifyFailure(new HttpError(12, "Ad Ids is invalid"));
            return;
        }

        NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
        // Image assets come back as URLs, which fits AdmobNativeAd reading only each image's URI,
        // and at most one main image is requested.
        optionsBuilder.setReturnUrlsForImageAssets(true);
        optionsBuilder.setRequestMultipleImages(false);
        optionsBuilder.setImageOrientation(2);
        NativeAdOptions nativeAdOptions = optionsBuilder.build();
        try {
            AdLoader.Builder loaderBuilder = new AdLoader.Builder(context, config.adIds[0]);

            // Type 1 registers the app-install listener and type 2 the content listener; both can
            // be active for the same request.
            if (config.supportsType(1)) {
                loaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                        String tag = logTag;

                        // Passing null for the content ad makes the wrapper record itself as an
                        // app-install ad.
                        nativeAd = new AdmobNativeAd(config, null, ad);
                        List nativeAds = new ArrayList();
                        nativeAds.add(nativeAd);
                        notifySuccess(nativeAds);
                    }
                });
            }
            if (config.supportsType(2)) {
                loaderBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd ad) {
                        String tag = logTag;

                        nativeAd = new AdmobNativeAd(config, ad, null);
                        List nativeAds = new ArrayList();
                        nativeAds.add(nativeAd);
                        notifySuccess(nativeAds);
                    }
                });
            }

            adLoader = loaderBuilder.withAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    String tag = logTag;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    String tag = logTag;
                    Map<String, Object> extrasMap = new HashMap<String, Object>();
                    extrasMap.put("admobError", errorCode);
                    // The raw code is kept both as the message and under the admobError extra; for
                    // example, code 3 yields type 3 with message "3".
                    notifyFailure(new HttpError(getErrorType(errorCode), Integer.valueOf(errorCode).toString(), extrasMap));
                }

                @Override
                public void onAdLeftApplication() {
                    String tag = logTag;
                    if (nativeAd != null) {
                        // Leaving the app counts as a click on the last delivered ad; nothing is
                        // reported if no ad has loaded yet.
                        nativeAd.handleClick();
                    }
                }

                @Override
                public void onAdOpened() {
                    String tag = logTag;
                }
            }).withNativeAdOptions(nativeAdOptions).build();
        } catch (NullPointerException error) {
            // A NullPointerException while building the loader becomes a failure, and the method
            // returns before adLoader is used.
            notifyFailure(new HttpError(6, "AdMob NullPointerException"));
            return;
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        // Only in debug builds: a second ad id, when present and non-empty, is registered as the
        // test device, otherwise the emulator is.
        if (Logger.isDebugging()) {
            if (config.adIds.length > 1 && !TextUtils.isEmpty(config.adIds[1])) {
                builder.addTestDevice(config.adIds[1]);
            } else {
                builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            }
        }
        adLoader.loadAd(builder.build());
    }
}
