package com.bridazo.test.packagemanager;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * App icons by package name. Not thread-safe by itself: InstalledAppCache and AppSetupReceiver
 * hold its lock around each use.
 */
final class IconCache {

    private final Map<String, Drawable> icons = new HashMap<>();

    Drawable get(String packageName) {
        return icons.get(packageName);
    }

    void put(String packageName, Drawable icon) {
        icons.put(packageName, icon);
    }

    void remove(String packageName) {
        icons.remove(packageName);
    }
}
