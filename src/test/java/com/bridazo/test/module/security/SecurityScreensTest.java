package com.bridazo.test.module.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.module.security.scanresult.SecurityIgnoreListActivity;
import com.bridazo.test.module.setting.security.SecurityUpdateController;
import com.bridazo.test.packagemanager.InstalledAppCache;
import com.cyroza.engine.config.EngineConfig;
import com.cyroza.engine.content.EngineContext;
import com.cyroza.engine.server.UpdateServer;
import com.cyroza.engine.update.AbilityStore;
import com.tormerio.app.framework.SessionManager;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.device.clean.security.HSSecurityProvider;
import com.tormerio.device.clean.security.SecurityController;
import com.tormerio.device.clean.security.SecurityService;
import com.tormerio.device.clean.security.scan2.UpdateSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * The security screens that run on their own: the large virus engine switch of the settings
 * (SecurityUpdateController and its dialogs, on the engine bound as SecurityService, whose
 * licence check refuses it; the stand-in update server gets no request), the ignore list, and the last scan's state the security tab shows
 * (SecurityUtils over SecurityProvider). The scan, result and settings update screens are in
 * SecurityScanScreensTest.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityScreensTest {
    static final String DEVELOPER_CERT = "3082010a0282010100c0ffee";

    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;
    /**
     * The screens a test opened; they are closed after it, which ends the session it started.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void bindSecurityServiceToAFreshEngine() throws Exception {
        // The engine's singletons keep the previous test's application.
        setStatic(EngineContext.class, "instance", null);
        setStatic(EngineContext.class, "appContext", null);
        setStatic(EngineConfig.class, "instance", null);
        Field ability = AbilityStore.class.getDeclaredField("ability");
        ability.setAccessible(true);
        ability.set(AbilityStore.getInstance(), null);

        Intent intent = new Intent(app, SecurityService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SecurityService.class),
                Robolectric.buildService(SecurityService.class, intent).create().get().onBind(intent));
        // As OptimizerApplication does at start.
        InstalledAppCache.init();

    }

    @After
    public void closeScreensAndStopServer() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            close(opened.get(i));
        }
        if (server != null) {
            server.stop();
        }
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

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
    }

    private void installApp(String packageName, String label) throws IOException {
        File apk = new File(app.getFilesDir(), packageName + ".apk");
        Files.write(apk.toPath(), packageName.getBytes(StandardCharsets.UTF_8));
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.signatures = new Signature[] {new Signature(DEVELOPER_CERT)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Starts the update server and writes the engine's config (both abilities) naming it.
     */
    private void serveUpdates() throws Exception {
        server = new UpdateServer(RemoteConfig.getString("Application", "Modules", "Security", "EngineUpdateKey"));
        server.start(0);
        String conf = "{\"version\":\"20160501\",\"update.url\":\"" + server.url() + "\",\"update.channel\":\"test\","
                + "\"ability\":{\"1\":\"av\",\"2\":\"avt\"},"
                + "\"av\":{\"av.update.url\":\"" + server.url() + "\",\"av.channel\":\"test\","
                + "\"log.upload.url\":\"" + server.url() + "log\",\"log.channel\":\"test\"},"
                + "\"avt\":{\"av.update.url\":\"" + server.url() + "\",\"av.channel\":\"test-avt\","
                + "\"log.upload.url\":\"" + server.url() + "log\",\"log.channel\":\"test-avt\"}}";
        try (FileOutputStream out = new FileOutputStream(new File(app.getDir("avl", 0), "avl.conf"))) {
            out.write(conf.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String engine(String method) {
        Bundle result = app.getContentResolver().call(HSSecurityProvider.getContentUri(), method, null, null);
        return String.valueOf(result.get(method));
    }

    /**
     * The settings screen hosts the switch; until it is in the build any of the app's screens
     * serves.
     */
    private Activity settingsHost() {
        return open(SecurityIgnoreListActivity.class, null).get();
    }

    /**
     * Opens the settings host and lets the engine update that the app starts at each session
     * start (OptimizerApplication's session receiver, through SecurityService) end; while it
     * runs, the engine answers a check with "is updating".
     */
    private Activity settingsHostAfterTheSessionUpdate() throws Exception {
        final UpdateSession before = SecurityController.getInstance().updateSession;
        Activity host = settingsHost();
        idleUntil(() -> {
            UpdateSession session = SecurityController.getInstance().updateSession;
            return session != null && session != before && !session.running.get();
        });
        return host;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * The dialog showing now whose texts include this one.
     */
    private static AlertDialog showing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && has(dialog.getWindow().getDecorView(), text)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * The dialog with this text that was shown at some point.
     */
    private static Dialog shown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (has(dialog.getWindow().getDecorView(), text)) {
                return dialog;
            }
        }
        return null;
    }

    private static boolean has(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (has(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void turningTheLargeEngineOnIsRefusedByTheLicenceCheckWithTheConnectionError() throws Exception {
        serveUpdates();
        Activity host = settingsHostAfterTheSessionUpdate();
        server.publishSigLib("20170301.01", Collections.singletonMap("base.avl",
                "apk||00|Trojan/Android.Large.a|2|\n"));
        final List<Boolean> results = new ArrayList<>();
        SecurityUpdateController controller = new SecurityUpdateController(host,
                new SecurityUpdateController.SwitchCallback() {
                    @Override
                    public void onResult(boolean isUpgrade) {
                        results.add(isUpgrade);
                    }
                });

        controller.showOpenDialog();
        click(showing("Large virus engine"), DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> showing("Checking for updates…") == null);

        // The check the switch starts with is refused (error 1003), which the screen shows as its
        // connection error; the switch does not start.
        assertNotNull(shown("Checking for updates…"));
        AlertDialog error = showing("Check your network and try again.");
        assertNotNull(error);
        assertNull(shown("Downloading the large virus engine"));
        assertTrue(results.isEmpty());
        assertEquals("1", engine("GET_ENGINE_ABILITY_MODE"));
        assertEquals("20160501.01", engine("GET_ENGINE_VRIUS_VERSION"));
        assertEquals(Collections.emptyList(), server.requests);

        click(error, DialogInterface.BUTTON_POSITIVE);
        assertFalse(error.isShowing());
        assertTrue(results.isEmpty());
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
