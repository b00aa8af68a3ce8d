/*
 * Holds process-wide power boost state in a lazily created singleton: the last scanned app list,
 * whether a scan finished, and whether a clean was requested. Both expiry windows are read from
 * remote configuration once, at class load, in seconds (default 120), and stored in milliseconds.
 * isScanExpired combines the time since the provider's last scan with the scanCompleted flag.
 */
package com.bridazo.test.module.memoryboost.powerboost;

import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.device.clean.memory.HSAppMemory;

import java.util.Arrays;
import java.util.List;

public final class PowerBoostManager {
    public static final long scanExpireTime;
    public static final long cleanExpireTime;
    public static final List<String> whitelistedPackages;
    List<HSAppMemory> scannedApps;
    boolean scanCompleted = false;
    boolean cleanRequested = false;

    private PowerBoostManager() { }

    public static PowerBoostManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    final boolean isScanExpired() {
        // Example: with the default 120000 ms, a completed scan 90 s old is fresh and one 120 s
        // old is expired; an incomplete scan is always expired.
        return (System.currentTimeMillis() - PowerBoostProvider.getLastScanTime() >= scanExpireTime) || !scanCompleted;
    }

    static boolean isCleanExpired() {
        return !PowerBoostProvider.isCleanValidInCurrentSession();
    }

    /**
     * The holder class is initialized on the first getInstance() call, and JVM class
     * initialization creates the instance once, even across threads.
     */
    private static final class InstanceHolder {
        private static final PowerBoostManager INSTANCE = new PowerBoostManager();
    }

    static {
        cleanExpireTime = RemoteConfig.getInt(120,
                new String[]{"Application", "Modules", "PowerBoost", "CleanExpireTime"}) * 1000;
        scanExpireTime = RemoteConfig.getInt(120,
                new String[]{"Application", "Modules", "PowerBoost", "ScanExpireTime"}) * 1000;
        // Arrays.asList returns a fixed-size list, so add or remove calls throw
        // UnsupportedOperationException.
        whitelistedPackages = Arrays.asList(
                "com.android.vending",
                "com.google.android.dialer",
                "com.google.android.apps.maps",
                "com.google.android.apps.plus",
                "com.android.chrome",
                "com.google.android.apps.walletnfcrel",
                "com.google.android.videos",
                "com.google.android.apps.photos",
                "com.google.android.apps.books",
                "com.android.providers.userdictionary",
                "com.google.android.play.games",
                "com.google.android.apps.magazines",
                "com.google.android.GoogleCamera");
    }
}
