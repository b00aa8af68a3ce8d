/*
 * Routes the system power-connected and power-disconnected broadcasts to
 * BatteryMonitorManager.instance. Null intents, empty actions and any other action are ignored,
 * and the static instance must already be set.
 */
package com.bridazo.test.module.batterymonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class BatteryMonitorReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			return;
		}

		new StringBuilder("onReceive() intent.getAction() = ").append(intent.getAction());
		switch (intent.getAction()) {
			case Intent.ACTION_POWER_CONNECTED:
				BatteryMonitorManager.instance.onPowerConnected2();
				break;

			case Intent.ACTION_POWER_DISCONNECTED:
				BatteryMonitorManager.instance.onPowerDisconnected();
				break;

			default:
				break;
		}
	}
}
