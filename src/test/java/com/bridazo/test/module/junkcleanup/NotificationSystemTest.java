package com.bridazo.test.module.junkcleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.TestDevice;
import com.bridazo.test.common.FileSize;
import com.bridazo.test.common.MemoryUtils;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.cpucooler.CpuContentProvider;
import com.bridazo.test.module.junkclean.JunkScanActivity;
import com.bridazo.test.module.security.SecurityProvider;
import com.tormerio.device.clean.junk.JunkTestDevice;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The notification system as the app's ":work" process runs it: the screen goes on, a minute
 * later the checks run over the device the test makes (an installed app's cache, measured by the
 * junk service bound the way the manifest declares it; free memory; no running apps), and the one
 * reminder the weights pick is posted. The cache is written and indexed as in JunkCleanTest
 * (JunkTestDevice).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSystemTest {

    private static final long MB = 1024 * 1024;

    private final Application app = RuntimeEnvironment.getApplication();
    private JunkTestDevice device;
    private NotificationSystem notificationSystem;

    @Before
    public void setUp() {
        device = new JunkTestDevice();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // All the memory is free.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = MemoryUtils.getTotalMemory();
        memoryInfo.availMem = memoryInfo.totalMem;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);

        // The ":work" process starts it (OptimizerApplication); on a first launch its full-scan
        // reminder waits three days from now.
        notificationSystem = new NotificationSystem();
    }

    @After
    public void tearDown() {
        // The screen goes off: the CPU monitor started at screen-on stops (a process-wide count).
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        device.close();
    }

    /**
     * The screen goes on; the checks run a minute later and the round ends once the junk and
     * battery scans, which answer on the junk service's and the usage query's threads, are in.
     */
    private void screenOnAndRunChecks() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        TestDevice.waitFor(() -> notificationSystem.checkResults.size() >= 6, 5, 100);
        assertEquals("all six checks reported", 6, notificationSystem.checkResults.size());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void junkAboveItsThresholdPostsTheJunkReminderOnly() throws Exception {
        // 16 MB of cache, over the junk alarm of 10 MB (and over 1.5 times it); no app is locked,
        // so the app lock reminder is due too, with a lower weight.
        device.installApp("com.example.chat", 12 * MB, 4 * MB);

        screenOnAndRunChecks();

        assertEquals(1, shadowOf(notificationManager()).getAllNotifications().size());
        Notification notification = shadowOf(notificationManager()).getNotification(665251);
        View content = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals(String.format(app.getString(R.string.notification_system_junk_title), new FileSize(16 * MB).displayText),
                text(content, R.id.alarm_notification_title));
        assertEquals(app.getString(R.string.notification_system_junk_button_text), text(content, R.id.notification_alarm_btn));
        // A tap opens the junk scan above the main screen.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(JunkScanActivity.class.getName(), intents[1].getComponent().getClassName());
        assertTrue(intents[1].getBooleanExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", false));
        assertEquals(2, NotificationSentStats.getLastAlarmSentType());
        assertEquals(1, NotificationSentStats.getTodayJunkSentCount());
    }

    @Test
    public void nothingDuePostsNothing() throws Exception {
        // 1 MB of junk, under the alarm; the CPU was cooled five minutes ago, the apps were
        // scanned an hour ago, one app is locked; memory is free and no app runs.
        device.installApp("com.example.chat", MB, 0);
        long now = System.currentTimeMillis();
        CpuContentProvider.setLastCleanedTime(now - TimeUnit.MINUTES.toMillis(5));
        SecurityProvider.setLastScanTime(app, now - TimeUnit.HOURS.toMillis(1));
        AppLockProvider.addLockedApp("com.example.chat");

        screenOnAndRunChecks();

        assertEquals(0, shadowOf(notificationManager()).getAllNotifications().size());
        for (int type = 1; type <= 6; type++) {
            assertEquals("type " + type, Integer.valueOf(0), notificationSystem.checkResults.get(type));
        }
    }
}
