/*
 * Keeps InstalledAppCache in step with the system's package-added and package-removed broadcasts.
 * On an add it fetches the ApplicationInfo and stores it together with the app's icon and label.
 * On a removal it drops the label, the icon and every ApplicationInfo with that package name.
 * Broadcasts flagged as replacing are skipped, so an update's remove-then-add pair leaves the
 * cached entries in place. It writes the cache's package-private collections directly, taking the
 * same per-collection locks the cache's own methods use, and it needs InstalledAppCache.init() to
 * have run first.
 */
package com.bridazo.test.packagemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppSetupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // EXTRA_REPLACING is true for an update of an existing package; an ordinary install
            // lacks it and defaults to false.
            if (intent.getData() != null
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                InstalledAppCache appCache = InstalledAppCache.getInstance();
                // The data URI has the form package:<name>, so its scheme-specific part is the
                // bare package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                if (packageName != null) {
                    try {
                        // If the package is already gone when this runs, NameNotFoundException
                        // skips all three writes and the cache is left unchanged.
                        ApplicationInfo applicationInfo = appCache.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        synchronized (appCache.installedApps) {
                            appCache.installedApps.add(applicationInfo);
                        }
                        synchronized (appCache.iconCache) {
                            appCache.iconCache.put(applicationInfo.packageName, appCache.packageManager.getApplicationIcon(applicationInfo));
                        }
                        synchronized (appCache.appLabels) {
                            appCache.appLabels.put(applicationInfo.packageName, appCache.packageManager.getApplicationLabel(applicationInfo).toString());
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            if (intent.getData() != null
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                InstalledAppCache appCache = InstalledAppCache.getInstance();
                String packageName = intent.getData().getSchemeSpecificPart();
                if (packageName != null) {
                    synchronized (appCache.appLabels) {
                        appCache.appLabels.remove(packageName);
                    }
                    synchronized (appCache.iconCache) {
                        appCache.iconCache.remove(packageName);
                    }
                    synchronized (appCache.installedApps) {
                        // The set holds ApplicationInfo objects, so the match is by package name.
                        // Every match is removed.
                        List<ApplicationInfo> removedInfos = new ArrayList<>();
                        Iterator<ApplicationInfo> iterator = appCache.installedApps.iterator();
                        while (iterator.hasNext()) {
                            ApplicationInfo appInfo = iterator.next();
                            if (appInfo != null && appInfo.packageName.equals(packageName)) {
                                removedInfos.add(appInfo);
                            }
                        }
                        // The matches are removed in a single call after the loop finishes.
                        appCache.installedApps.removeAll(removedInfos);
                    }
                }
            }
        }
    }
}
