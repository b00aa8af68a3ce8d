package com.tormerio.device.monitor.usage.monitor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.tormerio.app.framework.AppFramework;

/**
 * Turns the app usage and mobile usage monitors on and off (AppUsageProvider's calls, in the
 * ":work" process) and stays started while either runs, so that the process is kept.
 */
public class UsageMonitorService extends Service {

    public static void startAppMonitor() {
        AppUsageMonitor.setMonitorEnabled(true);
        AppUsageMonitor.InstanceHolder.getInstance().startMonitoring();
        keepStarted();
    }

    public static void stopAppMonitor() {
        AppUsageMonitor.setMonitorEnabled(false);
        AppUsageMonitor monitor = AppUsageMonitor.InstanceHolder.getInstance();
        if (monitor.monitoring.compareAndSet(true, false)) {
            // Drops the next scheduled run; a run in progress is cancelled.
            monitor.handler.removeCallbacksAndMessages(null);
            if (monitor.session != null) {
                monitor.session.cancel();
            }
        }
        stopWhenIdle();
    }

    public static void startMobileMonitor() {
        MobileUsageMonitor.InstanceHolder.getInstance().start2();
        keepStarted();
    }

    public static void stopMobileMonitor() {
        MobileUsageMonitor.InstanceHolder.getInstance().stop();
        stopWhenIdle();
    }

    private static void keepStarted() {
        Context context = AppFramework.getContext();
        try {
            context.startService(new Intent(context, UsageMonitorService.class));
        } catch (IllegalStateException e) {
            // Android 8 and later refuse to start a service for an app in the background; the
            // monitors run all the same while the process lives.
            e.printStackTrace();
        }
    }

    private static void stopWhenIdle() {
        if (!AppUsageMonitor.InstanceHolder.getInstance().monitoring.get()
                && !MobileUsageMonitor.InstanceHolder.getInstance().monitoring.get()) {
            Context context = AppFramework.getContext();
            context.stopService(new Intent(context, UsageMonitorService.class));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
