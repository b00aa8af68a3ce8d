package com.bridazo.test.module.batterymonitor;

import static com.bridazo.test.TestDevice.nextStarted;
import static com.bridazo.test.module.batterymonitor.BatteryBroadcasts.advance;
import static com.bridazo.test.module.batterymonitor.BatteryBroadcasts.battery;
import static com.bridazo.test.module.batterymonitor.BatteryBroadcasts.send;
import static com.bridazo.test.module.batterymonitor.BatteryBroadcasts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.bridazo.test.R;
import com.bridazo.test.module.batterymonitor.chargingscreen.ChargingScreenActivity;
import com.bridazo.test.module.setting.SettingProvider;
import com.tormerio.battery.BatteryStateMonitor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The battery monitor as the app's ":work" process sets it up (BatteryMonitorManager.instance),
 * driven by the system's battery broadcasts: the charging screen when the charger is plugged in,
 * the charging-screen offer when it has never been set, and the low-power banner.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargingScreenTest {

    private static final int AC = BatteryManager.BATTERY_PLUGGED_AC;
    private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;

    @Before
    public void onBatteryAtHalf() {
        notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
        app.sendStickyBroadcast(battery(50, 0, DISCHARGING));
        // The monitor takes the current state in first: a device hands the sticky broadcast to a
        // new receiver after the manager is built, Robolectric while it registers.
        BatteryStateMonitor.getInstance().start();
        shadowOf(Looper.getMainLooper()).idle();
        // As OptimizerApplication does in the ":work" process.
        BatteryMonitorManager.instance = new BatteryMonitorManager();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The monitor is one per process and keeps its listeners: the managers of this test leave.
     */
    @After
    public void dropListeners() throws Exception {
        Field listeners = BatteryStateMonitor.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(BatteryStateMonitor.getInstance())).clear();
    }

    @Test
    public void pluggingInWithTheChargingScreenOnOpensItWithLevelAndTimeToFullAndUnpluggingClosesIt() {
        SettingProvider.setChargingScreenSwitch(app, true, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("not charging: nothing to show yet", nextStarted(ChargingScreenActivity.class.getName()));

        send(battery(50, AC, CHARGING));
        Intent started = nextStarted(ChargingScreenActivity.class.getName());
        assertNotNull("plugging in opens the charging screen", started);
        ActivityController<ChargingScreenActivity> screen = Robolectric.buildActivity(ChargingScreenActivity.class, started).setup();
        assertEquals("50%", text(screen, R.id.charging_screen_battery_level));
        assertEquals("Estimating time to full…", text(screen, R.id.charging_screen_left_time));

        // One percent in two minutes: 48 more percent take 96 minutes.
        send(battery(51, AC, CHARGING));
        advance(Duration.ofMinutes(2));
        send(battery(52, AC, CHARGING));
        assertEquals("52%", text(screen, R.id.charging_screen_battery_level));
        assertEquals("Full in 1 h 36 min", text(screen, R.id.charging_screen_left_time));

        send(battery(52, 0, DISCHARGING));
        assertTrue("unplugging closes the charging screen", screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void pluggingInWithTheChargingScreenNeverSetOpensNothingAndOffersItInABannerThatTurnsItOn() {
        send(battery(50, AC, CHARGING));
        assertNull(nextStarted(ChargingScreenActivity.class.getName()));
        Notification offer = notifications.getNotification(14303);
        assertNotNull("the offer banner", offer);
        assertEquals(1, com.tormerio.commons.storage.LocalStorage.get(app, "optimizer_battery_monitor")
                .getInt("PREF_KEY_PROMOTED_CHARGING_SCREEN_COUNT", 0));

        // Tapping the banner turns the charging screen on (module 2) and opens it.
        send(new Intent("ACTION_OPEN_CHARGING_SCREEN").setPackage(app.getPackageName()));
        assertTrue(SettingProvider.isChargingScreenOpened2(app));
        assertEquals(2, SettingProvider.getChargingScreenSwitchLastSettingModule2(app));
        assertNull("the banner is gone", notifications.getNotification(14303));
        assertNotNull(nextStarted(ChargingScreenActivity.class.getName()));
    }

    @Test
    public void pluggingInWithTheChargingScreenTurnedOffOpensNothingAndOffersNothing() {
        SettingProvider.setChargingScreenSwitch(app, false, 3);
        shadowOf(Looper.getMainLooper()).idle();

        send(battery(50, AC, CHARGING));
        assertNull(nextStarted(ChargingScreenActivity.class.getName()));
        assertNull(notifications.getNotification(14303));
        // The screen coming on while charging shows nothing either.
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(nextStarted(ChargingScreenActivity.class.getName()));
    }

    @Test
    public void bannerOfferGoesAwayByItselfAndStopsAfterItsCount() throws Exception {
        // Offered twice already; SwitchBannerShowCount allows three.
        com.tormerio.commons.storage.LocalStorage.get(app, "optimizer_battery_monitor")
                .putInt("PREF_KEY_PROMOTED_CHARGING_SCREEN_COUNT", 2);
        send(battery(50, AC, CHARGING));
        assertNotNull(notifications.getNotification(14303));
        // BannerStayTime: the offer goes away by itself after six seconds.
        advance(Duration.ofSeconds(7));
        assertNull(notifications.getNotification(14303));
        send(battery(50, 0, DISCHARGING));

        // Power events closer than a second (of the wall clock) apart count as one.
        Thread.sleep(1100);
        send(battery(50, AC, CHARGING));
        assertNull("no fourth offer", notifications.getNotification(14303));
        assertEquals(3, com.tormerio.commons.storage.LocalStorage.get(app, "optimizer_battery_monitor")
                .getInt("PREF_KEY_PROMOTED_CHARGING_SCREEN_COUNT", 0));
    }

    @Test
    public void lowPowerBannerShowsOnAOnePercentDropTo22Or8AndOpensTheBatterySaver() {
        // A jump onto the threshold shows nothing.
        send(battery(24, 0, DISCHARGING));
        send(battery(22, 0, DISCHARGING));
        assertNull(notifications.getNotification(1010));

        send(battery(9, 0, DISCHARGING));
        send(battery(8, 0, DISCHARGING));
        Notification banner = notifications.getNotification(1010);
        assertNotNull(banner);

        // Tapping it opens the battery saver scan above the main screen.
        send(new Intent("ACTION_WARN_LOW_POWER").setPackage(app.getPackageName()));
        assertNull(notifications.getNotification(1010));
        assertNotNull(nextStarted("com.bridazo.test.module.batterysaver.BatterySaverScanActivity"));

        // Plugging in withdraws a banner still showing.
        send(battery(23, 0, DISCHARGING));
        send(battery(22, 0, DISCHARGING));
        assertNotNull(notifications.getNotification(1010));
        send(battery(22, AC, CHARGING));
        assertNull(notifications.getNotification(1010));
        assertFalse(SettingProvider.isChargingScreenOpened2(app));
    }
}
