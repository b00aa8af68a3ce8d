package com.tormerio.device.monitor.topapp;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.config.RemoteConfig;

import java.util.List;

/**
 * Counts, in analytics, each time one of the packages listed under
 * Application/Modules/CompetitorStatistics/Packages comes to the foreground. With no packages
 * listed (the shipped setting) it watches nothing.
 */
public final class HSCompetitorStatisticsManager {
    /**
     * Polling period while watching, in ms.
     */
    private static final int MONITOR_INTERVAL_MS = 5000;

    private HSCompetitorStatisticsManager() {
        final List<?> packages = RemoteConfig.getList("Application", "Modules", "CompetitorStatistics", "Packages");
        if (packages == null || packages.isEmpty()) {
            return;
        }
        TopAppMonitor monitor = TopAppMonitor.TopAppMonitorHolder.getInstance();
        monitor.addListener(new TopAppMonitor.TopAppListener() {
            @Override
            public void onTopAppChanged(String packageName) {
                if (packages.contains(packageName)) {
                    Analytics.logEventWithKeyValues("Competitor_Opened", "Package", packageName);
                }
            }
        });
        monitor.startMonitor(MONITOR_INTERVAL_MS, HSCompetitorStatisticsManager.class.getName());
    }

    public static final class CompetitorManagerHolder {
        private static final HSCompetitorStatisticsManager instance = new HSCompetitorStatisticsManager();

        public static HSCompetitorStatisticsManager getInstance() {
            return instance;
        }
    }
}
