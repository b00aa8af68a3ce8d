package com.tormerio.commons.utils;

import android.util.Log;

import com.tormerio.app.framework.AppFramework;

/**
 * The libraries' log switch. Debugging is on only in a debug configuration of the app
 * ({@link AppFramework#isDebugging()}).
 */
public final class Logger {

    private static final String TAG = "Commons";

    public static boolean isDebugging() {
        return AppFramework.isDebugging();
    }

    public static boolean isDebugEnabled() {
        return isDebugging();
    }

    public static boolean isEnabled() {
        return isDebugging();
    }

    public static void debug(String tag, String message) {
        if (isDebugging()) {
            Log.d(tag, message);
        }
    }

    /** Logs a named event; kept in the log even when debugging is off. */
    public static void log(String event) {
        Log.i(TAG, event);
    }
}
