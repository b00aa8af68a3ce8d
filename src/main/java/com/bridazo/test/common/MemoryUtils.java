/*
 * Reports total device RAM by parsing /proc/meminfo and available RAM from ActivityManager, both
 * in bytes. getAvailableMemory adds this app's own proportional set size, found by matching
 * running processes against the package name, to the system's available figure.
 */
package com.bridazo.test.common;

import android.app.ActivityManager;
import android.os.Debug;

import com.tormerio.app.framework.AppFramework;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public final class MemoryUtils {
    public static long getTotalMemory() {
        try {
            // First line of /proc/meminfo is MemTotal in kB
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            // The line is split on whitespace and the second token is the kB figure: "MemTotal:
            // 2048000 kB" gives 2048000 * 1024 bytes.
            long longValue = Long.valueOf(bufferedReader.readLine().split("\\s+")[1]).longValue() * 1024;
            bufferedReader.close();
            return longValue;
        } catch (IOException e) {
            return 0;
        }
    }

    public static long getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) AppFramework.getContext().getSystemService("activity");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem + getAppMemoryUsage();
    }

    private static long getAppMemoryUsage() {
        ActivityManager activityManager = (ActivityManager) AppFramework.getContext().getSystemService("activity");
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                // Only the process named exactly as the package matches; getTotalPss reports kB,
                // which are scaled to bytes, and with no match the usage counts as 0.
                if (AppFramework.getContext().getPackageName().equals(runningAppProcessInfo.processName)) {
                    Debug.MemoryInfo[] processMemoryInfo = activityManager.getProcessMemoryInfo(new int[]{runningAppProcessInfo.pid});
                    if (processMemoryInfo != null) {
                        return (long) (processMemoryInfo[0].getTotalPss() * 1024);
                    }
                }
            }
        }
        return 0;
    }
}
