/*
 * Receives the icon bitmap load result: on success it logs an "icon_success" analytics event and
 * shows the bitmap in the icon view's imageView; on failure it logs only "icon_failure".
 */
package com.bravoria.adadapter.ContainerView;

import android.graphics.Bitmap;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.libcommon.image.BitmapLoadListener;

public final class AcbNativeAdIconView$1 implements BitmapLoadListener {
    final AcbNativeAdIconView iconView;

    public AcbNativeAdIconView$1(AcbNativeAdIconView iconView) {
        this.iconView = iconView;
    }

    @Override
    public final void onLoaded(Bitmap bitmap) {
        Analytics.logEventWithKeyValues("AcbAdNative_Image", "Download", "icon_success");
        new StringBuilder("Ad Icon width: ").append(bitmap.getWidth()).append(" height: ").append(bitmap.getHeight());
        // Assumes iconView.imageView has been assigned. The icon view never creates one itself, so
        // a null field would throw here.
        this.iconView.imageView.setImageBitmap(bitmap);
    }

    @Override
    public final void onFailed(HttpError httpError) {
        Analytics.logEventWithKeyValues("AcbAdNative_Image", "Download", "icon_failure");
    }
}
