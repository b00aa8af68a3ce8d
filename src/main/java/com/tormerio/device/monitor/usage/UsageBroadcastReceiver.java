/*
 * Handles broadcasts for the usage monitors: a session-start broadcast prods the running app and
 * mobile monitors through their handlers, and the other listed actions do nothing here. After
 * every broadcast, including actions not listed, the receiver makes sure its own component is
 * enabled in the package manager.
 */
package com.tormerio.device.monitor.usage;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Process;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.monitor.usage.data.UsageDatabase;
import com.tormerio.device.monitor.usage.monitor.AppUsageMonitor;
import com.tormerio.device.monitor.usage.monitor.MobileUsageMonitor;

public class UsageBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        new StringBuilder("onReceive:")
                .append(action)
                .append(" process:")
                .append(AppFramework.getProcessName()).append(":").append(Process.myPid())
                .append(" - ")
                .append(Thread.currentThread().getName());
        // Only SESSION_START has work to do; the other cases take no action but still reach
        // resetReceiver.
        switch (action) {
            case "hs.app.session.SESSION_START":
                handleOnSessionStart();
                break;

            case "hs.app.session.SESSION_END":
                break;
            case "hs.commons.config.CONFIG_CHANGED":
                break;
            case Intent.ACTION_USER_PRESENT:
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                break;
            case Intent.ACTION_BOOT_COMPLETED:
                break;
            case Intent.ACTION_SHUTDOWN:
                break;
        }

        resetReceiver(UsageBroadcastReceiver.class.getName());
    }

    private void resetReceiver(String clName) {
        // re-enable this receiver if it has been disabled
        ComponentName componentName = new ComponentName(AppFramework.getContext(), clName);
        Context context = AppFramework.getContext();
        // The setting is changed only when the state is explicitly DISABLED; DONT_KILL_APP keeps
        // the app process running while the change is applied.
        if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == context.getPackageManager().getComponentEnabledSetting(componentName)) {
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, clName), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    private void handleOnSessionStart() {
        AppUsageMonitor appUsageMonitor = AppUsageMonitor.InstanceHolder.getInstance();
        new StringBuilder("handleOnSessionStart:").append(appUsageMonitor.monitoring);
        // Message 100 is sent only while the app monitor is monitoring and its handler exists.
        if (appUsageMonitor.monitoring.get()) {
            if (appUsageMonitor.handler != null) {
                appUsageMonitor.handler.sendMessage(appUsageMonitor.handler.obtainMessage(100));
            }
        }

        MobileUsageMonitor mobileMonitor = MobileUsageMonitor.InstanceHolder.getInstance();
        if (mobileMonitor.monitoring.get()) {
            // The mobile monitor is prodded only when it is monitoring and mobileOnly is set; the
            // message carries TransactionOptions built from its background and mobileOnly flags.
            if (mobileMonitor.handler != null && mobileMonitor.mobileOnly) {
                mobileMonitor.handler.sendMessage(mobileMonitor.handler.obtainMessage(100, new UsageDatabase.TransactionOptions(mobileMonitor.background, mobileMonitor.mobileOnly)));
            }
        }
    }

}
