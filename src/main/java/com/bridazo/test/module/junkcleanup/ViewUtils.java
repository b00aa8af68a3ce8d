/*
 * Two view helpers: one colors the filled-in value of a format string red, and the other renders a
 * vector drawable resource into a bitmap.
 */
package com.bridazo.test.module.junkcleanup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.DrawableRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public final class ViewUtils {

    public static SpannableString formatWithHighlight(String text, String highlightText) {
        // The span starts at the index of the first %s, so the text must contain %s, and nothing
        // before it may change length when formatted. Example: Found %s junk with 12 MB gives
        // Found 12 MB junk, span 6 to 11.
        int startIndex = text.indexOf("%s");
        int endIndex = startIndex + highlightText.length();
        SpannableString result = new SpannableString(String.format(text, highlightText));
        result.setSpan(new ForegroundColorSpan(0xffff0000), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return result;
    }

    /**
     * The bitmap takes the drawable's intrinsic width and height; the method returns null when the
     * resource cannot be created as a vector.
     */
    static Bitmap createBitmapFromVector(Context context, @DrawableRes int resVector) {
        VectorDrawableCompat vectorDrawableCompat =
                VectorDrawableCompat.create(context.getResources(), resVector, null);
        if (null != vectorDrawableCompat) {
            int w = vectorDrawableCompat.getIntrinsicWidth();
            int h = vectorDrawableCompat.getIntrinsicHeight();
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            vectorDrawableCompat.setBounds(0, 0, w, h);
            vectorDrawableCompat.draw(canvas);

            return bitmap;
        }
        return null;
    }

}
