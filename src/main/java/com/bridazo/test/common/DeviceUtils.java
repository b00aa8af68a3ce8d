/*
 * Static helpers reporting external storage capacity in bytes and the default display's pixel
 * size, taken through the OptimizerApplication context.
 */
package com.bridazo.test.common;

import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bridazo.test.OptimizerApplication;

import java.io.File;

public final class DeviceUtils {
    public static long getTotalExternalStorage() {
        try {
            // Storage is queried only when its state is "mounted"; otherwise, and on any
            // exception, the method returns 0, so callers cannot tell an unmounted volume from an
            // empty one.
            File externalStorageDirectory = "mounted".equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory() : null;
            if (externalStorageDirectory != null) {
                return externalStorageDirectory.getTotalSpace();
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getUsableExternalStorage() {
        try {
            // Same checks as the total-space method; usable space counts only the bytes this app
            // may write, so it can be below the free space.
            File externalStorageDirectory = "mounted".equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory() : null;
            if (externalStorageDirectory != null) {
                return externalStorageDirectory.getUsableSpace();
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) OptimizerApplication.getContext().getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) OptimizerApplication.getContext().getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }
}
