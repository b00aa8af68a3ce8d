package com.tormerio.device.permanent;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service that keeps the app's process alive. With PermanentService2.start's foreground
 * flag it runs in the foreground under the notification its provider gives; each start asks the
 * provider again, and a provider that gives none takes the service out of the foreground.
 */
public class PermanentService extends Service {

    /**
     * Supplies the service's foreground notification. Called in the service's process.
     */
    public interface NotificationProvider {
        /**
         * @return the notification to show, or null for none
         */
        Notification getNotification();

        int getNotificationId();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PermanentService2 permanent = PermanentService2.getInstance();
        NotificationProvider provider = permanent.provider;
        Notification notification = null;
        if (permanent.foreground && provider != null) {
            notification = provider.getNotification();
        }
        if (notification != null) {
            startForeground(provider.getNotificationId(), notification);
        } else {
            stopForeground(true);
        }
        // Restarted by the system when its process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
