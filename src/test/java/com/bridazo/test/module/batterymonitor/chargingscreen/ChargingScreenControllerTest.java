package com.bridazo.test.module.batterymonitor.chargingscreen;

import static com.bridazo.test.module.batterymonitor.BatteryBroadcasts.advance;
import static com.bridazo.test.module.batterymonitor.BatteryBroadcasts.battery;
import static com.bridazo.test.module.batterymonitor.BatteryBroadcasts.send;
import static com.bridazo.test.module.batterymonitor.BatteryBroadcasts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.bridazo.test.R;
import com.bridazo.test.TestDevice;
import com.bridazo.test.module.setting.SettingProvider;
import com.tormerio.battery.BatteryStateMonitor;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The charging screen as ChargingScreenController opens it while the phone charges: when the
 * switch is turned on in the settings, and when the screen comes on; and the screen itself, which
 * follows the battery and closes when the charger is pulled.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargingScreenControllerTest {

    private static final int AC = BatteryManager.BATTERY_PLUGGED_AC;
    private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;

    private final Application app = RuntimeEnvironment.getApplication();
    private ChargingScreenController controller;

    private static Intent nextChargingScreen() {
        return TestDevice.nextStarted(ChargingScreenActivity.class.getName());
    }

    @Before
    public void chargingAtHalf() {
        // The phone is on the charger at 50% when the monitor starts.
        app.sendStickyBroadcast(battery(50, AC, CHARGING));
        BatteryStateMonitor.getInstance().start();
        shadowOf(Looper.getMainLooper()).idle();
        controller = new ChargingScreenController();
    }

    @Test
    public void switchingItOnInTheSettingsWhileChargingOpensTheScreenWhichFollowsTheBatteryUntilUnplugged() {
        SettingProvider.setChargingScreenSwitch(app, true, 3);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = nextChargingScreen();
        ActivityController<ChargingScreenActivity> screen = Robolectric.buildActivity(ChargingScreenActivity.class, started).setup();
        assertEquals("50%", text(screen, R.id.charging_screen_battery_level));
        assertEquals("Estimating time to full…", text(screen, R.id.charging_screen_left_time));

        // One percent in three minutes: 48 more percent take 144 minutes.
        send(battery(51, AC, CHARGING));
        advance(Duration.ofMinutes(3));
        send(battery(52, AC, CHARGING));
        assertEquals("52%", text(screen, R.id.charging_screen_battery_level));
        assertEquals("Full in 2 h 24 min", text(screen, R.id.charging_screen_left_time));

        send(battery(100, AC, BatteryManager.BATTERY_STATUS_FULL));
        assertEquals("Fully charged", text(screen, R.id.charging_screen_left_time));
        assertFalse(screen.get().isFinishing());

        send(battery(100, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertTrue("unplugging closes the charging screen", screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void screenTurningOnWhileChargingOpensItOnlyWhileTheSwitchIsOn() {
        // Turned on from a promote card: nothing opens at once, the screen coming on opens it.
        SettingProvider.setChargingScreenSwitch(app, true, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextChargingScreen());
        send(new Intent(Intent.ACTION_SCREEN_ON));
        Intent started = nextChargingScreen();
        assertEquals(50, started.getIntExtra("EXTRA_INT_BATTERY_LEVEL_PERCENT", -1));
        assertTrue(started.getBooleanExtra("EXTRA_BOOLEAN_IS_CHARGING", false));

        // A second screen-on within 200 ms opens nothing more.
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(nextChargingScreen());

        // Turned off in the settings: the screen coming on shows nothing.
        SettingProvider.setChargingScreenSwitch(app, false, 3);
        shadowOf(Looper.getMainLooper()).idle();
        advance(Duration.ofSeconds(1));
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(nextChargingScreen());
        assertTrue(SettingProvider.isChargingScreenUserClosedBefore2(app));
    }

    @Test
    public void screenOpenedAfterTheChargerWasPulledClosesAtOnce() {
        Intent stale = new Intent(app, ChargingScreenActivity.class)
                .putExtra("EXTRA_BOOLEAN_IS_CHARGING", false)
                .putExtra("EXTRA_INT_BATTERY_LEVEL_PERCENT", 50);
        ActivityController<ChargingScreenActivity> screen = Robolectric.buildActivity(ChargingScreenActivity.class, stale).create();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }
}
