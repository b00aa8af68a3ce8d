package com.bridazo.test.module.cpucooler;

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
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.TestDevice;
import com.bridazo.test.module.memoryboost.RunningApps;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;
import com.bridazo.test.packagemanager.InstalledAppCache;
import com.tormerio.device.clean.memory.MemoryService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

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
 * The CPU cooler as the app runs it: the scan screen lists the running apps (the memory scan, over
 * services the test runs with the memory it gives them, RunningApps) and reads the temperature
 * from a thermal file the test writes; the detail screen shows them; the cool-down stops the
 * ticked ones and keeps the clean in CpuContentProvider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ProcessMemoryShadow.class)
public class CpuCoolerTest {

    private static final String GAME = "com.example.cpu.game";
    private static final String CHAT = "com.example.cpu.chat";

    private final Application app = RuntimeEnvironment.getApplication();
    private RunningApps runningApps;
    private File thermalFile;

    @Before
    public void setUp() throws IOException {
        // Time passes only when the test lets it, not on every frame of the endless scan sweep.
        ShadowChoreographer.setPaused(true);
        runningApps = new RunningApps();
        InstalledAppCache.init();
        TestDevice.bind(MemoryService.class);
        thermalFile = new File(app.getCacheDir(), "thermal_zone0_temp");
        setThermal("45000");
        CpuCoolerManager.thermalFiles = new String[]{thermalFile.getPath()};
        setBatteryTemperature(385);
        // Accessibility is on, so the cool button goes straight to the cool-down.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.tormerio.devicemonitor.accessibility.HSAccessibilityService");
    }

    private void setThermal(String value) throws IOException {
        FileWriter writer = new FileWriter(thermalFile);
        writer.write(value + "\n");
        writer.close();
    }

    private void setBatteryTemperature(int tenths) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
    }

    /**
     * Installs the app and runs a service of it in a process of that name with the given PSS.
     */
    private void runApp(String packageName, String label, int pid, int pssKb) {
        TestDevice.install(packageName, label);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(0xFF000000 | pid));
        runningApps.run(packageName, pid, pssKb);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets time pass on the main looper in frame-sized steps, so animations run to their end.
     */
    private static void pass(Duration time) {
        for (long passed = 0; passed < time.toMillis(); passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Lets time pass on the main looper (animations) and off it (the memory service's threads).
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        TestDevice.waitFor(done, 10, 50);
    }

    private Intent nextStarted(final Class<?> activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            if (started[0] != null) {
                return true;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null && !activity.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(app).getNextStartedActivity();
            }
            started[0] = next;
            return next != null;
        });
        return started[0];
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The rows of the app card in the detail list: label to row.
     */
    private static View appRow(CpuDetailActivity detail, String label) {
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycle_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View apps = list.getChildAt(i).findViewById(R.id.app_list_layout);
            if (apps != null) {
                for (int j = 0; j < ((ViewGroup) apps).getChildCount(); j++) {
                    View row = ((ViewGroup) apps).getChildAt(j);
                    if (label.equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) {
                        return row;
                    }
                }
            }
        }
        throw new AssertionError("no row for " + label);
    }

    private ActivityController<CpuDetailActivity> openDetail(Intent intent) throws Exception {
        ActivityController<CpuDetailActivity> detail = Robolectric.buildActivity(CpuDetailActivity.class, intent).setup();
        pass(Duration.ofSeconds(1));
        return detail;
    }

    @Test
    public void scanReadsTheTemperatureAndListsTheAppsUsingTheCpu() throws Exception {
        runApp(CHAT, "Chat", 5101, 30000);
        runApp(GAME, "Game", 5102, 52000);

        ActivityController<CpuScanActivity> scan = Robolectric.buildActivity(CpuScanActivity.class,
                new Intent(app, CpuScanActivity.class)).setup();
        Intent detailIntent = nextStarted(CpuDetailActivity.class);
        assertTrue(scan.get().isFinishing());
        scan.pause().stop().destroy();
        // The apps using the most first.
        assertEquals(Arrays.asList(GAME, CHAT), detailIntent.getStringArrayListExtra("EXTRA_KEY_APP_LIST"));

        ActivityController<CpuDetailActivity> controller = openDetail(detailIntent);
        CpuDetailActivity detail = controller.get();
        assertEquals("45", text(detail, R.id.tv_temperature));
        assertEquals("°C", text(detail, R.id.tv_temperature_quantifier));
        // The state comes from the battery: 38.5 degrees is the middle band.
        assertEquals("CPU state: overheated", text(detail, R.id.tv_cpu_state_hint));
        assertEquals("2 apps are heating the CPU", ((TextView) ((View) appRow(detail, "Game").getParent().getParent())
                .findViewById(R.id.tv_app_count)).getText().toString());
        assertTrue(((CheckBox) appRow(detail, "Game").findViewById(R.id.item_check)).isChecked());
        assertTrue(((CheckBox) appRow(detail, "Chat").findViewById(R.id.item_check)).isChecked());
        controller.pause().stop().destroy();
    }

    @Test
    public void coolDownStopsTheTickedAppsAndKeepsTheClean() throws Exception {
        runApp(CHAT, "Chat", 5201, 30000);
        runApp(GAME, "Game", 5202, 52000);
        long before = System.currentTimeMillis();

        ActivityController<CpuDetailActivity> detailController = openDetail(new Intent(app, CpuDetailActivity.class)
                .putStringArrayListExtra("EXTRA_KEY_APP_LIST", new ArrayList<>(Arrays.asList(GAME, CHAT)))
                .putExtra("EXTRA_KEY_FROM_SCAN", true));
        CpuDetailActivity detail = detailController.get();
        assertEquals("45", text(detail, R.id.tv_temperature));
        appRow(detail, "Chat").findViewById(R.id.item_check).performClick();
        detail.findViewById(R.id.button_optimize).performClick();
        Intent coolDownIntent = nextStarted(CpuCooldownActivity.class);
        assertEquals(Arrays.asList(GAME), coolDownIntent.getStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST"));
        detailController.pause().stop().destroy();

        // The CPU is 4 degrees cooler by the time the cool-down ends.
        setThermal("41000");
        ActivityController<CpuCooldownActivity> coolDown = Robolectric.buildActivity(CpuCooldownActivity.class, coolDownIntent).setup();
        Intent result = nextStarted(PromoteListActivity.class);
        assertTrue(coolDown.get().isFinishing());
        assertEquals("1", text(coolDown.get(), R.id.tv_closed_app_count));
        assertEquals("app stopped", text(coolDown.get(), R.id.tv_closed_app_hint));
        assertEquals("4 °C cooler", result.getStringExtra("EXTRA_KEY_LABEL_SUBTITLE"));
        assertEquals(3, result.getIntExtra("EXTRA_KEY_ENTRANCE_TYPE", -1));

        waitFor(() -> CpuContentProvider.getLastCleanedTime() >= before);
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        assertTrue(am.isPackageForceStopped(GAME));
        assertFalse(am.isPackageForceStopped(CHAT));
        assertTrue(CpuContentProvider.getLastCleanedTime() <= System.currentTimeMillis());
        assertEquals(1, CpuContentProvider.getCleanCount());
        // The main screen's rate alert shows the degrees; its CPU entry needs no cooling now, and
        // the promote card reopens the detail with the scan's apps instead of scanning again.
        assertEquals(4, CpuCoolerManager.getCooldownTemperature(false));
        assertFalse(CpuCoolerManager.needsCooling());
        assertFalse(CpuCoolerManager.getInstance().shouldRescan());
        assertEquals(Arrays.asList(GAME, CHAT), CpuCoolerManager.getInstance().appList);
        coolDown.pause().stop().destroy();
    }

    @Test
    public void aScanThatFindsNoAppOpensTheDoneScreen() throws Exception {
        ActivityController<CpuScanActivity> scan = Robolectric.buildActivity(CpuScanActivity.class,
                new Intent(app, CpuScanActivity.class)).setup();
        Intent done = nextStarted(PromoteListActivity.class);
        scan.pause().stop().destroy();
        assertEquals("No app is heating the CPU", done.getStringExtra("EXTRA_KEY_LABEL_SUBTITLE"));
        assertEquals(3, done.getIntExtra("EXTRA_KEY_ENTRANCE_TYPE", -1));
    }

    @Test
    public void withoutAThermalFileTheBatteryTemperatureIsShownAndFollowed() throws Exception {
        CpuCoolerManager.thermalFiles = new String[]{new File(app.getCacheDir(), "missing").getPath()};
        ActivityController<CpuDetailActivity> controller = openDetail(new Intent(app, CpuDetailActivity.class)
                .putStringArrayListExtra("EXTRA_KEY_APP_LIST", new ArrayList<String>()));
        CpuDetailActivity detail = controller.get();
        assertEquals("39", text(detail, R.id.tv_temperature));
        assertEquals("CPU state: overheated", text(detail, R.id.tv_cpu_state_hint));

        // The screen reads again every five seconds.
        setBatteryTemperature(425);
        pass(Duration.ofSeconds(6));
        assertEquals("43", text(detail, R.id.tv_temperature));
        assertEquals("CPU state: extremely heated", text(detail, R.id.tv_cpu_state_hint));
        setBatteryTemperature(250);
        pass(Duration.ofSeconds(6));
        assertEquals("CPU state: cool", text(detail, R.id.tv_cpu_state_hint));
        controller.pause().stop().destroy();
    }

    @Test
    public void theCoolDownCountsOnlyADropAndTheScanIsReusedOnlyWhileFresh() throws Exception {
        CpuCoolerManager manager = CpuCoolerManager.getInstance();
        assertEquals(45f, manager.getCpuTemperature(), 0.01f);
        setThermal("40400");
        assertEquals(5, CpuCoolerManager.getCooldownTemperature(true));
        assertEquals(5, CpuCoolerManager.getCooldownTemperature(false));
        // Warmer than the last reading: no cooling, not a negative one.
        setThermal("47000");
        assertEquals(0, CpuCoolerManager.getCooldownTemperature(true));
        assertEquals(0, CpuCoolerManager.getCooldownTemperature(false));

        manager.appList.clear();
        CpuContentProvider.setLastScanTime(System.currentTimeMillis());
        assertTrue(manager.shouldRescan());
        manager.appList.add(GAME);
        assertFalse(manager.shouldRescan());
        CpuContentProvider.setLastScanTime(System.currentTimeMillis() - 3 * 60 * 1000L);
        assertTrue(manager.shouldRescan());
    }
}
