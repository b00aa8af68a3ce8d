/*
 * Groups one or more app junk caches under one item. The first cache supplies the name, the label
 * and the getPackageName value, while the size and the path text cover every cache added through
 * addCache.
 */
package com.bridazo.test.module.junkclean.items;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;

import java.util.ArrayList;
import java.util.List;

public final class AppJunkItem extends JunkItem {
    /**
     * The constructor adds one cache, so the getters that read element 0 find an entry unless a
     * caller empties this public list.
     */
    public List<HSAppJunkCache> caches = new ArrayList();

    public AppJunkItem(HSAppJunkCache cache) {
        caches.add(cache);
    }

    @Override
    public final String getName() {
        return caches.get(0).packageName;
    }

    public final void addCache(HSAppJunkCache cache) {
        caches.add(cache);
    }

    @Override
    public final String getDescription() {
        return caches.get(0).getLabel();
    }

    @Override
    public final String getType() {
        return "APP_JUNK";
    }

    @Override
    public final long getSize() {
        // Adds getUsageTime() of every cache; caches reporting 300 and 200 give 500.
        long size = 0L;
        for (HSAppJunkCache cache : caches) {
            size += cache.getUsageTime();
        }
        return size;
    }

    public final String getPackageName() {
        return caches.get(0).type;
    }

    /**
     * Each path ends with a newline, the last one too, so paths a and b give a, newline, b,
     * newline.
     */
    public final String getPathsText() {
        StringBuilder paths = new StringBuilder();
        for (HSAppJunkCache cache : caches) {
            paths.append(cache.path).append("\n");
        }
        return paths.toString();
    }

    /**
     * Looks up getName() with flags 0; a NameNotFoundException means not installed and returns
     * false.
     */
    public final boolean isInstalled() {
        try {
            PackageManager pm = AppFramework.getContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getName(), 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
