/*
 * Holds three fixed lists of package-name strings grouped as system, social and Google, and one
 * lazily created shared instance that carries usage records and an initialized flag. A static
 * check reports whether the content provider's clean result is not valid for the current session.
 */
package com.bridazo.test.module.batterysaver;

import com.tormerio.device.common.HSAppUsageInfo;

import java.util.Arrays;
import java.util.List;

public final class BatterySaverAppLists {
    /**
     * Arrays.asList gives fixed-size lists, so add or remove throws UnsupportedOperationException,
     * while set still replaces entries in place.
     */
    public static final List<String> systemPackages = Arrays.asList(new String[] {"com.motorola", "system", "com.android", "com.htc",
            "com.huawei", "com.lge", "com.miui"});
    public static final List<String> socialPackages = Arrays.asList(new String[] {"com.facebook.orca", "com.facebook.katana",
            "com.instagram.android", "com.whatsapp", "com.twitter.android", "com.skype.polaris", "com.snapchat.android",
            "com.pinterest", "co.vine.android"});
    public static final List<String> googlePackages = Arrays.asList(new String[] {"com.android.vending", "com.google.android.dialer",
            "com.google.android.apps.maps", "com.google.android.apps.plus", "com.android.chrome",
            "com.google.android.apps.walletnfcrel", "com.google.android.videos", "com.google.android.apps.photos",
            "com.google.android.apps.books", "com.android.providers.userdictionary", "com.google.android.play.games",
            "com.google.android.apps.magazines", "com.google.android.GoogleCamera"});
    List<HSAppUsageInfo> usageInfos;
    boolean initialized;

    /**
     * Private, so getInstance is the only way to obtain an instance; initialized starts false.
     */
    private BatterySaverAppLists() {
        this.initialized = false;
    }

    public static BatterySaverAppLists getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The JVM runs this static initializer only on first access to InstanceHolder, which happens
     * in getInstance, and class initialization is thread-safe, so exactly one instance is created,
     * lazily.
     */
    private static final class InstanceHolder {
        private static final BatterySaverAppLists instance;

        static {
            instance = new BatterySaverAppLists();
        }
    }

    /**
     * True exactly when isCleanValidInCurrentSession returns false.
     */
    static boolean isContentProviderInactive() {
        return !BatterySaverContentProvider.isCleanValidInCurrentSession();
    }
}
