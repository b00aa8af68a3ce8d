/*
 * Keeps the junk-clean module's state in two places. A single lazily created instance holds the
 * current scan's JunkItem list and its update time. Static methods read and write persisted
 * counters, sizes, flags and timestamps through JunkPrefs; JunkReceiver changes the session flags
 * from broadcasts. The instance methods sum item sizes and map a total to one of three color tiers
 * for PercentScanCircle.
 */
package com.bridazo.test.module.junkclean.data;

import com.tormerio.commons.config.RemoteConfig;
import com.bridazo.test.module.junkclean.items.JunkItem;
import com.bridazo.test.module.junkclean.util.JunkPrefs;

import java.util.ArrayList;
import java.util.List;

public final class JunkDataManager {
    /**
     * Assigned in the static block at the end: the config value times 60 × 1000 milliseconds, so a
     * value of 2 gives 120000.
     */
    private static final long expireTime;
    private static JunkDataManager instance;
    /**
     * The config value times 24 × 60 × 60 × 1000 milliseconds, so a value of 1 gives 86400000;
     * isMemoryCleanDue compares against it.
     */
    private static final long memoryShowInterval = RemoteConfig.getInt(1, new String[]{"Application", "Modules", "Junk", "MemoryShowInterval"}) * 24 * 60 * 60 * 1000;
    /**
     * Shared by every caller of getInstance; the size and color methods read it as it stands at
     * call time.
     */
    public List<JunkItem> junkItems = new ArrayList();
    /**
     * Stays 0 until a caller sets it, so a new instance reports isDataExpired() as true.
     */
    public long lastUpdateTime;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static JunkDataManager getInstance() {
        if (instance == null) {
            instance = new JunkDataManager();
        }
        return instance;
    }

    public static void setCleanCount(int count) {
        JunkPrefs.putInt("PREF_CLEAN_COUNT", count);
    }

    public static void setLastCleanJunkSize(long junkSize) {
        JunkPrefs.putLong("PREF_LAST_CLEAN_JUNK_SIZE", junkSize);
    }

    public static void setCleanValidInCurrentSession(boolean isValid) {
        JunkPrefs.putBoolean("PREF_IS_CLEAN_VALID_IN_CURRENT_SESSION", isValid);
    }

    public static void setTotalCleanedJunkSize(long totalSize) {
        JunkPrefs.putLong("PREF_TOTAL_CLEANED_JUNK_SIZE", totalSize);
    }

    public static void setRealCleanInCurrentSession(boolean isRealClean) {
        JunkPrefs.putBoolean("PREF_IS_REAL_CLEAN_IN_CURRENT_SESSION", isRealClean);
    }

    /**
     * Each getter reads JunkPrefs, so a key never written reads as false or 0.
     */
    public static boolean isCleanValidInCurrentSession() {
        return JunkPrefs.getBoolean("PREF_IS_CLEAN_VALID_IN_CURRENT_SESSION");
    }

    public static boolean isRealCleanInCurrentSession() {
        return JunkPrefs.getBoolean("PREF_IS_REAL_CLEAN_IN_CURRENT_SESSION");
    }

    public static long getLastCleanJunkSize() {
        return JunkPrefs.getLong("PREF_LAST_CLEAN_JUNK_SIZE");
    }

    public static long getRealCleanInSessionEndTime() {
        return JunkPrefs.getLong("PREF_REAL_CLEAN_IN_SESSION_END_TIME");
    }

    public static long getRealCleanTime() {
        return JunkPrefs.getLong("PREF_REAL_CLEAN_TIME");
    }

    public static int getCleanCount() {
        return JunkPrefs.getInt("PREF_CLEAN_COUNT");
    }

    /**
     * JunkReceiver measures from this stamp at the next session start.
     */
    public static void updateSessionEndTime() {
        JunkPrefs.putLong("PREF_REAL_CLEAN_IN_SESSION_END_TIME", System.currentTimeMillis());
    }

    public static void updateRealCleanTime() {
        JunkPrefs.putLong("PREF_REAL_CLEAN_TIME", System.currentTimeMillis());
    }

    /**
     * A time never stored reads as 0, so the check is true. With an interval of 86400000, a clean
     * stored 25 hours ago gives 90000000 > 86400000, so it is due.
     */
    public static boolean isMemoryCleanDue() {
        return System.currentTimeMillis() - JunkPrefs.getLong("PREF_LAST_CLEANED_MEMORY_TIME") > memoryShowInterval;
    }

    public static void updateLastCleanedMemoryTime() {
        JunkPrefs.putLong("PREF_LAST_CLEANED_MEMORY_TIME", System.currentTimeMillis());
    }

    public static long getTotalCleanedJunkSize() {
        return JunkPrefs.getLong("PREF_TOTAL_CLEANED_JUNK_SIZE");
    }

    /**
     * Only the first size is used; with none, the total of all junkItems is used. Above 73400320
     * (70 × 1024 × 1024) it returns three colors and above 10485760 (10 × 1024 × 1024) two.
     * Otherwise it returns one color twice, the same as PercentScanCircle's default scanColors.
     * Both limits are strict, so exactly 10485760 falls in the lowest tier.
     */
    public final Integer[] getProgressColors(long... sizes) {
        long totalSize;
        if (sizes.length == 0) {
            totalSize = getTotalJunkSize();
        } else {
            totalSize = sizes[0];
        }
        if (totalSize > 73400320) {
            return new Integer[]{Integer.valueOf(-12417548), Integer.valueOf(-16896), Integer.valueOf(-769226)};
        } else if (totalSize > 10485760) {
            return new Integer[]{Integer.valueOf(-12417548), Integer.valueOf(-16896)};
        } else {
            return new Integer[]{Integer.valueOf(-12417548), Integer.valueOf(-12417548)};
        }
    }

    /**
     * Returns the last color of the array getProgressColors would give; 20971520 is above 10485760
     * but not above 73400320, so it yields -16896.
     */
    public final int getProgressColor(long... sizes) {
        long totalSize;
        if (sizes.length == 0) {
            totalSize = getTotalJunkSize();
        } else {
            totalSize = sizes[0];
        }
        if (totalSize > 73400320) {
            return -769226;
        }
        if (totalSize > 10485760) {
            return -16896;
        }
        return -12417548;
    }

    public final boolean isDataExpired() {
        return System.currentTimeMillis() - this.lastUpdateTime > expireTime;
    }

    /**
     * Counts selected and unselected items alike; an empty list gives 0.
     */
    public final long getTotalJunkSize() {
        long size = 0;
        for (JunkItem junk : this.junkItems) {
            size += junk.getSize();
        }
        return size;
    }

    /**
     * JunkItem starts every item selected, so only items explicitly deselected are left out.
     */
    public final long getSelectedJunkSize() {
        long size = 0;
        for (JunkItem junk : this.junkItems) {
            if (junk.isSelected()) {
                size += junk.getSize();
            }
        }
        return size;
    }

    static {
        expireTime = RemoteConfig.getInt(2, new String[]{"Application", "Modules", "Junk", "ExpireTime"}) * 60 * 1000;
    }
}
