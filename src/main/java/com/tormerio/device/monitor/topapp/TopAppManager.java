package com.tormerio.device.monitor.topapp;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.monitor.topapp.detect.ForegroundProcessDetector;
import com.tormerio.device.monitor.topapp.detect.UsageStatsForegroundDetector;

import java.util.List;

/**
 * Tells which app is in the foreground, the way the system version allows: usage events from
 * Android 5.1 on (with usage access), the process list on 5.0, the task list before.
 */
public final class TopAppManager {
    /**
     * TopAppMonitor's polling period in ms. UsageStatsForegroundDetector searches the usage events
     * three periods at a time.
     */
    public static volatile long pollIntervalMs = 1000;

    private static final UsageStatsForegroundDetector usageStatsDetector = new UsageStatsForegroundDetector();
    private static final ForegroundProcessDetector processDetector = new ForegroundProcessDetector();

    private TopAppManager() {
    }

    /**
     * The foreground package, or "" when it cannot be told. Without usage access the usage events
     * are not searched at all, since the search goes back until it finds one.
     */
    public static String getTopPackageName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return hasUsageAccess() ? usageStatsDetector.getForegroundPackageName() : "";
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            return processDetector.getForegroundProcessName();
        }
        ActivityManager am = (ActivityManager) AppFramework.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
            return tasks.get(0).topActivity.getPackageName();
        }
        return "";
    }

    private static boolean hasUsageAccess() {
        AppOpsManager appOps = (AppOpsManager) AppFramework.getContext().getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                AppFramework.getContext().getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
