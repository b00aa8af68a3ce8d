package com.bridazo.test.module.appinstallationmonitor;

import com.bridazo.test.module.junkcleanup.NotificationSentStats;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.storage.LocalStorage;

/**
 * Daily count of residual junk alerts, kept in the "optimizer_residual_junk" store.
 */
public final class ResidualJunkDialogStats {

    private static String showCountKey = "PREF_KEY_NO_JUNK_DIALOG_SHOWED_COUNT";
    private static String lastShownTimeKey = "PREF_KEY_NO_JUNK_DIALOG_LAST_SHOWED_TIME";
    private static String prefName = "optimizer_residual_junk";
    /**
     * Read once when the class is initialized, with a default of 3. Later config changes are not
     * seen in a running process.
     */
    static final int showAlertTime = RemoteConfig.getInt(3, "Application", "Modules", "SystemEventMonitor", "ShowResidualAlertTime");

    /**
     * Stores only the time. The count is written separately through setShownCount.
     */
    static void recordAlertShown() {
        LocalStorage.getInstance(AppFramework.getContext(), prefName).putLongInterProcess(lastShownTimeKey, System.currentTimeMillis());
    }

    static void setShownCount(int count) {
        Thread.currentThread().getStackTrace()[2].getClassName();
        LocalStorage.getInstance(AppFramework.getContext(), prefName).putIntInterProcess(showCountKey, count);
    }

    /**
     * Uses NotificationSentStats' day test: a time on the same local calendar day as
     * now counts as today. A missing time (0) resets the count to 0.
     */
    static int getTodayShownCount() {
        long lastShownTime = LocalStorage.getInstance(AppFramework.getContext(), prefName).getLongInterProcess(lastShownTimeKey, 0L);
        // Reset the counter when the last alert was not shown today
        if (!NotificationSentStats.isSentToday(lastShownTime)) {
            setShownCount(0);
        }
        return LocalStorage.getInstance(AppFramework.getContext(), prefName).getIntInterProcess(showCountKey, 0);
    }
}
