package com.bridazo.test.module.promote.promotescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.module.promote.promotescreen.done.PromoteChargingActivity;
import com.bridazo.test.module.promote.promotescreen.splash.ChargingSpreadActivity;
import com.bridazo.test.module.promote.promotescreen.splash.view.WaterWaveView;
import com.bridazo.test.module.setting.SettingProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The two screens that offer the charging screen: the done page after a clean
 * (PromoteChargingActivity) and the splash at launch (ChargingSpreadActivity). Each turns the
 * charging screen on in the settings, naming itself as the module that did it, and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargingPromotionScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void donePageShowsTheOfferAfterItsEntranceAndTheButtonTurnsTheChargingScreenOn() {
        // As PromoteHelper opens it after a clean.
        Intent intent = new Intent(app, PromoteChargingActivity.class)
                .putExtra("EXTRA_KEY_TOOLBAR_TITLE", "Boost")
                .putExtra("EXTRA_KEY_LABEL_TITLE", "Optimized")
                .putExtra("EXTRA_KEY_LABEL_SUBTITLE", "512 MB freed");
        ActivityController<PromoteChargingActivity> controller = Robolectric.buildActivity(PromoteChargingActivity.class, intent).setup();
        Activity activity = controller.get();

        assertEquals("Boost", ((Toolbar) activity.findViewById(R.id.promote_charging_toolbar)).getTitle().toString());
        assertEquals("Optimized", text(activity, R.id.promote_charging_label_title));
        assertEquals("512 MB freed", text(activity, R.id.promote_charging_label_sub_tile));
        // The offer's texts come from the settings file.
        assertEquals("Smart Charging", text(activity, R.id.promote_charging_title));
        assertEquals("Charge faster and see battery status while charging.", text(activity, R.id.promote_charging_content));
        assertEquals("The charging screen may show ads.", text(activity, R.id.promote_charging_tip));
        assertEquals("Enable", text(activity, R.id.promote_charging_button));

        // The done circle flashes, then gives way to the offer (Robolectric runs an animation to
        // its end as soon as the looper idles).
        advance(3000);
        assertEquals(View.GONE, activity.findViewById(R.id.promote_charging_flash_circle).getVisibility());
        assertEquals(1f, activity.findViewById(R.id.promote_charging_bottom_container).getAlpha(), 0f);
        assertEquals(1f, activity.findViewById(R.id.promote_charging_content_top_container).getAlpha(), 0f);
        assertEquals(0f, activity.findViewById(R.id.promote_charging_label_sub_tile).getAlpha(), 0f);

        assertFalse(SettingProvider.isChargingScreenOpened2(app));
        activity.findViewById(R.id.promote_charging_button).performClick();
        assertTrue(SettingProvider.isChargingScreenOpened2(app));
        assertEquals(5, SettingProvider.getChargingScreenSwitchLastSettingModule2(app));
        assertTrue(activity.isFinishing());
        assertEquals("Smart charging is on.", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void donePageClosesFromTheToolbarWithoutChangingTheSetting() {
        ActivityController<PromoteChargingActivity> controller = Robolectric.buildActivity(PromoteChargingActivity.class,
                new Intent(app, PromoteChargingActivity.class)).setup();
        assertTrue(shadowOf(controller.get()).clickMenuItem(android.R.id.home));
        assertTrue(controller.get().isFinishing());
        assertFalse(SettingProvider.isChargingScreenOpened2(app));
        assertEquals(-1, SettingProvider.getChargingScreenSwitchLastSettingModule2(app));
        controller.pause().stop().destroy();
    }

    @Test
    public void splashShowsRisingWaterAndTheButtonTurnsTheChargingScreenOn() {
        // As MainActivity opens it.
        ActivityController<ChargingSpreadActivity> controller = Robolectric.buildActivity(ChargingSpreadActivity.class,
                new Intent(app, ChargingSpreadActivity.class)).setup();
        Activity activity = controller.get();

        WaterWaveView wave = (WaterWaveView) activity.findViewById(R.id.charging_alert_wave_view);
        assertNotNull("the water is drawn once the battery has its size", wave.waveShader);
        // A bubble starts at the water's surface (a fifth of the way down) and rises out of
        // sight above it.
        View bubble = activity.findViewById(R.id.charging_alert_blister1);
        float surface = wave.getHeight() * (1 - 0.8f);
        float rise = app.getResources().getDimensionPixelSize(R.dimen.smart_charging_spread_blister1_trans_y);
        assertEquals(surface - rise, bubble.getTranslationY(), 1f);
        assertEquals(0f, bubble.getAlpha(), 0.01f);

        activity.findViewById(R.id.charging_alert_button).performClick();
        assertTrue(SettingProvider.isChargingScreenOpened2(app));
        assertEquals(4, SettingProvider.getChargingScreenSwitchLastSettingModule2(app));
        assertTrue(activity.isFinishing());
        assertEquals("Smart charging is on.", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
        // Destroyed, it stops its bubbles: nothing of it runs any more.
        advance(5000);
    }

    @Test
    public void splashClosesOnCancelWithoutChangingTheSetting() {
        ActivityController<ChargingSpreadActivity> controller = Robolectric.buildActivity(ChargingSpreadActivity.class,
                new Intent(app, ChargingSpreadActivity.class)).create().start().resume();
        controller.get().findViewById(R.id.charging_alert_cancel).performClick();
        assertTrue(controller.get().isFinishing());
        assertFalse(SettingProvider.isChargingScreenOpened2(app));
        controller.pause().stop().destroy();
    }
}
