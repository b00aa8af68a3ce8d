/*
 * Runs one check pass, which NotificationSystem schedules after the screen turns on. The pass is
 * gated on a minimum interval since the last pass and on a daily total cap, and it may send a
 * full-scan reminder instead of individual alerts. Otherwise it clears the shared checkResults and
 * checks six types in turn, writing 0 or 1 for each and raising the priority of those over their
 * alarms. Junk and battery start asynchronous queries whose callbacks fill their keys later, and
 * whichever of this pass and those callbacks completes the six results triggers the send.
 */
package com.bridazo.test.module.junkcleanup;

import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.AppJunkCleaner;
import com.tormerio.device.clean.junk.cache.app.sys.SysCacheCleaner;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.CommonFileCacheManager;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileCacheManager;
import com.tormerio.device.monitor.usage.AppUsageManager;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;
import com.bridazo.test.module.cpucooler.CpuContentProvider;
import com.bridazo.test.module.cpucooler.CpuCoolerManager;
import com.bridazo.test.module.junkclean.data.JunkDataManager;
import com.bridazo.test.module.memoryboost.normalboost.MemoryBoostProvider;
import com.bridazo.test.module.security.SecurityProvider;
import com.bridazo.test.common.MemoryUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

final class NotificationCheckRunnable implements Runnable {

    private final NotificationSystem notificationSystem;

    NotificationCheckRunnable(NotificationSystem notificationSystem) { this.notificationSystem = notificationSystem; }

    @Override
    public void run() {
        // A stored value that is not there reads as 0, so a first pass is not held back by the
        // interval.
        long lastCheckTimeInterval = System.currentTimeMillis() - LocalStorage.getStorage(AppFramework.getContext(), "optimizer_notification_system").getLong("PREF_KEY_LAST_CHECK_TIME", 0L);
        // ScanDelayTime is in minutes (default 60), so with the default, passes that reach the
        // checks start at least an hour apart.
        if (lastCheckTimeInterval >= TimeUnit.MINUTES.toMillis(RemoteConfig.getInt(60, new String[]{"Application", "Modules", "NotificationSystem", "ScanDelayTime"}))) {
            new StringBuilder().append("startCheckAllNotification() The total notify count of today is ").append(NotificationSentStats.getTodayTotalSentCount());
            // Today's total of sent notifications must stay below MaxTimesAllNotification (default
            // 10); once it is reached, passes do nothing and the last check time is not updated.
            if (NotificationSentStats.getTodayTotalSentCount() < RemoteConfig.getInt(10, new String[]{"Application", "Modules", "NotificationSystem", "MaxTimesAllNotification"})) {
                // Stamped before any check runs, so the interval counts from the start of this
                // pass even if nothing is sent.
                LocalStorage.getStorage(AppFramework.getContext(), "optimizer_notification_system").putLong("PREF_KEY_LAST_CHECK_TIME", System.currentTimeMillis());
                // Full-scan reminders are considered only when the last one is at least Supply
                // days old (default 3); 86400000 is one day in milliseconds.
                if (System.currentTimeMillis() - LocalStorage.getStorage(AppFramework.getContext(), "optimizer_notification_system").getLong("PREF_KEY_LAST_FULL_SCAN_SENT_TIME", 0L) >= 86400000L * RemoteConfig.getInt(3, new String[]{"Application", "Modules", "NotificationSystem", "FullScan", "Supply"})) {
                    long scanNowInterval = 86400000L * RemoteConfig.getInt(2, new String[]{"Application", "Modules", "NotificationSystem", "FullScan", "ScanNow"});
                    // Full-scan type 1 needs memory boost, junk clean and security scan all unused
                    // for at least ScanNow days (default 2).
                    if (System.currentTimeMillis() - MemoryBoostProvider.getMemoryRealCleanTime() >= scanNowInterval
                            && System.currentTimeMillis() - JunkDataManager.getRealCleanTime() >= scanNowInterval
                            && System.currentTimeMillis() - SecurityProvider.getLastScanTime(AppFramework.getContext()) >= scanNowInterval) {
                        notificationSystem.sendFullScanNotification(1);
                        notificationSystem.fullScanNotified = true;
                    } else {
                        // Otherwise type 2 needs at least two of the three older than NoClean days
                        // (default 4). Example: memory 5 days, junk 6 days, security 1 day gives a
                        // count of 2 and sends type 2.
                        long noCleanInterval = 86400000L * RemoteConfig.getInt(4, new String[]{"Application", "Modules", "NotificationSystem", "FullScan", "NoClean"});
                        // Number of features left unused for longer than the no-clean interval
                        int overdueCount;
                        // Memory counts only when strictly older than the interval, while junk and
                        // security also count when exactly equal.
                        if (System.currentTimeMillis() - MemoryBoostProvider.getMemoryRealCleanTime() > noCleanInterval) {
                            overdueCount = 1;
                        } else {
                            overdueCount = 0;
                        }
                        if (System.currentTimeMillis() - JunkDataManager.getRealCleanTime() >= noCleanInterval) {
                            overdueCount++;
                        }
                        if (System.currentTimeMillis() - SecurityProvider.getLastScanTime(AppFramework.getContext()) >= noCleanInterval) {
                            overdueCount++;
                        }
                        if (overdueCount >= 2) {
                            notificationSystem.sendFullScanNotification(2);
                            notificationSystem.fullScanNotified = true;
                        }
                    }
                }
                // A pass that sent a full-scan reminder ends here and clears the flag for the next
                // pass, so a pass never sends a full-scan reminder and a per-type alert together.
                if (notificationSystem.fullScanNotified) {
                    notificationSystem.fullScanNotified = false;
                } else {
                    // Clearing makes evaluateAndSendNotification wait for fresh results from all
                    // six types in this pass, including the late junk and battery callbacks.
                    notificationSystem.checkResults.clear();

                    // Memory, junk, CPU and battery share the same gates in this order: used
                    // within CleanedTimeCheck minutes (default 30), today's count for the type at
                    // MaxTimesPerNotification (default 2), or the same type sent last; each gives
                    // result 0 without measuring.
                    if (System.currentTimeMillis() - MemoryBoostProvider.getMemoryRealCleanTime() < 60000L * RemoteConfig.getInt(30, new String[]{"Application", "Modules", "NotificationSystem", "CleanedTimeCheck"})) {
                        notificationSystem.checkResults.put(1, 0);
                    } else {
                        new StringBuilder().append("checkMemoryNeedToNotify() Memory's notify count of today is ").append(NotificationSentStats.getTodayMemorySentCount());
                        if (NotificationSentStats.getTodayMemorySentCount() >= RemoteConfig.getInt(2, new String[]{"Application", "Modules", "NotificationSystem", "MaxTimesPerNotification"})) {
                            notificationSystem.checkResults.put(1, 0);
                        } else {
                            new StringBuilder().append("checkMemoryNeedToNotify() The type of the latest notification is ").append(NotificationSentStats.getLastAlarmSentType());
                            // Skipping the type sent last means no type is sent twice in a row by
                            // these checks.
                            if (NotificationSentStats.getLastAlarmSentType() == 1) {
                                notificationSystem.checkResults.put(1, 0);
                            } else {
                                long totalMemory = MemoryUtils.getTotalMemory();
                                // Used share of total memory, truncated: 4000 total with 1000
                                // available gives 3000 times 100 over 4000, which is 75.
                                long usedPercent = (long) (100.0F * (1.0F * totalMemory - MemoryUtils.getAvailableMemory()) / totalMemory);
                                int memoryAlarm = RemoteConfig.getInt(40, new String[]{"Application", "Modules", "NotificationSystem", "MemoryAlarm"});
                                // With MemoryAlarm 40, a reading of 75 adds 100, and if 75 also
                                // reaches 40 times EmergencyRatio a further 200, giving memory
                                // 306.
                                if (usedPercent < memoryAlarm) {
                                    notificationSystem.checkResults.put(1, 0);
                                } else {
                                    notificationSystem.addPriority(1, 100);
                                    if (usedPercent >= memoryAlarm * RemoteConfig.getFloat("Application", "Modules", "NotificationSystem", "EmergencyRatio")) {
                                        notificationSystem.addPriority(1, 200);
                                    }
                                    // Kept on the shared object for the notification title.
                                    notificationSystem.memoryPercent = usedPercent;
                                    notificationSystem.checkResults.put(1, 1);
                                }
                            }
                        }
                    }

                    // Junk runs the same three gates against the junk clean time and the junk
                    // daily count.
                    if (System.currentTimeMillis() - JunkDataManager.getRealCleanTime() < 60000 * RemoteConfig.getInt(30, new String[]{"Application", "Modules", "NotificationSystem", "CleanedTimeCheck"})) {
                        notificationSystem.checkResults.put(2, 0);
                    } else {
                        new StringBuilder().append("checkJunkNeedToNotify() Junk's notify count of today is ").append(NotificationSentStats.getTodayJunkSentCount());
                        if (NotificationSentStats.getTodayJunkSentCount() >= RemoteConfig.getInt(2, new String[]{"Application", "Modules", "NotificationSystem", "MaxTimesPerNotification"})) {
                            notificationSystem.checkResults.put(2, 0);
                        } else {
                            new StringBuilder().append("checkJunkNeedToNotify() The type of the latest notification is ").append(NotificationSentStats.getLastAlarmSentType());
                            if (NotificationSentStats.getLastAlarmSentType() == 2) {
                                notificationSystem.checkResults.put(2, 0);
                            } else {
                                // Junk size needs four scans, so key 2 is left unset here; the
                                // tracker's callback is a JunkCheckCallback, which writes key 2
                                // and re-evaluates.
                                CacheScanTracker scanTracker = new CacheScanTracker();
                                scanTracker.callback = new JunkCheckCallback(notificationSystem);
                                // Count and total are set to zero before any of the four scans is
                                // started.
                                scanTracker.eventCount = 0;
                                scanTracker.totalBytes = 0L;
                                SysCacheCleaner.InstanceHolder.getInstance().cleanAppCache(scanTracker.sysCacheListener);
                                AppJunkCleaner.InstanceHolder.getInstance().requestClean(scanTracker.appJunkListener);
                                ArrayList<String> filePatterns = new ArrayList<>();
                                filePatterns.add("apk");
                                // The common-rule scan is given the single pattern apk.
                                CommonFileCacheManager.InstanceHolder.getInstance().startScan(false, filePatterns, scanTracker.commonRuleListener);
                                PathFileCacheManager.InstanceHolder.getInstance().restartWithListener(scanTracker.pathRuleListener);
                            }
                        }
                    }

                    // CPU runs the same three gates against the CPU cleaned time and the CPU daily
                    // count.
                    if (System.currentTimeMillis() - CpuContentProvider.getLastCleanedTime() < 60000 * RemoteConfig.getInt(30, new String[]{"Application", "Modules", "NotificationSystem", "CleanedTimeCheck"})) {
                        notificationSystem.checkResults.put(3, 0);
                    } else {
                        new StringBuilder().append("checkCpuNeedToNotify() Cpu's notify count of today is ").append(NotificationSentStats.getTodayCpuSentCount());
                        if (NotificationSentStats.getTodayCpuSentCount() >= RemoteConfig.getInt(2, new String[]{"Application", "Modules", "NotificationSystem", "MaxTimesPerNotification"})) {
                            notificationSystem.checkResults.put(3, 0);
                        } else {
                            new StringBuilder().append("checkCpuNeedToNotify() The type of the latest notification is ").append(NotificationSentStats.getLastAlarmSentType());
                            if (NotificationSentStats.getLastAlarmSentType() == 3) {
                                notificationSystem.checkResults.put(3, 0);
                            } else {
                                // The reading is written to the shared field before comparing, so
                                // the title uses exactly the compared value.
                                notificationSystem.cpuTemperature = CpuCoolerManager.getInstance().getCpuTemperature();
                                int cpuAlarm = RemoteConfig.getInt(30, new String[]{"Application", "Modules", "NotificationSystem", "CpuAlarm"});
                                // CpuAlarm defaults to 30; at or above it CPU gets 100, and 200
                                // more at 30 times EmergencyRatio.
                                if (notificationSystem.cpuTemperature < cpuAlarm) {
                                    notificationSystem.checkResults.put(3, 0);
                                } else {
                                    notificationSystem.addPriority(3, 100);
                                    if (notificationSystem.cpuTemperature >= cpuAlarm * RemoteConfig.getFloat("Application", "Modules", "NotificationSystem", "EmergencyRatio")) {
                                        notificationSystem.addPriority(3, 200);
                                    }
                                    notificationSystem.checkResults.put(3, 1);
                                }
                            }
                        }
                    }

                    // Security has no CleanedTimeCheck gate; recency is judged instead by
                    // AntivirusAlarm days since the last scan (default 1).
                    new StringBuilder().append("checkSecurityNeedToNotify() Security's notify count of today is ").append(NotificationSentStats.getTodayAntivirusSentCount());
                    if (NotificationSentStats.getTodayAntivirusSentCount() >= RemoteConfig.getInt(2, new String[]{"Application", "Modules", "NotificationSystem", "MaxTimesPerNotification"})) {
                        notificationSystem.checkResults.put(4, 0);
                    } else {
                        new StringBuilder().append("checkSecurityNeedToNotify() The type of the latest notification is ").append(NotificationSentStats.getLastAlarmSentType());
                        if (NotificationSentStats.getLastAlarmSentType() == 4) {
                            notificationSystem.checkResults.put(4, 0);
                        } else {
                            long lastScanTime = SecurityProvider.getLastScanTime(AppFramework.getContext());
                            long antivirusAlarm = 86400000L * RemoteConfig.getInt(1, new String[]{"Application", "Modules", "NotificationSystem", "AntivirusAlarm"});
                            // A scan newer than AntivirusAlarm days gives result 0 and no boost.
                            if (System.currentTimeMillis() - lastScanTime < antivirusAlarm) {
                                notificationSystem.checkResults.put(4, 0);
                            } else {
                                notificationSystem.addPriority(4, 100);
                                // Example with AntivirusAlarm 1: a scan two days old adds 100,
                                // plus 200 if two days reach EmergencyRatio days.
                                if (System.currentTimeMillis() - lastScanTime >= antivirusAlarm
                                        * RemoteConfig.getFloat("Application", "Modules", "NotificationSystem", "EmergencyRatio")) {
                                    notificationSystem.addPriority(4, 200);
                                }
                                notificationSystem.checkResults.put(4, 1);
                            }
                        }
                    }

                    // Battery runs the same three gates against the battery saver clean time and
                    // the battery daily count.
                    if (System.currentTimeMillis() - BatterySaverContentProvider.getRealCleanTime() < 60000 * RemoteConfig.getInt(30, new String[]{"Application", "Modules", "NotificationSystem", "CleanedTimeCheck"})) {
                        notificationSystem.checkResults.put(5, 0);
                    } else {
                        new StringBuilder().append("checkBatteryNeedToNotify() Battery's notify count of today is = ").append(NotificationSentStats.getTodayBatterySentCount());
                        if (NotificationSentStats.getTodayBatterySentCount() >= RemoteConfig.getInt(2, new String[]{"Application", "Modules", "NotificationSystem", "MaxTimesPerNotification"})) {
                            notificationSystem.checkResults.put(5, 0);
                        } else {
                            new StringBuilder().append("checkBatteryNeedToNotify() The type of the latest notification is ").append(NotificationSentStats.getLastAlarmSentType());
                            if (NotificationSentStats.getLastAlarmSentType() == 5) {
                                notificationSystem.checkResults.put(5, 0);
                            } else {
                                // Asynchronous like junk: key 5 is filled in by
                                // BatteryUsageCallback. The same usage query as the battery
                                // saver scan screen.
                                AppUsageManager.InstanceHolder.getInstance().queryAppUsage(new BatteryUsageCallback(notificationSystem));
                            }
                        }
                    }

                    // App lock has no CleanedTimeCheck gate and no emergency level.
                    new StringBuilder().append("checkOpenAppLockNeedToNotify() AppLock's notify count of today is ").append(NotificationSentStats.getTodayAppLockSentCount());
                    if (NotificationSentStats.getTodayAppLockSentCount() >= RemoteConfig.getInt(2, new String[]{"Application", "Modules", "NotificationSystem", "MaxTimesPerNotification"})) {
                        notificationSystem.checkResults.put(6, 0);
                    } else {
                        new StringBuilder().append("checkOpenAppLockNeedToNotify() The type of the latest notification is ").append(NotificationSentStats.getLastAlarmSentType());
                        if (NotificationSentStats.getLastAlarmSentType() == 6) {
                            notificationSystem.checkResults.put(6, 0);
                        } else {
                            new StringBuilder().append("checkOpenAppLockNeedToNotify() Locked app count is ").append(AppLockProvider.getLockedAppCount());
                            // Flagged only when no app is locked, with a single boost of 100.
                            if (AppLockProvider.getLockedAppCount() > 0) {
                                notificationSystem.checkResults.put(6, 0);
                            } else {
                                notificationSystem.addPriority(6, 100);
                                notificationSystem.checkResults.put(6, 1);
                            }
                        }
                    }

                    // Sends now only if junk and battery have already reported; otherwise this
                    // call finds keys absent and does nothing, and the later callback calls it
                    // again.
                    notificationSystem.evaluateAndSendNotification();
                }
            }
        }
    }
}
