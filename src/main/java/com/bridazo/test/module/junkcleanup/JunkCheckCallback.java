/*
 * Receives the total reported when a junk scan finishes, records the junk result (key 2) on the
 * shared NotificationSystem and then asks it to evaluate.
 */
package com.bridazo.test.module.junkcleanup;

import com.tormerio.commons.config.RemoteConfig;

final class JunkCheckCallback implements CacheScanTracker.ScanCallback {

    private final NotificationSystem notificationSystem;

    JunkCheckCallback(NotificationSystem notificationSystem) { this.notificationSystem = notificationSystem;}

    @Override
    public void onFinished(long totalSize) {
        // JunkAlarm is scaled by 1024*1024, so the default 10 gives 10485760 to compare with
        // totalSize.
        long alarmSize = 1024 * 1024 * RemoteConfig.getInt(10, new String[]{"Application", "Modules", "NotificationSystem", "JunkAlarm"});
        if (totalSize < alarmSize) {
            notificationSystem.checkResults.put(2, 0);
            notificationSystem.evaluateAndSendNotification();
        } else {
            notificationSystem.addPriority(2, 100);
            // Reaching alarmSize times EmergencyRatio adds 200 more, for a score of 305 over the
            // base 5.
            if (totalSize >= alarmSize * RemoteConfig.getFloat("Application", "Modules", "NotificationSystem", "EmergencyRatio")) {
                notificationSystem.addPriority(2, 200);
            }
            notificationSystem.junkSize = totalSize;
            notificationSystem.checkResults.put(2, 1);
            notificationSystem.evaluateAndSendNotification();
        }
    }
}
