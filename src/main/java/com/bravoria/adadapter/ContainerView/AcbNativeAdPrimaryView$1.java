/*
 * Receives the primary image load result: on success it logs an "image_success" event and shows
 * the bitmap in the primary view's normalImageView; on failure it logs only "image_failure".
 */
package com.bravoria.adadapter.ContainerView;

import android.graphics.Bitmap;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;
import com.tormerio.libcommon.image.BitmapLoadListener;

public final class AcbNativeAdPrimaryView$1 implements BitmapLoadListener {
    final AcbNativeAdPrimaryView primaryView;

    public AcbNativeAdPrimaryView$1(AcbNativeAdPrimaryView primaryView) {
        this.primaryView = primaryView;
    }

    @Override
    public final void onLoaded(Bitmap bitmap) {
        if (Logger.isDebugEnabled()) {
            new StringBuilder("Ad Image load success ").append(bitmap.hashCode());
            new StringBuilder("Ad Image width: ").append(bitmap.getWidth()).append(" height: ").append(bitmap.getHeight());
        }
        Analytics.logEventWithKeyValues("AcbAdNative_Image", "Download", "image_success");
        // The field is read directly rather than through getNormalImageView, so the image view
        // must already exist or this throws.
        this.primaryView.normalImageView.setImageBitmap(bitmap);
    }

    @Override
    public final void onFailed(HttpError httpError) {
        Analytics.logEventWithKeyValues("AcbAdNative_Image", "Download", "image_failure");
    }
}
