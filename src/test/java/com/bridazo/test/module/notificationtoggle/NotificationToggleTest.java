package com.bridazo.test.module.notificationtoggle;

import static com.bridazo.test.TestDevice.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.module.setting.SettingProvider;
import com.tormerio.flashlight.core.FlashlightManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The notification toggle as the app's ":work" process starts it (NotificationToggleManager.init):
 * the notification it posts, and what each of its buttons does. A button is the broadcast its
 * PendingIntent sends.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationToggleTest {

    private static final int TOGGLE_ID = 103912;

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;
    private CameraManager cameraManager;

    @Before
    public void startAsTheApp() {
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // A phone with a camera flash.
        cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameraManager).addCamera("0", characteristics);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.flash", true);
        FlashlightManager flashlight = FlashlightManager.Holder.getInstance();
        flashlight.camera = null;
        flashlight.isFlashlightOn = false;
        flashlight.ready = false;

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 60);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);

        NotificationToggleManager.init();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a button of the notification: sends the PendingIntent the notification holds for it.
     * Past the toggle's 200 ms guard against double taps first.
     */
    private void press(String action) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PendingIntent button = PendingIntent.getBroadcast(app, 0, new Intent(action).setPackage(app.getPackageName()),
                PendingIntent.FLAG_NO_CREATE);
        assertNotNull("the notification has a button for " + action, button);
        button.send();
        idle();
    }

    /**
     * The toggle as the notification shade shows it.
     */
    private View shown() {
        Notification toggle = notifications.getNotification(TOGGLE_ID);
        assertNotNull(toggle);
        return toggle.contentView.apply(app, null);
    }

    private String text(int id) {
        return ((TextView) shown().findViewById(id)).getText().toString();
    }

    @Test
    public void togglePostsItsNotificationAndItsButtonsDoTheirWork() throws Exception {
        Notification toggle = notifications.getNotification(TOGGLE_ID);
        assertNotNull("the toggle is posted", toggle);
        assertTrue((toggle.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.layout.notification_toggle_toolbar_view, toggle.contentView.getLayoutId());
        assertEquals("Sound", text(R.id.text_view_notification_toggle_audio));
        assertTrue(text(R.id.text_view_notification_toggle_boost_percent).endsWith("%"));
        assertTrue(text(R.id.text_view_notification_toggle_cpu).endsWith("°C"));

        press("notification_toggle.ACTION_BOOST");
        Intent boost = nextStarted("com.bridazo.test.module.memoryboost.powerboost.onetappowerboost.OneTapPowerBoostScanActivity");
        assertNotNull("boost opens the one-tap boost", boost);
        assertEquals("Toggle", boost.getStringExtra("FLURRY_FROM"));

        press("notification_toggle.ACTION_FLASHLIGHT");
        assertTrue(FlashlightManager.Holder.getInstance().isFlashlightOn);
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        press("notification_toggle.ACTION_FLASHLIGHT");
        assertFalse(FlashlightManager.Holder.getInstance().isFlashlightOn);
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        press("notification_toggle.ACTION_AUDIO");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals("Mute", text(R.id.text_view_notification_toggle_audio));
        press("notification_toggle.ACTION_AUDIO");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals("Sound", text(R.id.text_view_notification_toggle_audio));

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean wifiWasOn = wifi.isWifiEnabled();
        press("notification_toggle.ACTION_WIFI");
        assertEquals(!wifiWasOn, wifi.isWifiEnabled());

        press("notification_toggle.ACTION_CPU");
        assertNotNull("CPU opens the CPU cooler", nextStarted("com.bridazo.test.module.cpucooler.CpuScanActivity"));

        press("notification_toggle.ACTION_HOME");
        Intent home = nextStarted("com.bridazo.test.MainActivity");
        assertNotNull("home opens the app", home);
        assertEquals(2, home.getIntExtra("EXTRA_APP_TAB", 0));
    }

    @Test
    public void temperatureFollowsTheUnitSetting() {
        SettingProvider.setTemperatureUnitFlag(app, false);
        idle();
        assertTrue(text(R.id.text_view_notification_toggle_cpu).endsWith("°F"));
        SettingProvider.setTemperatureUnitFlag(app, true);
        idle();
        assertTrue(text(R.id.text_view_notification_toggle_cpu).endsWith("°C"));
    }

    @Test
    public void ringerChangedElsewhereShowsOnTheToggle() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle();
        assertEquals("Mute", text(R.id.text_view_notification_toggle_audio));
    }

    @Test
    public void turnedOffInTheSettingsTheButtonsDoNothing() throws Exception {
        SettingProvider.setNotificationToggleSwitch(app, false);
        idle();
        press("notification_toggle.ACTION_HOME");
        assertNull(nextStarted("com.bridazo.test.MainActivity"));
    }
}
