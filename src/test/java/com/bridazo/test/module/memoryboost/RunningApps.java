package com.bridazo.test.module.memoryboost;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The apps running on the test's device, as the memory scans find them: a service of each, in a
 * process of its own set on ActivityManager, with the memory of the process from
 * ProcessMemoryShadow (for tests that name it in their @Config). Made in a test's setup.
 */
public final class RunningApps {

    /**
     * ActivityManager with a settable PSS per pid; Robolectric's own answers null.
     */
    @Implements(ActivityManager.class)
    public static class ProcessMemoryShadow extends ShadowActivityManager {
        static final Map<Integer, Integer> pssByPid = new HashMap<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Integer pss = pssByPid.get(pids[i]);
                infos[i].dalvikPss = pss == null ? 0 : pss;
            }
            return infos;
        }
    }

    private final List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();

    public RunningApps() {
        ProcessMemoryShadow.pssByPid.clear();
    }

    /**
     * Runs a service of the installed package in a process of the package's name with this pid.
     */
    public void run(String packageName, int pid) {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(packageName, packageName + ".SyncService");
        service.process = packageName;
        service.pid = pid;
        services.add(service);
        activityManager().setServices(services);
    }

    /**
     * Runs it (as run(packageName, pid) does) with the given PSS.
     */
    public void run(String packageName, int pid, int pssKb) {
        run(packageName, pid);
        ProcessMemoryShadow.pssByPid.put(pid, pssKb);
    }

    public static ShadowActivityManager activityManager() {
        return shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE));
    }
}
