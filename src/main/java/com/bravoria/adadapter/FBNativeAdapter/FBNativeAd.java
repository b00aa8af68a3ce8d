/*
 * Adapts a Facebook Audience Network NativeAd to AcbNativeAd. Title, subtitle, body and
 * call-to-action come straight from the SDK ad, and cover and icon URLs become empty strings when
 * the SDK has no image. primaryViewType chooses between the SDK's MediaView (MEDIAVIEW) and the
 * base class's image loading (IMAGEVIEW). Any other value loads no primary content. registerViews,
 * prepareAd and cancelTimer map onto the SDK's register, unregister and destroy calls. bindViews
 * also fills the container's ad-choice slot.
 */
package com.bravoria.adadapter.FBNativeAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.ContainerView.AcbNativeAdContainer;
import com.bravoria.adadapter.ContainerView.AcbNativeAdPrimaryView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.List;
import java.util.Locale;

public final class FBNativeAd extends AcbNativeAd {
    private MediaView mediaView;
    private NativeAd nativeAd;
    private String primaryViewType;

    FBNativeAd(AdConfig adConfig, NativeAd nativeAd, String primaryViewType) {
        super(adConfig);
        this.nativeAd = nativeAd;
        // The view type must not be null. Upper-casing makes "mediaview" and "MEDIAVIEW" match alike.
        this.primaryViewType = primaryViewType.toUpperCase(Locale.ROOT);
        // After upper-casing, an empty type falls back to IMAGEVIEW.
        if (TextUtils.isEmpty(this.primaryViewType)) {
            this.primaryViewType = "IMAGEVIEW";
        }
        // Once the ad is wrapped, only clicks are acted on: they go to handleClick. Load and error
        // callbacks are ignored.
        this.nativeAd.setAdListener(new AdListener() {
            @Override
            public final void onAdClicked(Ad ad) {
                handleClick();
            }

            @Override
            public final void onAdLoaded(Ad ad) {
            }

            @Override
            public final void onError(Ad ad, AdError adError) {
            }
        });
    }

    @Override
    public final void loadResources(int i, boolean isPreload, AcbNativeAd.AdLoadListener listener) {
        // i is a bitmask of resources to load. For MEDIAVIEW the IMAGE_TYPE bit is cleared, and
        // the other bits pass to the base class unchanged.
        if (this.primaryViewType.equals("MEDIAVIEW")) {
            // The media view shows the cover itself, so the primary image is not loaded.
            i &= ~IMAGE_TYPE;
        }
        super.loadResources(i, isPreload, listener);
    }

    @Override
    public final void loadPrimaryImage(Context context, AcbNativeAdPrimaryView acbNativeAdPrimaryView) {
        if (this.primaryViewType.equals("MEDIAVIEW")) {
            // One MediaView is reused across calls and bound to this ad each time.
            if (this.mediaView == null) {
                this.mediaView = new MediaView(context);
            }
            ViewParent parent = this.mediaView.getParent();
            // This removes every child of the old parent, not only the media view, so the previous
            // primary view ends up empty.
            if (parent != null && (parent instanceof ViewGroup)) {
                ((ViewGroup) parent).removeAllViews();
            }
            this.mediaView.setNativeAd(this.nativeAd);
            View view = this.mediaView;
            acbNativeAdPrimaryView.removeAllViews();
            acbNativeAdPrimaryView.addView(view);
        } else if (this.primaryViewType.equals("IMAGEVIEW")) {
            super.loadPrimaryImage(context, acbNativeAdPrimaryView);
        }
    }

    @Override
    public final void registerViews(View view, List<View> list) {
        // A null or empty list registers the whole view as clickable. Otherwise only the listed
        // views are registered.
        if (list == null || list.size() == 0) {
            this.nativeAd.registerViewForInteraction(view);
        } else {
            this.nativeAd.registerViewForInteraction(view, list);
        }
    }

    @Override
    public final void bindViews(AcbNativeAdContainer acbNativeAdContainer) {
        super.bindViews(acbNativeAdContainer);
        ViewGroup adChoiceView = acbNativeAdContainer.getAdChoiceView();
        if (adChoiceView != null) {
            adChoiceView.removeAllViews();
            // 0 is View.VISIBLE, so the slot is shown only when this ad supplies an AdChoices
            // view.
            adChoiceView.setVisibility(0);
            adChoiceView.addView(new AdChoicesView(acbNativeAdContainer.getContext(), this.nativeAd));
        }
    }

    @Override
    public final void cancelTimer() {
        // The SDK ad is destroyed after the base timer is cancelled, and this object is unusable
        // afterwards.
        super.cancelTimer();
        this.nativeAd.destroy();
    }

    /**
     * Always reports an empty ad type.
     */
    @Override
    public final String getAdType() {
        return "";
    }

    @Override
    public final String getBody() {
        return this.nativeAd.getAdBody();
    }

    @Override
    public final String getTitle() {
        return this.nativeAd.getAdTitle();
    }

    @Override
    public final String getSubTitle() {
        return this.nativeAd.getAdSubtitle();
    }

    @Override
    public final String getImageUrl() {
        NativeAd.Image image = this.nativeAd.getAdCoverImage();
        return image == null ? "" : image.getUrl();
    }

    @Override
    public final String getIconUrl() {
        NativeAd.Image image = this.nativeAd.getAdIcon();
        return image == null ? "" : image.getUrl();
    }

    @Override
    public final String getActionText() {
        return this.nativeAd.getAdCallToAction();
    }

    @Override
    public final void prepareAd() {
        this.nativeAd.unregisterView();
    }
}
