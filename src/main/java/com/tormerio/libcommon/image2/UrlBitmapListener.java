/*
 * Receives the result of an asynchronous bitmap load and applies it to one RoundedImageView: a
 * loaded bitmap is shown and its url recorded, and a failure shows the view's failed image.
 */
package com.tormerio.libcommon.image2;

import android.graphics.Bitmap;

import com.tormerio.commons.utils.HttpError;
import com.tormerio.libcommon.image.BitmapLoadListener;

/**
 * Listen to the asynchronous bitmap loader
 */
public final class UrlBitmapListener implements BitmapLoadListener {

    final String url;

    final RoundedImageView imageView;

    final RoundedImageView.LoadCallback callback;

    public UrlBitmapListener(final RoundedImageView imageView, final String url) {
        this.imageView = imageView;
        this.url = url;
        this.callback = null;
    }

    @Override
    public void onLoaded(final Bitmap bitmap) {
        this.imageView.setImageBitmap(bitmap);
        // Assigned after setImageBitmap, which clears currentUrl for a null bitmap, so the url is
        // recorded in both cases.
        this.imageView.currentUrl = this.url;
    }

    @Override
    public final void onFailed(final HttpError error) {
        this.imageView.showFailedImage();
    }
}
