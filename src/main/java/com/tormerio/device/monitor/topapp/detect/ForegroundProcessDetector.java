/*
 * Picks a foreground process name from the running-process list, but only on API level 21; every
 * other level gets an empty string. The two reflective Field handles are looked up on first use
 * and kept on the instance for later calls, and a failed lookup stays null and is retried on the
 * next call. Each process must pass an importance check, then a flags check and a processState
 * check read through those handles, and must finally resolve to a launchable package.
 */
package com.tormerio.device.monitor.topapp.detect;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.common.utils.AppStateChecker;

import java.lang.reflect.Field;
import java.util.List;

public final class ForegroundProcessDetector {

    /**
     * Handle to the hidden processState field; while it is null the state filter below is skipped
     * instead of rejecting processes.
     */
    private Field processStateField;
    private Field flagsField;

    @TargetApi(21)
    public final String getForegroundProcessName() {
        String foregroundProcess = null;
        // Any level other than exactly 21 returns "" without touching ActivityManager.
        if (Build.VERSION.SDK_INT != 21) {
            foregroundProcess = "";
        } else {
            try {
                if (processStateField == null) {
                    try {
                        processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (flagsField == null) {
                    try {
                        flagsField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("flags");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ActivityManager activityManager = (ActivityManager) AppFramework.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // Keeps only processes whose importance is IMPORTANCE_FOREGROUND or
                    // IMPORTANCE_BACKGROUND and whose importanceReasonCode is 0.
                    if ((ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND != process.importance
                            && ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND != process.importance)
                            || 0 != process.importanceReasonCode) {
                        continue;
                    }
                    if (flagsField != null) {
                        Integer flags = null;
                        try {
                            flags = flagsField.getInt(process);
                        } catch (Exception ignore) {
                        }
                        // A failed read leaves flags null, which drops the process just as a
                        // missing 4 bit does.
                        if (flags == null || (4 & flags) == 0) {
                            continue;
                        }
                    }
                    if (processStateField != null) {
                        Integer state = null;
                        try {
                            state = processStateField.getInt(process);
                        } catch (Exception ignore) {
                        }
                        // Only processState 2 passes; an unreadable state also drops the process.
                        if (state == null || 2 != state) {
                            continue;
                        }
                    }
                    // A name such as "com.example:remote" becomes "com.example", so sub-process
                    // names map to their package.
                    String processName = process.processName.split(":")[0].trim();
                    // skip processes that have neither a home activity nor a launch intent
                    if (AppStateChecker.hasHomeActivity(processName) || AppStateChecker.hasLaunchIntent(processName)) {
                        foregroundProcess = processName;
                        break;
                    }
                }
                // With no qualifying process the result is still null here, so it becomes ""; the
                // method never returns null.
                if (foregroundProcess == null) {
                    foregroundProcess = "";
                }
            } catch (Exception e) {
                // Any exception, including one from iterating a null process list, also yields "".
                foregroundProcess = "";
                e.printStackTrace();
            }
        }
        return foregroundProcess;
    }

}
