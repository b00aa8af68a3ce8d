/*
 * Base class for native ads: subclasses supply the texts, image URLs and click registration, and
 * this class binds them into an AcbNativeAdContainer, downloads icon and image resources, and logs
 * analytics. showAd logs the view, then calls bindViews, which fills the container's views and
 * starts image loads, and then the subclass's registerViews. loadResources queues one DownloadTask
 * per resource on the shared ResourceLoaderManager queue, and their ImageLoadCallbacks share a
 * LoadState to report once per call. cancelTimer sets destroyed so that pending results are
 * dropped, and finishes the tasks tagged with instanceKey.
 */
package com.bravoria.adadapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoria.adadapter.ContainerView.AcbNativeAdContainer;
import com.bravoria.adadapter.ContainerView.AcbNativeAdIconView;
import com.bravoria.adadapter.ContainerView.AcbNativeAdIconView$1;
import com.bravoria.adadapter.ContainerView.AcbNativeAdPrimaryView;
import com.bravoria.adadapter.ContainerView.AcbNativeAdPrimaryView$1;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.country.CountryManager;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.libcommon.download.DownloadTask;
import com.tormerio.libcommon.image.DiskCache;
import com.tormerio.libcommon.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AcbNativeAd extends BaseNativeAd {

    /**
     * Holds the int constants 1, 2 and 3; ALL_VALUES lists them in that order.
     */
    public static final class LoadType {
        private static final int[] ALL_VALUES;
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;

        static {
            ALL_VALUES = new int[]{FIRST, SECOND, THIRD};
        }

        protected LoadType() {
        }
    }

    /**
     * Progress of one loadResources call, shared by all its ImageLoadCallbacks: loadedCount counts
     * finished downloads, failed or not, and lastError keeps the latest failure, so one failure
     * fails the whole call.
     */
    final class LoadState {
        int loadedCount;
        HttpError lastError;

        LoadState() {
            loadedCount = 0;
            lastError = null;
        }
    }


    /**
     * Used as bit flags in loadResources: 1 asks for the icon, 2 for the image and 3 for both.
     */
    public static int ICON_TYPE = 1;
    public static int IMAGE_TYPE = 2;

    /**
     * Set by cancelTimer; once true, the listener wrappers in loadResources drop any result not
     * yet delivered.
     */
    private boolean destroyed;
    public ClickListener clickListener;

    public AcbNativeAd(AdConfig config) {
        super(config);
    }

    /**
     * The vendorID is the first ad ID alone, or the first two joined by an underscore, with later
     * IDs ignored: ids {"a","b","c"} give "a_b", and with no config or no IDs it is empty.
     */
    private void trackEvent(String str) {
        String tmp = "";
        String adadapter = getVendor().name();
        String pid = "";
        if (config != null && config.adIds != null && config.adIds.length > 0) {
            pid = config.adIds[0];
            tmp = pid;
        }

        if (config != null && config.adIds != null && config.adIds.length > 1) {
            pid = pid + "_" + config.adIds[1];
            tmp = pid;
        }
        HashMap<String, Object> hashMap = new HashMap();
        hashMap.put("libName", "libAdAdapter");
        hashMap.put("vendorName", adadapter);
        hashMap.put("vendorID", tmp);
        com.tormerio.app.analytics.Analytics.logAppsFlyerEvent(str, hashMap);
    }

    /**
     * Class name plus identity hash; tags this instance's download tasks so that CancelLoadsTask
     * can find them again.
     */
    final String instanceKey() {
        return getClass().getName() + "@" + System.identityHashCode(this);
    }

    /**
     * Keeps the view's layout width and height, or -2 (wrap content) when it has none; the view
     * must not already have a parent, because Android's addView rejects such a child.
     */
    public View wrapView(AcbNativeAdContainer acbNativeAdContainer, Context context, View view) {
        FrameLayout frameLayout = new FrameLayout(context);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        frameLayout.addView(view, layoutParams == null ? -2 : layoutParams.width,
                layoutParams == null ? -2 : layoutParams.height);
        frameLayout.setVisibility(View.VISIBLE);
        return frameLayout;
    }

    /**
     * Only 1 or 2 are accepted; any other value, including the combined 3, gives null.
     */
    public final String getUrlByType(int type) {
        if (type == ICON_TYPE) {
            return DiskCache.getCachePath(getIconUrl());
        } else
            if (type == IMAGE_TYPE) {
            return DiskCache.getCachePath(getImageUrl());
        } else {
            return null;
        }
    }


    public interface AdLoadListener {
        void onLoadFailed(AcbNativeAd ad, HttpError error);

        void onLoaded(AcbNativeAd ad);
    }

    /**
     * type is a bit mask of ICON_TYPE and IMAGE_TYPE; a resource whose URL is empty is skipped,
     * and if none remain the listener is told that the ad loaded.
     */
    public void loadResources(int type, final boolean preload, final AdLoadListener listener) {
        // The no-argument Handler binds to the calling thread, so the caller needs a Looper, and
        // all listener results are posted back to that thread.
        final Handler dispatchHandler = new Handler();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                // Stays null when no listener is given, as with onShown and onClicked; every
                // result then goes unreported.
                AdLoadListener adLoadListener = null;
                if (listener != null) {
                    final AdLoadListener adLoadListener2 = listener;
                    adLoadListener = new AdLoadListener() {
                        @Override
                        public final void onLoaded(AcbNativeAd ad) {
                            dispatchHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (!AcbNativeAd.this.destroyed) {
                                        adLoadListener2.onLoaded(ad);
                                    }
                                }
                            });
                        }

                        @Override
                        public final void onLoadFailed(AcbNativeAd ad, final HttpError error) {
                            dispatchHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (!AcbNativeAd.this.destroyed) {
                                        adLoadListener2.onLoadFailed(ad, error);
                                    }
                                }
                            });
                        }
                    };
                }
                // Pairs of URL and resource type; with type 3 and both URLs set it holds two
                // entries, icon first.
                List resources = new ArrayList();
                if ((type & ICON_TYPE) == ICON_TYPE && !TextUtils.isEmpty(getIconUrl())) {
                    resources.add(new Pair(getIconUrl(), Integer.valueOf(ICON_TYPE)));
                }

                if ((type & IMAGE_TYPE) == IMAGE_TYPE && !TextUtils.isEmpty(getImageUrl())) {
                    resources.add(new Pair(getImageUrl(), Integer.valueOf(IMAGE_TYPE)));
                }
                // Even with nothing to download, success is posted rather than delivered inside
                // this call.
                if (resources.isEmpty()) {
                    if (adLoadListener != null) {
                        // This Handler belongs to the main looper, where this code runs;
                        // NotifyLoadedTask then calls the wrapper, which posts again to the
                        // caller's thread.
                        new Handler().post(new NotifyLoadedTask(AcbNativeAd.this, adLoadListener));
                        return;
                    }
                    return;
                }
                // The callback that brings loadedCount up to resources.size() reports the result
                // for the whole call.
                LoadState loadState = new LoadState();
                for (Object next : resources) {
                    Pair pair = (Pair) next;
                    String str = (String) pair.first;
                    int intValue = ((Integer) pair.second).intValue();
                    DownloadTask downloadTask = new DownloadTask(str, null);
                    downloadTask.listener = new ImageLoadCallback(AcbNativeAd.this, loadState, resources, adLoadListener, intValue, preload);
                    downloadTask.tag = instanceKey();
                    ResourceLoaderManager.getLoader().add(downloadTask);
                    new StringBuilder("start load resource : ").append(intValue == ICON_TYPE ? "icon" : "image");
                }
            }
        });
    }

    /**
     * Reuses or creates the ImageView with the view's scale type, clears its old bitmap, adds it
     * to fill the primary view (-1 is match parent), cancels any earlier loader on the view and
     * starts a new one on the shared queue. An empty image URL leaves the view untouched.
     */
    public void loadPrimaryImage(Context context, final AcbNativeAdPrimaryView acbNativeAdPrimaryView) {
        String imageUrl = getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            if (acbNativeAdPrimaryView.normalImageView == null) {
                acbNativeAdPrimaryView.normalImageView = new ImageView(context);
                acbNativeAdPrimaryView.normalImageView.setScaleType(acbNativeAdPrimaryView.scaleType);
            }
            acbNativeAdPrimaryView.normalImageView.setImageBitmap(null);
            ViewParent parent = acbNativeAdPrimaryView.normalImageView.getParent();
            // A view can have only one parent, so the ImageView is detached first; this removes
            // every child of the old parent.
            if (parent != null && (parent instanceof ViewGroup)) {
                ((ViewGroup) parent).removeAllViews();
            }
            acbNativeAdPrimaryView.removeAllViews();
            acbNativeAdPrimaryView.addView(acbNativeAdPrimaryView.normalImageView, -1, -1);
            if (acbNativeAdPrimaryView.imageLoader != null) {
                acbNativeAdPrimaryView.imageLoader.cancel();
            }
            acbNativeAdPrimaryView.imageLoader = new ImageLoader();
            acbNativeAdPrimaryView.imageLoader.queue = ResourceLoaderManager.getLoader();
            acbNativeAdPrimaryView.imageLoader.loadImage(imageUrl, null, new AcbNativeAdPrimaryView$1(acbNativeAdPrimaryView), null);
        }
    }

    /**
     * Called by showAd after bindViews, with the container's content view and the caller's
     * clickable views.
     */
    public abstract void registerViews(View contentView, List<View> clickableViews);

    /**
     * Views that the container returns as null are skipped. Title, subtitle, body and action get
     * text only when they are text views, the icon and primary views get images loaded, the
     * ad-choice view is emptied and hidden, and each bound view except the ad-choice view is made
     * non-clickable.
     */
    public void bindViews(AcbNativeAdContainer acbNativeAdContainer) {
        View adTitleView = acbNativeAdContainer.getAdTitleView();
        if (adTitleView != null) {
            adTitleView.setClickable(false);
            if (adTitleView instanceof TextView) {
                ((TextView) adTitleView).setText(getTitle());
            }
        }
        View adSubTitleView = acbNativeAdContainer.getAdSubTitleView();
        if (adSubTitleView != null) {
            adSubTitleView.setClickable(false);
            if (adSubTitleView instanceof TextView) {
                ((TextView) adSubTitleView).setText(getSubTitle());
            }
        }
        View adBodyView = acbNativeAdContainer.getAdBodyView();
        if (adBodyView != null) {
            adBodyView.setClickable(false);
            if (adBodyView instanceof TextView) {
                ((TextView) adBodyView).setText(getBody());
            }
        }
        adBodyView = acbNativeAdContainer.getAdActionView();
        if (adBodyView != null) {
            adBodyView.setClickable(false);
            if (adBodyView instanceof Button) {
                ((Button) adBodyView).setText(getActionText());
            } else if (adBodyView instanceof TextView) {
                ((TextView) adBodyView).setText(getActionText());
            }
        }
        final AcbNativeAdIconView acbNativeAdIconView = acbNativeAdContainer.getAdIconView();
        if (acbNativeAdIconView != null) {
            acbNativeAdIconView.setClickable(false);
            acbNativeAdIconView.removeAllViews();
            Context context = acbNativeAdContainer.getContext();
            String iconUrl = getIconUrl();
            // An empty icon URL leaves the icon view with no children, since they were removed
            // above.
            if (!TextUtils.isEmpty(iconUrl)) {
                if (acbNativeAdIconView.imageView == null) {
                    acbNativeAdIconView.imageView = new ImageView(context);
                    acbNativeAdIconView.imageView.setScaleType(acbNativeAdIconView.scaleType);
                }
                acbNativeAdIconView.imageView.setImageBitmap(null);
                ViewParent parent = acbNativeAdIconView.imageView.getParent();
                if (parent != null && (parent instanceof ViewGroup)) {
                    ((ViewGroup) parent).removeAllViews();
                }
                acbNativeAdIconView.addView(acbNativeAdIconView.imageView, -1, -1);
                if (acbNativeAdIconView.imageLoader != null) {
                    acbNativeAdIconView.imageLoader.cancel();
                }
                acbNativeAdIconView.imageLoader = new ImageLoader();
                acbNativeAdIconView.imageLoader.queue = ResourceLoaderManager.getLoader();
                acbNativeAdIconView.imageLoader.loadImage(iconUrl, null, new AcbNativeAdIconView$1(acbNativeAdIconView), null);
            }
        }
        AcbNativeAdPrimaryView adPrimaryView = acbNativeAdContainer.getAdPrimaryView();
        if (adPrimaryView != null) {
            adPrimaryView.setClickable(false);
            adPrimaryView.removeAllViews();
            loadPrimaryImage(acbNativeAdContainer.getContext(), adPrimaryView);
        }
        ViewGroup adChoiceView = acbNativeAdContainer.getAdChoiceView();
        if (adChoiceView != null) {
            adChoiceView.removeAllViews();
            // INVISIBLE keeps the view's space in the layout, unlike GONE.
            adChoiceView.setVisibility(View.INVISIBLE);
        }
    }

    public interface ClickListener {
    public void onClick(); }

    /**
     * A null container does nothing, not even logging. The country code is upper-cased, or empty
     * when unknown.
     */
    public final void showAd(AcbNativeAdContainer acbNativeAdContainer, final List<View> list) {
        String str = null;
        if (acbNativeAdContainer != null) {
            str = CountryManager.getInstance().getCountryCode();
            if (str == null) {
                str = "";
            }
            Analytics.logEventWithKeyValues("AcbAdNative_Viewed", "ui_tag", placementId, "vendor", getVendor().toString(), "country", str.toUpperCase());
            trackEvent("AcbAdNative_shown");
            bindViews(acbNativeAdContainer);
            registerViews(acbNativeAdContainer.getContentView(), list);
        }
    }


    /**
     * Also posts CancelLoadsTask to the main thread, the same thread that loadResources queues
     * tasks from.
     */
    @Override
    public void cancelTimer() {
        super.cancelTimer();
        destroyed = true;
        new Handler(Looper.getMainLooper()).post(new CancelLoadsTask(this));
    }

    @Override
    public abstract String getAdType();

    /**
     * When both ads report a non-empty ad type, only the types are compared, so two ads of type
     * "x" are equal whatever their titles; if either type is empty, title and body must both
     * match.
     */
    @Override
    public boolean equals(Object obj) {
        boolean z = false;
        if (!(obj instanceof AcbNativeAd)) {
            return false;
        }
        AcbNativeAd acbNativeAd = (AcbNativeAd) obj;
        if (TextUtils.isEmpty(getAdType()) || TextUtils.isEmpty(acbNativeAd.getAdType())) {
            return TextUtils.equals(getTitle(), acbNativeAd.getTitle()) && TextUtils.equals(getBody(), acbNativeAd.getBody());
        } else {
            if (TextUtils.equals(getAdType(), acbNativeAd.getAdType())) {
                z = true;
            }
            return z;
        }
    }

    /**
     * Preloads the icon with no listener; onClicked below does the same for the image.
     */
    @Override
    public final void onShown() {
        loadResources(ICON_TYPE, true, null);
    }

    @Override
    public final void onClicked() {
        loadResources(IMAGE_TYPE, true, null);
    }

    /**
     * expireTime is cast to int, dropping any fraction.
     */
    @Override
    public final String describe() {
        return "vendor=" + getVendor() + ", packageName=" + getAdType() + ", title=" + getTitle() + ", body=" + getBody() + ", cpm=" + this.cpm + ", expireTime=" + (int) this.expireTime;
    }

    public abstract String getBody();

    public abstract String getTitle();
    public abstract String getSubTitle();

    public abstract String getImageUrl();

    public abstract String getIconUrl();

    public abstract String getActionText();

    public abstract void prepareAd();

    /**
     * The click listener runs before the click is logged.
     */
    public void handleClick() {
        if (this.clickListener != null) {
            this.clickListener.onClick();
        }
        trackEvent("AcbAdNative_clicked");
        Analytics.logEventWithKeyValues("AcbAdNative_Clicked", "vendor", getVendor().toString(), "ui_tag", this.placementId);
    }
}
