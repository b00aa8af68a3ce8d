/*
 * Runnable posted by showLowPowerNotification after the banner stay time. It cancels notification
 * ID 1010, the same value as BatteryMonitorManager's low-power notification ID.
 */
package com.bridazo.test.module.batterymonitor;

import android.app.NotificationManager;
import android.content.Context;

import com.tormerio.app.framework.AppFramework;

final class HideNotificationTask implements Runnable {

    final BatteryMonitorManager batteryMonitorManager;

	HideNotificationTask(BatteryMonitorManager batteryMonitorManager) {
        this.batteryMonitorManager = batteryMonitorManager;
    }

	@Override
	public final void run() {
		((NotificationManager) AppFramework.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1010);
	}
}
