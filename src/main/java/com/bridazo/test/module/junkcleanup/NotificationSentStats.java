/*
 * Keeps per-type daily notification counters in the optimizer_notification_system store, each
 * paired with the time that type was last sent. Each getToday...SentCount reads that time. If it
 * falls on today's calendar day, it returns the stored count; otherwise it writes 0 back and
 * returns 0, so stale counts reset lazily on the first read of a new day. isSentToday is the
 * shared day test, also used by the residual-junk alert stats.
 */
package com.bridazo.test.module.junkcleanup;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.storage.LocalStorage;

import java.util.Calendar;
import java.util.Date;

public final class NotificationSentStats {
    /**
     * Sums six types: memory, junk, CPU, antivirus, battery and app lock; the data-monitor count
     * is not part of the total. Each term may reset its own counter as a side effect.
     */
    public static int getTodayTotalSentCount() {
        return getTodayMemorySentCount() + getTodayJunkSentCount() + getTodayCpuSentCount() + getTodayAntivirusSentCount() + getTodayBatterySentCount() + getTodayAppLockSentCount();
    }

    /**
     * Only writes the time; no method here reads it back.
     */
    public static void setLastFullScanSentTime(long time) {
        LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").putLong("PREF_KEY_LAST_FULL_SCAN_SENT_TIME", time);
    }

    /**
     * Example: if the last memory send was yesterday with count 2 stored, the count is overwritten
     * with 0 and 0 is returned; a send earlier today returns 2. A missing time reads as 0, which
     * is never today.
     */
    public static int getTodayMemorySentCount() {
        if (isSentToday(LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").getLong("PREF_KEY_LAST_MEMORY_SENT_TIME", 0L)))
            return LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").getInt("PREF_KEY_TODAY_MEMORY_SENT_COUNT", 0);
        else {
            // Only the count is reset and the last-sent time is left alone, so every read repeats
            // this write until the next send.
            LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").putInt("PREF_KEY_TODAY_MEMORY_SENT_COUNT", 0);
            return 0;
        }
    }

    /**
     * The same key is used for both read and reset, so a writer must use this exact key for its
     * count to be seen.
     */
    public static int getTodayJunkSentCount() {
        if (isSentToday(LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").getLong("PREF_KEY_LAST_JUNK_SENT_TIME", 0L)))
            return LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").getInt("PREF_KET_TODAY_JUNK_SENT_COUNT", 0);
        else {
            LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").putInt("PREF_KET_TODAY_JUNK_SENT_COUNT", 0);
            return 0;
        }
    }

    public static int getTodayCpuSentCount() {
        if (isSentToday(LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").getLong("PREF_KEY_LAST_CPU_SENT_TIME", 0L)))
            return LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").getInt("PREF_KET_TODAY_CPU_SENT_COUNT", 0);
        else {
            LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").putInt("PREF_KET_TODAY_CPU_SENT_COUNT", 0);
            return 0;
        }
    }

    public static int getTodayAntivirusSentCount() {
        if (isSentToday(LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").getLong("PREF_KEY_LAST_ANTIVIRUS_SENT_TIME", 0L)))
            return LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").getInt("PREF_KEY_TODAY_ANTIVIRUS_SENT_COUNT", 0);
        else {
            LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").putInt("PREF_KEY_TODAY_ANTIVIRUS_SENT_COUNT", 0);
            return 0;
        }
    }

    public static void setLastAlarmSentType(int type) {
        LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").putInt("PREF_KEY_LAST_ALARM_SENT_TYPE", type);
    }

    /**
     * A plain stored value with no daily reset; it returns 0 when nothing was set.
     */
    public static int getLastAlarmSentType() {
        return LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").getInt("PREF_KEY_LAST_ALARM_SENT_TYPE", 0);
    }

    public static int getTodayBatterySentCount() {
        if (isSentToday(LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").getLong("PREF_KEY_LAST_BATTERY_SENT_TIME", 0L)))
            return LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").getInt("PREF_KET_TODAY_BATTERY_SENT_COUNT", 0);
        else {
            LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").putInt("PREF_KET_TODAY_BATTERY_SENT_COUNT", 0);
            return 0;
        }
    }

    public static int getTodayAppLockSentCount() {
        if (isSentToday(LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").getLong("PREF_KEY_LAST_OPEN_APP_LOCK_SENT_TIME", 0L)))
            return LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").getInt("PREF_KEY_TODAY_APP_LOCK_SENT_COUNT", 0);
        else {
            LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").putInt("PREF_KEY_TODAY_APP_LOCK_SENT_COUNT", 0);
            return 0;
        }
    }

    /**
     * Works the same way as the other types, but is left out of getTodayTotalSentCount.
     */
    public static int getTodayDataMonitorSentCount() {
        if (isSentToday(LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").getLong("PREF_KEY_LAST_OPEN_DATA_MONITOR_SENT_TIME", 0L)))
            return LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").getInt("PREF_KEY_TODAY_DATA_MONITOR_SENT_COUNT", 0);
        else {
            LocalStorage.getInstance(AppFramework.getContext(), "optimizer_notification_system").putInt("PREF_KEY_TODAY_DATA_MONITOR_SENT_COUNT", 0);
            return 0;
        }
    }

    /**
     * Treats time as today when it falls on the same local calendar day as now. Example: sent
     * 09:00 today gives true. Sent 23:00 yesterday gives false. Time 0 gives false.
     */
    public static boolean isSentToday(long time) {
        // Both calendars use the default time zone, so today follows the device's local day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(time);
        // Year and day-of-year are both compared, so the same date in another year does not count
        // as today.
        if (cal2.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && cal2.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }
        return false;
    }
}
