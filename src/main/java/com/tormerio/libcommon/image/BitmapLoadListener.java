/*
 * Receives one image load's result: onLoaded with the bitmap, or onFailed with the error.
 */
package com.tormerio.libcommon.image;

import android.graphics.Bitmap;

import com.tormerio.commons.utils.HttpError;

public interface BitmapLoadListener {
    public void onFailed(HttpError error);
    public void onLoaded(Bitmap bitmap);
}
