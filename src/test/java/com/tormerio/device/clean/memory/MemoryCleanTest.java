package com.tormerio.device.clean.memory;

import static com.bridazo.test.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.bridazo.test.TestDevice;
import com.bridazo.test.module.memoryboost.RunningApps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;

/**
 * Memory scan and clean through MemoryCleanManager, as the app's screens call it. The running
 * apps are services that the test sets on ActivityManager, the installed ones packages it adds, and
 * the memory per process comes from ProcessMemoryShadow (RunningApps). The memory service is bound
 * the way the manifest declares it, to MemoryService's own binder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ProcessMemoryShadow.class)
public class MemoryCleanTest {

    /**
     * Records what the manager reports, in order.
     */
    static final class Recorder implements MemoryCleanManager.ItemCleanCallback {
        final List<String> events = new ArrayList<>();
        final List<HSAppMemory> items = new ArrayList<>();
        List<HSAppMemory> result;
        long size = -1;
        int errorCode = -1;

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onItemCleaned(HSAppMemory item) {
            events.add("item");
            items.add(item);
        }

        @Override
        public void onError(int errorCode, String msg) {
            events.add("error");
            this.errorCode = errorCode;
        }

        @Override
        public void onFinished(List<HSAppMemory> processed, long recoverSize) {
            events.add("finished");
            result = processed;
            size = recoverSize;
        }

        boolean done() {
            return result != null || errorCode != -1;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private RunningApps runningApps;
    private final MemoryCleanManager manager = MemoryCleanManager.InstanceHolder.getInstance();

    @Before
    public void bindMemoryService() {
        runningApps = new RunningApps();
        TestDevice.bind(MemoryService.class);
    }

    /**
     * Installs the package and runs a service of it in a process of that name with the given PSS.
     */
    private void runApp(String packageName, int pid, int pssKb, int flags) {
        PackageInfo info = TestDevice.packageInfo(packageName, null);
        info.applicationInfo.flags = flags;
        TestDevice.install(info);
        runningApps.run(packageName, pid, pssKb);
    }

    private static List<String> names(List<HSAppMemory> apps) {
        List<String> names = new ArrayList<>();
        for (HSAppMemory app : apps) {
            names.add(app.packageName);
        }
        return names;
    }

    private Recorder scan(boolean isWhiteListClean) throws Exception {
        final Recorder recorder = new Recorder();
        manager.startClean(isWhiteListClean, true, recorder);
        waitFor(recorder::done);
        return recorder;
    }

    @Test
    public void scanListsRunningAppsWithTheirMemoryLargestFirstSkippingTheIgnoreList() throws Exception {
        runApp("com.example.chat", 4101, 30000, 0);
        runApp("com.example.game", 4102, 52000, 0);
        runApp("com.example.notes", 4103, 9000, 0);
        // The app itself is never listed.
        runApp(app.getPackageName(), 4104, 40000, 0);

        manager.removeWhiteList(Collections.singletonList("com.example.notes"));
        Recorder recorder = scan(false);

        assertEquals(Arrays.asList("com.example.game", "com.example.chat"), names(recorder.result));
        assertEquals(52000L * 1024, recorder.result.get(0).getSize());
        assertEquals(30000L * 1024, recorder.result.get(1).getSize());
        assertEquals((52000L + 30000L) * 1024, recorder.size);
        assertEquals("start", recorder.events.get(0));
        assertEquals(2, recorder.items.size());
        assertEquals("finished", recorder.events.get(recorder.events.size() - 1));
    }

    @Test
    public void cleaningTheListedAppsStopsThemAndReportsTheFreedMemory() throws Exception {
        runApp("com.example.mail", 4201, 20000, 0);
        runApp("com.example.music", 4202, 12000, 0);
        List<HSAppMemory> listed = scan(false).result;

        final Recorder recorder = new Recorder();
        manager.cleanList(listed, recorder, null);
        waitFor(recorder::done);

        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        assertTrue(am.isPackageForceStopped("com.example.mail"));
        assertTrue(am.isPackageForceStopped("com.example.music"));
        assertTrue(ShadowProcess.wasKilled(4201));
        assertTrue(ShadowProcess.wasKilled(4202));
        assertTrue(Arrays.asList("com.example.mail", "com.example.music").contains(am.getBackgroundPackage()));

        assertEquals("start", recorder.events.get(0));
        assertEquals(2, recorder.items.size());
        assertEquals(2, recorder.result.size());
        assertEquals((20000L + 12000L) * 1024, recorder.size);
        assertEquals(-1, recorder.errorCode);
    }

    @Test
    public void whiteListScanLeavesOutSystemAppsUnlessWhiteListed() throws Exception {
        runApp("com.example.browser", 4301, 15000, 0);
        runApp("com.example.launcher", 4302, 25000, ApplicationInfo.FLAG_SYSTEM);
        runApp("com.example.store", 4303, 18000, ApplicationInfo.FLAG_SYSTEM);

        manager.addWhiteList(Collections.singletonList("com.example.store"));
        assertEquals(Arrays.asList("com.example.store", "com.example.browser"), names(scan(true).result));
        // Without the white-list rule every running app is listed.
        assertEquals(Arrays.asList("com.example.launcher", "com.example.store", "com.example.browser"),
                names(scan(false).result));
    }

    @Test
    public void anEmptyListIsRefusedAndNoListCleansEveryRunningApp() throws Exception {
        Recorder refused = new Recorder();
        manager.cleanList(new ArrayList<HSAppMemory>(), refused, null);
        waitFor(refused::done);
        assertEquals(3, refused.errorCode);
        assertNull(refused.result);

        runApp("com.example.radio", 4401, 8000, 0);
        runApp("com.example.maps", 4402, 8000, 0);
        final Recorder all = new Recorder();
        manager.startListClean(null, all, null);
        waitFor(all::done);
        assertEquals(Arrays.asList("com.example.maps", "com.example.radio"), sorted(names(all.result)));
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        assertTrue(am.isPackageForceStopped("com.example.radio"));
        assertTrue(am.isPackageForceStopped("com.example.maps"));
        assertFalse(am.isPackageForceStopped(app.getPackageName()));
    }

    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }
}
