/*
 * Handles the result of one mobile-usage collection run. On success it may raise a background data
 * alert, when that alert is enabled and the run was taken with the screen off on mobile data. A
 * total above a remote limit records the alert time, counts apps with background usage split into
 * system and third-party, broadcasts to this app's own package and logs an analytics event. It
 * then asks the monitor to check the user's monthly threshold and finally deletes expired database
 * records. Errors are only formatted into a string.
 */
package com.tormerio.device.monitor.usage.monitor;

import android.content.Intent;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.common.utils.AppStateChecker;
import com.tormerio.device.monitor.usage.data.UsageDatabase;

import java.util.List;

final class MobileUsageCallback implements MonitorSession.Listener {
    final MobileUsageMonitor monitor;
    final UsageDatabase.TransactionOptions options;
    /**
     * options is the state snapshot taken when the run was queued and may be null, in which case
     * only the expired-record cleanup runs.
     */
    MobileUsageCallback(final MobileUsageMonitor monitor, final UsageDatabase.TransactionOptions options) {
        this.monitor = monitor;
        this.options = options;
    }

    @Override
    public final void onError(final int code, final String msg) {
        new StringBuilder().append("code:").append(code).append(" msg:").append(msg);
    }
    @Override
    public final void onSucceeded(final List<HSAppUsageInfo> apps, final long appMobileUsageTotalMinute) {
        new StringBuilder().append("DataThieves:").append(appMobileUsageTotalMinute).append(" apps.size():").append(apps.size());
        if (options != null) {
            new StringBuilder().append("DataThieves,isBackground").append(options.background)
                    .append(" usageExtraInfo.isMobileOnly:").append(options.mobileEnabled);

            boolean dataStealEnabledFromConfig = LocalStorage.getInstance(AppFramework.getContext(), "AppUsageMonitor").getBoolean("MobileUsage_Data_Steal_Enable", true);
            if (dataStealEnabledFromConfig && options.background && options.mobileEnabled) {
                // The config value is in KB, default 100, so the default limit is 100 × 1024 =
                // 102400 and the run's total must be strictly above it.
                final long dataThiefThresholdInBytes = RemoteConfig.getInt(100, new String[]{"Application", "Modules", "ThievesAndMonitor", "ThievesPushCriticalValueKB"}) * 1024;
                if (appMobileUsageTotalMinute > dataThiefThresholdInBytes) {
                    final long currentTime = System.currentTimeMillis();
                    LocalStorage.getInstance(AppFramework.getContext(), "AppUsageMonitor").putLong("DataThievesPushTime", currentTime);
                    int stealThirdAppCount = 0;
                    int stealSysAppCount = 0;
                    for (HSAppUsageInfo stealAppInfo: apps) {
                        if (stealAppInfo.backgroundTime > 0) {
                            if (AppStateChecker.isSystemApp(stealAppInfo.packageName)) {
                                ++stealSysAppCount;
                            } else {
                                ++stealThirdAppCount;
                            }
                        }
                    }
                    final Intent intent = new Intent("com.tormerio.device.monitor.usage.MOBILE_DATA_STEAL");
                    intent.putExtra("stealSize", appMobileUsageTotalMinute);
                    // Only the third-party count goes into the broadcast; the analytics event
                    // below carries both counts.
                    intent.putExtra("stealAppCount", stealThirdAppCount);
                    // setPackage limits delivery to receivers in this app's own package.
                    intent.setPackage(AppFramework.getContext().getPackageName());
                    AppFramework.getContext().sendBroadcast(intent);
                    new StringBuilder().append("DataThieves.sendBroadcast:BROADCAST_ACTION_MOBILE_DATA_STEAL,datasize:").append(appMobileUsageTotalMinute).append(" stealSysAppCount:").append(stealSysAppCount).append(" stealThirdAppCount:").append(stealThirdAppCount);

                    Analytics.logEventWithKeyValues("DataThieves",
                            "StealDataSize", String.valueOf(appMobileUsageTotalMinute),
                            "DataThievesSysAppCount", String.valueOf(stealSysAppCount),
                            "DataThievesThirdAppCount", String.valueOf(stealThirdAppCount));
                }
            }

            boolean dataThresholdEnabled = LocalStorage.getInstance(AppFramework.getContext(), "AppUsageMonitor").getBoolean("MobileUsage_Threshold_Enable", true);
            // Uses the monitor's current mobile flag or the snapshot's, so a connection change
            // since the run was queued still allows the check.
            if (dataThresholdEnabled && (monitor.mobileOnly || options.mobileEnabled)) {
                monitor.checkThreshold();
            }
        }

        // Runs even when options is null, after any alert and threshold check.
        UsageDatabase.getInstance().deleteExpiredRecords();
    }
}
