package com.bridazo.test.module.security;

import static com.bridazo.test.module.security.SecurityTestEngine.DEVELOPER_CERT;
import static com.bridazo.test.module.security.SecurityTestEngine.idleUntil;
import static com.bridazo.test.module.security.SecurityTestEngine.showing;
import static com.bridazo.test.module.security.SecurityTestEngine.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.module.security.scanresult.SecurityIgnoreListActivity;
import com.bridazo.test.module.setting.SettingActivity;
import com.bridazo.test.packagemanager.InstalledAppCache;
import com.tormerio.app.framework.SessionManager;
import com.tormerio.device.clean.security.HSSecurityProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The security screens that run on their own: the large virus engine switch of the settings
 * (SecurityUpdateController and its dialogs, on the engine bound as SecurityService, whose
 * licence check refuses it; the stand-in update server gets no request), the ignore list, and the last scan's state the security tab shows
 * (SecurityUtils over SecurityProvider). The scan, result and settings update screens are in
 * SecurityScanScreensTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SecurityTestEngine testEngine;
    /**
     * The screens a test opened; they are closed after it, which ends the session it started.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void bindSecurityServiceToAFreshEngine() throws Exception {
        testEngine = new SecurityTestEngine();
        // As OptimizerApplication does at start.
        InstalledAppCache.init();
    }

    @After
    public void closeScreensAndStopServer() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            close(opened.get(i));
        }
        testEngine.stop();
    }

    private void close(ActivityController<?> screen) {
        opened.remove(screen);
        screen.pause().stop().destroy();
    }

    /**
     * Opens a screen with this Intent (null: the plain one).
     */
    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen;
    }

    private void installApp(String packageName, String label) throws IOException {
        testEngine.installApp(packageName, label, packageName, DEVELOPER_CERT);
    }

    private String engine(String method) {
        Bundle result = app.getContentResolver().call(HSSecurityProvider.getContentUri(), method, null, null);
        return String.valueOf(result.get(method));
    }

    /**
     * The settings screen, which hosts the large engine's switch.
     */
    private Activity settingsHost() {
        return open(SettingActivity.class, null).get();
    }

    /**
     * Opens the settings host and lets the engine update that the app starts at each session
     * start end (see SecurityTestEngine.sessionUpdateEnded).
     */
    private Activity settingsHostAfterTheSessionUpdate() throws Exception {
        Callable<Boolean> updated = SecurityTestEngine.sessionUpdateEnded();
        Activity host = settingsHost();
        idleUntil(updated);
        return host;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void turningTheLargeEngineOnIsRefusedByTheLicenceCheckWithTheConnectionError() throws Exception {
        testEngine.serveUpdates(true);
        Activity host = settingsHostAfterTheSessionUpdate();
        testEngine.server.publishSigLib("20170301.01", Collections.singletonMap("base.avl",
                "apk||00|Trojan/Android.Large.a|2|\n"));
        SwitchCompat largeEngine = (SwitchCompat) host.findViewById(R.id.switch_setting_huge_virus_engine);

        host.findViewById(R.id.relative_layout_setting_huge_virus_engine).performClick();
        idle();
        click(showing("Large virus engine"), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> showing("Checking for updates…") == null);

        // The check the switch starts with is refused (error 1003), which the screen shows as its
        // connection error; the switch does not start.
        assertNotNull(shown("Checking for updates…"));
        AlertDialog error = showing("Check your network and try again.");
        assertNotNull(error);
        assertNull(shown("Downloading the large virus engine"));
        assertFalse(largeEngine.isChecked());
        assertEquals("1", engine("GET_ENGINE_ABILITY_MODE"));
        assertEquals("20160501.01", engine("GET_ENGINE_VRIUS_VERSION"));
        assertEquals(Collections.emptyList(), testEngine.server.requests);

        click(error, DialogInterface.BUTTON_POSITIVE);
        assertFalse(error.isShowing());
        assertFalse(largeEngine.isChecked());
        assertFalse(SecurityProvider.isHugeVirusEngineOpened2(host));
    }

    private static List<String> rowTitles(RecyclerView list) {
        idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textViewTitle)).getText().toString());
        }
        return titles;
    }

    @Test
    public void ignoreListShowsTheIgnoredAppsAndSwipingOneAwayTakesItOffTheList() throws Exception {
        installApp("com.example.notes", "Notes");
        installApp("com.example.camera", "Camera");
        // As the result screen's Ignore buttons leave it; one app was uninstalled since.
        SecurityProvider.addAppToIgnoreList(app, "com.example.notes");
        SecurityProvider.addAppToIgnoreList(app, "com.example.camera");
        SecurityProvider.addAppToIgnoreList(app, "com.example.gone");
        SecurityProvider.addAppToIgnoreList(app, "com.example.notes");

        ActivityController<SecurityIgnoreListActivity> screen = open(SecurityIgnoreListActivity.class, null);
        RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.security_ignore_list_recycler_view);
        assertEquals(Arrays.asList("Notes", "Camera"), rowTitles(list));

        // The user swipes rows away.
        screen.get().onItemSwipe(0);
        assertEquals(Collections.singletonList("Camera"), rowTitles(list));
        assertEquals(Arrays.asList("com.example.camera", "com.example.gone"), SecurityProvider.getAppIgnoreList2(app));
        screen.get().onItemSwipe(0);
        assertEquals(Collections.singletonList("com.example.gone"), SecurityProvider.getAppIgnoreList2(app));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.security_ignore_list_empty).getVisibility());

        // Back on the screen later, the list is read again.
        screen.pause().resume();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.security_ignore_list_empty).getVisibility());
    }

    @Test
    public void securityStateFollowsTheLastScanItsIssuesAndTheEngineUpdates() {
        long day = 24L * 60 * 60 * 1000;
        long now = System.currentTimeMillis();
        assertEquals(SecurityUtils.SECURITY_STATE_NEVERSCAN, SecurityUtils.getSecurityState());

        // A scan that found one threat, recorded as the scan screen records it.
        SecurityUtils.recordScanCompleted(now);
        SecurityProvider.setVirusIssuesCount(app, 1);
        assertTrue(SecurityProvider.hasEverScanned(app));
        assertEquals(SecurityUtils.SECURITY_STATE_DANGER, SecurityUtils.getSecurityState());
        // A privacy issue counts as one more.
        SecurityProvider.setHasTempPrivacyIssue(app, true);
        assertEquals(2, SecurityUtils.getDangerCount());
        SecurityProvider.setVirusIssuesCount(app, 0);
        assertEquals(SecurityUtils.SECURITY_STATE_DANGER, SecurityUtils.getSecurityState());
        SecurityProvider.setHasTempPrivacyIssue(app, false);
        assertEquals(SecurityUtils.SECURITY_STATE_SAFE, SecurityUtils.getSecurityState());

        // Safe turns to "scan again" three days on, or a day on when the engine updated since.
        SecurityProvider.setLastScanTime(app, now - 4 * day);
        assertEquals(SecurityUtils.SECURITY_STATE_NEEDUPDATE, SecurityUtils.getSecurityState());
        assertEquals("4 days ago", SecurityUtils.getTimeAgoText(now - SecurityProvider.getLastScanTime(app), app));
        SecurityProvider.setLastScanTime(app, now - 2 * day);
        assertEquals(SecurityUtils.SECURITY_STATE_SAFE, SecurityUtils.getSecurityState());
        SecurityProvider.setLastCheckedVirusDbUpdateTime(app, now - 3 * day);
        assertEquals(SecurityUtils.SECURITY_STATE_NEEDUPDATE, SecurityUtils.getSecurityState());
        SecurityProvider.setLastScanTime(app, now - day / 2);
        assertEquals(SecurityUtils.SECURITY_STATE_SAFE, SecurityUtils.getSecurityState());
    }

    @Test
    public void scannedInSessionHoldsUntilTheNextSession() {
        ActivityController<SecurityIgnoreListActivity> screen = open(SecurityIgnoreListActivity.class, null);
        assertFalse(SecurityProvider.hasScannedAppInSession(app));
        SecurityProvider.setHasScannedAppInSession(app, true);
        assertTrue(SecurityProvider.hasScannedAppInSession(app));
        assertFalse(SecurityProvider.hasScannedApkInSession(app));

        // The user leaves the app and comes back: a new session.
        close(screen);
        assertFalse(SessionManager.isSessionActive());
        open(SecurityIgnoreListActivity.class, null);
        assertFalse(SecurityProvider.hasScannedAppInSession(app));
    }
}
