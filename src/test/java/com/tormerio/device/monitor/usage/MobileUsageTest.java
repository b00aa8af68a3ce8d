package com.tormerio.device.monitor.usage;

import static com.bridazo.test.TestDevice.waitFor;
import static com.tormerio.device.monitor.usage.MobileTraffic.openAppUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.bridazo.test.TestDevice;
import com.tormerio.device.common.HSAppInfo;
import com.tormerio.device.common.InstalledAppMonitor;
import com.tormerio.device.monitor.usage.MobileTraffic.UidTrafficShadow;
import com.tormerio.device.monitor.usage.data.UsageDatabase;
import com.tormerio.device.monitor.usage.monitor.MobileUsageMonitor;
import com.tormerio.device.monitor.usage.monitor.UsageMonitorService;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Mobile data per app, recorded by the mobile usage monitor in the ":work" process from the
 * traffic counters of each app's uid and queried through AppUsageManager for a range of days.
 * The counters are TrafficStats' (the kernel's qtaguid and uid_stat files, read first, are not
 * there on the test host); UidTrafficShadow holds them (MobileTraffic).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UidTrafficShadow.class)
public class MobileUsageTest {

    /**
     * Keeps the one answer of a query.
     */
    static final class Result implements AppUsageManager.MobileUsageListener {
        Map<String, Long> bytesByApp;
        long total = -1;

        @Override
        public void onMobileUsage(List<HSAppMobileUsageInfo> apps, long mobileBytes) {
            bytesByApp = new HashMap<>();
            for (HSAppMobileUsageInfo app : apps) {
                bytesByApp.put(app.packageName, app.mobileData);
            }
            total = mobileBytes;
        }
    }

    private static final String VIDEO = "com.example.video";
    private static final String MAIL = "com.example.mail";
    private static final String NOTES = "com.example.notes";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MobileTraffic.onMobileData();
    }

    /**
     * Installs a launchable app running under uid.
     */
    private void install(String packageName, int uid) {
        PackageInfo info = TestDevice.packageInfo(packageName, null);
        info.applicationInfo.uid = uid;
        TestDevice.install(info);
        TestDevice.addLauncher(packageName);
    }

    /**
     * Puts the apps on the process's installed-app list, as its package receiver does for each
     * app added. The list (like the monitor and the usage database) is one per process, made on
     * first use, maybe in an earlier test, whose application no longer delivers broadcasts.
     */
    private static void listInstalled(String... packageNames) throws Exception {
        final InstalledAppMonitor installed = InstalledAppMonitor.InstanceHolder.getInstance();
        for (final String packageName : packageNames) {
            if (!listed(installed, packageName)) {
                installed.installedApps.add(new HSAppInfo(packageName));
            }
        }
        waitFor(() -> {
            for (String packageName : packageNames) {
                if (!listed(installed, packageName)) {
                    return false;
                }
            }
            return true;
        });
    }

    private static boolean listed(InstalledAppMonitor installed, String packageName) {
        for (HSAppInfo info : installed.getInstalledApps(HSAppInfo.class, null)) {
            if (info.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private static Result query(long from, long to) throws Exception {
        final Result result = new Result();
        AppUsageManager.InstanceHolder.getInstance().queryMobileUsage(from, to, result, null);
        waitFor(() -> result.bytesByApp != null);
        return result;
    }

    @Test
    public void mobileDataPerAppIsRecordedAndQueriedForADayRange() throws Exception {
        install(VIDEO, 10101);
        install(MAIL, 10102);
        install(NOTES, 10103);
        listInstalled(VIDEO, MAIL, NOTES);
        UidTrafficShadow.received.put(10101, 40000L);
        UidTrafficShadow.received.put(10102, 3000L);

        // OptimizerApplication.onCreate started PermanentService, as in every process.
        shadowOf(app).clearStartedServices();
        AppUsageManager.InstanceHolder.getInstance().startMobileMonitor();
        assertEquals(new ComponentName(app, UsageMonitorService.class), shadowOf(app).getNextStartedService().getComponent());
        // The first reading of an app is its baseline.
        openAppUntil(() -> UsageDatabase.getInstance().getPackageColumn(VIDEO, "abs_mobile_data") == 40000L
                && UsageDatabase.getInstance().getPackageColumn(MAIL, "abs_mobile_data") == 3000L);

        UidTrafficShadow.received.put(10101, 52000L);
        UidTrafficShadow.received.put(10102, 8000L);
        final long today = MobileTraffic.today();
        final long oneDay = 24 * 60 * 60 * 1000L;
        openAppUntil(() -> AppUsageManager.getMobileUsageTotal(today, today + oneDay - 1) == 17000L);

        Result todays = query(today, today + oneDay - 1);
        Map<String, Long> expected = new HashMap<>();
        expected.put(VIDEO, 12000L);
        expected.put(MAIL, 5000L);
        assertEquals(expected, todays.bytesByApp);
        assertEquals(17000L, todays.total);

        Result yesterdays = query(today - oneDay, today - 1);
        assertTrue(yesterdays.bytesByApp.isEmpty());
        assertEquals(0L, yesterdays.total);

        planAlertComesOnceTheCycleIsOverThePlan();
        dataUsedWithTheScreenOffIsReportedAsStolen();
    }

    /**
     * The rules that follow run on in the same test, on the same recorded usage.
     */
    private void planAlertComesOnceTheCycleIsOverThePlan() throws Exception {
        final List<Intent> alerts = receive("com.tormerio.device.monitor.usage.MOBILE_DATA_THRESHOLD");
        // A plan of 10,000 bytes whose cycle began today; 17,000 are used.
        AppUsageManager.InstanceHolder.getInstance().startMobileThreshold(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 10000L);
        openAppUntil(() -> !alerts.isEmpty());
        assertEquals(17000L, alerts.get(0).getLongExtra("threshold", 0));
    }

    private void dataUsedWithTheScreenOffIsReportedAsStolen() throws Exception {
        final List<Intent> alerts = receive("com.tormerio.device.monitor.usage.MOBILE_DATA_STEAL");
        // The screen is off: what the monitor's screen receiver sets on ACTION_SCREEN_OFF (the
        // receiver belongs to the application of the test that made the monitor).
        MobileUsageMonitor.InstanceHolder.getInstance().background = true;
        // 150,000 bytes in the background, over the 100 KB the settings allow.
        UidTrafficShadow.received.put(10101, 202000L);
        openAppUntil(() -> !alerts.isEmpty());
        assertEquals(150000L, alerts.get(0).getLongExtra("stealSize", 0));
        assertEquals(1, alerts.get(0).getIntExtra("stealAppCount", 0));

        // Only the background use, when asked for it alone.
        final Result background = new Result();
        AppUsageManager.InstanceHolder.getInstance().queryAllMobileUsage(background, null);
        waitFor(() -> background.bytesByApp != null);
        assertEquals(Collections.singletonMap(VIDEO, 150000L), background.bytesByApp);
        assertEquals(150000L, background.total);
    }

    private List<Intent> receive(String action) {
        final List<Intent> received = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }
}
