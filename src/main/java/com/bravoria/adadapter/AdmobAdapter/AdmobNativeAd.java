/*
 * Wraps one AdMob native ad, either an app-install ad or a content ad, behind the AcbNativeAd
 * interface. The constructor picks the kind from whichever SDK object is non-null and records it
 * in adType. Every getter and wrapView then branches on adType to read headline, body, images,
 * icon and call-to-action from the matching SDK object. wrapView places the caller's content view
 * inside the SDK ad view of the same kind and maps the container's title, body, action, icon and
 * image views onto that ad view's asset slots.
 */
package com.bravoria.adadapter.AdmobAdapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.ContainerView.AcbNativeAdContainer;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

/**
 * Admob native广告
 */
public final class AdmobNativeAd extends AcbNativeAd {
    private String logTag = "HSLog.AcbAdmobNativeAd";

    /**
     * Set by the constructor to LoadType.SECOND for an app-install ad or LoadType.THIRD for a
     * content ad; if both arguments are null, neither branch runs and it keeps the int default.
     */
    private int adType;

    /**
     * At most one of these two is non-null, and it matches adType.
     */
    private NativeContentAd contentAd;
    private NativeAppInstallAd appInstallAd;

    AdmobNativeAd(final AdConfig config, final NativeContentAd contentAd, final NativeAppInstallAd appInstallAd) {
        super(config);
        // contentAd is checked first, so if both objects are passed the app-install ad is ignored.
        if (contentAd != null) {
            adType = LoadType.THIRD;
            this.contentAd = contentAd;
        } else if (appInstallAd != null) {
            adType = LoadType.SECOND;
            this.appInstallAd = appInstallAd;
        }
    }

    @Override
    public final void registerViews(final View adView, final List<View> clickableViews) {

    }

    @Override
    public final View wrapView(final AcbNativeAdContainer parent, final Context context, final View content) {
        View admobWrapContentView = null;
        // In the app-install branch each container view is registered only when present, so a
        // layout without, say, a body view still wraps.
        if (adType == LoadType.SECOND) {
            NativeAppInstallAdView admobContentView = new NativeAppInstallAdView(context);
            if (parent.getAdTitleView() != null) {
                admobContentView.setHeadlineView(parent.getAdTitleView());
            }
            if (parent.getAdBodyView() != null) {
                admobContentView.setBodyView(parent.getAdBodyView());
            }
            if (parent.getAdActionView() != null) {
                admobContentView.setCallToActionView(parent.getAdActionView());
            }
            if (parent.getAdIconView() != null && parent.getAdIconView().getImageView() != null) {
                // For app-install ads the container's icon image fills the SDK icon slot; the
                // content branch below maps the same view to the logo slot instead.
                admobContentView.setIconView(parent.getAdIconView().getImageView());
            }
            if (parent.getAdPrimaryView() != null) {
                ImageView imageView = parent.getAdPrimaryView().getNormalImageView();
                if (imageView != null) {
                    admobContentView.setImageView(imageView);
                }
            }

            // Binding happens after all asset views have been assigned, so the ad is attached with
            // every available slot already in place.
            admobContentView.setNativeAd(appInstallAd);

            // The content keeps its own width and height when it has layout params; for example, a
            // MATCH_PARENT width stays MATCH_PARENT, while a view with no params is added at
            // WRAP_CONTENT in both directions.
            ViewGroup.LayoutParams params = content.getLayoutParams();
            admobContentView.addView(content,
                    params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width,
                    params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
            admobContentView.setVisibility(View.VISIBLE);
            admobWrapContentView = admobContentView;
        } else if (adType == LoadType.THIRD) {
            NativeContentAdView admobContentView = new NativeContentAdView(context);

            if (parent.getAdTitleView() != null) {
                admobContentView.setHeadlineView(parent.getAdTitleView());
            }
            if (parent.getAdBodyView() != null) {
                admobContentView.setBodyView(parent.getAdBodyView());
            }
            if (parent.getAdActionView() != null) {
                admobContentView.setCallToActionView(parent.getAdActionView());
            }
            if (parent.getAdIconView() != null && parent.getAdIconView().getImageView() != null) {
                // Content ads supply a logo instead of an icon, so the container's icon view
                // becomes the logo view.
                admobContentView.setLogoView(parent.getAdIconView().getImageView());
            }
            if (parent.getAdPrimaryView() != null) {
                ImageView imageView = parent.getAdPrimaryView().getNormalImageView();
                if (imageView != null) {
                    admobContentView.setImageView(imageView);
                }
            }

            admobContentView.setNativeAd(contentAd);

            ViewGroup.LayoutParams params = content.getLayoutParams();
            admobContentView.addView(content,
                    params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.width,
                    params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
            admobContentView.setVisibility(View.VISIBLE);
            admobWrapContentView = admobContentView;
        } else {
            // With neither kind recorded, wrapping falls back to the base class.
            admobWrapContentView = super.wrapView(parent, context, content);
        }
        return admobWrapContentView;
    }

    @Override
    public final String getAdType() {
        return "";
    }

    //描述内容
    @Override
    public final String getBody() {
        String body = "";
        if (adType == LoadType.SECOND && appInstallAd != null) {
            // String.valueOf turns a null CharSequence into the text "null", not an empty string.
            body = String.valueOf(appInstallAd.getBody());
        } else if (adType == LoadType.THIRD && contentAd != null) {
            body = String.valueOf(contentAd.getBody());
        }
        return body;
    }

    //广告标题
    @Override
    public final String getTitle() {
        String title = "";
        if (adType == LoadType.SECOND && appInstallAd != null) {
            title = String.valueOf(appInstallAd.getHeadline());
        } else if (adType == LoadType.THIRD && contentAd != null) {
            title = String.valueOf(contentAd.getHeadline());
        }
        return title;
    }

    @Override
    public final String getSubTitle() {
        return "";
    }

    //主要图片
    @Override
    public final String getImageUrl() {
        // The list stays null when the matching SDK object is missing, which leads to the
        // empty-string return below.
        List<NativeAd.Image> adImages = null;
        if (adType == LoadType.SECOND && appInstallAd != null) {
            adImages = appInstallAd.getImages();
        } else if (adType == LoadType.THIRD && contentAd != null) {
            adImages = contentAd.getImages();
        }
        if (adImages == null || adImages.isEmpty()) {
            return "";
        }
        // Returns the first image with a non-null URI and skips null entries; for example, images
        // [null, image without URI, image with URI u] yield u's string.
        for (NativeAd.Image image : adImages) {
            if (image != null) {
                Uri uri = image.getUri();
                if (uri != null) {
                    return uri.toString();
                }
            }
        }
        return "";
    }

    //图标，icon
    @Override
    public final String getIconUrl() {
        // App-install ads provide an icon and content ads a logo; either one is reported as the
        // icon URL.
        NativeAd.Image icon = null;
        if (adType == LoadType.SECOND && appInstallAd != null) {
            icon = appInstallAd.getIcon();
        } else if (adType == LoadType.THIRD && contentAd != null) {
            icon = contentAd.getLogo();
        }
        String iconUrl = "";
        if (icon == null) {
            return iconUrl;
        }
        // An Error thrown by getUri is swallowed and the empty string is returned.
        try {
            Uri uri = icon.getUri();
            if (uri != null) {
                return uri.toString();
            }
        } catch (Error err) {
        }
        return iconUrl;
    }

    @Override
    public final String getActionText() {
        String actionText = "";
        if (adType == LoadType.SECOND || appInstallAd != null) {
            actionText = String.valueOf(appInstallAd.getCallToAction());
        } else if (adType == LoadType.THIRD) {
            actionText = String.valueOf(contentAd.getCallToAction());
        }
        return actionText;
    }

    @Override
    public final void prepareAd() {

    }
}
