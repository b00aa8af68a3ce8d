package com.pridefen.ads.utils;

import android.util.Log;

import com.pridefen.ads.config.DebugSwitches;

/** The ad library's log: silent unless DebugSwitches turns it on. */
public final class YeLog {
    private static final String TAG = "YeAds";

    private YeLog() {
    }

    public static void d(String message) {
        if (DebugSwitches.logEnabled) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void e(String message) {
        if (DebugSwitches.logEnabled) {
            Log.e(TAG, String.valueOf(message));
        }
    }

    /** A formatted line, printed only while printing is on. */
    public static void dp(String format, Object... args) {
        if (DebugSwitches.logPrintEnabled) {
            Log.d(TAG, String.format(format, args));
        }
    }
}
