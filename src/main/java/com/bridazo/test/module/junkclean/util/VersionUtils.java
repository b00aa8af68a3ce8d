/*
 * Reports whether the device runs API level 23 or higher.
 */
package com.bridazo.test.module.junkclean.util;

import android.os.Build;

public final class VersionUtils {
    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= 23;
    }
}
