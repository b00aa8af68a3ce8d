package com.bridazo.test.module.batterysaver;

import static com.tormerio.device.clean.accessibility.SettingsPlayer.APP_INFO;
import static com.tormerio.device.clean.accessibility.SettingsPlayer.clicked;
import static com.tormerio.device.clean.accessibility.SettingsPlayer.node;
import static com.tormerio.device.clean.accessibility.SettingsPlayer.settingsEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.TestDevice;
import com.bridazo.test.module.batterysaver.adapter.BatterySaverHeaderItem;
import com.bridazo.test.module.batterysaver.adapter.BatterySaverSubItem;
import com.bridazo.test.module.memoryboost.RunningApps;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;
import com.bridazo.test.packagemanager.InstalledAppCache;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.device.clean.accessibility.SettingsPlayer;
import com.tormerio.device.clean.memory.MemoryService;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.monitor.usage.data.UsageDatabase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The battery saver as the app runs it: the scan asks the usage monitor about the running apps
 * (services the test runs, with usage records it saves), the detail screen estimates the time each
 * app costs (BatteryEstimator, from the battery broadcast the test sends) and hibernates the
 * ticked apps, through the accessibility cleaner (the test plays Settings' app info screens with
 * SettingsPlayer, as AccessibilityCleanerTest does) or, without accessibility, through the memory
 * clean.
 */
@RunWith(RobolectricTestRunner.class)
// A tall screen, so that the whole list is laid out.
@Config(shadows = SettingsPlayer.NodeSearchShadow.class, qualifiers = "w360dp-h1280dp")
public class BatterySaverTest {

    private static final String MAPS = "com.example.battery.maps";
    private static final String NEWS = "com.example.battery.news";
    private static final String RADIO = "com.example.battery.radio";

    private final Application app = RuntimeEnvironment.getApplication();
    private RunningApps runningApps;
    private SettingsPlayer settings;

    @Before
    public void setUp() {
        // Time passes only when the test lets it: running animations would otherwise move the clock
        // on every frame, past the few seconds Settings' screens get.
        ShadowChoreographer.setPaused(true);
        InstalledAppCache.init();
        runningApps = new RunningApps();
        TestDevice.bind(MemoryService.class);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
        BatterySaverAppLists.getInstance().usageInfos = null;
        BatterySaverAppLists.getInstance().initialized = false;
    }

    /**
     * Installs a launchable app and runs a service of it; today it has used memoryBytes, as the
     * usage monitor records.
     */
    private void runApp(String packageName, String label, int pid, long memoryBytes) {
        TestDevice.install(packageName, label);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(0xFF000000 | pid));
        TestDevice.addLauncher(packageName);
        runningApps.run(packageName, pid);

        HSAppUsageInfo usage = new HSAppUsageInfo(packageName);
        usage.totalTime = memoryBytes;
        UsageDatabase.getInstance().saveUsageData(new ArrayList<>(Collections.singletonList(usage)));
    }

    /**
     * Waits for the work off the main thread, letting stepMillis of main-looper time (animations)
     * pass at each step.
     */
    private static void waitFor(Callable<Boolean> done, long stepMillis) throws Exception {
        TestDevice.waitFor(done, 10, stepMillis);
    }

    /**
     * The next screen the app opens that matches; the others it opens on the way are passed over.
     */
    private Intent nextStarted(final Predicate<Intent> wanted, long stepMillis) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            for (Intent next = shadowOf(app).getNextStartedActivity(); started[0] == null && next != null;
                    next = shadowOf(app).getNextStartedActivity()) {
                if (wanted.test(next)) {
                    started[0] = next;
                }
            }
            return started[0] != null;
        }, stepMillis);
        return started[0];
    }

    private Intent nextStarted(final Class<?> activity) throws Exception {
        return nextStarted(intent -> intent.getComponent() != null
                && activity.getName().equals(intent.getComponent().getClassName()), 50);
    }

    /**
     * The scan, as the app starts it, up to the detail screen it opens.
     */
    private ActivityController<BatterySaverDetailActivity> scanAndOpenDetail() throws Exception {
        ActivityController<BatterySaverScanActivity> scan = Robolectric.buildActivity(BatterySaverScanActivity.class,
                new Intent(app, BatterySaverScanActivity.class)).setup();
        Intent detailIntent = nextStarted(BatterySaverDetailActivity.class);
        assertTrue(detailIntent.getBooleanExtra("need_animation", false));
        assertTrue(scan.get().isFinishing());
        scan.pause().stop().destroy();
        ActivityController<BatterySaverDetailActivity> detail = Robolectric.buildActivity(BatterySaverDetailActivity.class,
                detailIntent).setup();
        // The list slides in and gets its rows at the end of the slide.
        final RecyclerView list = (RecyclerView) detail.get().findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return detail;
    }

    private static HSAppUsageInfo found(String packageName) {
        for (HSAppUsageInfo info : BatterySaverAppLists.getInstance().usageInfos) {
            if (info.packageName.equals(packageName)) {
                return info;
            }
        }
        throw new AssertionError(packageName + " not found");
    }

    /**
     * The row shown for an app, by its label.
     */
    private static View row(BatterySaverDetailActivity detail, String label) {
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.app_name);
            if (name != null && label.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Minutes as the screens write them: "45 min", "2 h", "3 h 16 min".
     */
    private static String time(int minutes) {
        int hours = minutes / 60;
        int rest = minutes % 60;
        return hours == 0 ? rest + " min" : rest == 0 ? hours + " h" : hours + " h " + rest + " min";
    }

    private static String buttonText(BatterySaverDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.optimized_button)).getText().toString();
    }

    /**
     * Plays Settings for one app the cleaner opens: its info screen, Force stop, then OK.
     */
    private void forceStopInSettings(String packageName) throws Exception {
        // Settings gives each screen a few seconds: from the screen on, hardly any time passes.
        Intent appInfo = nextStarted(intent -> Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(intent.getAction()), 20);
        assertEquals("package:" + packageName, appInfo.getDataString());
        AccessibilityNodeInfo screen = node("android.widget.FrameLayout", null, null, null);
        node("android.widget.TextView", "com.android.settings:id/app_name", packageName, screen);
        node("android.widget.Button", "com.android.settings:id/left_button", "Uninstall", screen);
        final AccessibilityNodeInfo forceStop = node("android.widget.Button", "com.android.settings:id/right_button", "Force stop", screen);
        settings.show(settingsEvent(APP_INFO, screen), () -> clicked(forceStop));
        AccessibilityNodeInfo dialog = node("android.widget.FrameLayout", null, null, null);
        node("android.widget.TextView", "android:id/message", "If you force stop an app, it may misbehave.", dialog);
        final AccessibilityNodeInfo ok = node("android.widget.Button", "android:id/button1", "OK", dialog);
        settings.show(settingsEvent("android.app.AlertDialog", dialog), () -> clicked(ok));
    }

    @Test
    public void theTickedAppsAreHibernatedAndTheTimeGainedShown() throws Exception {
        // The user has turned the app's accessibility service on: the system connects it. While
        // Settings shows, the clock moves a millisecond a look: enough for the frame a screen of
        // the app asks for (the Choreographer is paused, and the main looper runs nothing else
        // until it comes), far from the few seconds Settings gets.
        settings = new SettingsPlayer(1);
        runApp(MAPS, "Maps", 6101, 60L << 20);
        runApp(NEWS, "News", 6102, 30L << 20);
        runApp(RADIO, "Radio", 6103, 10L << 20);
        // The user keeps Radio awake.
        BatterySaverContentProvider.addIgnoreList(app, new ArrayList<>(Collections.singletonList(RADIO)));

        ActivityController<BatterySaverDetailActivity> controller = scanAndOpenDetail();
        BatterySaverDetailActivity detail = controller.get();
        int mapsMinutes = found(MAPS).getEstimatedMinutes();
        int newsMinutes = found(NEWS).getEstimatedMinutes();
        assertTrue(mapsMinutes > newsMinutes);

        // The draining apps, the heaviest first and both ticked; Radio apart, unticked and folded.
        assertEquals(Arrays.asList(MAPS, NEWS, RADIO), Arrays.asList(BatterySaverAppLists.getInstance().usageInfos.get(0).packageName,
                BatterySaverAppLists.getInstance().usageInfos.get(1).packageName, BatterySaverAppLists.getInstance().usageInfos.get(2).packageName));
        assertEquals("60%", ((TextView) row(detail, "Maps").findViewById(R.id.power_use_percent)).getText().toString());
        assertEquals("30%", ((TextView) row(detail, "News").findViewById(R.id.power_use_percent)).getText().toString());
        assertEquals(null, row(detail, "Radio"));
        assertEquals(Arrays.asList(MAPS, NEWS), packages(detail.primarySection));
        assertEquals(Arrays.asList(RADIO), packages(detail.secondarySection));
        assertFalse(detail.secondarySection.items.get(0).checked);
        assertEquals("Extend " + time(mapsMinutes + newsMinutes), buttonText(detail));

        // Unticking News leaves Maps alone to hibernate.
        row(detail, "News").findViewById(R.id.battery_sub_item_checkbox).performClick();
        assertEquals("Extend " + time(mapsMinutes), buttonText(detail));
        detail.findViewById(R.id.optimized_button).performClick();
        forceStopInSettings(MAPS);

        Intent done = nextStarted(PromoteListActivity.class);
        assertEquals("Battery time extended by " + time(mapsMinutes), done.getStringExtra("EXTRA_KEY_LABEL_SUBTITLE"));
        assertEquals(4, done.getIntExtra("EXTRA_KEY_ENTRANCE_TYPE", -1));
        assertTrue(detail.isFinishing());
        assertEquals((mapsMinutes >= 60 ? mapsMinutes / 60 + "h" : "") + (mapsMinutes % 60 > 0 ? " " + mapsMinutes % 60 + "m" : ""),
                BatterySaverContentProvider.getLastCleanSaveTime());
        assertEquals(1, BatterySaverContentProvider.getCleanCount());
        assertTrue(BatterySaverContentProvider.isRealCleanInCurrentSession());
        // Maps is hibernated; News and Radio are left running.
        assertEquals(Arrays.asList(NEWS, RADIO), Arrays.asList(BatterySaverAppLists.getInstance().usageInfos.get(0).packageName,
                BatterySaverAppLists.getInstance().usageInfos.get(1).packageName));
        controller.pause().stop().destroy();

        // Right after the clean there is nothing to save: the scan goes to the done screen.
        ActivityController<BatterySaverScanActivity> again = Robolectric.buildActivity(BatterySaverScanActivity.class,
                new Intent(app, BatterySaverScanActivity.class)).setup();
        assertEquals(PromoteListActivity.class.getName(), nextStarted(PromoteListActivity.class).getComponent().getClassName());
        again.pause().stop().destroy();
    }

    private static List<String> packages(BatterySaverHeaderItem section) {
        List<String> packages = new ArrayList<>();
        for (BatterySaverSubItem item : section.items) {
            packages.add(item.usageInfo.packageName);
        }
        return packages;
    }

    @Test
    public void withoutAccessibilityTheMemoryCleanStopsTheTickedApps() throws Exception {
        runApp(MAPS, "Maps", 6201, 60L << 20);
        runApp(NEWS, "News", 6202, 30L << 20);
        // The accessibility prompt has been offered three times already.
        LocalStorage.get(app, "optimizer_permission").putInt("PREF_KEY_PERMISSION_BATTERY_SAVER_CLICK", 3);

        ActivityController<BatterySaverDetailActivity> controller = scanAndOpenDetail();
        BatterySaverDetailActivity detail = controller.get();
        int minutes = found(MAPS).getEstimatedMinutes() + found(NEWS).getEstimatedMinutes();
        detail.findViewById(R.id.optimized_button).performClick();

        Intent done = nextStarted(PromoteListActivity.class);
        assertEquals("Battery time extended by " + time(minutes), done.getStringExtra("EXTRA_KEY_LABEL_SUBTITLE"));
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        assertTrue(am.isPackageForceStopped(MAPS));
        assertTrue(am.isPackageForceStopped(NEWS));
        assertTrue(BatterySaverAppLists.getInstance().usageInfos.isEmpty());
        assertTrue(BatterySaverContentProvider.isCleanValidInCurrentSession());
        controller.pause().stop().destroy();
    }
}
