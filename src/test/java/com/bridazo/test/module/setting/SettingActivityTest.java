package com.bridazo.test.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.TestDevice;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The settings screen as the main screen's menu opens it: each row switches its setting, the
 * settings provider keeps it, and a new settings screen shows what was kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<SettingActivity> open() {
        return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup();
    }

    private static boolean checked(SettingActivity screen, int switchId) {
        return ((SwitchCompat) screen.findViewById(switchId)).isChecked();
    }

    private static void tap(SettingActivity screen, int rowId) {
        screen.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachRowSwitchesItsSettingAndTheProviderKeepsItAcrossARestart() {
        ActivityController<SettingActivity> controller = open();
        SettingActivity screen = controller.get();
        // Defaults: toggle on, charging screen off (its reminders on but greyed out), Celsius.
        assertTrue(checked(screen, R.id.switch_setting_notification_toggle));
        assertFalse(checked(screen, R.id.switch_setting_charging_screen));
        assertTrue(checked(screen, R.id.switch_setting_charging_fully_charged_remainder));
        assertFalse(screen.findViewById(R.id.relative_layout_setting_charging_fully_charged_remainder).isClickable());
        assertEquals(0.38f, screen.findViewById(R.id.relative_layout_setting_charging_high_temperature_remainder).getAlpha(), 0.001f);
        assertEquals("Celsius (°C)", ((TextView) screen.findViewById(R.id.setting_temperature_unit)).getText().toString());

        tap(screen, R.id.relative_layout_setting_notification_toggle);
        assertFalse(SettingProvider.isNotificationToggleOpened2(app));

        tap(screen, R.id.relative_layout_setting_charging_screen);
        assertTrue(SettingProvider.isChargingScreenOpened2(app));
        assertEquals(3, SettingProvider.getChargingScreenSwitchLastSettingModule2(app));
        assertTrue(screen.findViewById(R.id.relative_layout_setting_charging_fully_charged_remainder).isClickable());
        assertEquals(1f, screen.findViewById(R.id.relative_layout_setting_charging_high_temperature_remainder).getAlpha(), 0f);

        tap(screen, R.id.relative_layout_setting_charging_fully_charged_remainder);
        assertFalse(SettingProvider.isChargingFullPowerNoticeOpened2(app));
        tap(screen, R.id.relative_layout_setting_charging_high_temperature_remainder);
        assertFalse(SettingProvider.isBatteryHighTemperatureNoticeOpened2(app));

        boolean realTime = checked(screen, R.id.switch_setting_real_time_protection);
        tap(screen, R.id.relative_layout_setting_real_time_protection);
        boolean autoUpdate = checked(screen, R.id.switch_setting_auto_update_virus_data);
        tap(screen, R.id.relative_layout_setting_auto_update_virus_database);

        // The unit dialog: Fahrenheit, OK.
        tap(screen, R.id.relative_layout_setting_temperature_unit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.layout_setting_dialog_fahrenheit).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SettingProvider.isCelsiusTemperatureUnit(app));
        assertEquals("Fahrenheit (°F)", ((TextView) screen.findViewById(R.id.setting_temperature_unit)).getText().toString());
        controller.pause().stop().destroy();

        // A new settings screen shows what the provider kept.
        ActivityController<SettingActivity> again = open();
        SettingActivity reopened = again.get();
        assertFalse(checked(reopened, R.id.switch_setting_notification_toggle));
        assertTrue(checked(reopened, R.id.switch_setting_charging_screen));
        assertFalse(checked(reopened, R.id.switch_setting_charging_fully_charged_remainder));
        assertFalse(checked(reopened, R.id.switch_setting_charging_high_temperature_remainder));
        assertTrue(reopened.findViewById(R.id.relative_layout_setting_charging_high_temperature_remainder).isClickable());
        assertEquals(!realTime, checked(reopened, R.id.switch_setting_real_time_protection));
        assertEquals(!autoUpdate, checked(reopened, R.id.switch_setting_auto_update_virus_data));
        assertEquals("Fahrenheit (°F)", ((TextView) reopened.findViewById(R.id.setting_temperature_unit)).getText().toString());
        again.pause().stop().destroy();
    }

    @Test
    public void unitDialogCancelledKeepsTheUnit() {
        ActivityController<SettingActivity> controller = open();
        SettingActivity screen = controller.get();
        tap(screen, R.id.relative_layout_setting_temperature_unit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.layout_setting_dialog_fahrenheit).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingProvider.isCelsiusTemperatureUnit(app));
        assertEquals("Celsius (°C)", ((TextView) screen.findViewById(R.id.setting_temperature_unit)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void chargingScreenTurnedOffGreysOutItsRemindersAndMarksItClosedByTheUser() {
        SettingProvider.setChargingScreenSwitch(app, true, 2);
        ActivityController<SettingActivity> controller = open();
        SettingActivity screen = controller.get();
        assertTrue(screen.findViewById(R.id.relative_layout_setting_charging_fully_charged_remainder).isClickable());

        tap(screen, R.id.relative_layout_setting_charging_screen);
        assertFalse(SettingProvider.isChargingScreenOpened2(app));
        assertTrue(SettingProvider.isChargingScreenUserClosedBefore2(app));
        assertFalse(screen.findViewById(R.id.relative_layout_setting_charging_fully_charged_remainder).isClickable());
        assertEquals(0.38f, screen.findViewById(R.id.relative_layout_setting_charging_fully_charged_remainder).getAlpha(), 0.001f);
        controller.pause().stop().destroy();
    }

    @Test
    public void ignoreListRowsOpenTheirLists() {
        ActivityController<SettingActivity> controller = open();
        SettingActivity screen = controller.get();
        String[][] rows = {
                {String.valueOf(R.id.text_view_setting_security_ignore), "com.bridazo.test.module.security.scanresult.SecurityIgnoreListActivity"},
                {String.valueOf(R.id.text_view_setting_boost_ignore_list), "com.bridazo.test.module.memoryboost.ignorelist.IgnoreListActivity"},
                {String.valueOf(R.id.text_view_setting_battery_ignore_list), "com.bridazo.test.module.batterysaver.ignorelist.BatterySaverIgnoreListActivity"},
        };
        for (String[] row : rows) {
            tap(screen, Integer.parseInt(row[0]));
            assertEquals(row[1], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void notificationToggleTurnedOffTakesItsNotificationDownAndOnPutsItBackWithWorkingButtons() throws Exception {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        TestDevice.startWorkProcess();
        try {
            assertNotNull(notifications.getNotification(103912));
            ActivityController<SettingActivity> controller = open();
            tap(controller.get(), R.id.relative_layout_setting_notification_toggle);
            TestDevice.runStartedServices();
            assertNull(notifications.getNotification(103912));

            tap(controller.get(), R.id.relative_layout_setting_notification_toggle);
            TestDevice.runStartedServices();
            assertNotNull(notifications.getNotification(103912));
            // Home, past the toggle's guard against double taps, opens the app.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            PendingIntent.getBroadcast(app, 0, new Intent("notification_toggle.ACTION_HOME").setPackage(app.getPackageName()),
                    PendingIntent.FLAG_NO_CREATE).send();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(TestDevice.nextStarted("com.bridazo.test.MainActivity"));
            controller.pause().stop().destroy();
        } finally {
            TestDevice.setProcessName(app.getPackageName());
        }
    }
}
