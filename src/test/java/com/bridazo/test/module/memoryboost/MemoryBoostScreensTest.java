package com.bridazo.test.module.memoryboost;

import static com.bridazo.test.module.memoryboost.BoostTestDevice.idle;
import static com.bridazo.test.module.memoryboost.BoostTestDevice.idleFor;
import static com.bridazo.test.module.memoryboost.BoostTestDevice.playUntil;
import static com.bridazo.test.module.memoryboost.BoostTestDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.MainActivity;
import com.bridazo.test.R;
import com.bridazo.test.common.FileSize;
import com.bridazo.test.module.memoryboost.normalboost.MemoryBoostActivity;
import com.bridazo.test.module.memoryboost.normalboost.MemoryBoostFragment;
import com.bridazo.test.module.memoryboost.normalboost.MemoryBoostManager;
import com.bridazo.test.module.memoryboost.normalboost.MemoryBoostProvider;
import com.bridazo.test.module.memoryboost.powerboost.PowerBoostDetailsActivity;
import com.bridazo.test.module.memoryboost.powerboost.PowerBoostProvider;
import com.bridazo.test.module.memoryboost.powerboost.PowerBoostScanActivity;
import com.bridazo.test.module.memoryboost.powerboost.onetappowerboost.OneTapPowerBoostCleanActivity;
import com.bridazo.test.module.memoryboost.powerboost.onetappowerboost.OneTapPowerBoostScanActivity;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;
import com.bridazo.test.packagemanager.InstalledAppCache;
import com.tormerio.device.clean.accessibility.SettingsPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The boost screens as the app starts them, on apps the test installs and runs (BoostTestDevice):
 * the boost tab's scan and the memory boost screen, the power boost scan and details screens with
 * the force stop done through the accessibility cleaner on Settings' screens the test plays, and
 * the one-tap power boost shortcut.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RunningApps.ProcessMemoryShadow.class, SettingsPlayer.NodeSearchShadow.class})
public class MemoryBoostScreensTest {

    private BoostTestDevice device;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        device = new BoostTestDevice();
        // What OptimizerApplication does at start and at each session start.
        InstalledAppCache.init();
        MemoryBoostManager.init();
        // Animations move only when the test moves the clock (idleFor, playUntil), so that work
        // on other threads (scan, clean) can be waited for first.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        idle();
        ShadowChoreographer.setPaused(false);
    }

    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        // One frame: the screen is laid out.
        idleFor(20);
        return controller;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theBoostTabScansTheBoostStopsTheAppsAndShowsTheFreedMemory() throws Exception {
        device.runApp("com.example.racer", "Racer", 6101, 52000);
        device.runApp("com.example.messenger", "Messenger", 6102, 30000);
        long appsMemory = (52000L + 30000L) * 1024;

        // The boost tab of the main screen scans when it shows.
        ActivityController<MainActivity> main = open(MainActivity.class, new Intent(device.app, MainActivity.class));
        MemoryBoostFragment tab = new MemoryBoostFragment();
        main.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        long total = BoostTestDevice.totalMemory();
        waitUntil(() -> MemoryBoostManager.getInstance().getBoostPercent() * total >= appsMemory - 1024);
        // The scan circle turns, then fills to the memory in use and shows what a boost frees.
        playUntil(() -> text(tab.getView(), R.id.fragment_memory_tvSize).length() > 0);
        View page = tab.getView();
        assertEquals("50", text(page, R.id.fragment_memory_tvPercent));
        assertEquals(new FileSize(appsMemory).displayText, text(page, R.id.fragment_memory_tvSize));
        assertEquals(Math.round(100f * appsMemory / total) + "%", text(page, R.id.fragment_memory_tvBoostBy));

        page.findViewById(R.id.fragment_memory_btnClean).performClick();
        Intent boostIntent = device.playUntilStarted(MemoryBoostActivity.class.getName());
        assertTrue(boostIntent.hasExtra("EXTRA_MAIN_CIRCLE_CENTER_Y"));

        // The boost screen: the circle comes in from the tab's, the apps are stopped while it
        // counts them, and the freed memory is revealed before the result screen follows.
        ActivityController<MemoryBoostActivity> boost = open(MemoryBoostActivity.class, boostIntent);
        assertEquals("50", text(boost.get(), R.id.activity_memory_tvSize));
        assertEquals("0/2", text(boost.get(), R.id.activity_memory_tvAppsProgress));
        playUntil(() -> device.forceStopped("com.example.racer") && device.forceStopped("com.example.messenger")
                && MemoryBoostProvider.isMemoryRealCleanInCurrentSession());
        Intent result = device.playUntilStarted(PromoteListActivity.class.getName());
        assertEquals("2/2", text(boost.get(), R.id.activity_memory_tvAppsProgress));
        FileSize freed = new FileSize(appsMemory);
        assertEquals(freed.valueText, text(boost.get(), R.id.activity_memory_tvMemorySize2));
        assertEquals(freed.valueText + freed.unit + " freed", result.getStringExtra("EXTRA_KEY_LABEL_SUBTITLE"));
        assertTrue(boost.get().isFinishing());
        assertEquals(appsMemory, MemoryBoostProvider.getLastCleanedSize());
    }

    @Test
    public void aBoostScreenPausedWhileItCleansShowsTheResultWhenItComesBack() throws Exception {
        device.runApp("com.example.racer", "Racer", 6301, 52000);
        ActivityController<MainActivity> main = open(MainActivity.class, new Intent(device.app, MainActivity.class));
        MemoryBoostFragment tab = new MemoryBoostFragment();
        main.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        playUntil(() -> text(tab.getView(), R.id.fragment_memory_tvSize).length() > 0);
        tab.getView().findViewById(R.id.fragment_memory_btnClean).performClick();
        ActivityController<MemoryBoostActivity> boost = open(MemoryBoostActivity.class,
                device.playUntilStarted(MemoryBoostActivity.class.getName()));

        // A dialog comes over the boost screen while it stops the app, and goes when it is done.
        boost.pause();
        playUntil(() -> device.forceStopped("com.example.racer") && MemoryBoostProvider.isMemoryRealCleanInCurrentSession());
        idleFor(10000);
        boost.resume();
        Intent result = device.playUntilStarted(PromoteListActivity.class.getName());
        assertEquals(new FileSize(52000L * 1024).valueText + new FileSize(52000L * 1024).unit + " freed",
                result.getStringExtra("EXTRA_KEY_LABEL_SUBTITLE"));
        assertTrue(boost.get().isFinishing());
    }

    @Test
    public void aPowerBoostScanPausedWhenItEndsOpensTheDetailsWhenItComesBack() throws Exception {
        device.runApp("com.example.racer", "Racer", 6401, 52000);
        device.turnOnAccessibility();
        PowerBoostProvider.setLastScanTime(0);
        ActivityController<PowerBoostScanActivity> scan = open(PowerBoostScanActivity.class,
                new Intent(device.app, PowerBoostScanActivity.class).putExtra("ENTER_SCAN_FROM", 0));

        // A dialog comes over the scan while it ends, and goes after its animation has ended
        // (two of its 4 s sweeps, frame by frame).
        scan.pause();
        playUntil(() -> PowerBoostProvider.getLastScanTime() > 0);
        for (int frame = 0; frame < 500; frame++) {
            idleFor(16);
        }
        scan.resume();
        playUntil(() -> scan.get().isFinishing());
        assertNotNull(device.nextStarted(PowerBoostDetailsActivity.class.getName()));
    }

    @Test
    public void powerBoostListsTheAppsForceStopsTheTickedOnesAndShowsTheResult() throws Exception {
        device.runApp("com.example.racer", "Racer", 6201, 52000);
        device.runApp("com.example.messenger", "Messenger", 6202, 30000);
        device.runApp("com.example.diary", "Diary", 6203, 9000);
        device.turnOnAccessibility();

        // The boost tab's button opens the scan.
        ActivityController<PowerBoostScanActivity> scan = open(PowerBoostScanActivity.class,
                new Intent(device.app, PowerBoostScanActivity.class).putExtra("ENTER_SCAN_FROM", 0));
        playUntil(() -> scan.get().isFinishing());
        Intent detailsIntent = device.nextStarted(PowerBoostDetailsActivity.class.getName());

        ActivityController<PowerBoostDetailsActivity> details = open(PowerBoostDetailsActivity.class, detailsIntent);
        PowerBoostDetailsActivity screen = details.get();
        assertEquals("3", text(screen, R.id.app_count));
        assertEquals(screen.getString(R.string.killers_found), text(screen, R.id.second_line));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        View notesRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.app_name);
            if (name != null) {
                names.add(name.getText().toString());
                if ("Diary".equals(name.getText().toString())) {
                    notesRow = list.getChildAt(i);
                }
            }
        }
        assertEquals(Arrays.asList("Racer", "Messenger", "Diary"), names);
        // Untick Notes, then boost.
        notesRow.findViewById(R.id.max_boost_sub_item_checkbox).performClick();
        idleFor(600);
        screen.findViewById(R.id.max_boost_button).performClick();
        idleFor(400);

        // The cleaner opens each ticked app's info screen in Settings and presses Force stop.
        assertEquals("com.example.racer", device.pressForceStop());
        assertEquals("com.example.messenger", device.pressForceStop());
        playUntil(() -> screen.isFinishing());

        View done = screen.findViewById(R.id.clean_done_view);
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals("2", text(done, R.id.clean_app_count));
        assertEquals(screen.getString(R.string.restart_apps_stopped), text(done, R.id.stop_restart));
        Intent result = device.nextStarted(PromoteListActivity.class.getName());
        assertEquals("2 apps stopped", result.getStringExtra("EXTRA_KEY_LABEL_SUBTITLE"));
        assertTrue(PowerBoostProvider.isRealCleanInCurrentSession());
        assertEquals((52000L + 30000L) * 1024, PowerBoostProvider.getCleanMemorySize());
        assertEquals(BoostTestDevice.totalMemory() / 2, PowerBoostProvider.getBeforeCleanMemoryUsedSize());
    }

    @Test
    public void oneTapPowerBoostCleansInOneStepAndCloses() throws Exception {
        device.runApp("com.example.compass", "Compass", 6301, 25000);
        device.runApp("com.example.fm", "Fm", 6302, 15000);
        device.turnOnAccessibility();

        // The home-screen shortcut opens the scan; when it is done the clean screen follows.
        ActivityController<OneTapPowerBoostScanActivity> scan = open(OneTapPowerBoostScanActivity.class,
                new Intent(device.app, OneTapPowerBoostScanActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        Intent cleanIntent = device.playUntilStarted(OneTapPowerBoostCleanActivity.class.getName());
        assertEquals(Arrays.asList("com.example.compass", "com.example.fm"), cleanIntent.getStringArrayListExtra("clean_app_list"));

        ActivityController<OneTapPowerBoostCleanActivity> clean = open(OneTapPowerBoostCleanActivity.class, cleanIntent);
        idleFor(500);
        assertEquals("com.example.compass", device.pressForceStop());
        assertEquals("com.example.fm", device.pressForceStop());
        playUntil(() -> clean.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(clean.get()).getResultCode());
        assertEquals((25000L + 15000L) * 1024, PowerBoostProvider.getCleanMemorySize());
        assertTrue(PowerBoostProvider.getRealCleanSessionEndTime() > 0);
        assertFalse(scan.get().isFinishing());
    }
}
