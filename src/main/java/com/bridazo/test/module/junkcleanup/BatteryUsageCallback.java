/*
 * Turns the app-usage list into the battery result (key 5) on the shared NotificationSystem and
 * then asks it to evaluate whether a notification is due.
 */
package com.bridazo.test.module.junkcleanup;

import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.monitor.usage.AppUsageManager;
import com.tormerio.commons.config.RemoteConfig;

import java.util.List;

final class BatteryUsageCallback implements AppUsageManager.AppUsageListener {
    private final NotificationSystem notificationSystem;

    BatteryUsageCallback(NotificationSystem notificationSystem) {this.notificationSystem = notificationSystem;}

    @Override
    public void onFinished() {
        // Records battery as having nothing to report, without calling
        // evaluateAndSendNotification.
        notificationSystem.checkResults.put(5, 0);
    }

    @Override
    public void onAppUsage(List<HSAppUsageInfo> usageAppList) {
        int usageAppCount = usageAppList.size();
        int batteryAlarmCount = RemoteConfig.getInt(5, new String[]{"Application", "Modules", "NotificationSystem", "BatteryAlarm"});
        // With the default BatteryAlarm of 5, four listed apps give result 0; five or more add 100
        // to the battery score, store the count for the title and set result 1.
        if (usageAppCount < batteryAlarmCount) {
            notificationSystem.checkResults.put(5, 0);
            notificationSystem.evaluateAndSendNotification();
        } else {
            notificationSystem.addPriority(5, 100);
            // The float product allows a fractional EmergencyRatio, for example 5 times 1.5 needs
            // at least 7.5, so 8 apps.
            if (usageAppCount >= 1.f * batteryAlarmCount * RemoteConfig.getFloat("Application", "Modules", "NotificationSystem", "EmergencyRatio")) {
                notificationSystem.addPriority(5, 200);
            }
            notificationSystem.batteryAppCount = usageAppCount;
            notificationSystem.checkResults.put(5, 1);
            notificationSystem.evaluateAndSendNotification();
        }
    }
}
