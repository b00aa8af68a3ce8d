package com.tormerio.device.monitor.topapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.bridazo.test.TestDevice;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The foreground app as TopAppMonitor reports it to a client such as the app lock, from usage
 * events the test adds to UsageStatsManager.
 */
@RunWith(RobolectricTestRunner.class)
public class TopAppMonitorTest {

    private static final String TAG = "TopAppMonitorTest";

    private final Application app = RuntimeEnvironment.getApplication();
    private final TopAppMonitor monitor = TopAppMonitor.TopAppMonitorHolder.getInstance();
    private final List<String> reported = new CopyOnWriteArrayList<>();
    private final TopAppMonitor.TopAppListener listener = reported::add;
    private UsageStatsManager usageStats;

    @Before
    public void setUp() {
        usageStats = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        monitor.addListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        monitor.stopMonitor(TAG);
        monitor.removeListener(listener);
        // Lets a poll under way finish while the test's usage events are still there.
        TestDevice.finishWork("TopAppMonitor");
    }

    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private void event(String packageName, long ageMillis, int type) {
        shadowOf(usageStats).addEvent(packageName, System.currentTimeMillis() - ageMillis, type);
    }

    /**
     * Lets time pass in steps of a tenth of a second, each once the monitor's thread has done
     * what was due, until done; at most 5 seconds of it.
     */
    private static boolean runUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 50 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TestDevice.finishWork("TopAppMonitor");
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.call();
    }

    @Test
    public void eachChangeOfTheForegroundAppIsReportedOnce() throws Exception {
        // Found by looking back further than one polling window.
        event("com.example.launcher", 5000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        monitor.startMonitor(300, TAG);
        assertTrue(runUntil(() -> reported.equals(Collections.singletonList("com.example.launcher"))));

        event("com.example.chat", 10, UsageEvents.Event.MOVE_TO_FOREGROUND);
        assertTrue(runUntil(() -> reported.size() == 2));
        event("com.example.chat", 5, UsageEvents.Event.MOVE_TO_BACKGROUND);
        event("com.example.launcher", 4, UsageEvents.Event.MOVE_TO_FOREGROUND);
        assertTrue(runUntil(() -> reported.size() == 3));

        // Further polls with the same app in front report nothing.
        runUntil(() -> false);
        assertEquals(Arrays.asList("com.example.launcher", "com.example.chat", "com.example.launcher"), reported);
    }

    @Test
    public void withNoAppEverBroughtToTheFrontTheLookUpEndsWithNone() throws Exception {
        FutureTask<String> lookUp = new FutureTask<>(TopAppManager::getTopPackageName);
        Thread thread = new Thread(lookUp, "TopAppLookUp");
        thread.setDaemon(true);
        thread.start();
        // Bounded by the wall clock, as TestDevice's waits are.
        assertEquals("", lookUp.get(2, TimeUnit.MINUTES));
    }

    @Test
    public void withoutUsageAccessNothingIsReportedAndStoppingEndsThePolling() throws Exception {
        usageAccess(AppOpsManager.MODE_IGNORED);
        event("com.example.chat", 10, UsageEvents.Event.MOVE_TO_FOREGROUND);
        monitor.startMonitor(300, TAG);
        runUntil(() -> false);
        assertTrue(reported.isEmpty());

        monitor.stopMonitor(TAG);
        usageAccess(AppOpsManager.MODE_ALLOWED);
        runUntil(() -> false);
        assertTrue(reported.isEmpty());
        // Started again, it reports the app in front afresh.
        monitor.startMonitor(300, TAG);
        assertTrue(runUntil(() -> reported.equals(Collections.singletonList("com.example.chat"))));
    }
}
