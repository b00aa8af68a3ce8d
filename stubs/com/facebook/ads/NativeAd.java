/* Stand-in for Facebook Audience Network (an ad service): only what the app's adapters call. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.EnumSet;
import java.util.List;

import standin.StandInAds;

/** A native ad request; filled from the stand-in setting of network "facebook". */
public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        NONE, ICON, IMAGE, VIDEO
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Rating {
        private final double value;

        Rating(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }
    }

    private final String placementId;
    private AdListener adListener;
    private View.OnTouchListener touchListener;
    private StandInAds ad;
    private View registeredView;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void loadAd() {
        loadAd(EnumSet.of(MediaCacheFlag.NONE));
    }

    public void loadAd(EnumSet<MediaCacheFlag> flags) {
        StandInAds.answer("facebook", new Runnable() {
            @Override
            public void run() {
                ad = StandInAds.fill("facebook");
                if (adListener == null) {
                    return;
                }
                if (ad == null) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                } else {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return ad != null;
    }

    public String getAdTitle() {
        return ad == null ? null : ad.title;
    }

    public String getAdSubtitle() {
        return "";
    }

    public String getAdBody() {
        return ad == null ? null : ad.body;
    }

    public String getAdCallToAction() {
        return ad == null ? null : ad.action;
    }

    public Image getAdIcon() {
        return ad == null || ad.iconUrl.isEmpty() ? null : new Image(ad.iconUrl);
    }

    public Image getAdCoverImage() {
        return null;
    }

    public Image getAdChoicesIcon() {
        return new Image("");
    }

    public String getAdChoicesLinkUrl() {
        return "";
    }

    public Rating getAdStarRating() {
        return null;
    }

    /** A click on the view (or on one of the views) counts as a click on the ad. */
    public void registerViewForInteraction(View view) {
        registerViewForInteraction(view, java.util.Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        registeredView = view;
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adListener != null) {
                        adListener.onAdClicked(NativeAd.this);
                    }
                }
            });
        }
    }

    public void unregisterView() {
        registeredView = null;
    }

    public void destroy() {
        adListener = null;
        ad = null;
    }
}
