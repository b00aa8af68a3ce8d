package com.bridazo.test.module.security;

import static com.bridazo.test.module.security.SecurityTestEngine.DEVELOPER_CERT;
import static com.bridazo.test.module.security.SecurityTestEngine.FAKEINST_CERT;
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
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.MainActivity;
import com.bridazo.test.R;
import com.bridazo.test.TestDevice;
import com.bridazo.test.module.security.scanresult.ScanResultActivity;
import com.bridazo.test.module.security.scanresult.SecurityIgnoreListActivity;
import com.bridazo.test.module.setting.SettingActivity;
import com.bridazo.test.packagemanager.InstalledAppCache;

import java.io.IOException;
import java.time.Duration;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The security screens as the app opens them: the scan (SecurityScanActivity, on the engine bound
 * as SecurityService, over apps the test installs, one of them matching the shipped signature
 * list), its result (ScanResultActivity) and ignore list, the security tab (SecurityFragment in
 * MainActivity), and the virus library update of the settings (SecurityUpdateManager), which the
 * engine's licence check refuses (the stand-in update server gets no request).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class SecurityScanScreensTest {
    static final String THREAT = "com.fakeinst.flashlight";

    private final Application app = RuntimeEnvironment.getApplication();
    private SecurityTestEngine testEngine;
    /**
     * The screens a test opened; they are closed after it, which ends the session it started.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void bindSecurityServiceToAFreshEngine() throws Exception {
        // The scan screen's animations run without end; frames come only as the test lets time
        // pass.
        ShadowChoreographer.setPaused(true);
        testEngine = new SecurityTestEngine();
        // As OptimizerApplication does at start.
        InstalledAppCache.init();
        SecurityInfoHolder.getInstance().virusAppList.clear();
    }

    @After
    public void closeScreensAndStopServer() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        opened.clear();
        testEngine.stop();
    }

    /**
     * Opens a screen with this Intent (null: the plain one).
     */
    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen;
    }

    /**
     * Runs what is due and a few frames.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Lets background work and the screens' animations run until done.
     */
    private static void runUntil(Callable<Boolean> done) throws Exception {
        TestDevice.waitFor(done, 5, 50);
    }

    private void installApp(String packageName, String label, String certHex) throws IOException {
        testEngine.installApp(packageName, label, packageName, certHex);
    }

    private void installThreatAndCleanApps() throws IOException {
        installApp(THREAT, "Flashlight", FAKEINST_CERT);
        installApp("com.example.notes", "Notes", DEVELOPER_CERT);
    }

    /**
     * Runs an app scan as the security tab starts it, to the screen it opens at its end.
     */
    private Intent scanApps() throws Exception {
        Intent intent = new Intent(app, SecurityScanActivity.class);
        intent.putExtra("EXTRA_IS_SCAN_APP", true);
        final ActivityController<SecurityScanActivity> scan = Robolectric.buildActivity(SecurityScanActivity.class, intent).setup();
        runUntil(() -> scan.get().isFinishing());
        Intent next = shadowOf(scan.get()).getNextStartedActivity();
        scan.pause().stop().destroy();
        return next;
    }

    private ActivityController<ScanResultActivity> openResult(Intent intent) {
        assertEquals(ScanResultActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ScanResultActivity> result = open(ScanResultActivity.class, intent);
        idle();
        return result;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * The result cards by their view type (0 app lock, 1 virus app, 2 real-time protection).
     */
    private static List<Integer> cardTypes(ScanResultActivity result) {
        RecyclerView list = (RecyclerView) result.findViewById(R.id.recycler_view_promote);
        idle();
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        return types;
    }

    private static View virusCard(ScanResultActivity result) {
        RecyclerView list = (RecyclerView) result.findViewById(R.id.recycler_view_promote);
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.text_view_promoter_virus_item_app_name) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void scanFindsTheThreatAndTheResultListsItByAppNameWithUninstallAndIgnore() throws Exception {
        installThreatAndCleanApps();

        Intent next = scanApps();

        assertEquals(0, next.getIntExtra("EXTRA_KEY_VIRUS_TYPE", -1));
        ScanResultActivity result = openResult(next).get();
        // The threat, and app lock (never set up) as a privacy risk.
        assertEquals(Arrays.asList(0, 1), cardTypes(result));
        View card = virusCard(result);
        assertEquals("Flashlight", text(card, R.id.text_view_promoter_virus_item_app_name));
        assertEquals(THREAT, text(card, R.id.text_view_promoter_virus_item_package_name));
        assertTrue(text(card, R.id.text_view_promoter_virus_item_content_info).startsWith("Trojan/Android.FakeInst.a"));
        assertEquals("pay: sends premium SMS messages", text(card, R.id.text_view_promoter_virus_item_content_harm1_des));
        assertTrue(card.findViewById(R.id.text_view_promoter_virus_item_content_action_uninstall).isShown());
        assertTrue(card.findViewById(R.id.text_view_promoter_virus_item_content_action_ignore).isShown());
        assertEquals("1", text(result, R.id.text_view_security_promote_virus_count));
        assertEquals("1", text(result, R.id.text_view_security_promote_risk_count));
        // The security tab will show the threat and the risk.
        assertEquals(SecurityUtils.SECURITY_STATE_DANGER, SecurityUtils.getSecurityState());
        assertEquals(2, SecurityUtils.getDangerCount());
    }

    @Test
    public void ignoringTheThreatMovesItToTheIgnoreListAndARescanLeavesItOut() throws Exception {
        installThreatAndCleanApps();
        ScanResultActivity result = openResult(scanApps()).get();

        virusCard(result).findViewById(R.id.text_view_promoter_virus_item_content_action_ignore).performClick();
        // The card slides out and leaves the list.
        final RecyclerView cards = (RecyclerView) result.findViewById(R.id.recycler_view_promote);
        runUntil(() -> cards.getChildCount() == 1 && !cards.getItemAnimator().isRunning());
        assertEquals(Collections.singletonList(0), cardTypes(result));
        assertEquals("0", text(result, R.id.text_view_security_promote_virus_count));
        assertEquals(Collections.singletonList(THREAT), SecurityProvider.getAppIgnoreList2(app));

        // The menu opens the ignore list, which shows the app.
        shadowOf(result).clickMenuItem(R.id.security_scan_result_menu_ignore_list_item);
        Intent ignoreList = shadowOf(result).getNextStartedActivity();
        assertEquals(SecurityIgnoreListActivity.class.getName(), ignoreList.getComponent().getClassName());
        Activity list = open(SecurityIgnoreListActivity.class, ignoreList).get();
        idle();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.security_ignore_list_recycler_view);
        assertEquals(1, rows.getChildCount());
        assertEquals("Flashlight", text(rows.getChildAt(0), R.id.textViewTitle));

        // A new scan skips it: only the privacy risk is left.
        result = openResult(scanApps()).get();
        assertEquals(Collections.singletonList(0), cardTypes(result));
        assertTrue(SecurityInfoHolder.getInstance().virusAppList.isEmpty());
        assertEquals(0, SecurityProvider.getVirusIssuesCount(app));
    }

    @Test
    public void uninstallAsksTheSystemToRemoveThePackageAndTheCardGoesOnceItIsGone() throws Exception {
        installThreatAndCleanApps();
        ActivityController<ScanResultActivity> screen = openResult(scanApps());
        final ScanResultActivity result = screen.get();

        virusCard(result).findViewById(R.id.text_view_promoter_virus_item_content_action_uninstall).performClick();
        Intent uninstall = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + THREAT, uninstall.getDataString());
        // Still installed: the card stays.
        assertEquals(Arrays.asList(0, 1), cardTypes(result));

        // The user confirms in the system's dialog and comes back to the result.
        shadowOf(app.getPackageManager()).deletePackage(THREAT);
        screen.pause().resume();
        runUntil(() -> cardTypes(result).size() == 1);
        assertEquals("0", text(result, R.id.text_view_security_promote_virus_count));
        assertEquals(0, SecurityProvider.getVirusIssuesCount(app));
    }

    @Test
    public void withNoThreatTheScanSaysThePhoneIsSafe() throws Exception {
        installApp("com.example.notes", "Notes", DEVELOPER_CERT);
        // The app lock recommendation was seen before, so no privacy risk is left either.
        SecurityProvider.setAppLockAlreadyRecommended(app);

        Intent next = scanApps();

        assertEquals("Your phone is safe", next.getStringExtra("EXTRA_KEY_LABEL_TITLE"));
        assertEquals(5, next.getIntExtra("EXTRA_KEY_ENTRANCE_TYPE", -1));
        assertEquals(SecurityUtils.SECURITY_STATE_SAFE, SecurityUtils.getSecurityState());
        assertTrue(SecurityProvider.hasScannedAppInSession(app));
    }

    private static SecurityFragment securityTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SecurityFragment) {
                return (SecurityFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void securityTabShowsTheLastScansStateAndItsButtonScansOrOpensTheResult() throws Exception {
        final ActivityController<MainActivity> main = open(MainActivity.class, null);
        idle();
        View tab = securityTab(main.get()).getView();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.scan_description_neverscan_layout).getVisibility());
        assertEquals("Your phone has never been scanned", text(tab, R.id.scan_hint));
        assertEquals("Scan", text(tab, R.id.scan_button));
        // Its button moves the shield up and opens the scan.
        tab.findViewById(R.id.scan_button).performClick();
        runUntil(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent scan = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SecurityScanActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("EXTRA_IS_SCAN_APP", false));

        // A scan found a threat and a privacy risk.
        installThreatAndCleanApps();
        openResult(scanApps());
        main.pause().resume();
        idle();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.scan_description_danger_layout).getVisibility());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.scan_description_neverscan_layout).getVisibility());
        assertEquals("2", text(tab, R.id.security_issues_danger));
        assertEquals("issues found", text(tab, R.id.security_state_quantifier_danger));
        assertEquals("Resolve", text(tab, R.id.scan_button));

        // Scanned in this session already: the button opens the result.
        tab.findViewById(R.id.scan_button).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("EXTRA_KEY_VIRUS_TYPE", -1));
    }

    /**
     * Publishes a new signature library on the update server.
     */
    private void publishSigLib() throws Exception {
        testEngine.server.publishSigLib("20170301.01", Collections.singletonMap("base.avl",
                "cert|com.example.notes|00|RiskWare/Android.ContactUpload.a|2|prv: uploads the contact list\n"));
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * The settings screen, which hosts the virus library's update.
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
        runUntil(updated);
        return host;
    }

    @Test
    public void virusLibraryUpdateInSettingsIsRefusedByTheLicenceCheckWithTheConnectionError() throws Exception {
        testEngine.serveUpdates(false);
        Activity host = settingsHostAfterTheSessionUpdate();
        publishSigLib();

        host.findViewById(R.id.text_view_setting_update_virus_data).performClick();
        runUntil(() -> showing("Checking for updates…") == null);

        // The engine's licence check refuses the check (error 1003), which the screen shows as
        // its connection error; no download starts and the server gets no request.
        assertNotNull(shown("Checking for updates…"));
        AlertDialog error = showing("Check your network and try again.");
        assertNotNull(error);
        assertNull(shown("Updating the virus library"));
        assertNull(shown("Virus library version: 20170301.01"));
        assertEquals(Collections.emptyList(), testEngine.server.requests);

        click(error, DialogInterface.BUTTON_POSITIVE);
        assertFalse(error.isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
