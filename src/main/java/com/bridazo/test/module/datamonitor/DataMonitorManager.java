package com.bridazo.test.module.datamonitor;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.storage.LocalStorage;

/**
 * The user's data plan: the monthly plan in bytes and the day of the month a billing cycle
 * starts on, kept in the "optimizer_data_monitor" store the guide also writes to.
 */
public final class DataMonitorManager {

    private static final String PREF_FILE = "optimizer_data_monitor";
    private static final String PREF_KEY_MONTHLY_PLAN = "PREF_KEY_MONTHLY_PLAN";
    private static final String PREF_KEY_BILLING_CYCLE_DAY = "PREF_KEY_BILLING_CYCLE_DAY";

    private DataMonitorManager() {
    }

    private static LocalStorage storage() {
        return LocalStorage.getInstance(AppFramework.getContext(), PREF_FILE);
    }

    /**
     * The monthly plan in bytes; 0 until the guide has set one.
     */
    public static long getMonthlyPlan() {
        return storage().getLong(PREF_KEY_MONTHLY_PLAN, 0L);
    }

    public static void setMonthlyPlan(long planBytes) {
        storage().putLong(PREF_KEY_MONTHLY_PLAN, planBytes);
    }

    /**
     * The day of the month (1 to 31) a billing cycle starts on; 1 until set.
     */
    public static int getBillingCycleDay() {
        return storage().getInt(PREF_KEY_BILLING_CYCLE_DAY, 1);
    }

    public static void setBillingCycleDay(int day) {
        storage().putInt(PREF_KEY_BILLING_CYCLE_DAY, day);
    }
}
