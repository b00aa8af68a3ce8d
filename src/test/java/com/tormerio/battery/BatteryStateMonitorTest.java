package com.tormerio.battery;

import static com.bridazo.test.module.batterymonitor.BatteryBroadcasts.battery;
import static com.bridazo.test.module.batterymonitor.BatteryBroadcasts.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.BatteryManager;
import android.os.Looper;

import com.tormerio.battery.BatteryStateMonitor.ChargingState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Battery level, temperature and charging state through BatteryStateMonitor, from the system's
 * ACTION_BATTERY_CHANGED broadcasts that the test sends.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryStateMonitorTest {

    /**
     * Writes down every callback, in order.
     */
    static final class Recorder implements BatteryStateMonitor.BatteryStateListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onBatteryLevelChanged(int preLevel, int batteryPercent) {
            events.add("level " + preLevel + ">" + batteryPercent);
        }

        @Override
        public void onBatteryTemperatureChanged(float preBatteryTemperature, float batteryTemperature) {
            events.add("temperature " + batteryTemperature);
        }

        @Override
        public void onChargingStateChanged(ChargingState preChargingState, ChargingState curChargingState) {
            events.add(preChargingState + ">" + curChargingState);
        }

        @Override
        public void onChargingRemainingTimeChanged(int chargingLeftMinutes) {
            events.add("left " + chargingLeftMinutes);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final BatteryStateMonitor monitor = BatteryStateMonitor.getInstance();
    private final Recorder recorder = new Recorder();

    @Before
    public void startFromAKnownState() {
        // The monitor is one per process; each test begins on battery at 50%, 30.0 degrees.
        app.sendStickyBroadcast(battery(50, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, 300));
        monitor.start();
        shadowOf(Looper.getMainLooper()).idle();
        monitor.addListener(recorder);
    }

    @After
    public void removeListener() {
        monitor.removeListener(recorder);
    }

    @Test
    public void levelTemperatureAndChargingChangesReachTheListeners() {
        assertEquals(50, monitor.batteryLevel);
        assertFalse(monitor.isCharging());

        send(battery(49, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, 300));
        send(battery(49, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 445));
        assertTrue(monitor.isCharging());
        assertEquals(ChargingState.STATE_CHARGING_SPEED, monitor.getChargingState());
        send(battery(85, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING, 445));
        send(battery(100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL, 445));
        assertTrue(monitor.isCharging());
        send(battery(100, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, 445));

        assertEquals(Arrays.asList(
                "level 50>49",
                "temperature 44.5", "STATE_DISCHARGING>STATE_CHARGING_SPEED",
                "level 49>85", "STATE_CHARGING_SPEED>STATE_CHARGING_CONTINUOUS",
                "level 85>100", "STATE_CHARGING_CONTINUOUS>STATE_CHARGING_FULL", "left 0",
                "STATE_CHARGING_FULL>STATE_DISCHARGING", "left -1"), recorder.events);
        assertFalse(monitor.isCharging());
        assertEquals(100, monitor.batteryLevel);
    }

    @Test
    public void minutesLeftFollowThePaceOfTheLastPercentAndTrickleComesBeforeFull() {
        int ac = BatteryManager.BATTERY_PLUGGED_AC;
        int charging = BatteryManager.BATTERY_STATUS_CHARGING;
        send(battery(50, ac, charging, 300));
        assertEquals(-1, monitor.getChargingLeftMinutes());
        // The first rise only starts the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        send(battery(51, ac, charging, 300));
        assertEquals(-1, monitor.getChargingLeftMinutes());
        // 2 minutes for one percent, 49 to go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        send(battery(52, ac, charging, 300));
        assertEquals(96, monitor.getChargingLeftMinutes());
        assertTrue(recorder.events.contains("left 96"));

        send(battery(100, ac, charging, 300));
        assertEquals(ChargingState.STATE_CHARGING_TRICKLE, monitor.getChargingState());
        send(battery(100, ac, BatteryManager.BATTERY_STATUS_FULL, 300));
        assertEquals(0, monitor.getChargingLeftMinutes());

        // Unplugged and plugged again: the earlier pace no longer counts.
        send(battery(99, 0, BatteryManager.BATTERY_STATUS_DISCHARGING, 300));
        send(battery(99, ac, charging, 300));
        assertEquals(-1, monitor.getChargingLeftMinutes());
    }
}
