package com.bridazo.test.module.memoryboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.module.memoryboost.ignorelist.IgnoreListActivity;
import com.bridazo.test.module.memoryboost.ignorelist.IgnoreListAddingActivity;
import com.bridazo.test.module.memoryboost.normalboost.MemoryBoostManager;
import com.bridazo.test.module.memoryboost.normalboost.MemoryBoostProvider;
import com.bridazo.test.module.memoryboost.normalboost.onetapboost.OneTapBoostActivity;
import com.bridazo.test.packagemanager.InstalledAppCache;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Memory boost as the app runs it, on apps the test installs and runs (BoostTestDevice): the
 * boost ignore list screens, the one-tap boost shortcut, and the boost state the providers keep
 * for the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ProcessMemoryShadow.class)
public class MemoryBoostTest {

    private BoostTestDevice device;
    private Application app;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        device = new BoostTestDevice();
        app = device.app;
        // What OptimizerApplication does at start and at each session start.
        InstalledAppCache.init();
        MemoryBoostManager.init();
    }

    /**
     * Screens a test started and left open are closed, so the session count stays balanced.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        idle();
    }

    private static void idle() {
        BoostTestDevice.idle();
    }

    private static void waitUntil(Callable<Boolean> done) throws Exception {
        BoostTestDevice.waitUntil(done);
    }

    private <T extends android.app.Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    private static List<String> texts(ViewGroup list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /**
     * Boosts with the one-tap boost shortcut and waits until it has closed.
     */
    private OneTapBoostActivity oneTapBoost() throws Exception {
        final ActivityController<OneTapBoostActivity> boost = open(OneTapBoostActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, OneTapBoostActivity.class));
        started.add(boost);
        waitUntil(() -> boost.get().isFinishing());
        return boost.get();
    }

    @Test
    public void anAppOnTheIgnoreListIsLeftRunningByABoostAndStoppedOnceTakenOff() throws Exception {
        device.runApp("com.example.talk", "Talk", 5101, 30000);
        device.runApp("com.example.podcast", "Podcast", 5102, 20000);
        InstalledAppCache.getInstance().loadInstalledApps();
        waitUntil(() -> InstalledAppCache.getInstance().getAppList().size() >= 2);

        ActivityController<IgnoreListActivity> ignoreList = open(IgnoreListActivity.class,
                new Intent(app, IgnoreListActivity.class));
        assertEquals(View.VISIBLE, ignoreList.get().findViewById(R.id.ignore_app_decription).getVisibility());

        // Add: the screen of the installed apps; tick Radio and confirm.
        ignoreList.get().findViewById(R.id.add_button).performClick();
        Intent adding = shadowOf(ignoreList.get()).getNextStartedActivity();
        assertEquals(IgnoreListAddingActivity.class.getName(), adding.getComponent().getClassName());
        ignoreList.pause();
        ActivityController<IgnoreListAddingActivity> addingScreen = open(IgnoreListAddingActivity.class, adding);
        ignoreList.stop();
        ListView apps = addingScreen.get().findViewById(R.id.all_app_listview);
        List<String> names = texts(apps, R.id.app_name);
        assertTrue(names.containsAll(Arrays.asList("Talk", "Podcast")));
        ((CheckBox) apps.getChildAt(names.indexOf("Podcast")).findViewById(R.id.item_check)).performClick();
        addingScreen.get().findViewById(R.id.confirm_button).performClick();
        assertTrue(addingScreen.get().isFinishing());
        addingScreen.pause();
        ignoreList.restart().resume();
        addingScreen.stop().destroy();
        idle();

        RecyclerView ignored = ignoreList.get().findViewById(R.id.ignore_list_recyclerview);
        assertEquals(Collections.singletonList("Podcast"), texts(ignored, R.id.ignore_app_name));
        assertEquals(View.GONE, ignoreList.get().findViewById(R.id.ignore_app_decription).getVisibility());
        ignoreList.pause().stop();

        oneTapBoost();
        assertTrue(device.forceStopped("com.example.talk"));
        assertFalse(device.forceStopped("com.example.podcast"));
        assertEquals(30000L * 1024, MemoryBoostProvider.getLastCleanedSize());

        // Swiped off the list, Podcast is stopped by the next boost.
        ignoreList.restart().resume();
        ignoreList.get().onItemSwipe(0);
        ignoreList.pause().stop().destroy();
        oneTapBoost();
        assertTrue(device.forceStopped("com.example.podcast"));
    }

    @Test
    public void oneTapBoostStopsTheRunningAppsInOneStepTellsTheFreedMemoryAndCloses() throws Exception {
        device.runApp("com.example.mailbox", "Mailbox", 5201, 40000);
        device.runApp("com.example.tunes", "Tunes", 5202, 11200);

        oneTapBoost();

        assertTrue(device.forceStopped("com.example.mailbox"));
        assertTrue(device.forceStopped("com.example.tunes"));
        assertEquals("50.0MB freed", ShadowToast.getTextOfLatestToast());
        assertEquals((40000L + 11200L) * 1024, MemoryBoostProvider.getLastCleanedSize());
        // The clean counts for this session, as the boost screen's does.
        assertTrue(MemoryBoostProvider.isMemoryRealCleanInCurrentSession());
        assertTrue(MemoryBoostProvider.isMemoryCleanValidInCurrentSession());
        assertEquals(BoostTestDevice.totalMemory() / 2, MemoryBoostProvider.getMemorySizeBeforeClean());
    }

    @Test
    public void theIgnoreListDropsAppsNoLongerInstalledAndASwipeTakesOneOff() {
        device.runApp("com.example.memo", "Memo", 5301, 9000);
        MemoryBoostProvider.addToIgnoreList(app, new ArrayList<>(Arrays.asList("com.example.memo", "com.example.removed")));
        // Adding again keeps one entry each.
        MemoryBoostProvider.addToIgnoreList(app, new ArrayList<>(Collections.singletonList("com.example.memo")));

        ActivityController<IgnoreListActivity> ignoreList = open(IgnoreListActivity.class, new Intent(app, IgnoreListActivity.class));
        started.add(ignoreList);
        RecyclerView ignored = ignoreList.get().findViewById(R.id.ignore_list_recyclerview);
        assertEquals(Collections.singletonList("Memo"), texts(ignored, R.id.ignore_app_name));
        assertEquals(Collections.singletonList("com.example.memo"), MemoryBoostProvider.getIgnoreList(app));

        ignoreList.get().onItemSwipe(0);
        assertTrue(MemoryBoostProvider.getIgnoreList(app).isEmpty());
        assertEquals(View.VISIBLE, ignoreList.get().findViewById(R.id.ignore_app_decription).getVisibility());
    }

    @Test
    public void theBoostStateOfTheSessionIsKeptWhereTheApplicationReadsIt() throws Exception {
        device.runApp("com.example.atlas", "Atlas", 5401, 25000);
        oneTapBoost();
        assertTrue(MemoryBoostProvider.isMemoryRealCleanInCurrentSession());
        assertEquals(0, MemoryBoostProvider.getMemoryRealCleanSessionEndTime());

        // The shortcut's screen closes and the session ends: MemoryBoostReceiver stamps its end
        // and clears the session's flags, and the boost still counts as recent.
        long closed = System.currentTimeMillis();
        closeScreens();
        started.clear();
        assertFalse(MemoryBoostProvider.isMemoryRealCleanInCurrentSession());
        assertFalse(MemoryBoostProvider.isMemoryCleanValidInCurrentSession());
        assertTrue(MemoryBoostProvider.getMemoryRealCleanSessionEndTime() >= closed);
        assertTrue(MemoryBoostProvider.hasBoostedRecently());
    }
}
