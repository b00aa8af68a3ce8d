package com.tormerio.commons.libconfig;

import android.content.Context;

import com.tormerio.commons.storage.LocalStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * Launch record of each library, by name: the library version of this launch, of the last launch
 * and of the first one, kept in preferences between launches (-1 when never recorded).
 */
public final class AdCache {

    public final LocalStorage preferences;

    /**
     * This launch's records, by library name; guarded by this cache's monitor.
     */
    public final Map<String, Entry> entries = new HashMap<>();

    AdCache(Context context) {
        preferences = LocalStorage.getInstance(context, "LIB_CONFIG_LAUNCHES");
    }

    public static String getLastVersionKey(AdPoolManager.Placement placement) {
        return placement.getName() + "_LastVersion";
    }

    public static String getFirstVersionKey(AdPoolManager.Placement placement) {
        return placement.getName() + "_FirstVersion";
    }

    /**
     * This launch's record of the library, or null when none was made.
     */
    public synchronized Entry getEntry(AdPoolManager.Placement placement) {
        return entries.get(placement.getName());
    }

    public final class Entry {
        public int currentVersion;
        public int lastVersion;
        public int firstVersion;
    }
}
