package com.bridazo.test.module.junkclean;

import static com.tormerio.device.clean.accessibility.SettingsPlayer.APP_INFO;
import static com.tormerio.device.clean.accessibility.SettingsPlayer.clicked;
import static com.tormerio.device.clean.accessibility.SettingsPlayer.node;
import static com.tormerio.device.clean.accessibility.SettingsPlayer.settingsEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.TextView;

import com.bridazo.test.MainActivity;
import com.bridazo.test.R;
import com.bridazo.test.TestDevice;
import com.bridazo.test.module.memoryboost.RunningApps;
import com.bridazo.test.common.FileSize;
import com.bridazo.test.module.appinstallationmonitor.AppInstallationMonitorService;
import com.bridazo.test.module.appinstallationmonitor.ResidualJunkMonitor;
import com.bridazo.test.module.junkclean.data.JunkDataManager;
import com.bridazo.test.module.junkclean.view.JunkPermissionDialog;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;
import com.bridazo.test.view.ThreeStatesCheckBox;
import com.tormerio.device.clean.accessibility.SettingsPlayer;
import com.tormerio.device.clean.junk.JunkTestDevice;
import com.tormerio.device.clean.memory.MemoryService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The junk screens as the app runs them, over the junk and memory services bound the way the
 * manifest declares them: cache files, residual folders and APKs the test writes to the emulated
 * storage (indexed in a media store the test provides, as the system's media scanner would),
 * apps it installs with their cache sizes (JunkTestDevice, as in JunkCleanTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsPlayer.NodeSearchShadow.class)
public class JunkScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private JunkTestDevice device;
    private File storage;

    @Before
    public void setUp() {
        device = new JunkTestDevice();
        storage = device.storage;
        TestDevice.bind(MemoryService.class);
        // The scan's result lives in the process, as the app keeps it between its screens.
        JunkDataManager.getInstance().junkItems.clear();
        JunkDataManager.getInstance().lastUpdateTime = 0;
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @After
    public void tearDown() {
        device.close();
    }

    /**
     * Lets the screens' animations run and the services' threads answer until done holds.
     */
    private static void runUntil(Callable<Boolean> done) throws Exception {
        TestDevice.waitFor(done, 5, 100);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The junk the tests scan: an app's cache, the folder an uninstalled app left, an APK and
     * log files a path rule matches.
     */
    private File[] writeJunk() throws Exception {
        device.installApp("com.example.chat", 40000, 3000);
        File residual = device.file("WhatsApp/.Shared/share_1.jpg", 5000);
        File apk = device.apk("Download/optimizer-1.2.apk");
        File log = device.file("tencent/MicroMsg/xlog/log_1.xlog", 7000);
        return new File[]{residual, apk, log};
    }

    /**
     * Opens the scan as the clean tab does when a scan is due, runs it to its end and returns the
     * scan screen, finished once it has opened the next page.
     */
    private JunkScanActivity scan() throws Exception {
        Intent intent = new Intent(app, JunkScanActivity.class)
                .putParcelableArrayListExtra("EXTRA_PREVIEW_SYSTEM_JUNK", new ArrayList<android.os.Parcelable>())
                .putExtra("EXTRA_MAIN_CIRCLE_MARGIN_TOP", 0)
                .putExtra("EXTRA_PREVIEW_COLOR", 0xff4285f4);
        final JunkScanActivity activity = Robolectric.buildActivity(JunkScanActivity.class, intent).setup().get();
        runUntil(() -> activity.isFinishing());
        return activity;
    }

    @Test
    public void scanShowsTheTotalAndTheCategoriesFoundThenOpensTheDetails() throws Exception {
        File apk = writeJunk()[1];

        JunkScanActivity activity = scan();

        long total = 43000 + 5000 + 7000 + apk.length();
        FileSize totalSize = new FileSize(total);
        assertEquals(totalSize.valueText, text(activity, R.id.junk_size));
        assertEquals(totalSize.unit, text(activity, R.id.junk_unit));
        assertEquals(totalSize.valueText, text(activity, R.id.pop_junk_size));
        // The three counters: system cache, memory with residual and rule-matched files, APKs.
        assertEquals(new FileSize(43000).displayText, text(activity, R.id.system_junk_size));
        assertEquals(new FileSize(5000 + 7000).displayText, text(activity, R.id.memory_junk_size));
        assertEquals(new FileSize(apk.length()).displayText, text(activity, R.id.apk_junk_size));
        assertEquals(total, JunkDataManager.getInstance().getTotalJunkSize());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(JunkDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("EXTRA_FROM_JUNK_SCAN", false));
    }

    @Test
    @Config(shadows = RunningApps.ProcessMemoryShadow.class)
    public void theMemoryOfARunningAppCountsInTheJunkTotal() throws Exception {
        device.installApp("com.example.chat", 40000, 3000);
        new RunningApps().run("com.example.chat", 4321, 2000);

        JunkScanActivity activity = scan();

        long total = 43000 + 2000 * 1024L;
        assertEquals(new FileSize(total).valueText, text(activity, R.id.junk_size));
        assertEquals(total, JunkDataManager.getInstance().getTotalJunkSize());
    }

    /**
     * The row of the detail list now shown with this title.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[]{R.id.junk_category_title, R.id.junk_sub_category_title, R.id.junk_node_title}) {
                TextView titleView = (TextView) row.findViewById(id);
                if (titleView != null && titleView.getText().toString().equals(title)) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void detailCleansTheTickedJunkOnlyAndShowsTheFreedSize() throws Exception {
        File[] junk = writeJunk();
        File residual = junk[0];
        File apk = junk[1];
        File log = junk[2];
        File chatCache = new File(storage, "Android/data/com.example.chat/cache/data.bin");
        Intent detailIntent = shadowOf(scan()).getNextStartedActivity();

        ActivityController<JunkDetailActivity> detail = Robolectric.buildActivity(JunkDetailActivity.class, detailIntent).setup();
        JunkDetailActivity activity = detail.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        View root = activity.getWindow().getDecorView();
        layout(root);
        // Two categories; system cache is not ticked, as accessibility is off.
        assertEquals(2, list.getChildCount());
        assertEquals(new FileSize(43000 + 5000 + apk.length()).displayText,
                ((TextView) row(list, "System junk").findViewById(R.id.junk_category_size)).getText().toString());
        Button clean = (Button) activity.findViewById(R.id.clean_button);
        assertEquals(activity.getString(R.string.clean1) + " " + new FileSize(5000 + 7000 + apk.length()).displayText, clean.getText().toString());

        // The user opens the system junk and unticks the APKs.
        row(list, "System junk").performClick();
        layout(root);
        assertEquals(5, list.getChildCount());
        ((ThreeStatesCheckBox) row(list, "Obsolete APKs").findViewById(R.id.junk_sub_category_checkbox)).performClick();
        layout(root);
        assertEquals(activity.getString(R.string.clean1) + " " + new FileSize(5000 + 7000).displayText, clean.getText().toString());

        clean.performClick();
        Intent cleanIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(JunkCleanActivity.class.getName(), cleanIntent.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        final JunkCleanActivity cleaning = Robolectric.buildActivity(JunkCleanActivity.class, cleanIntent).setup().get();
        runUntil(() -> cleaning.isFinishing());
        assertFalse(residual.getParentFile().exists());
        assertFalse(log.getParentFile().exists());
        assertTrue(apk.exists());
        assertTrue(chatCache.exists());
        FileSize freed = new FileSize(5000 + 7000);
        assertEquals(freed.valueText, text(cleaning, R.id.junk_clean_size));
        assertEquals(freed.unit, text(cleaning, R.id.junk_clean_unit));
        assertEquals("Freed", text(cleaning, R.id.junk_clean_label));
        assertEquals(5000 + 7000, JunkDataManager.getLastCleanJunkSize());
        // Then the result page.
        assertNotNull(shadowOf(cleaning).getNextStartedActivity());
    }

    /**
     * The next app info screen the cleaner opens; the package it is for.
     */
    private String appInfoOpened() throws Exception {
        final Intent[] opened = new Intent[1];
        runUntil(() -> opened[0] != null || (opened[0] = TestDevice.nextStarted(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) != null);
        return opened[0].getData().getSchemeSpecificPart();
    }

    /**
     * Plays Settings for the app info screen the cleaner opened: Storage, then Clear cache.
     */
    private static void pressClearCache(SettingsPlayer settings, String packageName) throws Exception {
        AccessibilityNodeInfo appInfo = node("android.widget.FrameLayout", null, null, null);
        node("android.widget.TextView", "android:id/title", packageName, appInfo);
        final AccessibilityNodeInfo storageEntry = node("android.widget.LinearLayout", null, null, appInfo);
        storageEntry.setClickable(true);
        node("android.widget.TextView", "android:id/title", "Storage & cache", storageEntry);
        settings.show(settingsEvent(APP_INFO, appInfo), () -> clicked(storageEntry));
        AccessibilityNodeInfo storage = node("android.widget.FrameLayout", null, null, null);
        node("android.widget.Button", "com.android.settings:id/button", "Clear storage", storage);
        final AccessibilityNodeInfo clearCache = node("android.widget.Button", "com.android.settings:id/button", "Clear cache", storage);
        settings.show(settingsEvent("com.android.settings.SubSettings", storage), () -> clicked(clearCache));
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void withAccessibilityOnTheWindowClearsEachAppsCacheAndTheResultOpensAfterTheLast() throws Exception {
        SettingsPlayer settings = new SettingsPlayer(10);
        device.installApp("com.example.chat", 40000, 0);
        device.installApp("com.example.game", 20000, 0);
        JunkDetailActivity activity = Robolectric.buildActivity(JunkDetailActivity.class, shadowOf(scan()).getNextStartedActivity()).setup().get();
        layout(activity.getWindow().getDecorView());
        activity.findViewById(R.id.clean_button).performClick();

        final View window = windows().get(windows().size() - 1);
        final RecyclerView rows = (RecyclerView) window.findViewById(R.id.junk_clean_window_list);
        assertEquals(2, rows.getAdapter().getItemCount());
        for (int left = 1; left >= 0; left--) {
            pressClearCache(settings, appInfoOpened());
            final int shown = left;
            runUntil(() -> rows.getAdapter().getItemCount() == shown);
            if (left > 0) {
                assertTrue(windows().contains(window));
                assertFalse(activity.isFinishing());
            }
        }
        runUntil(() -> !windows().contains(window) && activity.isFinishing());
        assertNotNull(TestDevice.nextStarted(PromoteListActivity.class.getName()));
        assertEquals(40000 + 20000, JunkDataManager.getLastCleanJunkSize());
    }

    @Test
    public void cleanTabShowsTheJunkTheLastScanFound() throws Exception {
        File apk = writeJunk()[1];
        Intent detailIntent = shadowOf(scan()).getNextStartedActivity();
        // The user looks at the details and goes back without cleaning.
        Robolectric.buildActivity(JunkDetailActivity.class, detailIntent).setup().pause().stop().destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("EXTRA_APP_TAB", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        JunkMainFragment tab = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof JunkMainFragment) {
                tab = (JunkMainFragment) fragment;
            }
        }
        assertNotNull(tab);
        FileSize found = new FileSize(43000 + 5000 + 7000 + apk.length());
        assertEquals(found.valueText + found.unit,
                ((TextView) tab.getView().findViewById(R.id.main_junk_size)).getText().toString());
        assertEquals("Junk found", ((TextView) tab.getView().findViewById(R.id.main_junk_desc_view)).getText().toString());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.clean_button).getVisibility());
    }

    @Test
    public void uninstallingAnAppThatLeftAFolderOffersToCleanItAndTheCleanRemovesIt() throws Exception {
        device.installApp("com.whatsapp", 0, 0);
        final File residual = device.file("WhatsApp/.Shared/share_1.jpg", 5000);
        TestDevice.bind(AppInstallationMonitorService.class);
        // As the :work process sets it up.
        new ResidualJunkMonitor();

        shadowOf(app.getPackageManager()).deletePackage("com.whatsapp");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.whatsapp")));
        final WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        runUntil(() -> !((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().isEmpty());
        final ViewGroup overlay = (ViewGroup) ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().get(0);
        final TextView clean = (TextView) overlay.findViewById(R.id.dialog_sysevents_residualjunk_tvClean);
        runUntil(() -> clean.isShown());
        assertEquals("WhatsApp left " + new FileSize(5000).displayText + " of residual files",
                ((TextView) overlay.findViewById(R.id.dialog_sysevents_residualjunk_tvTextInfo)).getText().toString());

        clean.performClick();
        runUntil(() -> !residual.getParentFile().exists());
        runUntil(() -> overlay.findViewById(R.id.dialog_sysevents_residualjunk_vgAppCleanedTextInfo).isShown());
        assertEquals(new FileSize(5000).displayText + " cleaned",
                ((TextView) overlay.findViewById(R.id.dialog_sysevents_residualjunk_tvAppCleanedSize)).getText().toString());
    }

    @Test
    public void aScanThatFindsNothingCountsAsACleanAndSkipsTheDetails() throws Exception {
        JunkScanActivity activity = scan();

        assertEquals("0", text(activity, R.id.junk_size));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertFalse(JunkDetailActivity.class.getName().equals(next.getComponent().getClassName()));
        assertTrue(JunkDataManager.isCleanValidInCurrentSession());
        assertEquals(0, JunkDataManager.getLastCleanJunkSize());
    }

    @Test
    public void withAccessibilityOffTickingSystemJunkAsksForItInsteadOfSelectingIt() throws Exception {
        File apk = writeJunk()[1];
        Intent detailIntent = shadowOf(scan()).getNextStartedActivity();
        JunkDetailActivity activity = Robolectric.buildActivity(JunkDetailActivity.class, detailIntent).setup().get();
        View root = activity.getWindow().getDecorView();
        layout(root);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        Button clean = (Button) activity.findViewById(R.id.clean_button);
        String label = clean.getText().toString();

        ((ThreeStatesCheckBox) row(list, "System junk").findViewById(R.id.junk_category_checkbox)).performClick();
        layout(root);

        assertTrue(ShadowDialog.getLatestDialog() instanceof JunkPermissionDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(label, clean.getText().toString());
        assertEquals(5000 + 7000 + apk.length(), JunkDataManager.getInstance().getSelectedJunkSize());
    }

    @Test
    public void uninstallsThatLeaveNothingAlertAtMostTheDailyNumberOfTimes() throws Exception {
        TestDevice.bind(AppInstallationMonitorService.class);
        new ResidualJunkMonitor();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // ShowResidualAlertTime in the settings: 3 a day.
        for (int i = 1; i <= 4; i++) {
            String packageName = "com.example.app" + i;
            device.installApp(packageName, 0, 0);
            shadowOf(app.getPackageManager()).deletePackage(packageName);
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName)));
            shadowOf(Looper.getMainLooper()).idle();
            final int shown = Math.min(i, 3);
            runUntil(() -> ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size() == shown);
            View overlay = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().get(shown - 1);
            runUntil(() -> overlay.findViewById(R.id.dialog_sysevents_residualjunk_vgContent).isShown());
            assertEquals("No residual files found",
                    ((TextView) overlay.findViewById(R.id.dialog_sysevents_residualjunk_tvTextInfo)).getText().toString());
        }
        // The fourth removal found nothing and the day's alerts were used up: the monitor lets
        // the service go (each alert's connection goes 3 s after it) and shows no window.
        runUntil(() -> shadowOf(app).getUnboundServiceConnections().size() == 4);
        assertEquals(3, ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().size());
    }
}
