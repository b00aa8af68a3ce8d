package com.bridazo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.permission.AccessibilityPermissionHelper;
import com.bridazo.test.permission.EnableClickListener;
import com.bridazo.test.permission.UsageAccessPrompt;
import com.bridazo.test.ratealert.RateAlertDialog;
import com.bridazo.test.ratealert.RateAlertStar;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app base's prompts: the rate alert and the two permission prompts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBasePromptsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AboutActivity> screen;

    @Before
    public void startScreen() {
        screen = Robolectric.buildActivity(AboutActivity.class).setup();
    }

    @After
    public void stopScreen() {
        screen.pause().stop().destroy();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void rateAlertOpensWithItsStarsAndFiveStarsOpensTheStore() {
        RateAlertDialog alert = new RateAlertDialog(screen.get(), "Enjoying Optimizer?", "Rate us");
        assertTrue(screen.get().showDialog(alert));
        idleFor(200);

        assertEquals("Enjoying Optimizer?", ((TextView) alert.findViewById(R.id.title)).getText().toString());
        int[] stars = {R.id.first_star, R.id.second_star, R.id.third_star, R.id.forth_star, R.id.fifth_star};
        for (int star : stars) {
            assertTrue(alert.findViewById(star) instanceof RateAlertStar);
        }
        // The hand appears once the sweep over the stars starts, 160 ms after opening.
        assertEquals(View.VISIBLE, alert.findViewById(R.id.rate_alert_hand).getVisibility());

        alert.findViewById(R.id.give_5_star).performClick();
        assertEquals("market://details?id=com.bridazo.test", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(alert.isShowing());
    }

    @Test
    public void usageAccessPromptOpensTheUsageAccessSettings() {
        UsageAccessPrompt prompt = new UsageAccessPrompt();
        prompt.alertDialog = new AlertDialog.Builder(screen.get()).setMessage("Usage access").create();
        prompt.alertDialog.show();
        final AtomicInteger enabled = new AtomicInteger();

        new EnableClickListener(prompt, screen.get(), new Runnable() {
            @Override
            public void run() {
                enabled.incrementAndGet();
            }
        }).onClick(null);

        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(1, enabled.get());
        assertNull(prompt.alertDialog);
    }

    @Test
    public void accessibilityDialogOpensTheSettingsAndClosesOnceTheServiceIsOn() {
        final AtomicInteger granted = new AtomicInteger();
        new AccessibilityPermissionHelper().showDialog(screen.get(), new Runnable() {
            @Override
            public void run() {
                granted.incrementAndGet();
            }
        }, null, "Turn on accessibility", "Needed to stop apps", "Find Optimizer", "Test");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Needed to stop apps", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());

        dialog.findViewById(R.id.enable).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // Still off at the first check; on at the next, two seconds later.
        idleFor(2100);
        assertEquals(0, granted.get());
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.tormerio.devicemonitor.accessibility.HSAccessibilityService");
        idleFor(2100);
        assertEquals(1, granted.get());
        assertFalse(dialog.isShowing());
    }
}
