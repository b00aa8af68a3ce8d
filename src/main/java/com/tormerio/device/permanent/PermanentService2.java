package com.tormerio.device.permanent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.tormerio.app.framework.AppFramework;

/**
 * Starts PermanentService and holds what it shows. Every process of the app calls start with its
 * own provider; the service asks the provider of the process it runs in (the manifest's).
 */
public final class PermanentService2 {

    private static final PermanentService2 instance = new PermanentService2();

    volatile PermanentService.NotificationProvider provider;
    volatile boolean foreground;

    private PermanentService2() {
    }

    public static PermanentService2 getInstance() {
        return instance;
    }

    /**
     * Keeps the provider and starts the service.
     *
     * @param startFromOtherProcesses false starts the service only from the process it runs in;
     *                                other processes just keep their provider, so they do not
     *                                bring up that process
     * @param foreground              run the service in the foreground under the provider's
     *                                notification
     * @param uninstallUrl            the address of a page about the app's removal, empty for none.
     *                                Android tells no app of its own removal, so nothing here opens
     *                                it
     * @param provider                the notification to run under
     */
    public static void start(boolean startFromOtherProcesses, boolean foreground, String uninstallUrl,
                             PermanentService.NotificationProvider provider) {
        instance.provider = provider;
        instance.foreground = foreground;

        Context context = AppFramework.getContext();
        ComponentName component = new ComponentName(context, PermanentService.class);
        if (!startFromOtherProcesses) {
            String serviceProcess;
            try {
                ServiceInfo info = context.getPackageManager().getServiceInfo(component, 0);
                serviceProcess = info.processName != null ? info.processName : context.getPackageName();
            } catch (Exception e) {
                serviceProcess = context.getPackageName();
            }
            if (!serviceProcess.equals(AppFramework.getProcessName())) {
                return;
            }
        }
        try {
            context.startService(new Intent().setComponent(component));
        } catch (IllegalStateException e) {
            // From Android O a process in the background may not start services; the next start
            // in the foreground does.
            new StringBuilder("PermanentService not started: ").append(e.getMessage());
        }
    }

    /**
     * Has the service ask its provider again, as at a start: it shows what the provider gives now,
     * or leaves the foreground when that is nothing.
     */
    public void update() {
        start(false, foreground, "", provider);
    }
}
