/*
 * Renders a vector drawable resource into a new ARGB_8888 bitmap, either scaled to a given width
 * and height or at the drawable's intrinsic size.
 */
package com.bridazo.test.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;

import com.tormerio.app.framework.AppFramework;

public final class VectorUtils {
    public static Bitmap createVectorBitmap(int width, int height, int resId) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = VectorDrawableCompat.create(AppFramework.getContext().getResources(), resId, null);
        // If the resource cannot be loaded as a vector, the bitmap is returned fully transparent
        // rather than null.
        if (drawable != null) {
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    public static Bitmap createVectorBitmap(Context context, int resId) {
        VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), resId, null);
        // Unlike the sized overload, this one returns null when the vector cannot be loaded.
        if (drawable == null) {
            return null;
        }
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        drawable.draw(canvas);
        return bitmap;
    }
}
