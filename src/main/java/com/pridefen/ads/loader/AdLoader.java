/*
 * Starts one Google Mobile Ads request for an ad slot and routes the SDK callbacks back into that
 * slot. Native slots use the SDK's builder with an AdmobNativeLoader: once an ad arrives, its
 * icon, image, texts and call-to-action are copied into the slot's CTAdvanceNative container and a
 * data-success event fires. Other slots build a banner, interstitial or native-express object
 * whose listener reports through the slot. A successful load may also send a logging GET through
 * reportLog, which appends device and slot identifiers to a URL held in the slot's ad units.
 */
package com.pridefen.ads.loader;

import android.content.Context;

import com.pridefen.ads.core.AdFormat;
import com.pridefen.ads.core.AdSlot;
import com.pridefen.ads.core.AdSourceConfig.AdSourceType;
import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.CTError;
import com.pridefen.ads.core.MsgId;
import com.pridefen.ads.utils.AppContext;
import com.pridefen.ads.utils.CommonUtils;
import com.pridefen.ads.utils.HttpUtils;
import com.pridefen.ads.utils.HttpUtils.HttpCallback;
import com.pridefen.ads.utils.YeLog;
import com.pridefen.ads.utils.gp.AdIdProvider;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdLoader {

    /**
     * Early rejections and thrown errors are reported through slot.report rather than thrown.
     * Results arrive later through SDK callbacks, so a normal return says nothing about success.
     */
    public static void load(AdSlot slot, AdSourceType sourceType) {
        try {
            if (slot.config.isNative) {
                AdmobNativeLoader loader = new AdmobNativeLoader();
                loader.sourceType = sourceType;
                // This check runs before the loader is tied to the slot, so an empty unit id fails
                // with a message and no request is made.
                if (CommonUtils.isEmpty(slot.getUnitId())) {
                    slot.report(MsgId.MSG_ID_AD_DATA_FAIL, "Admoib unit id is null");
                    return;
                }

                loader.slot = slot;
                // Only ad_c and ad_d have native handling: ad_c requests app-install ads and ad_d
                // requests content ads. Any other type, including null, is reported as a data
                // failure.
                boolean adC = AdSourceType.ad_c == sourceType;
                boolean adD = AdSourceType.ad_d == sourceType;
                if (!adC && !adD) {
                    loader.slot.report(MsgId.MSG_ID_AD_DATA_FAIL);
                    return;
                }
                //ad_d and ad_c
                final String unitId = loader.slot.getUnitId();
                // The builder takes the application context and the unit id. A listener for the
                // chosen format is added below, then the loader itself is set as the general ad
                // listener before build.
                com.google.android.gms.ads.AdLoader.Builder builder =
                        new com.google.android.gms.ads.AdLoader.Builder(AppContext.getContext(), unitId);
                if (adD) {
                    builder.forContentAd(new com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(com.google.android.gms.ads.formats.NativeContentAd ad) {
                            // Storing the ad on the loader lets its registerView later attach the
                            // content ad view to this ad.
                            loader.contentAd = ad;
                            // The slot's container must be a CTAdvanceNative. This cast runs
                            // inside the SDK callback, outside the try block of load.
                            CTAdvanceNative cta = (CTAdvanceNative) loader.slot.adContainer;
                            cta.setNativeAdSourceType(loader.sourceType);
                            cta.setExternalAdLoader(loader);

                            if (loader.contentAd.getLogo() != null && loader.contentAd.getLogo().getUri() != null) {
                                cta.setIconUrl(loader.contentAd.getLogo().getUri().toString());
                            }

                            List<com.google.android.gms.ads.formats.NativeAd.Image> list = loader.contentAd.getImages();
                            // Only the first image is used; an empty list leaves the image URL
                            // unset.
                            if (list.size() > 0) {
                                cta.setImageUrl(list.get(0).getUri().toString());
                            }
                            // Call-to-action, body and headline are each expected to be non-null,
                            // since toString is called on them directly.
                            cta.setButtonStr(loader.contentAd.getCallToAction().toString());
                            cta.setDesc(loader.contentAd.getBody().toString());
                            cta.setTitle(loader.contentAd.getHeadline().toString());

                            // The success event is sent only after every field is set, so the
                            // listener sees a filled container. It goes straight to the listener
                            // with the source type rather than through slot.report.
                            loader.slot.listener.onEvent(MsgId.MSG_ID_AD_DATA_SUCCESSFUL, loader.sourceType);

                            // The admobUnitId field is used as a logging URL here. When it is set,
                            // a log hit carrying the real unit id is sent.
                            String admob_log_prefix = loader.slot.adUnits.admobUnitId;
                            if (CommonUtils.isNotEmpty(admob_log_prefix)) {
                                Map<String, String> extra = new HashMap<>();
                                extra.put("admob_unit_id", unitId);
                                AdLoader.reportLog(admob_log_prefix, extra, loader.slot);
                            }
                        }
                    });
                }

                if (adC) {
                    builder.forAppInstallAd(new com.google.android.gms.ads.formats.NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(com.google.android.gms.ads.formats.NativeAppInstallAd ad) {
                            // Mirrors the content-ad path, but reads the icon instead of the logo
                            // and keeps the ad in appInstallAd for registerView.
                            loader.appInstallAd = ad;
                            CTAdvanceNative cta = (CTAdvanceNative) loader.slot.adContainer;
                            cta.setNativeAdSourceType(loader.sourceType);
                            cta.setExternalAdLoader(loader);

                            if (loader.appInstallAd.getIcon() != null && loader.appInstallAd.getIcon().getUri() != null) {
                                cta.setIconUrl(loader.appInstallAd.getIcon().getUri().toString());
                            }

                            List<com.google.android.gms.ads.formats.NativeAd.Image> list = loader.appInstallAd.getImages();
                            if (list.size() > 0) {
                                cta.setImageUrl(list.get(0).getUri().toString());
                            }
                            cta.setButtonStr(loader.appInstallAd.getCallToAction().toString());
                            cta.setDesc(loader.appInstallAd.getBody().toString());
                            cta.setTitle(loader.appInstallAd.getHeadline().toString());

                            loader.slot.listener.onEvent(MsgId.MSG_ID_AD_DATA_SUCCESSFUL, loader.sourceType);

                            String admob_log_prefix = loader.slot.adUnits.admobUnitId;
                            if (CommonUtils.isNotEmpty(admob_log_prefix)) {
                                Map<String, String> extra = new HashMap<>();
                                extra.put("admob_unit_id", unitId);
                                AdLoader.reportLog(admob_log_prefix, extra, loader.slot);
                            }
                        }
                    });
                }

                // A single AdRequest is issued. Failures reach the loader's onAdFailedToLoad,
                // which reports a data failure with the SDK error code.
                builder.withAdListener(loader).build().loadAd(new AdRequest.Builder().build());
            } else {
                AdmobLoader loader = new AdmobLoader();
                if (slot.config.isNative) {
                    slot.report(MsgId.MSG_ID_AD_DATA_FAIL, "Admob dont support native.");
                    return;
                }
                if (CommonUtils.isEmpty(slot.getUnitId())) {
                    slot.report(MsgId.MSG_ID_AD_DATA_FAIL, "Admoib unit id is null");
                    return;
                }

                loader.slot = slot;
                AdFormat format = slot.config.format;
                // Only BANNER, INTERSTITIAL and NATIVE start a request; any other format returns
                // with nothing loaded and nothing reported.
                if (format == AdFormat.BANNER) {
                    Context context = AppContext.getContext();
                    //To use an AdView object in an Activity, complete the following steps:
                    loader.adView = new AdView(context);
                    //1 Set the ad unit ID, ad size, and a listener for the ad events.
                    loader.adView.setAdUnitId(loader.slot.getUnitId());
                    // The loader is both the listener and the holder of adView, so its onAdLoaded
                    // can hand this view to the slot.
                    loader.adView.setAdSize(AdSize.BANNER);

                    //2 Load the ad.
                    AdRequest request = new AdRequest.Builder().build();
                    loader.adView.setAdListener(loader);
                    loader.adView.loadAd(request);
                }

                if (format == AdFormat.INTERSTITIAL) {
                    //interstitial
                    final InterstitialAd interstitialAd = new InterstitialAd(AppContext.getContext());
                    interstitialAd.setAdUnitId(loader.slot.getUnitId());
                    // The interstitial gets its own listener instead of the AdmobLoader. Its
                    // result is the InterstitialAd object, stored on the container once loaded,
                    // not a view.
                    interstitialAd.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            //Called when the interstitial ad is closed.
                            loader.slot.report(MsgId.MSG_ID_AD_CLICK_CLOSED);
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            loader.slot.report(MsgId.MSG_ID_AD_DATA_FAIL, "ADMOB SDK ERROR:::ERR_CODE=" + i);
                        }

                        @Override
                        public void onAdLoaded() {

                            loader.slot.adContainer.setAdMobInterstitialAd(interstitialAd);
                            loader.slot.report(MsgId.MSG_ID_AD_DATA_SUCCESSFUL);
                            //Called when an ad is received.
                        }

                        @Override
                        public void onAdOpened() {
                            //Called when the interstitial ad is displayed to the user.
                            loader.slot.report(MsgId.MSG_ID_INTERSTITIAL_AD_ON_OPEN);
                        }
                    });
                    AdRequest request = new AdRequest.Builder().build();
                    // Asynchronously fetch a new interstitial ad.
                    interstitialAd.loadAd(request);
                }

                if(format == AdFormat.NATIVE) {
                    Context context = AppContext.getContext();
                    //To use an AdView object in an Activity, complete the following steps:
                    loader.nativeAdView = new NativeExpressAdView(context);
                    //1 Set the ad unit ID, ad size, and a listener for the ad events.
                    loader.nativeAdView.setAdUnitId(loader.slot.getUnitId());
                    // Width -1 is the SDK's full-width constant and the height is 300 dp.
                    AdSize size = new AdSize(-1, 300);
                    loader.nativeAdView.setAdSize(size);

                    //2 Load the ad.
                    AdRequest request = new AdRequest.Builder().build();
                    loader.nativeAdView.setAdListener(loader);
                    loader.nativeAdView.loadAd(request);
                }
            }

        } catch (Throwable e) {
            // A generic data failure is always reported first. A LinkageError, such as a missing
            // SDK class, also reports ERR_NO_ADMOB_SDK.
            slot.report(MsgId.MSG_ID_AD_DATA_FAIL);
            if (e instanceof LinkageError) {
                slot.report(CTError.ERR_NO_ADMOB_SDK, null);
            }

            StringWriter stack = new StringWriter();
            e.printStackTrace(new PrintWriter(stack));
            YeLog.e("AdLoaderByConfig::loadad_c::" + stack.toString());
        }
    }

    /**
     * Adds gaid, android_id and slot_id to the caller's map, changing it in place. It then sends
     * one request to the URL with every map entry appended as a parameter, and the outcome is only
     * logged.
     */
    public static void reportLog(String url, Map<String, String> extra, AdSlot slot) {
        extra.put("gaid", AdIdProvider.getGaid(AppContext.getContext()));
        extra.put("android_id", CommonUtils.getAndroidId(AppContext.getContext()));
        extra.put("slot_id", slot.config.slotId);

        StringBuilder builder = new StringBuilder(url);
        boolean hasParams = (url.indexOf("?") > 0);
        CommonUtils.appendParams(builder, extra, !hasParams);

        final String finalURL = builder.toString();
        YeLog.d("ExternalLoggerHelper::" + finalURL);
        HttpUtils.request(finalURL, new HttpCallback() {
            @Override
            public void onText(String s) {
                // Only a text body of exactly "204" counts as sent, while any byte body is logged
                // as sent. Nothing is retried or returned.
                if ("204".equals(s)) {
                    YeLog.d("ExternalLoggerHelper::SendOK");
                } else {
                    YeLog.d("ExternalLoggerHelper::sendFailed");
                }
            }

            @Override
            public void onBytes(byte[] bytes) {
                YeLog.d("ExternalLoggerHelper::SendOK");
            }
        });

    }
}
