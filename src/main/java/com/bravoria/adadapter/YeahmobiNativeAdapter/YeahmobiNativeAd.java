/*
 * Adapts one advanced native ad from the Yeahmobi SDK to the shared AcbNativeAd type, exposing its
 * title, description, image, icon and button text through the getters. wrapView places the app's
 * content view inside the SDK's own view, registerViews marks click areas, and bindViews adds an
 * ad-choice icon to the container. The SDK object is kept for the ad's lifetime, and every getter
 * and view call reads from it.
 */
package com.bravoria.adadapter.YeahmobiNativeAdapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.adadapter.ContainerView.AcbNativeAdContainer;
import com.pridefen.ads.core.CTAdvanceNative;
import com.tormerio.libcommon.image.DiskCache;
import com.tormerio.libcommon.image2.RoundedImageView;
import com.tormerio.libcommon.image2.UrlBitmapListener;

import java.util.Iterator;
import java.util.List;

public final class YeahmobiNativeAd extends AcbNativeAd {
    private Context context;
    private CTAdvanceNative advanceNative;

    public YeahmobiNativeAd(Context context, AdConfig config, CTAdvanceNative advanceNative) {
        super(config);
        this.context = context;
        this.advanceNative = advanceNative;
    }

    @Override
    public final View wrapView(AcbNativeAdContainer container, Context context, View contentView) {
        // The content view goes inside the SDK view, which is then detached from any earlier
        // parent, so the caller can attach the returned view without the error Android raises for
        // a child that already has a parent.
        this.advanceNative.addADLayoutToADContainer(contentView);
        ViewParent parent = this.advanceNative.getParent();
        if(parent != null) {
            ((ViewGroup)parent).removeView(this.advanceNative);
        }

        return this.advanceNative;
    }

    @Override
    public final void registerViews(View container, List<View> clickableViews) {
        // A null list registers nothing; otherwise each view in the list is handed to the SDK as a
        // click area.
        if(clickableViews != null) {
            Iterator<View> iterator = clickableViews.iterator();

            while(iterator.hasNext()) {
                View view = iterator.next();
                this.advanceNative.registeADClickArea(view);
            }
        }

    }

    @Override
    public final void bindViews(AcbNativeAdContainer container) {
        String cachePath = null;
        super.bindViews(container);
        RoundedImageView adChoiceIcon = new RoundedImageView(this.context);
        String adChoiceIconUrl = this.advanceNative.getAdChoiceIconUrl();
        adChoiceIcon.cancelLoading();
        // isEmpty(null) is true, so the cache path is always derived from the icon URL.
        if(TextUtils.isEmpty(null)) {
            cachePath = DiskCache.getCachePath(adChoiceIconUrl);
        }

        // On a cache miss the icon is cleared and the image is fetched from the URL into the same
        // cache path, with a UrlBitmapListener bound to the icon and that path.
        if(!adChoiceIcon.setImageFromCache(cachePath)) {
            adChoiceIcon.clearImage();
            adChoiceIcon.getImageLoader().loadImage(adChoiceIconUrl, cachePath, new UrlBitmapListener(adChoiceIcon, cachePath), adChoiceIcon.progressListener);
        }
        adChoiceIcon.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public final void onClick(View v)
                    {
                        // Opens the ad-choice link through an ACTION_VIEW intent, using the ad's
                        // stored context; any RuntimeException, including the one from a null
                        // link, is swallowed.
                        try {
                            Uri uri = Uri.parse(advanceNative.getAdChoiceLinkUrl());   //设置要跳转到的AdChoice的链接
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);           //设置Intent的Action为跳转到浏览器
                            context.startActivity(it);                                 //启动Intent
                        } catch (RuntimeException e) {
                            // No app can open the link: the tap does nothing, as in AppLovinNativeAd.
                        }
                    }
                });

        final ViewGroup adChoiceView = container.getAdChoiceView();
        // Without an ad-choice slot the icon is built but never shown; otherwise earlier children
        // are cleared first, so repeated binds leave only one icon.
        if(adChoiceView != null) {
            adChoiceView.removeAllViews();
            adChoiceView.setVisibility(View.VISIBLE);
            adChoiceView.addView(adChoiceIcon);
        }
    }

    @Override
    public final String getAdType() {
        return null;
    }

    @Override
    public final String getBody() {
        return this.advanceNative.getDesc();
    }

    @Override
    public final String getTitle() {
        return this.advanceNative.getTitle();
    }

    @Override
    public final String getSubTitle() {
        return null;
    }

    @Override
    public final String getImageUrl() {
        return this.advanceNative.getImageUrl();
    }

    @Override
    public final String getIconUrl() {
        return this.advanceNative.getIconUrl();
    }

    @Override
    public final String getActionText() {
        return this.advanceNative.getButtonStr();
    }

    @Override
    public final void prepareAd() {
    }

    @Override
    public final void handleClick() {
        super.handleClick();
    }

    @Override
    public final String toString() {
        return super.toString() + " {" + this.advanceNative.getTitle() + "}";
    }
}
