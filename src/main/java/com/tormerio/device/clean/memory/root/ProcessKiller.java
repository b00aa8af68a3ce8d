/*
 * Stops an app in three steps that all target the same package: a background kill through
 * ActivityManager, a force-stop called by reflection, then killProcess on each pid that the
 * HSAppMemory reports. A failure in the reflective step is swallowed, so the pid loop still runs
 * afterwards.
 */
package com.tormerio.device.clean.memory.root;

import android.app.ActivityManager;
import android.content.Context;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.memory.HSAppMemory;

import java.lang.reflect.Method;

public final class ProcessKiller {
    public static void killApp(HSAppMemory process) {
        ActivityManager activityManager = (ActivityManager) AppFramework.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.killBackgroundProcesses(process.packageName);
        try {
            // forceStopPackage is a hidden API, reached through reflection
            Method forceStopPackage = activityManager.getClass().getDeclaredMethod("forceStopPackage", new Class[]{String.class});
            // getDeclaredMethod throws rather than returning null when the method is absent, so a
            // missing method ends up in the catch below.
            if (forceStopPackage != null) {
                forceStopPackage.setAccessible(true);
                forceStopPackage.invoke(activityManager, new Object[]{process.packageName});
            }
        } catch (Exception e) {
        }
        try {
            // A null pid array means there is nothing to kill, and the loop is skipped.
            if (process.getPids() != null) {
                int[] pids = process.getPids();
                for (int pid : pids) {
                    android.os.Process.killProcess(pid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
