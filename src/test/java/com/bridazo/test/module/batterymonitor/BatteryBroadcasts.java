package com.bridazo.test.module.batterymonitor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.bridazo.test.module.batterymonitor.chargingscreen.ChargingScreenActivity;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The battery as the battery tests drive it: the system's battery broadcasts, delivered on the
 * main looper, time passing on it, and what the charging screen shows.
 */
public final class BatteryBroadcasts {

    private BatteryBroadcasts() {
    }

    /**
     * The system's battery broadcast: level in percent, the charger plugged (0: none), the
     * charging status, 30.0 degrees.
     */
    public static Intent battery(int level, int plugged, int status) {
        return battery(level, plugged, status, 300);
    }

    /**
     * The same at tenthsOfDegree.
     */
    public static Intent battery(int level, int plugged, int status, int tenthsOfDegree) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree);
        return intent;
    }

    /**
     * Sends the broadcast and runs what it leads to on the main looper.
     */
    public static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    public static String text(ActivityController<ChargingScreenActivity> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }
}
