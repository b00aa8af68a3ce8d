/*
 * Receives the Facebook ads SDK callbacks for one native request and turns the loaded ad into slot
 * output. For native slots, the loader fills the slot's CTAdvanceNative container with the ad's
 * assets and becomes the container's view binder. For other slots, it fills a per-slot HTML
 * template with those assets and stores the result as the slot's h5 content. Either way, a success
 * event goes to the slot listener, and a log hit with the placement id is sent when a log URL is
 * configured. Clicks are forwarded to the slot's service, and errors are reported with the SDK
 * code and message.
 */
package com.pridefen.ads.loader;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.pridefen.ads.core.AdSlot;
import com.pridefen.ads.core.AdSourceConfig;
import com.pridefen.ads.core.AdSourceConfig.AdSourceType;
import com.pridefen.ads.core.CTAdvanceNative;
import com.pridefen.ads.core.CTError;
import com.pridefen.ads.core.MsgId;
import com.pridefen.ads.utils.CommonUtils;
import com.pridefen.ads.utils.YeLog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookNativeLoader implements NativeViewBinder, AdListener {

    protected static final String TAG = FacebookNativeLoader.class.getSimpleName();
    /**
     * nativeAd, slot and adSourceConfig must be set before the SDK fires callbacks.
     */
    public NativeAd nativeAd;
    public AdSlot slot;
    public AdSourceConfig adSourceConfig;

    /**
     * The unitId stored for this slot in the source map serves as the HTML template below. A slot
     * with no entry in the map throws a NullPointerException.
     */
    private String getAdUnitId() {
        return adSourceConfig.sourceMap.get(slot.config.slotId).unitId;
    }

    /**
     * Replaces only the first literal occurrence of token. Pattern.quote and quoteReplacement keep
     * characters such as "{$" or "$" from being read as regex syntax, and an empty or null value
     * becomes "". For example, "<b>{$title}</b>" with "Hi $5" gives "<b>Hi $5</b>".
     */
    private static String replaceToken(String sql, String token,
                                       String value) {
        if (CommonUtils.isEmpty(value)) {
            value = "";
        }
        return sql.replaceFirst(Pattern.quote(token),
                Matcher.quoteReplacement(value));
    }

    /**
     * Hands click tracking for the given view to the SDK; wrapView returns the view unchanged
     * because no wrapper is needed.
     */
    @Override
    public final void registerView(View view) {

        this.nativeAd.registerViewForInteraction(view);

    }

    @Override
    public final View wrapView(View view) {
        return view;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        YeLog.d("FbNativeAdLoader:::onAdLoaded");

        if(ad == null) {
            YeLog.d("FB SDK onAdLoaded:::ad=NULL");
        } else {
            // Acts only when the callback's ad is this same NativeAd instance; a mismatch is only
            // logged.
            if(this.nativeAd != null && this.nativeAd == ad) {

                //render and notify

                this.nativeAd.unregisterView();

                // Any earlier view registration is cleared first. This listener returns false for
                // every event, so touches are never consumed.
                this.nativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        int action = motionEvent.getAction();
                        switch (action) {
                            case 0:
                                break;
                            case 1:
                                break;
                            case 2:
                                break;
                        }
                        return false;
                    }
                });

                YeLog.d(nativeAd.getAdIcon().getUrl());
                YeLog.d(nativeAd.getAdCoverImage().getUrl());

                YeLog.d(nativeAd.getAdBody());
                YeLog.d(nativeAd.getAdTitle());


                // Native slots get fields rather than markup; the container must be a
                // CTAdvanceNative.
                if (slot.config.isNative) {
                    CTAdvanceNative cta = (CTAdvanceNative)this.slot.adContainer;
                    cta.setNativeAdSourceType(AdSourceType.fb);
                    cta.setExternalAdLoader(this);
                    cta.setIconUrl(nativeAd.getAdIcon().getUrl());
                    cta.setImageUrl(nativeAd.getAdCoverImage().getUrl());
                    cta.setButtonStr(nativeAd.getAdCallToAction());
                    cta.setChoicesLinkUrl(nativeAd.getAdChoicesLinkUrl());

                    cta.setDesc(nativeAd.getAdBody());
                    cta.setTitle(nativeAd.getAdTitle());

                    // The rating is optional; without it, no rate is set.
                    NativeAd.Rating rating = nativeAd.getAdStarRating();
                    if(rating != null) {
                        cta.setRate(String.valueOf(rating.getValue()));
                    }

                    cta.setAdChoiceLinkUrl(nativeAd.getAdChoicesLinkUrl());
                    cta.setAdChoiceIconUrl(nativeAd.getAdChoicesIcon().getUrl());

                    this.slot.listener.onEvent(MsgId.MSG_ID_AD_DATA_SUCCESSFUL, AdSourceType.fb);

                } else {

                    // An empty template reports ERR_SLOT_TP_NULL and also sends a data-fail event
                    // directly to the listener.
                    if (CommonUtils.isEmpty(getAdUnitId())) {
                        this.slot.report(CTError.ERR_SLOT_TP_NULL, null);
                        this.slot.listener.onEvent(MsgId.MSG_ID_AD_DATA_FAIL, "广告模版为空");
                    } else {
                        String html = getAdUnitId();

                        if (TextUtils.isEmpty(html)) {
                            html = "";
                        } else {

                            // Each placeholder is filled once. For example, "<img
                            // src='{$icon}'>{$title}" becomes an img tag with the icon URL,
                            // followed by the title. {$rank} stays in the markup when the ad has
                            // no rating.
                            html = replaceToken(html, "{$icon}", nativeAd.getAdIcon().getUrl());

                            html = replaceToken(html, "{$title}", nativeAd.getAdTitle());
                            html = replaceToken(html, "{$img}", nativeAd.getAdCoverImage().getUrl());
                            html = replaceToken(html, "{$desc}", nativeAd.getAdBody());
                            html = replaceToken(html, "{$btntext}", nativeAd.getAdCallToAction());
                            html = replaceToken(html, "{$subtitle}", nativeAd.getAdSubtitle());
                            html = replaceToken(html, "{$aclink}", nativeAd.getAdChoicesLinkUrl());

                            NativeAd.Rating rating = nativeAd.getAdStarRating();
                            if (rating != null) {
                                html = replaceToken(html, "{$rank}", String.valueOf(rating.getValue()));
                            }

                            // register click again
                            this.nativeAd.registerViewForInteraction(this.slot.adContainer.getInteractionView());

                        }

                        // Only non-empty markup is stored in slot.h5Content before the success
                        // event; empty markup fails with "Empty H5 String".
                        if (TextUtils.isEmpty(html)) {
                            this.slot.listener.onEvent(MsgId.MSG_ID_AD_DATA_FAIL, "Empty H5 String");
                        } else {
                            this.slot.h5Content = html;
                            this.slot.listener.onEvent(MsgId.MSG_ID_AD_DATA_SUCCESSFUL, AdSourceType.fb);
                        }


                    }
                }

                // fbPlacementId is used as the log URL. This log is sent for both native and
                // template slots, even after the template path has reported a failure.
                String fbLogPrefix = slot.adUnits.fbPlacementId;
                if (CommonUtils.isNotEmpty(fbLogPrefix)) {
                    String id = this.slot.getPlacementId();
                    Map<String, String> extra = new HashMap<>();
                    extra.put("placement_id", id);
                    AdLoader.reportLog(fbLogPrefix, extra, this.slot);
                }

            } else {
                YeLog.d("FbNativeAdLoader:::onAdLoaded:::nativeAd == null");
            }
        }


    }

    @Override
    public void onAdClicked(Ad ad) {
        if(ad == null) {
            YeLog.d("FB SDK onAdClicked:::ad=NULL");
        } else {
            YeLog.d("FbNativeAdLoader:::onAdClicked");
            // The click goes to the slot's service together with the container, not the SDK ad.
            this.slot.getService().onAdviewClicked(this.slot.adContainer);
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {

        // A null error still reports a data failure. Otherwise, the error code goes to
        // FbErrorHandler first, and then the slot receives a failure carrying the code and
        // message.
        if(error == null) {
            YeLog.d("FB SDK ERROR:::ERR=NULL");
            this.slot.report(MsgId.MSG_ID_AD_DATA_FAIL, "FB SDK ERROR:::ERR=NULL");
            return;
        }

        YeLog.d("FbNativeAdLoader:::onError" + error.getErrorMessage());
        FbErrorHandler.handleErrorCode(error.getErrorCode());

        this.slot.report(MsgId.MSG_ID_AD_DATA_FAIL, "FB SDK ERROR:::ERR=" + error.getErrorCode() + ":::MSG=" + error.getErrorMessage());
    }


}
