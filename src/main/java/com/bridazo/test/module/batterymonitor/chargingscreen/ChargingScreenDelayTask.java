/*
 * Runnable that, when run, cancels notification 14303, the same notification the controller
 * cancels when the charging screen is switched on.
 */
package com.bridazo.test.module.batterymonitor.chargingscreen;

import android.app.NotificationManager;
import android.content.Context;

import com.tormerio.app.framework.AppFramework;

public final class ChargingScreenDelayTask implements Runnable {
    final ChargingScreenController controller;

    public ChargingScreenDelayTask(ChargingScreenController chargingScreenController) {
        controller = chargingScreenController;
    }

    @Override
    public void run() {
        NotificationManager manager = (NotificationManager) AppFramework.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(14303);
        }
    }
}
