/*
 * Static helpers for unit conversion, screen metrics, resource lookups and bitmap creation, all
 * resolved through the AppFramework context. Two methods go past the public API:
 * getRealScreenHeight calls Display.getRealMetrics by reflection, and hasNavigationBar reads a
 * system property through the hidden SystemProperties class; both fall back to a default when the
 * reflective call throws.
 */
package com.bridazo.test.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tormerio.app.framework.AppFramework;

public final class DisplayUtils {
    public static float dpToPixels(float dp) {
        // Unrounded result: at density 2.75, 10 dp gives 27.5 pixels.
        return dp * AppFramework.getContext().getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return AppFramework.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPixels(int dp) {
        // Rounded to the nearest pixel, so 10 dp at density 2.75 becomes 28.
        return Math.round(((float) dp) * AppFramework.getContext().getResources().getDisplayMetrics().density);
    }

    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        Bitmap tintedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(tintedBitmap);
        Paint paint = new Paint();
        // SRC_IN keeps only the alpha of the source and fills it with the given color, so the
        // shape survives while every visible pixel takes that color; the input bitmap is only
        // read, and the result is a new bitmap of the same size and config.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return tintedBitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            // The drawable's own bitmap is returned without making a new one.
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables with no intrinsic size report -1 or 0 and get a 1x1 bitmap; bounds are then
        // set to the canvas size because a drawable paints only inside its bounds.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static int getScreenHeight() {
        return AppFramework.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getColor2(int resId) {
        return AppFramework.getContext().getResources().getColor(resId);
    }

    public static float getDimension2(int resId) {
        return AppFramework.getContext().getResources().getDimension(resId);
    }

    public static int getRealScreenHeight() {
        Display defaultDisplay = ((WindowManager) AppFramework.getContext().getSystemService("window")).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            // Reflective call to getRealMetrics, which fills in the full display height; any
            // failure is printed and yields 0.
            Class.forName("android.view.Display").getMethod("getRealMetrics", new Class[]{DisplayMetrics.class}).invoke(defaultDisplay, new Object[]{displayMetrics});
            return displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getStatusBarHeight() {
        int identifier = AppFramework.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform defines no such dimension, and the method then
        // returns 0.
        if (identifier > 0) {
            return AppFramework.getContext().getResources().getDimensionPixelSize(identifier);
        }
        return 0;
    }

    public static String getString2(int resId) {
        return AppFramework.getContext().getResources().getString(resId);
    }

    public static boolean hasNavigationBar() {
        boolean hasNavBar = false;
        Resources resources = AppFramework.getContext().getResources();
        int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (identifier > 0) {
            hasNavBar = resources.getBoolean(identifier);
        }
        // The qemu.hw.mainkeys system property overrides the resource setting
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            // The static get method is invoked, so the receiver argument is ignored.
            String mainKeys = (String) cls.getMethod("get", new Class[]{String.class}).invoke(cls, new Object[]{"qemu.hw.mainkeys"});
            // A value of "1" forces no navigation bar and "0" forces one; any other value keeps
            // the resource setting, as does any exception from the reflective lookup.
            if ("1".equals(mainKeys)) {
                return false;
            }
            if (!"0".equals(mainKeys)) {
                return hasNavBar;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return hasNavBar;
        }
    }
}
