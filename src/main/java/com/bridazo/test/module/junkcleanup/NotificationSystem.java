/*
 * Decides which maintenance alert to post and builds every notification the module shows. A
 * screen-on broadcast schedules a NotificationCheckRunnable on the handler; that check fills
 * checkResults with 0 or 1 for types 1 to 6 and raises priorities, while JunkCheckCallback and
 * BatteryUsageCallback fill types 2 and 5 later. Each of them calls evaluateAndSendNotification,
 * which acts only when all six results exist, posts at most one notification for the
 * highest-priority type and resets the priorities. Mobile-data broadcasts post their own
 * notifications directly, and a delete intent on each notification reports its dismissal to the
 * same receiver for analytics.
 */
package com.bridazo.test.module.junkcleanup;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.storage.LocalStorage;
import com.bridazo.test.MainActivity;
import com.bridazo.test.R;
import com.bridazo.test.module.appprotect.AppLockExclusions;
import com.bridazo.test.module.appprotect.AppLockHomeActivity;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.appprotect.guide.GuideAppProtectedActivity;
import com.bridazo.test.module.batterysaver.BatterySaverScanActivity;
import com.bridazo.test.module.cpucooler.CpuCoolerManager;
import com.bridazo.test.module.cpucooler.CpuScanActivity;
import com.bridazo.test.module.datamonitor.DataMonitorMainActivity;
import com.bridazo.test.module.junkclean.JunkScanActivity;
import com.bridazo.test.module.memoryboost.powerboost.PowerBoostScanActivity;
import com.bridazo.test.module.security.SecurityScanActivity;
import com.bridazo.test.module.whostealdata.WhoStealDataActivity;
import com.bridazo.test.common.FileSize;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * One instance holds the state of the current check pass: checkResults, priorities and the
 * measured values shown in notification titles.
 */
public final class NotificationSystem {
    public static volatile NotificationSystem instance;
    /**
     * Obtained once in the constructor and used for every cancel and notify below.
     */
    NotificationManager notificationManager;
    /**
     * Score per type 1 to 6; initPriorities sets the base order 6 down to 1, memory highest and
     * app lock lowest, and the checks add 100 or 300 on top. The highest score decides the single
     * type considered for sending.
     */
    private Map<Integer, Integer> priorities = new ConcurrentHashMap<>();
    /**
     * Result per type for the current pass: 1 means the type crossed its alarm and may be sent, 0
     * means skip. Every branch of every check must put a value, because evaluation waits for all
     * six keys.
     */
    Map<Integer, Integer> checkResults = new ConcurrentHashMap<>();
    /**
     * Measured values written by the checks and read only when the matching notification is built:
     * used memory percent, junk total, CPU temperature and the count of apps in the usage list.
     */
    long memoryPercent;
    long junkSize;
    float cpuTemperature;
    int batteryAppCount;
    /**
     * Created on the constructing thread, so posted checks run on that thread's looper.
     */
    Handler handler = new Handler();
    /**
     * Set when a full-scan reminder goes out in a pass so that pass skips the per-type checks; the
     * runnable clears it again.
     */
    boolean fullScanNotified;

    /**
     * Sets the base priorities, gets the notification manager and registers one receiver on the
     * application context for screen, delete and mobile-data broadcasts.
     */
    public NotificationSystem() {
        notificationManager = (NotificationManager) AppFramework.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Priorities must be in place before any broadcast can start a check, because addPriority
        // unboxes the stored score.
        initPriorities();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // This action is the one createDeleteIntent sends, so dismissals of this module's
        // notifications come back to this receiver.
        filter.addAction("INTENT_ACTION_NOTIFICATION_IS_DELETED");
        filter.addAction("com.tormerio.device.monitor.usage.MOBILE_DATA_STEAL");
        filter.addAction("com.tormerio.device.monitor.usage.MOBILE_DATA_THRESHOLD");

        AppFramework.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent is ignored.
                if (intent != null) {
                    new StringBuilder().append("onReceive() intent's action is ").append(intent.getAction());
                    if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                        // Schedules one check ScreenOnTime minutes (default 1) after the screen
                        // turns on; if the screen turns off first, the removal below drops it, so
                        // a check runs only when the screen stays on that long.
                        handler.postDelayed(new NotificationCheckRunnable(NotificationSystem.this), TimeUnit.MINUTES.toMillis(RemoteConfig.getInt(1, new String[]{"Application", "Modules", "NotificationSystem", "ScreenOnTime"})));
                        CpuCoolerManager.getInstance().startMonitoring();
                    } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                        // Passing null removes every pending callback and message on this handler,
                        // including any check not yet run.
                        handler.removeCallbacksAndMessages(null);
                        CpuCoolerManager.getInstance().stopMonitoring();
                    } else if ("com.tormerio.device.monitor.usage.MOBILE_DATA_STEAL".equals(intent.getAction())) {
                        // The data-thief alert has its own daily cap, PushTimes (default 1),
                        // separate from the per-type caps of the check pass.
                        if (NotificationSentStats.getTodayDataMonitorSentCount() < RemoteConfig.getInt(1, new String[]{"Application", "Modules", "NotificationSystem", "DataThieves", "PushTimes"})) {
                            // When the extra is absent this gives -1, which selects the exception
                            // title with no count.
                            int stealAppCount = intent.getIntExtra("stealAppCount", -1);
                            // The send time and today's count are written before the notification
                            // is built.
                            LocalStorage.getStorage(AppFramework.getContext(), "optimizer_notification_system").putLong("PREF_KEY_LAST_OPEN_DATA_MONITOR_SENT_TIME", System.currentTimeMillis());
                            LocalStorage.getStorage(AppFramework.getContext(), "optimizer_notification_system").putInt("PREF_KEY_TODAY_DATA_MONITOR_SENT_COUNT", NotificationSentStats.getTodayDataMonitorSentCount() + 1);
                            // Two-intent stack: the first restarts MainActivity as the task root
                            // and the second opens the target on top, so Back from the target
                            // returns to the main screen; the other notifications below use the
                            // same pattern.
                            final Intent[] stealDataIntents = new Intent[2];
                            stealDataIntents[0] = Intent.makeRestartActivityTask(new ComponentName(AppFramework.getContext(), MainActivity.class));
                            stealDataIntents[1] = new Intent(AppFramework.getContext(), WhoStealDataActivity.class).putExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", true);

                            // Request code 7 matches the delete type below and keeps this
                            // PendingIntent apart from those of the other notification types.
                            PendingIntent stealDataPendingIntent = PendingIntent.getActivities(AppFramework.getContext(), 7, stealDataIntents, PendingIntent.FLAG_UPDATE_CURRENT);
                            RemoteViews stealDataNotificationLayout = new RemoteViews(AppFramework.getContext().getPackageName(), R.layout.notification_alarm_view);
                            stealDataNotificationLayout.setImageViewBitmap(R.id.alarm_notification_icon, ViewUtils.createBitmapFromVector(AppFramework.getContext(), R.drawable.svg_notification_system_data_thieves));
                            if (stealAppCount < 0) {
                                stealDataNotificationLayout.setTextViewText(R.id.alarm_notification_title, AppFramework.getContext().getString(R.string.notification_system_data_thieves_title_exception));
                            } else {
                                // The count and its unit string are joined and passed as the
                                // highlighted part of the title.
                                stealDataNotificationLayout.setTextViewText(R.id.alarm_notification_title, ViewUtils.formatWithHighlight(AppFramework.getContext().getString(R.string.notification_system_data_thieves_title), stealAppCount + AppFramework.getContext().getString(R.string.notification_system_data_thieves_title_data_unit)));
                            }
                            stealDataNotificationLayout.setTextViewText(R.id.alarm_notification_description, AppFramework.getContext().getString(R.string.notification_system_data_thieves_description));
                            stealDataNotificationLayout.setTextViewText(R.id.notification_alarm_btn, AppFramework.getContext().getString(R.string.notification_system_data_thieves_button_text));
                            stealDataNotificationLayout.setOnClickPendingIntent(R.id.notification_alarm_btn, stealDataPendingIntent);

                            NotificationCompat.Builder stealDataBuilder = new NotificationCompat.Builder(AppFramework.getContext());
                            stealDataBuilder.setSmallIcon(R.drawable.notification_system_small_icon_data_thief);
                            // Dismissing the notification sends the delete broadcast with type 7,
                            // which this receiver logs as DataThieves.
                            stealDataBuilder.setDeleteIntent(createDeleteIntent(7));
                            stealDataBuilder.setContent(stealDataNotificationLayout);
                            stealDataBuilder.setContentIntent(stealDataPendingIntent);
                            stealDataBuilder.setAutoCancel(true);
                            stealDataBuilder.setWhen(0L);
                            Notification stealDataNotification = stealDataBuilder.build();
                            stealDataNotification.flags |= Notification.FLAG_AUTO_CANCEL;

                            // Any earlier notification of this kind, posted under the same id, is
                            // removed before the new one is posted.
                            notificationManager.cancel(665256);
                            notificationManager.notify(665256, stealDataNotification);
                            Analytics.logEventWithKeyValues("NotiSystem_Send", "Type", "DataThieves");
                        }

                        // Logged for every received broadcast, whether or not the daily cap
                        // allowed a notification.
                        Analytics.logEvent("NotiSystem_DataThieves_Received");

                    } else if ("com.tormerio.device.monitor.usage.MOBILE_DATA_THRESHOLD".equals(intent.getAction())) {
                        // Unlike the data-thief branch, this one has no daily cap and writes no
                        // counters: every threshold broadcast posts a notification.
                        final Intent[] dataMonitorIntents = new Intent[2];
                        dataMonitorIntents[0] = Intent.makeRestartActivityTask(new ComponentName(AppFramework.getContext(), MainActivity.class));
                        dataMonitorIntents[1] = new Intent(AppFramework.getContext(), DataMonitorMainActivity.class).putExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", true);

                        // Request code 8 is used only for this type, matching its delete type.
                        PendingIntent dataMonitorPendingIntent = PendingIntent.getActivities(AppFramework.getContext(), 8, dataMonitorIntents, PendingIntent.FLAG_UPDATE_CURRENT);
                        RemoteViews dataMonitorNotificationLayout = new RemoteViews(AppFramework.getContext().getPackageName(), R.layout.notification_alarm_view);

                        dataMonitorNotificationLayout.setImageViewBitmap(R.id.alarm_notification_icon, ViewUtils.createBitmapFromVector(AppFramework.getContext(), R.drawable.svg_notification_system_data_monitor));
                        dataMonitorNotificationLayout.setTextViewText(R.id.alarm_notification_title, AppFramework.getContext().getString(R.string.notification_system_data_monitor_title));
                        dataMonitorNotificationLayout.setTextViewText(R.id.notification_alarm_btn, AppFramework.getContext().getString(R.string.notification_system_data_monitor_button_text));
                        dataMonitorNotificationLayout.setTextViewText(R.id.alarm_notification_description, AppFramework.getContext().getString(R.string.notification_system_data_monitor_description));
                        dataMonitorNotificationLayout.setOnClickPendingIntent(R.id.notification_alarm_btn, dataMonitorPendingIntent);

                        NotificationCompat.Builder dataMonitorBuilder = new NotificationCompat.Builder(AppFramework.getContext());
                        dataMonitorBuilder.setSmallIcon(R.drawable.notification_system_small_icon_data_monitor);
                        dataMonitorBuilder.setDeleteIntent(createDeleteIntent(8));
                        dataMonitorBuilder.setContent(dataMonitorNotificationLayout);
                        dataMonitorBuilder.setContentIntent(dataMonitorPendingIntent);
                        dataMonitorBuilder.setAutoCancel(true);
                        dataMonitorBuilder.setWhen(0L);
                        Notification dataMonitorNotification = dataMonitorBuilder.build();
                        dataMonitorNotification.flags |= Notification.FLAG_AUTO_CANCEL;

                        notificationManager.cancel(665254);
                        notificationManager.notify(665254, dataMonitorNotification);
                        Analytics.logEventWithKeyValues("NotiSystem_Send", "Type", "DataMonitor");

                    } else if ("INTENT_ACTION_NOTIFICATION_IS_DELETED".equals(intent.getAction())) {
                        // The type comes from createDeleteIntent; 0, when the extra is absent, and
                        // 9, the full-scan reminder, match no case and log nothing.
                        int notificationId = intent.getIntExtra("INTENT_EXTRA_NOTIFICATION_TYPE", 0);
                        switch (notificationId) {
                            case 1:
                                Analytics.logEventWithKeyValues("NotiSystem_AllPush_Cleaned", "Type", "Memory");
                                break;
                            case 2:
                                Analytics.logEventWithKeyValues("NotiSystem_AllPush_Cleaned", "Type", "Junk");
                                break;
                            case 3:
                                Analytics.logEventWithKeyValues("NotiSystem_AllPush_Cleaned", "Type", "Cpu");
                                break;
                            case 4:
                                Analytics.logEventWithKeyValues("NotiSystem_AllPush_Cleaned", "Type", "Security");
                                break;
                            case 5:
                                Analytics.logEventWithKeyValues("NotiSystem_AllPush_Cleaned", "Type", "Battery");
                                break;
                            case 6:
                                Analytics.logEventWithKeyValues("NotiSystem_AllPush_Cleaned", "Type", "AppLock");
                                break;
                            case 7:
                                Analytics.logEventWithKeyValues("NotiSystem_AllPush_Cleaned", "Type", "DataThieves");
                                break;
                            case 8:
                                Analytics.logEventWithKeyValues("NotiSystem_AllPush_Cleaned", "Type", "DataMonitor");
                                break;
                        }
                    }
                }
            }
        }, filter);

        // When launchType is 1 the last full-scan time is set to now, which holds off the first
        // full-scan reminder for the Supply interval.
        boolean isToggle = AppFramework.getLaunchInfo().launchType == 1;
        if (isToggle) {
            NotificationSentStats.setLastFullScanSentTime(System.currentTimeMillis());
        }
    }

    /**
     * Builds the broadcast fired when a notification is dismissed. The type is both the extra and
     * the request code, so each type keeps its own PendingIntent and FLAG_UPDATE_CURRENT only
     * refreshes that type's extra.
     */
    static PendingIntent createDeleteIntent(int notificationId) {
        Intent deleteIntent = new Intent("INTENT_ACTION_NOTIFICATION_IS_DELETED");
        deleteIntent.putExtra("INTENT_EXTRA_NOTIFICATION_TYPE", notificationId);
        return PendingIntent.getBroadcast(AppFramework.getContext(), notificationId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Restores the base order. Base values differ by 1 and boosts come in steps of 100, so a
     * boosted type outranks an unboosted one, and between types with the same boost the base order
     * decides.
     */
    private void initPriorities() {
        priorities.clear();
        priorities.put(1, 6);
        priorities.put(2, 5);
        priorities.put(3, 4);
        priorities.put(4, 3);
        priorities.put(5, 2);
        priorities.put(6, 1);
    }

    /**
     * Called from the runnable and from both scan callbacks; only a call that finds all six
     * results present acts. Example: memory at 75 percent with alarm 40 scores 6+100=106 and junk
     * over its emergency level scores 5+300=305, so junk is chosen.
     */
    final void evaluateAndSendNotification() {
        if (checkResults.containsKey(1)
                && checkResults.containsKey(2)
                && checkResults.containsKey(3)
                && checkResults.containsKey(4)
                && checkResults.containsKey(5)
                && checkResults.containsKey(6)) {
            // Pick the type with the highest priority; on a tie the first one found wins.
            Map.Entry<Integer, Integer> highestPriorities = null;
            // Every key 1 to 6 is in priorities, so the loop ends with an entry.
            for (Map.Entry<Integer,Integer> entry : priorities.entrySet()){
                if (highestPriorities == null || entry.getValue() > highestPriorities.getValue()){
                    highestPriorities = entry;
                }
            }
            if (highestPriorities != null){
                // Only the winning type is considered: if its result is 0, nothing is posted in
                // this call even when another type has result 1.
                switch (highestPriorities.getKey()) {
                    case 1:
                        if (checkResults.get(1) == 1) {
                            // Copied from the field the memory check wrote in this pass.
                            long percent = memoryPercent;
                            // Send time, today's count and last sent type are written first; the
                            // check pass reads them to cap each type per day and to skip the type
                            // sent last.
                            LocalStorage.getStorage(AppFramework.getContext(), "optimizer_notification_system").putLong("PREF_KEY_LAST_MEMORY_SENT_TIME", System.currentTimeMillis());
                            LocalStorage.getStorage(AppFramework.getContext(), "optimizer_notification_system").putInt("PREF_KEY_TODAY_MEMORY_SENT_COUNT", NotificationSentStats.getTodayMemorySentCount() + 1);
                            NotificationSentStats.setLastAlarmSentType(1);

                            PendingIntent memoryPendingIntent = null;

                            // HomePage 0 opens the power boost scan over MainActivity; 1 opens
                            // MainActivity alone with the memory extra; any other value leaves
                            // memoryPendingIntent null, so the notification has no tap action.
                            switch (RemoteConfig.getInt(0, new String[]{"Application", "Modules", "BoostType", "HomePage"})) {
                                case 0:
                                    Intent[] memoryIntents = new Intent[2];
                                    memoryIntents[0] = Intent.makeRestartActivityTask(new ComponentName(AppFramework.getContext(), MainActivity.class));
                                    memoryIntents[1] = new Intent(AppFramework.getContext(), PowerBoostScanActivity.class).putExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", true);
                                    memoryPendingIntent = PendingIntent.getActivities(AppFramework.getContext(), 1, memoryIntents, PendingIntent.FLAG_UPDATE_CURRENT);
                                    break;
                                case 1:
                                    Intent memoryIntent = new Intent(AppFramework.getContext(), MainActivity.class).putExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", true).putExtra("INTENT_EXTRA_IS_MEMORY_NOTIFICATION", true);
                                    memoryPendingIntent = PendingIntent.getActivity(AppFramework.getContext(), 1, memoryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    break;
                            }

                            RemoteViews memoryNotificationLayout = new RemoteViews(AppFramework.getContext().getPackageName(), R.layout.notification_alarm_view);
                            memoryNotificationLayout.setImageViewBitmap(R.id.alarm_notification_icon, ViewUtils.createBitmapFromVector(AppFramework.getContext(), R.drawable.svg_notification_system_memory_boost));
                            // The percent and its unit string form the highlighted part of the
                            // title, for example 75 followed by the unit.
                            memoryNotificationLayout.setTextViewText(R.id.alarm_notification_title, ViewUtils.formatWithHighlight(AppFramework.getContext().getString(R.string.notification_system_memory_title), percent + AppFramework.getContext().getString(R.string.notification_system_memory_title_data_unit)));
                            memoryNotificationLayout.setTextViewText(R.id.alarm_notification_description, AppFramework.getContext().getString(R.string.notification_system_memory_description));
                            memoryNotificationLayout.setTextViewText(R.id.notification_alarm_btn, AppFramework.getContext().getString(R.string.notification_system_memory_button_text));
                            memoryNotificationLayout.setOnClickPendingIntent(R.id.notification_alarm_btn, memoryPendingIntent);

                            NotificationCompat.Builder memoryBuilder = new NotificationCompat.Builder(AppFramework.getContext());
                            memoryBuilder.setSmallIcon(R.drawable.notification_system_small_icon_memory_boost);
                            // Every notification in this switch uses its type number as the delete
                            // type and as the PendingIntent request code.
                            memoryBuilder.setDeleteIntent(createDeleteIntent(1));
                            memoryBuilder.setContent(memoryNotificationLayout);
                            memoryBuilder.setContentIntent(memoryPendingIntent);
                            memoryBuilder.setAutoCancel(true);
                            memoryBuilder.setWhen(0L);
                            Notification memoryNotification = memoryBuilder.build();
                            memoryNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                            notificationManager.cancel(665250);
                            notificationManager.notify(665250, memoryNotification);
                            Analytics.logEventWithKeyValues("NotiSystem_Send", "Type", "Memory");
                        }
                        break;
                    case 2:
                        if (checkResults.get(2) == 1) {
                            // Set by JunkCheckCallback before it wrote result 1.
                            long totalSize = junkSize;
                            LocalStorage.getStorage(AppFramework.getContext(), "optimizer_notification_system").putLong("PREF_KEY_LAST_JUNK_SENT_TIME", System.currentTimeMillis());
                            LocalStorage.getStorage(AppFramework.getContext(), "optimizer_notification_system").putInt("PREF_KET_TODAY_JUNK_SENT_COUNT", NotificationSentStats.getTodayJunkSentCount() + 1);
                            NotificationSentStats.setLastAlarmSentType(2);

                            final Intent[] junkIntents = new Intent[2];
                            junkIntents[0] = Intent.makeRestartActivityTask(new ComponentName(AppFramework.getContext(), MainActivity.class));
                            junkIntents[1] = new Intent(AppFramework.getContext(), JunkScanActivity.class).putExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", true);

                            PendingIntent junkPendingIntent = PendingIntent.getActivities(AppFramework.getContext(), 2, junkIntents, PendingIntent.FLAG_UPDATE_CURRENT);
                            // FileSize turns the raw total into displayText, the text highlighted
                            // in the title.
                            FileSize junkSizeFile = new FileSize(totalSize);
                            RemoteViews junkNotificationLayout = new RemoteViews(AppFramework.getContext().getPackageName(), R.layout.notification_alarm_view);
                            junkNotificationLayout.setImageViewBitmap(R.id.alarm_notification_icon, ViewUtils.createBitmapFromVector(AppFramework.getContext(), R.drawable.svg_notification_system_junk));
                            junkNotificationLayout.setTextViewText(R.id.alarm_notification_title, ViewUtils.formatWithHighlight(AppFramework.getContext().getString(R.string.notification_system_junk_title), junkSizeFile.displayText));
                            junkNotificationLayout.setTextViewText(R.id.notification_alarm_btn, AppFramework.getContext().getString(R.string.notification_system_junk_button_text));
                            junkNotificationLayout.setTextViewText(R.id.alarm_notification_description, AppFramework.getContext().getString(R.string.notification_system_junk_description));
                            junkNotificationLayout.setOnClickPendingIntent(R.id.notification_alarm_btn, junkPendingIntent);

                            NotificationCompat.Builder junkBuilder = new NotificationCompat.Builder(AppFramework.getContext());
                            junkBuilder.setSmallIcon(R.drawable.notification_system_small_icon_junk);
                            junkBuilder.setDeleteIntent(createDeleteIntent(2));
                            junkBuilder.setContent(junkNotificationLayout);
                            junkBuilder.setContentIntent(junkPendingIntent);
                            junkBuilder.setAutoCancel(true);
                            junkBuilder.setWhen(0L);
                            Notification junkNotification = junkBuilder.build();
                            junkNotification.flags |= Notification.FLAG_AUTO_CANCEL;

                            notificationManager.cancel(665251);
                            notificationManager.notify(665251, junkNotification);

                            Analytics.logEventWithKeyValues("NotiSystem_Send", "Type", "Junk");
                        }
                        break;
                    case 3:
                        if (checkResults.get(3) == 1) {
                            // The float reading is truncated for the title, so 45.9 shows as 45.
                            int temperature = (int) cpuTemperature;
                            LocalStorage.getStorage(AppFramework.getContext(), "optimizer_notification_system").putLong("PREF_KEY_LAST_CPU_SENT_TIME", System.currentTimeMillis());
                            LocalStorage.getStorage(AppFramework.getContext(), "optimizer_notification_system").putInt("PREF_KET_TODAY_CPU_SENT_COUNT", NotificationSentStats.getTodayCpuSentCount() + 1);
                            NotificationSentStats.setLastAlarmSentType(3);

                            final Intent[] cpuIntents = new Intent[2];
                            cpuIntents[0] = Intent.makeRestartActivityTask(new ComponentName(AppFramework.getContext(), MainActivity.class));
                            cpuIntents[1] = new Intent(AppFramework.getContext(), CpuScanActivity.class).putExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", true);

                            PendingIntent cpuPendingIntent = PendingIntent.getActivities(AppFramework.getContext(), 3, cpuIntents, PendingIntent.FLAG_UPDATE_CURRENT);
                            RemoteViews cpuNotificationLayout = new RemoteViews(AppFramework.getContext().getPackageName(), R.layout.notification_alarm_view);
                            cpuNotificationLayout.setImageViewBitmap(R.id.alarm_notification_icon, ViewUtils.createBitmapFromVector(AppFramework.getContext(), R.drawable.svg_notification_system_cpucooler));
                            cpuNotificationLayout.setTextViewText(R.id.alarm_notification_title, ViewUtils.formatWithHighlight(AppFramework.getContext().getString(R.string.notification_system_cpu_title), temperature + AppFramework.getContext().getString(R.string.notification_system_cpu_title_data_unit)));
                            cpuNotificationLayout.setTextViewText(R.id.notification_alarm_btn, AppFramework.getContext().getString(R.string.notification_system_cpu_button_text));
                            cpuNotificationLayout.setTextViewText(R.id.alarm_notification_description, AppFramework.getContext().getString(R.string.notification_system_cpu_description));
                            cpuNotificationLayout.setOnClickPendingIntent(R.id.notification_alarm_btn, cpuPendingIntent);

                            NotificationCompat.Builder cpuBuilder = new NotificationCompat.Builder(AppFramework.getContext());
                            cpuBuilder.setSmallIcon(R.drawable.notification_system_small_icon_cpu);
                            cpuBuilder.setDeleteIntent(createDeleteIntent(3));
                            cpuBuilder.setContent(cpuNotificationLayout);
                            cpuBuilder.setContentIntent(cpuPendingIntent);
                            cpuBuilder.setAutoCancel(true);
                            cpuBuilder.setWhen(0L);
                            Notification cpuNotification = cpuBuilder.build();
                            cpuNotification.flags |= Notification.FLAG_AUTO_CANCEL;

                            notificationManager.cancel(665261);
                            notificationManager.notify(665261, cpuNotification);
                            Analytics.logEventWithKeyValues("NotiSystem_Send", "Type", "Cpu");
                        }
                        break;
                    case 4:
                        // Security has no measured value, so its title is a plain string with no
                        // highlighted part.
                        if (checkResults.get(4) == 1) {
                            LocalStorage.getStorage(AppFramework.getContext(), "optimizer_notification_system").putLong("PREF_KEY_LAST_ANTIVIRUS_SENT_TIME", System.currentTimeMillis());
                            LocalStorage.getStorage(AppFramework.getContext(), "optimizer_notification_system").putInt("PREF_KEY_TODAY_ANTIVIRUS_SENT_COUNT", NotificationSentStats.getTodayAntivirusSentCount() + 1);
                            NotificationSentStats.setLastAlarmSentType(4);

                            final Intent[] antivirusIntents = new Intent[2];
                            antivirusIntents[0] = Intent.makeRestartActivityTask(new ComponentName(AppFramework.getContext(), MainActivity.class));
                            // Besides the notification extra, the security screen gets
                            // EXTRA_IS_SCAN_APP set to true.
                            antivirusIntents[1] = new Intent(AppFramework.getContext(), SecurityScanActivity.class).putExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", true).putExtra("EXTRA_IS_SCAN_APP", true);

                            PendingIntent antivirusPendingIntent = PendingIntent.getActivities(AppFramework.getContext(), 4, antivirusIntents, PendingIntent.FLAG_UPDATE_CURRENT);
                            RemoteViews antivirusNotificationLayout = new RemoteViews(AppFramework.getContext().getPackageName(), R.layout.notification_alarm_view);
                            antivirusNotificationLayout.setImageViewBitmap(R.id.alarm_notification_icon, ViewUtils.createBitmapFromVector(AppFramework.getContext(), R.drawable.svg_notification_system_security));
                            antivirusNotificationLayout.setTextViewText(R.id.alarm_notification_title, AppFramework.getContext().getString(R.string.notification_system_antivirus_title));
                            antivirusNotificationLayout.setTextViewText(R.id.notification_alarm_btn, AppFramework.getContext().getString(R.string.notification_system_antivirus_button_text));
                            antivirusNotificationLayout.setTextViewText(R.id.alarm_notification_description, AppFramework.getContext().getString(R.string.notification_system_antivirus_description));
                            antivirusNotificationLayout.setOnClickPendingIntent(R.id.notification_alarm_btn, antivirusPendingIntent);

                            NotificationCompat.Builder antivirusBuilder = new NotificationCompat.Builder(AppFramework.getContext());
                            antivirusBuilder.setSmallIcon(R.drawable.notification_system_small_icon_security);
                            antivirusBuilder.setDeleteIntent(createDeleteIntent(4));
                            antivirusBuilder.setContent(antivirusNotificationLayout);
                            antivirusBuilder.setContentIntent(antivirusPendingIntent);
                            antivirusBuilder.setAutoCancel(true);
                            antivirusBuilder.setWhen(0L);
                            Notification antivirusNotification = antivirusBuilder.build();
                            antivirusNotification.flags |= Notification.FLAG_AUTO_CANCEL;

                            notificationManager.cancel(665252);
                            notificationManager.notify(665252, antivirusNotification);
                            Analytics.logEventWithKeyValues("NotiSystem_Send", "Type", "Security");
                        }
                        break;
                    case 5:
                        if (checkResults.get(5) == 1) {
                            // Set by BatteryUsageCallback to the size of the usage list.
                            int appCount = batteryAppCount;
                            LocalStorage.getStorage(AppFramework.getContext(), "optimizer_notification_system").putLong("PREF_KEY_LAST_BATTERY_SENT_TIME", System.currentTimeMillis());
                            LocalStorage.getStorage(AppFramework.getContext(), "optimizer_notification_system").putInt("PREF_KET_TODAY_BATTERY_SENT_COUNT", NotificationSentStats.getTodayBatterySentCount() + 1);
                            NotificationSentStats.setLastAlarmSentType(5);

                            final Intent[] batteryIntents = new Intent[2];
                            batteryIntents[0] = Intent.makeRestartActivityTask(new ComponentName(AppFramework.getContext(), MainActivity.class));
                            batteryIntents[1] = new Intent(AppFramework.getContext(), BatterySaverScanActivity.class).putExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", true);

                            PendingIntent batteryPendingIntent = PendingIntent.getActivities(AppFramework.getContext(), 5, batteryIntents, PendingIntent.FLAG_UPDATE_CURRENT);
                            RemoteViews batteryNotificationLayout = new RemoteViews(AppFramework.getContext().getPackageName(), R.layout.notification_alarm_view);
                            batteryNotificationLayout.setImageViewBitmap(R.id.alarm_notification_icon, ViewUtils.createBitmapFromVector(AppFramework.getContext(), R.drawable.svg_notification_system_battery));
                            batteryNotificationLayout.setTextViewText(R.id.alarm_notification_title, ViewUtils.formatWithHighlight(AppFramework.getContext().getString(R.string.notification_system_battery_title), appCount + AppFramework.getContext().getString(R.string.notification_system_battery_title_data_unit)));
                            batteryNotificationLayout.setTextViewText(R.id.notification_alarm_btn, AppFramework.getContext().getString(R.string.notification_system_battery_button_text));
                            batteryNotificationLayout.setTextViewText(R.id.alarm_notification_description, AppFramework.getContext().getString(R.string.notification_system_battery_description));
                            batteryNotificationLayout.setOnClickPendingIntent(R.id.notification_alarm_btn, batteryPendingIntent);

                            NotificationCompat.Builder batteryBuilder = new NotificationCompat.Builder(AppFramework.getContext());
                            batteryBuilder.setSmallIcon(R.drawable.notification_system_small_icon_battery_saver);
                            batteryBuilder.setDeleteIntent(createDeleteIntent(5));
                            batteryBuilder.setContent(batteryNotificationLayout);
                            batteryBuilder.setContentIntent(batteryPendingIntent);
                            batteryBuilder.setAutoCancel(true);
                            batteryBuilder.setWhen(0L);
                            Notification batteryNotification = batteryBuilder.build();
                            batteryNotification.flags |= Notification.FLAG_AUTO_CANCEL;

                            notificationManager.cancel(665262);
                            notificationManager.notify(665262, batteryNotification);
                            Analytics.logEventWithKeyValues("NotiSystem_Send", "Type", "Battery");

                        }
                        break;
                    case 6:
                        if (checkResults.get(6) == 1) {
                            // The title count is the number of recommended apps from
                            // AppLockExclusions, read at send time; the check flags this type only
                            // when no app is locked.
                            int lockedAppCount = AppLockExclusions.getRecommendedApps().size();
                            LocalStorage.getStorage(AppFramework.getContext(), "optimizer_notification_system").putLong("PREF_KEY_LAST_OPEN_APP_LOCK_SENT_TIME", System.currentTimeMillis());
                            LocalStorage.getStorage(AppFramework.getContext(), "optimizer_notification_system").putInt("PREF_KEY_TODAY_APP_LOCK_SENT_COUNT", NotificationSentStats.getTodayAppLockSentCount() + 1);
                            NotificationSentStats.setLastAlarmSentType(6);

                            final Intent[] appLockIntents = new Intent[2];
                            appLockIntents[0] = Intent.makeRestartActivityTask(new ComponentName(AppFramework.getContext(), MainActivity.class));
                            // With a password already set the tap opens the app-lock home;
                            // otherwise it opens the guide with Notification as its source.
                            if (AppLockProvider.isPasswordAlreadySet()) {
                                appLockIntents[1] = new Intent(AppFramework.getContext(), AppLockHomeActivity.class).putExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", true);
                            } else {
                                appLockIntents[1] = new Intent(AppFramework.getContext(), GuideAppProtectedActivity.class).putExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", true).putExtra("INTENT_EXTRA_APPLOCK_GUIDE_SOURCE_TYPE", "Notification");
                            }

                            PendingIntent appLockPendingIntent = PendingIntent.getActivities(AppFramework.getContext(), 6, appLockIntents, PendingIntent.FLAG_UPDATE_CURRENT);
                            RemoteViews appLockNotificationLayout = new RemoteViews(AppFramework.getContext().getPackageName(), R.layout.notification_alarm_view);
                            appLockNotificationLayout.setImageViewBitmap(R.id.alarm_notification_icon, ViewUtils.createBitmapFromVector(AppFramework.getContext(), R.drawable.svg_notification_system_applock));
                            appLockNotificationLayout.setTextViewText(R.id.alarm_notification_title, ViewUtils.formatWithHighlight(AppFramework.getContext().getString(R.string.notification_system_app_lock_title), lockedAppCount + AppFramework.getContext().getString(R.string.notification_system_app_lock_title_data_unit)));
                            appLockNotificationLayout.setTextViewText(R.id.notification_alarm_btn, AppFramework.getContext().getString(R.string.notification_system_app_lock_button_text));
                            appLockNotificationLayout.setTextViewText(R.id.alarm_notification_description, AppFramework.getContext().getString(R.string.notification_system_app_lock_description));
                            appLockNotificationLayout.setOnClickPendingIntent(R.id.notification_alarm_btn, appLockPendingIntent);

                            NotificationCompat.Builder appLockBuilder = new NotificationCompat.Builder(AppFramework.getContext());
                            appLockBuilder.setSmallIcon(R.drawable.notification_system_small_icon_app_lock);
                            appLockBuilder.setDeleteIntent(createDeleteIntent(6));
                            appLockBuilder.setContent(appLockNotificationLayout);
                            appLockBuilder.setContentIntent(appLockPendingIntent);
                            appLockBuilder.setAutoCancel(true);
                            appLockBuilder.setWhen(0L);
                            Notification appLockNotification = appLockBuilder.build();
                            appLockNotification.flags |= Notification.FLAG_AUTO_CANCEL;

                            notificationManager.cancel(665253);
                            notificationManager.notify(665253, appLockNotification);
                            Analytics.logEventWithKeyValues("NotiSystem_Send", "Type", "AppLock");
                        }
                        break;
                }
                // Resetting after each decision drops this pass's boosts so the next pass starts
                // from the base order; checkResults is cleared at the start of the next pass
                // instead.
                initPriorities();
            }
        }else{
            // Reached while junk or battery has not yet reported in this pass.
            new StringBuilder().append("evaluateAndSendNotification() Memory async check result is ").append(checkResults.containsKey(1));
            new StringBuilder().append("evaluateAndSendNotification() Junk async check result is ").append(checkResults.containsKey(2));
            new StringBuilder().append("evaluateAndSendNotification() Cpu async check result is ").append(checkResults.containsKey(3));
            new StringBuilder().append("evaluateAndSendNotification() Security check handle result is ").append(checkResults.containsKey(4));
            new StringBuilder().append("evaluateAndSendNotification() Battery check handle result is ").append(checkResults.containsKey(5));
            new StringBuilder().append("evaluateAndSendNotification() AppLock check handle result is ").append(checkResults.containsKey(6));
        }
    }

    /**
     * Posts the combined scan reminder and stamps the last full-scan time that gates the next one
     * by the Supply interval. The runnable passes type 1 or 2; a value outside 1 to 3 leaves the
     * layout's own title and description. The per-type counters and the last alarm type are not
     * touched.
     */
    final void sendFullScanNotification(int type) {
        NotificationSentStats.setLastFullScanSentTime(System.currentTimeMillis());
        final Intent fullScanIntent = new Intent(AppFramework.getContext(), MainActivity.class).putExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", true).putExtra("INTENT_EXTRA_IS_FULL_SCAN_NOTIFICATION", true);
        // Request code 9 and delete type 9 are used only by this notification.
        PendingIntent fullScanPendingIntent = PendingIntent.getActivity(AppFramework.getContext(), 9, fullScanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews fullScanNotificationLayout = new RemoteViews(AppFramework.getContext().getPackageName(), R.layout.notification_alarm_view);

        fullScanNotificationLayout.setImageViewBitmap(R.id.alarm_notification_icon, ViewUtils.createBitmapFromVector(AppFramework.getContext(), R.drawable.svg_notification_system_full_scan));
        switch (type) {
            case 1:
                fullScanNotificationLayout.setTextViewText(R.id.alarm_notification_title, AppFramework.getContext().getString(R.string.notification_system_full_scan_type_one_title));
                fullScanNotificationLayout.setTextViewText(R.id.alarm_notification_description, AppFramework.getContext().getString(R.string.notification_system_full_scan_type_one_description));
                break;
            case 2:
                fullScanNotificationLayout.setTextViewText(R.id.alarm_notification_title, AppFramework.getContext().getString(R.string.notification_system_full_scan_type_two_title));
                fullScanNotificationLayout.setTextViewText(R.id.alarm_notification_description, AppFramework.getContext().getString(R.string.notification_system_full_scan_type_two_description));
                break;
            case 3:
                fullScanNotificationLayout.setTextViewText(R.id.alarm_notification_title, AppFramework.getContext().getString(R.string.notification_system_full_scan_type_three_title));
                fullScanNotificationLayout.setTextViewText(R.id.alarm_notification_description, AppFramework.getContext().getString(R.string.notification_system_full_scan_type_three_description));
                break;
        }
        fullScanNotificationLayout.setTextViewText(R.id.notification_alarm_btn, AppFramework.getContext().getString(R.string.notification_system_full_scan_button_text));
        fullScanNotificationLayout.setOnClickPendingIntent(R.id.notification_alarm_btn, fullScanPendingIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppFramework.getContext());
        builder.setSmallIcon(R.drawable.notification_system_small_icon_full_scan);
        builder.setDeleteIntent(createDeleteIntent(9));
        builder.setContent(fullScanNotificationLayout);
        builder.setContentIntent(fullScanPendingIntent);
        builder.setAutoCancel(true);
        builder.setWhen(0L);
        Notification fullScanNotification = builder.build();
        fullScanNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.cancel(665260);
        notificationManager.notify(665260, fullScanNotification);

        // The reminder type is logged as a string next to the FullScan label.
        Analytics.logEventWithKeyValues("NotiSystem_Send", "Type", "FullScan", "FullScanType", String.valueOf(type));
    }

    /**
     * Adds priorityValue to the stored score of typeId; typeId must be one of the keys 1 to 6 set
     * by initPriorities, since an absent key would unbox null. Calls add up, so 100 then 200 on
     * memory gives 6+300=306.
     */
    final void addPriority(int typeId, int priorityValue) {
        int junkPriority = priorities.get(typeId);
        priorities.put(typeId, junkPriority + priorityValue);
    }
}
