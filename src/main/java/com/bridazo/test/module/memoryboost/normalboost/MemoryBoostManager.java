package com.bridazo.test.module.memoryboost.normalboost;

import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.bridazo.test.common.MemoryUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide memory boost state: the last scan of the boost tab (its apps and the memory they
 * hold) and the used-memory percentages the boost screen animates between. Percentages are
 * fractions of total memory, 0 to 1. MemoryBoostFragment and MemoryBoostActivity read and write
 * the package-private fields directly.
 */
public final class MemoryBoostManager {
    /**
     * Milliseconds a memory clean keeps counting after its session ended. Remote config gives
     * seconds, 120 by default.
     */
    public static final long cleanExpireTime = RemoteConfig.getInt(120,
            new String[]{"Application", "Modules", "MemoryBoost", "CleanExpireTime"}) * 1000L;
    /**
     * A scan younger than this is shown again instead of scanning anew.
     */
    static final long SCAN_VALID_DURATION = 120 * 1000L;

    /**
     * Memory in use (bytes) when refresh() last ran.
     */
    private static long memorySize;

    /**
     * When the tab's last scan started; 0 makes the next visit scan.
     */
    long lastScanTime;
    boolean scanFinished;
    /**
     * The apps the last scan found, the ones the boost cleans, and the memory they hold.
     */
    List<HSAppMemory> appMemories = new ArrayList<>();
    long cleanableMemorySize;
    /**
     * Set by the boost screen when it opens, so its animation and the stored result use one value;
     * below 0 while none is set.
     */
    private float targetPercent = -1;

    private MemoryBoostManager() {
    }

    public static MemoryBoostManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Starts a session: the next boost screen computes its target afresh, and memory in use is
     * sampled.
     */
    public static void init() {
        getInstance().targetPercent = -1;
        refresh();
    }

    /**
     * Samples the memory in use now, for getMemorySize().
     */
    public static void refresh() {
        memorySize = MemoryUtils.getTotalMemory() - MemoryUtils.getAvailableMemory();
    }

    public static long getMemorySize() {
        return memorySize;
    }

    /**
     * The number of boosts counted so far (kept by MemoryBoostProvider), carried into the new
     * session.
     */
    public static int getRealCleanCount() {
        return MemoryBoostProvider.getMemoryRealCleanCount();
    }

    public long getTotalMemory() {
        return MemoryUtils.getTotalMemory();
    }

    /**
     * Memory in use now, for example 0.63 for 63%; 0 when total memory is unknown.
     */
    public float getMemoryUsedPercent() {
        long total = getTotalMemory();
        return total <= 0 ? 0 : (float) (total - MemoryUtils.getAvailableMemory()) / total;
    }

    /**
     * The share of memory the scanned apps hold, which the boost frees.
     */
    public float getBoostPercent() {
        long total = getTotalMemory();
        return total <= 0 ? 0 : (float) cleanableMemorySize / total;
    }

    /**
     * Memory in use before the boost, as the scan recorded it (MemoryBoostProvider's size before
     * clean).
     */
    public float getStartPercent() {
        long total = getTotalMemory();
        return total <= 0 ? 0 : Math.min(1f, (float) MemoryBoostProvider.getMemorySizeBeforeClean() / total);
    }

    /**
     * Memory in use after the boost: the value set, or else the start less what the scanned apps
     * hold, never below 0.
     */
    public float getTargetPercent() {
        return targetPercent >= 0 ? targetPercent : Math.max(0f, getStartPercent() - getBoostPercent());
    }

    public void setTargetPercent(float targetPercent) {
        this.targetPercent = targetPercent;
    }

    private static final class InstanceHolder {
        private static final MemoryBoostManager INSTANCE = new MemoryBoostManager();
    }
}
