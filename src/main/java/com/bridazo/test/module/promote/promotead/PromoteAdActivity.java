/*
 * Shows one preloaded native ad full-screen after a short intro animation. onCreate fills the
 * toolbar and two labels from intent extras, fades the label block in and starts a flash-circle
 * animation. Only when that animation finishes does the label slide up, one ad get taken from the
 * shared PromoteAdManager list (the screen closes if there is none) and one of three layouts get
 * built according to the manager's adStyleType. Each layout binds the ad's text and images into an
 * AcbNativeAdContainer, then waits for its first layout pass before running entrance animations.
 * The nativeAd and actionButton fields are only set inside that callback, and onResume and
 * onDestroy read them later.
 */
package com.bridazo.test.module.promote.promotead;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.adadapter.ContainerView.AcbNativeAdContainer;
import com.bravoria.adadapter.ContainerView.AcbNativeAdPrimaryView;
import com.bravoria.nativeads.AdAnalytics;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.libcommon.image.BitmapLoadListener;
import com.tormerio.libcommon.image.ImageLoader;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.module.appprotect.view.SelectableRoundedImageView;
import com.bridazo.test.module.promote.PromoteAdManager;
import com.bridazo.test.module.promote.view.FlashCircleView;
import com.bridazo.test.common.StatusBarHelper;
import com.bridazo.test.view.FlashButton;

public class PromoteAdActivity extends BaseDialogActivity {
    /**
     * Flashing call-to-action button of whichever layout was built. It stays null until the circle
     * animation has finished and an ad was found, so onResume and onDestroy must null-check it; on
     * the first onResume after onCreate it is still null.
     */
    FlashButton actionButton;
    /**
     * Ad removed from the manager's preloaded list. It stays null if the list was empty or the
     * circle animation never finished, and onDestroy releases its listener only when set.
     */
    AcbNativeAd nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote_ad);

        // Colors the status bar to match this screen's header background before any content is
        // shown.
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.promote_ad_statue_bg));

        Toolbar toolbar = (Toolbar) findViewById(R.id.promote_ad_toolbar);
        // Toolbar title, label title and subtitle all come from intent extras, so the caller that
        // starts this activity must put those three string keys.
        toolbar.setTitle(getIntent().getStringExtra("EXTRA_KEY_TOOLBAR_TITLE"));

        setSupportActionBar(toolbar);
        // The action bar here is the one backed by the toolbar just installed; the null check
        // keeps the up arrow optional instead of crashing if no action bar is present.
        ActionBar actionBar = getDelegate().getSupportActionBar();

        if (actionBar != null) {
            // Pressing the up arrow reaches onOptionsItemSelected, which finishes the activity.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        final TextView titleTextView = (TextView) findViewById(R.id.promote_ad_label_title);
        titleTextView.setText(getIntent().getStringExtra("EXTRA_KEY_LABEL_TITLE"));
        final TextView subTitleTextView = (TextView) findViewById(R.id.promote_ad_label_sub_tile);
        subTitleTextView.setText(getIntent().getStringExtra("EXTRA_KEY_LABEL_SUBTITLE"));
        final View labelContainer = findViewById(R.id.promote_ad_label_container);

        // Label block starts 50 px below its place and transparent; with a 600 ms delay and 600 ms
        // duration it is fully in place 1200 ms after onCreate.
        ObjectAnimator labelTranslateYObjAnim = ObjectAnimator.ofFloat(labelContainer, "translationY", 50, 0);
        ObjectAnimator labelAlphaObjAnim = ObjectAnimator.ofFloat(labelContainer, "alpha", 0, 1);
        final AnimatorSet labelAnimatorSet = new AnimatorSet();
        labelAnimatorSet.setDuration(600L);
        labelAnimatorSet.playTogether(labelAlphaObjAnim, labelTranslateYObjAnim);
        labelAnimatorSet.setStartDelay(600L);
        labelAnimatorSet.start();

        final FlashCircleView flashCircleView = (FlashCircleView) findViewById(R.id.promote_ad_flash_circle);
        // The circle gets the same 600 ms delay as the label set, so both intro animations begin
        // together.
        flashCircleView.setAnimDelay(600L);
        // Everything that shows the ad runs in this callback, fired once the animation started at
        // the end of onCreate completes; if the activity is closed earlier, no ad is taken from
        // the manager.
        flashCircleView.setAnimationListener(new FlashCircleView.AnimationListener() {
            @Override
            public final void onAnimationFinished() {
                flashCircleView.setVisibility(View.GONE);
                // Distance between the two label top margins, e.g. an end margin of 40 px and a
                // start margin of 120 px give -80, lifting the label 80 px to make room for the
                // ad.
                final float translationEnd = getResources().getDimensionPixelSize(R.dimen.promote_ad_label_margin_top_end) - getResources().getDimensionPixelSize(R.dimen.promote_ad_label_margin_top_start);
                ObjectAnimator labelTranslateYObjAnim = ObjectAnimator.ofFloat(labelContainer, "translationY", 0, translationEnd);
                ObjectAnimator subTitleAlphaObjAnim = ObjectAnimator.ofFloat(subTitleTextView, "alpha", 1, 0);
                AnimatorSet labelAnimatorSet = new AnimatorSet();
                labelAnimatorSet.setInterpolator(new FastOutSlowInInterpolator());
                labelAnimatorSet.setDuration(200L);
                labelAnimatorSet.playTogether(subTitleAlphaObjAnim, labelTranslateYObjAnim);
                labelAnimatorSet.setStartDelay(120L);
                // onAnimationEnd also fires when an AnimatorSet is cancelled, so pinning the end
                // translation and zero subtitle alpha here leaves the label in its final state
                // either way.
                labelAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        labelContainer.setTranslationY(translationEnd);
                        subTitleTextView.setAlpha(0);
                    }
                });
                labelAnimatorSet.start();

                PromoteAdManager promoteAdManager = PromoteAdManager.getInstance();
                // Removing index 0 from the manager's shared list ensures the same preloaded ad is
                // never shown twice; an empty list yields null.
                nativeAd = promoteAdManager.preLoadedAdList.isEmpty() ? null : promoteAdManager.preLoadedAdList.remove(0);
                // Once the queue has been drained, the manager is asked through preLoadAd2(1) to
                // load again so a later visit can find an ad.
                if (!PromoteAdManager.getInstance().hasPreLoadedAd()) {
                    PromoteAdManager.getInstance().preLoadAd2(1);
                }
                if (nativeAd == null) {
                    // Without an ad there is nothing to show, so the screen closes right after the
                    // intro animation.
                    finish();
                } else {
                    FrameLayout containerView = (FrameLayout) findViewById(R.id.promote_ad_view_container);
                    // Clears the container so exactly one ad view is added below.
                    containerView.removeAllViews();
                    // Style 2 and style 3 have their own layouts and every other value falls to
                    // the default layout; the analytics Type values are Stamp, Card and Photo
                    // respectively.
                    switch (PromoteAdManager.getInstance().adStyleType) {

                        case 2: {
                            // The layout is inflated with attachToRoot false and then handed to
                            // the container through setContentView, which makes it the container's
                            // content.
                            final AcbNativeAdContainer nativeAdContainer = new AcbNativeAdContainer(PromoteAdActivity.this);
                            final View contentView = LayoutInflater.from(PromoteAdActivity.this).inflate(R.layout.promote_ad_content_type2, nativeAdContainer, false);
                            nativeAdContainer.setContentView(contentView);
                            // Title and body views are registered with the container, and their
                            // text is also set explicitly further down from the ad's title and
                            // body.
                            nativeAdContainer.setAdTitleView((TextView) contentView.findViewById(R.id.view_promote_ad_type2));
                            nativeAdContainer.setAdBodyView((TextView) contentView.findViewById(R.id.promote_ad_content_type2));
                            actionButton = (FlashButton) contentView.findViewById(R.id.promote_ad_button_type2);
                            // API 21 and later get the medium sans-serif family; older versions
                            // fall back to the plain sans-serif typeface.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                actionButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                            } else {
                                actionButton.setTypeface(Typeface.SANS_SERIF);
                            }
                            nativeAdContainer.setAdActionView(actionButton);
                            // In this style the button starts flashing immediately with 10
                            // repeats, while style 3 waits for its entrance animation.
                            actionButton.setRepeatCount(10);
                            actionButton.startFlash();
                            final ImageView iconView = (ImageView) contentView.findViewById(R.id.image_view_promote_ad_icon_type2);
                            // loadImage returns a boolean. When it returns true the listener below
                            // handles the icon and, on failure, falls back to the ad's main image;
                            // when it returns false the block at the end of this if loads the main
                            // image into the icon view at once.
                            if (!new ImageLoader().loadImage(nativeAd.getIconUrl(), nativeAd.getUrlByType(AcbNativeAd.ICON_TYPE), new BitmapLoadListener() {
                                @Override
                                public final void onLoaded(Bitmap iconBitmap) {
                                    new StringBuilder("imageLoaded(), bitmap is null ").append(iconBitmap == null);
                                    iconView.setImageBitmap(iconBitmap);
                                }

                                @Override
                                public final void onFailed(HttpError hsError) {
                                    new StringBuilder("imageFailed(), hsError = ").append(hsError);
                                    // Icon download failed, so the ad's main image is loaded
                                    // instead and cropped to the icon view's shape.
                                    new ImageLoader().loadImage(nativeAd.getImageUrl(), nativeAd.getUrlByType(AcbNativeAd.IMAGE_TYPE), new BitmapLoadListener() {
                                        @Override
                                        public final void onLoaded(Bitmap imgBitmap) {
                                            // Center-crop the bitmap to the view's aspect ratio
                                            try {
                                                // The view's current size decides the crop, so the
                                                // bitmap is only cropped if layout has already given
                                                // the view a size.
                                                float showWidth = iconView.getWidth();
                                                float showHeight = iconView.getHeight();
                                                // A zero width or height means the view has not been
                                                // laid out yet; the bitmap is then shown uncropped.
                                                if (!(showWidth <= 0 || showHeight <= 0)) {
                                                    float originalWidth = imgBitmap.getWidth();
                                                    float originalHeight = imgBitmap.getHeight();
                                                    // Compares aspect ratios. For a 200x100 view (ratio
                                                    // 2) and a 400x400 bitmap (ratio 1), 2 >= 1, so the
                                                    // full width is kept and cropHeight = 400*100/200 =
                                                    // 200, taking the top 400x200 strip because cropY is
                                                    // 0.
                                                    if (showWidth / showHeight >= originalWidth / originalHeight) {
                                                        int cropHeight = (int) (originalWidth * showHeight / showWidth);
                                                        int cropY = 0;
                                                        imgBitmap = Bitmap.createBitmap(imgBitmap, 0, cropY, (int) originalWidth, cropHeight);
                                                    } else {
                                                        // Bitmap is wider than the view in relative terms.
                                                        // For a 100x200 view and a 400x400 bitmap, cropWidth
                                                        // = 400*100/200 = 200 and cropX = 100, so the region
                                                        // from x 100 to 300 is kept, centered horizontally.
                                                        float cropWidth = originalHeight * showWidth / showHeight;
                                                        float cropX = (originalWidth - cropWidth) / 2;
                                                        imgBitmap = Bitmap.createBitmap(imgBitmap, (int) cropX, 0, (int) (originalWidth - (cropX * 2)), (int) originalHeight);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // If createBitmap throws, imgBitmap still refers to
                                                // the uncropped original, which is then shown.
                                                e.printStackTrace();
                                            }
                                            iconView.setImageBitmap(imgBitmap);
                                        }

                                        // If the fallback also fails, the icon view keeps whatever
                                        // its layout provides.
                                        @Override
                                        public final void onFailed(HttpError hsError) {
                                        }
                                    }, null);
                                }
                            }, null)) {
                                // Reached only when the icon load returned false; the main image
                                // is cropped into the icon view with the same rule as above.
                                new ImageLoader().loadImage(nativeAd.getImageUrl(), nativeAd.getUrlByType(AcbNativeAd.IMAGE_TYPE), new BitmapLoadListener() {
                                    @Override
                                    public final void onLoaded(Bitmap imgBitmap) {
                                        // Center-crop the bitmap to the view's aspect ratio
                                        try {
                                            // Same crop as the fallback above: full width with a
                                            // top strip when the view is relatively wider,
                                            // otherwise a horizontally centered slice.
                                            float showWidth = iconView.getWidth();
                                            float showHeight = iconView.getHeight();
                                            if (!(showWidth <= 0 || showHeight <= 0)) {
                                                float originalWidth = imgBitmap.getWidth();
                                                float originalHeight = imgBitmap.getHeight();
                                                if (showWidth / showHeight >= originalWidth / originalHeight) {
                                                    int cropHeight = (int) (originalWidth * showHeight / showWidth);
                                                    int cropY = 0;
                                                    imgBitmap = Bitmap.createBitmap(imgBitmap, 0, cropY, (int) originalWidth, cropHeight);
                                                } else {
                                                    float cropWidth = originalHeight * showWidth / showHeight;
                                                    float cropX = (originalWidth - cropWidth) / 2;
                                                    imgBitmap = Bitmap.createBitmap(imgBitmap, (int) cropX, 0, (int) (originalWidth - (cropX * 2)), (int) originalHeight);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        iconView.setImageBitmap(imgBitmap);
                                    }

                                    @Override
                                    public final void onFailed(HttpError hsError) {
                                    }
                                }, null);
                            }
                            // Style 2 uses the container's own primary view for the main image,
                            // scaled with center crop instead of the manual crop used for the
                            // icon.
                            nativeAdContainer.setAdPrimaryView((AcbNativeAdPrimaryView) contentView.findViewById(R.id.promote_ad_primary_view_type2));
                            nativeAdContainer.getAdPrimaryView().setImageViewScaleType(ImageView.ScaleType.CENTER_CROP);
                            ViewGroup conner = (ViewGroup) contentView.findViewById(R.id.promote_ad_conner_type2);
                            // The corner group is given to the container as its ad-choice area.
                            nativeAdContainer.setAdChoiceView(conner);
                            ((TextView) nativeAdContainer.getAdTitleView()).setText(nativeAd.getTitle());
                            ((TextView) nativeAdContainer.getAdBodyView()).setText(nativeAd.getBody());
                            ((Button) nativeAdContainer.getAdActionView()).setText(nativeAd.getActionText());
                            // A second title view in the header also shows the ad title, separate
                            // from the title view registered with the container.
                            TextView titleTextView = (TextView) contentView.findViewById(R.id.promote_ad_title_type2);
                            titleTextView.setText(nativeAd.getTitle());
                            // The click listener is assigned before setRenderer, so ad clicks in
                            // this style log the Stamp type.
                            nativeAd.clickListener = new AcbNativeAd.ClickListener() {
                                @Override
                                public final void onClick() {
                                    com.tormerio.app.analytics.Analytics.logEventWithKeyValues("DonePage_FullAds_Clicked", "Type", "Stamp");
                                }
                            };
                            // The ad is handed to the container only after every view has been
                            // registered and filled.
                            nativeAdContainer.setRenderer(nativeAd);
                            // Entrance animation needs measured heights, so it waits for the first
                            // layout pass; the listener removes itself at once so the animation
                            // runs a single time.
                            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public final void onGlobalLayout() {
                                    // removeOnGlobalLayoutListener exists only from API 16, so
                                    // older versions use the older method name.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    } else {
                                        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                    View bottomContainer = contentView.findViewById(R.id.promote_ad_content_bottom_container_type2);
                                    final View bgView = contentView.findViewById(R.id.promote_ad_entrance_bg);
                                    View iconContainerView = contentView.findViewById(R.id.promote_ad_icon_container_type2);
                                    // Moves the background up by the bottom block's height minus
                                    // half the icon container's height, e.g. 300 and 120 give -300
                                    // + 60 = -240 px; the halving is integer division on the
                                    // height.
                                    float bgTranslationY = -bottomContainer.getHeight() + iconContainerView.getHeight() / 2;
                                    ObjectAnimator bgTranslateYObjAnim = ObjectAnimator.ofFloat(bgView, "translationY", 0, bgTranslationY);
                                    bgTranslateYObjAnim.setInterpolator(new FastOutSlowInInterpolator());
                                    bgTranslateYObjAnim.setDuration(280L);
                                    bgTranslateYObjAnim.start();

                                    View titleContainer = contentView.findViewById(R.id.promote_ad_content_top_container_type2);
                                    // Title block rises 90 px while fading in, the icon grows from
                                    // 30% to full size and the bottom block fades in, all
                                    // together.
                                    ObjectAnimator titleTranslateObjAnim = ObjectAnimator.ofFloat(titleContainer, "translationY", 45 * 2, 0);
                                    ObjectAnimator titleAlphaObjAnim = ObjectAnimator.ofFloat(titleContainer, "alpha", 0, 1);
                                    ObjectAnimator iconScaleXObjAnim = ObjectAnimator.ofFloat(iconContainerView, "scaleX", 0.3f, 1);
                                    ObjectAnimator iconScaleYObjAnim = ObjectAnimator.ofFloat(iconContainerView, "scaleY", 0.3f, 1);
                                    ObjectAnimator iconAlphaObjAnim = ObjectAnimator.ofFloat(iconContainerView, "alpha", 0, 1);
                                    ObjectAnimator contentAlphaObjAnim = ObjectAnimator.ofFloat(bottomContainer, "alpha", 0, 1);
                                    AnimatorSet animatorSet = new AnimatorSet();
                                    animatorSet.setInterpolator(new LinearOutSlowInInterpolator());
                                    animatorSet.setDuration(200L);
                                    animatorSet.playTogether(titleTranslateObjAnim, titleAlphaObjAnim, iconScaleXObjAnim, iconScaleYObjAnim, iconAlphaObjAnim, contentAlphaObjAnim);
                                    // The 280 ms delay matches the background slide's duration, so
                                    // the content appears after the background has finished
                                    // moving.
                                    animatorSet.setStartDelay(280L);
                                    animatorSet.start();
                                }
                            });
                            // Adding the container to the window triggers the layout pass that
                            // fires the listener above.
                            containerView.addView(nativeAdContainer);

                            // Logs the view event as soon as the Stamp layout is attached, before
                            // its images finish loading.
                            Analytics.logEventWithKeyValues("DonePage_FullAds_Viewed", "Type", "Stamp");
                            break;
                        }

                        case 3: {
                            final AcbNativeAdContainer nativeAdContainer = new AcbNativeAdContainer(PromoteAdActivity.this);
                            final View contentView = LayoutInflater.from(PromoteAdActivity.this).inflate(R.layout.promote_ad_content_type3, nativeAdContainer, false);
                            nativeAdContainer.setContentView(contentView);
                            nativeAdContainer.setAdTitleView((TextView) contentView.findViewById(R.id.view_promote_ad_type3));
                            nativeAdContainer.setAdBodyView((TextView) contentView.findViewById(R.id.promote_ad_content_type3));
                            // Style 3 does not register a primary view with the container; the
                            // main image is loaded by hand into this rounded view and cropped.
                            final SelectableRoundedImageView primaryView = (SelectableRoundedImageView) contentView.findViewById(R.id.promote_ad_primary_view_type3);
                            new ImageLoader().loadImage(nativeAd.getImageUrl(), nativeAd.getUrlByType(AcbNativeAd.IMAGE_TYPE), new BitmapLoadListener() {
                                @Override
                                public final void onLoaded(Bitmap imgBitmap) {
                                    // Center-crop the bitmap to the view's aspect ratio
                                    try {
                                        // Same crop rule as in style 2, applied to the rounded
                                        // primary view: top strip when the view is relatively
                                        // wider, centered slice otherwise.
                                        float showWidth = primaryView.getWidth();
                                        float showHeight = primaryView.getHeight();
                                        if (!(showWidth <= 0 || showHeight <= 0)) {
                                            float originalWidth = imgBitmap.getWidth();
                                            float originalHeight = imgBitmap.getHeight();
                                            if (showWidth / showHeight >= originalWidth / originalHeight) {
                                                int cropHeight = (int) (originalWidth * showHeight / showWidth);
                                                int cropY = 0;
                                                imgBitmap = Bitmap.createBitmap(imgBitmap, 0, cropY, (int) originalWidth, cropHeight);
                                            } else {
                                                float cropWidth = originalHeight * showWidth / showHeight;
                                                float cropX = (originalWidth - cropWidth) / 2;
                                                imgBitmap = Bitmap.createBitmap(imgBitmap, (int) cropX, 0, (int) (originalWidth - (cropX * 2)), (int) originalHeight);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    primaryView.setImageBitmap(imgBitmap);
                                }

                                @Override
                                public final void onFailed(HttpError hsError) {
                                }
                            }, null);

                            final SelectableRoundedImageView iconView = (SelectableRoundedImageView) contentView.findViewById(R.id.image_view_promote_ad_icon_type3);
                            // The icon is loaded with no fallback in this style; a failed load
                            // leaves the icon view as the layout defines it.
                            new ImageLoader().loadImage(nativeAd.getIconUrl(), nativeAd.getUrlByType(AcbNativeAd.ICON_TYPE), new BitmapLoadListener() {
                                @Override
                                public final void onLoaded(Bitmap iconBitmap) {
                                    // Center-crop the bitmap to the view's aspect ratio
                                    try {
                                        // Icon gets the same aspect-ratio crop, skipped when the
                                        // view has no size yet.
                                        float showWidth = iconView.getWidth();
                                        float showHeight = iconView.getHeight();
                                        if (!(showWidth <= 0 || showHeight <= 0)) {
                                            float originalWidth = iconBitmap.getWidth();
                                            float originalHeight = iconBitmap.getHeight();
                                            if (showWidth / showHeight >= originalWidth / originalHeight) {
                                                int cropHeight = (int) (originalWidth * showHeight / showWidth);
                                                int cropY = 0;
                                                iconBitmap = Bitmap.createBitmap(iconBitmap, 0, cropY, (int) originalWidth, cropHeight);
                                            } else {
                                                float cropWidth = originalHeight * showWidth / showHeight;
                                                float cropX = (originalWidth - cropWidth) / 2;
                                                iconBitmap = Bitmap.createBitmap(iconBitmap, (int) cropX, 0, (int) (originalWidth - (cropX * 2)), (int) originalHeight);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    iconView.setImageBitmap(iconBitmap);
                                }

                                @Override
                                public final void onFailed(HttpError hsError) {
                                }
                            }, null);
                            final View topContainer = contentView.findViewById(R.id.promote_ad_top_container_type3);
                            // The card starts invisible and is faded in by the animator below, so
                            // it does not show in its final pose before the animation begins.
                            topContainer.setAlpha(0);
                            actionButton = (FlashButton) contentView.findViewById(R.id.promote_ad_button_type3);
                            nativeAdContainer.setAdActionView(actionButton);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                actionButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                            } else {
                                actionButton.setTypeface(Typeface.SANS_SERIF);
                            }
                            // Repeat count is set now, but startFlash is deferred until the
                            // entrance animation ends.
                            actionButton.setRepeatCount(10);
                            ViewGroup conner = (ViewGroup) contentView.findViewById(R.id.promote_ad_conner_type3);
                            nativeAdContainer.setAdChoiceView(conner);
                            TextView titleTextView = (TextView) contentView.findViewById(R.id.promote_ad_title_type3);
                            titleTextView.setText(nativeAd.getTitle());
                            ((TextView) nativeAdContainer.getAdBodyView()).setText(nativeAd.getBody());
                            ((Button) nativeAdContainer.getAdActionView()).setText(nativeAd.getActionText());
                            nativeAd.clickListener = new AcbNativeAd.ClickListener() {
                                @Override
                                public final void onClick() {
                                    com.tormerio.app.analytics.Analytics.logEventWithKeyValues("DonePage_FullAds_Clicked", "Type", "Card");
                                }
                            };
                            nativeAdContainer.setRenderer(nativeAd);
                            // Waits for the card's first layout so its height is known; the
                            // listener removes itself so the swing runs a single time.
                            topContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                // Starting pose of the swing: tilted -10 degrees at 70% size, with
                                // the button to rise by a dimension-defined distance.
                                private final float rotationStart = -10f;
                                private final float scaleStart = 0.7f;
                                private final int upDistance = getResources().getDimensionPixelSize(R.dimen.promote_ad_button_up_distance_type3);

                                @Override
                                public final void onGlobalLayout() {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        topContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    } else {
                                        topContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                    // Half the card's height is the radius used to offset the card
                                    // while it rotates and scales.
                                    final float radius = topContainer.getHeight() / 2f;
                                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f).setDuration(200L);
                                    valueAnimator.setInterpolator(new FastOutSlowInInterpolator());
                                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                        @Override
                                        public final void onAnimationUpdate(ValueAnimator animation) {
                                            // factor runs from 0 to 1 over 200 ms; the angle goes
                                            // from -10 to 0 degrees and the scale from 0.7 to 1.
                                            float factor = (float) animation.getAnimatedValue();
                                            // Swing the card upright while it grows and fades in
                                            float degree = rotationStart + 10 * factor;
                                            float scale = scaleStart + (1f - scaleStart) * factor;
                                            // Offsets keep the card swinging around a point below
                                            // its center. With radius 100 at factor 0: translateX
                                            // = 100*0.7*sin(-10°) ≈ -12.2 and translateY = 100 -
                                            // 70*cos(-10°) ≈ 31.1; at factor 1 both are 0.
                                            float translateX = (float) (radius * scale * Math.sin(degree / 180f * Math.PI));
                                            float translateY = (float) (radius - (radius * scale * Math.cos(degree / 180f * Math.PI)));

                                            topContainer.setScaleX(scale);
                                            topContainer.setScaleY(scale);
                                            topContainer.setRotation(degree);
                                            topContainer.setTranslationX(translateX);
                                            topContainer.setTranslationY(translateY);
                                            topContainer.setAlpha(factor);
                                            // Button rises and fades in together with the card,
                                            // e.g. an upDistance of 48 px ends at a translationY
                                            // of -48.
                                            actionButton.setTranslationY(-upDistance * factor);
                                            actionButton.setAlpha(factor);
                                        }
                                    });
                                    valueAnimator.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public final void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            // Flash starts only after the card has settled, unlike
                                            // the other two styles.
                                            actionButton.startFlash();
                                        }
                                    });
                                    // Gives the label slide, which starts 120 ms after the circle
                                    // finishes, time to settle before the card swings in.
                                    valueAnimator.setStartDelay(320);
                                    valueAnimator.start();
                                }
                            });
                            containerView.addView(nativeAdContainer);

                            // Logs the view event for the Card layout once it is attached.
                            Analytics.logEventWithKeyValues("DonePage_FullAds_Viewed", "Type", "Card");
                            break;
                        }

                        default: {
                            final AcbNativeAdContainer nativeAdContainer = new AcbNativeAdContainer(PromoteAdActivity.this);
                            // Default layout, used for every style value other than 2 and 3.
                            final View contentView = LayoutInflater.from(PromoteAdActivity.this).inflate(R.layout.promote_ad_content_type1, nativeAdContainer, false);
                            nativeAdContainer.setContentView(contentView);
                            nativeAdContainer.setAdTitleView((TextView) contentView.findViewById(R.id.view_promote_ad_type1));
                            nativeAdContainer.setAdBodyView((TextView) contentView.findViewById(R.id.promote_ad_content_type1));
                            actionButton = (FlashButton) contentView.findViewById(R.id.promote_ad_button_type1);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                actionButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                            } else {
                                actionButton.setTypeface(Typeface.SANS_SERIF);
                            }
                            nativeAdContainer.setAdActionView(actionButton);
                            actionButton.setRepeatCount(10);
                            actionButton.startFlash();
                            final ImageView iconView = (ImageView) contentView.findViewById(R.id.image_view_promote_ad_icon_type1);
                            // loading keeps the icon load's return value; the main-image callback
                            // below reads it to decide whether it must also fill the icon.
                            final boolean loading = new ImageLoader().loadImage(nativeAd.getIconUrl(), nativeAd.getUrlByType(AcbNativeAd.ICON_TYPE), new BitmapLoadListener() {
                                @Override
                                public final void onLoaded(Bitmap iconBitmap) {
                                    // A downloaded icon is shown as-is; only the fallback main
                                    // image is cropped for the icon slot.
                                    iconView.setImageBitmap(iconBitmap);
                                }

                                @Override
                                public final void onFailed(HttpError hsError) {
                                    // When the icon fails after a successful start, a second
                                    // main-image load is issued just for the icon view.
                                    new ImageLoader().loadImage(nativeAd.getImageUrl(), nativeAd.getUrlByType(AcbNativeAd.IMAGE_TYPE), new BitmapLoadListener() {
                                        @Override
                                        public final void onLoaded(Bitmap imgBitmap) {
                                            // Center-crop the bitmap to the view's aspect ratio
                                            try {
                                                // Same aspect-ratio crop as the other styles,
                                                // skipped when the icon view has no size yet.
                                                float showWidth = iconView.getWidth();
                                                float showHeight = iconView.getHeight();
                                                if (!(showWidth <= 0 || showHeight <= 0)) {
                                                    float originalWidth = imgBitmap.getWidth();
                                                    float originalHeight = imgBitmap.getHeight();
                                                    if (showWidth / showHeight >= originalWidth / originalHeight) {
                                                        int cropHeight = (int) (originalWidth * showHeight / showWidth);
                                                        int cropY = 0;
                                                        imgBitmap = Bitmap.createBitmap(imgBitmap, 0, cropY, (int) originalWidth, cropHeight);
                                                    } else {
                                                        float cropWidth = originalHeight * showWidth / showHeight;
                                                        float cropX = (originalWidth - cropWidth) / 2;
                                                        imgBitmap = Bitmap.createBitmap(imgBitmap, (int) cropX, 0, (int) (originalWidth - (cropX * 2)), (int) originalHeight);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            iconView.setImageBitmap(imgBitmap);
                                        }

                                        @Override
                                        public final void onFailed(HttpError hsError) {
                                        }
                                    }, null);
                                }
                            }, null);
                            // The main image fills both the lower and upper primary views of this
                            // layout.
                            new ImageLoader().loadImage(nativeAd.getImageUrl(), nativeAd.getUrlByType(AcbNativeAd.IMAGE_TYPE), new BitmapLoadListener() {
                                @Override
                                public final void onLoaded(Bitmap imgBitmap) {
                                    ImageView imageView = (ImageView) contentView.findViewById(R.id.promote_ad_primary_view_bottom_type1);
                                    imageView.setImageBitmap(imgBitmap);
                                    imageView = (ImageView) contentView.findViewById(R.id.promote_ad_primary_view_up_type1);
                                    imageView.setImageBitmap(imgBitmap);
                                    // If the icon load returned false, no icon callback is
                                    // pending, so this same main image is cropped and shown in the
                                    // icon view as well.
                                    if (!loading) {
                                        // Center-crop the bitmap to the view's aspect ratio
                                        try {
                                            // Crop uses the icon view's size: top strip when the
                                            // view is relatively wider, centered slice otherwise.
                                            float showWidth = iconView.getWidth();
                                            float showHeight = iconView.getHeight();
                                            if (!(showWidth <= 0 || showHeight <= 0)) {
                                                float originalWidth = imgBitmap.getWidth();
                                                float originalHeight = imgBitmap.getHeight();
                                                if (showWidth / showHeight >= originalWidth / originalHeight) {
                                                    int cropHeight = (int) (originalWidth * showHeight / showWidth);
                                                    int cropY = 0;
                                                    imgBitmap = Bitmap.createBitmap(imgBitmap, 0, cropY, (int) originalWidth, cropHeight);
                                                } else {
                                                    float cropWidth = originalHeight * showWidth / showHeight;
                                                    float cropX = (originalWidth - cropWidth) / 2;
                                                    imgBitmap = Bitmap.createBitmap(imgBitmap, (int) cropX, 0, (int) (originalWidth - (cropX * 2)), (int) originalHeight);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        iconView.setImageBitmap(imgBitmap);
                                    }
                                }

                                @Override
                                public final void onFailed(HttpError hsError) {
                                }
                            }, null);
                            ViewGroup conner = (ViewGroup) contentView.findViewById(R.id.promote_ad_conner_type1);
                            nativeAdContainer.setAdChoiceView(conner);
                            ((TextView) nativeAdContainer.getAdTitleView()).setText(nativeAd.getTitle());
                            ((TextView) nativeAdContainer.getAdBodyView()).setText(nativeAd.getBody());
                            ((Button) nativeAdContainer.getAdActionView()).setText(nativeAd.getActionText());
                            TextView titleTextView = (TextView) contentView.findViewById(R.id.promote_ad_title_type1);
                            titleTextView.setText(nativeAd.getTitle());
                            // Click events in this layout log the Photo type.
                            nativeAd.clickListener = new AcbNativeAd.ClickListener() {
                                @Override
                                public final void onClick() {
                                    com.tormerio.app.analytics.Analytics.logEventWithKeyValues("DonePage_FullAds_Clicked", "Type", "Photo");
                                }
                            };
                            nativeAdContainer.setRenderer(nativeAd);
                            // Entrance animation waits for the first layout and runs once, as in
                            // the other styles.
                            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public final void onGlobalLayout() {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    } else {
                                        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                    View titleContainer = contentView.findViewById(R.id.promote_ad_content_top_container_type1);
                                    ObjectAnimator titleTranslateObjAnim = ObjectAnimator.ofFloat(titleContainer, "translationY", 45 * 2, 0);
                                    ObjectAnimator titleAlphaObjAnim = ObjectAnimator.ofFloat(titleContainer, "alpha", 0, 1);

                                    View primaryContainer = contentView.findViewById(R.id.promote_ad_primary_up_container_type1);
                                    // The upper photo swings from -3 degrees to the rotation it
                                    // has at this moment, while the border swings from 3 degrees
                                    // back to 0.
                                    ObjectAnimator primaryRotateObjAnim = ObjectAnimator.ofFloat(primaryContainer, "rotation", -3f, primaryContainer.getRotation());
                                    View borderView = contentView.findViewById(R.id.promote_ad_border_type1);
                                    ObjectAnimator borderRotateObjAnim = ObjectAnimator.ofFloat(borderView, "rotation", 3f, 0);
                                    View iconContainer = contentView.findViewById(R.id.promote_ad_icon_container_type1);
                                    ObjectAnimator iconScaleXObjAnim = ObjectAnimator.ofFloat(iconContainer, "scaleX", 0.3f, 1);
                                    ObjectAnimator iconScaleYObjAnim = ObjectAnimator.ofFloat(iconContainer, "scaleY", 0.3f, 1);

                                    View bottomContainer = contentView.findViewById(R.id.promote_ad_content_bottom_container_type1);
                                    ObjectAnimator contentAlphaObjAnim = ObjectAnimator.ofFloat(bottomContainer, "alpha", 0, 1);
                                    AnimatorSet animatorSet = new AnimatorSet();
                                    animatorSet.setInterpolator(new LinearOutSlowInInterpolator());
                                    animatorSet.setDuration(200L);
                                    animatorSet.playTogether(titleTranslateObjAnim, titleAlphaObjAnim, primaryRotateObjAnim, borderRotateObjAnim, iconScaleXObjAnim, iconScaleYObjAnim, contentAlphaObjAnim);
                                    // All parts animate together for 200 ms after a 320 ms delay,
                                    // matching the card style's start time.
                                    animatorSet.setStartDelay(320L);
                                    animatorSet.start();
                                }
                            });
                            containerView.addView(nativeAdContainer);

                            Analytics.logEventWithKeyValues("DonePage_FullAds_Viewed", "Type", "Photo");
                            break;
                        }
                    }

                    // Logged for whichever layout was built, but only when an ad was found.
                    AdAnalytics.logAppViewEvent("Clear_A(NativeAds)PromoteCard", true);
                }
            }
        });
        flashCircleView.startFlashAnimation();
    }

    /**
     * On teardown the ad's listener is released and the button's flashing flag is cleared; both
     * are skipped when no ad was ever shown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            nativeAd.releaseListener();
        }
        if (actionButton != null) {
            actionButton.flashing = false;
        }
    }

    /**
     * The up arrow enabled in onCreate finishes the screen; other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (actionButton != null) {
            actionButton.setRepeatCount(10);
            actionButton.startFlash();
        }
    }
}
