/*
 * Keeps an in-memory list of installed app records. AppListLoader fills it once on a background
 * thread, and a receiver then updates it for package additions and removals. The list is a
 * CopyOnWriteArrayList, so readers iterate snapshots while the receiver writes. getInstalledApps
 * copies it into fresh instances of a caller-chosen subclass, skipping blacklisted packages.
 */
package com.tormerio.device.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.common.utils.AppListLoader;
import com.tormerio.device.common.utils.AppStateChecker;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Responsible for maintaining the app list.
 */
public final class InstalledAppMonitor {

    /**
     * InstanceHolder is created at first access.
     */
    public static final class InstanceHolder {
        private static final InstalledAppMonitor instance = new InstalledAppMonitor();

        public static InstalledAppMonitor getInstance() {
            return instance;
        }
    }

    /**
     * Starts empty, and the background load replaces the reference when it finishes, so readers
     * before then get the empty list.
     */
    public List<HSAppInfo> installedApps = new CopyOnWriteArrayList<>();

    private InstalledAppMonitor() {
        // Register package receiver
        final IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        pkgFilter.addDataScheme("package");
        // packageReceiver is set by a field initializer, which Java runs before the constructor
        // body, so it is non-null here.
        AppFramework.getContext().registerReceiver(packageReceiver, pkgFilter);
        // Load the installed apps on a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                installedApps = AppListLoader.loadApps(HSAppInfo.class, null, false, false);
            }
        }).start();
    }

    public final <T extends HSAppInfo> List<T> getInstalledApps(Class<T> targetClass, AppFilter appFilter) {

        List<T> appList = new ArrayList<>();
        for (HSAppInfo appInfo : installedApps) {
            if (appFilter != null) {
                // A null filter turns off the blacklist check.
                if (AppStateChecker.containsApp(appInfo.packageName, appFilter.blacklist)) {
                    continue;
                }
            }

            T modelObj;
            try {
                Constructor constructor = targetClass.getConstructor(String.class);
                // Only the package name carries over, because each object is built through the
                // public String constructor. A class lacking that constructor, or one that throws
                // from it, has the entry skipped.
                modelObj = (T) constructor.newInstance(appInfo.packageName);
            } catch (Exception e) {
                continue;
            }

            appList.add(modelObj);
        }
        return appList;
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) ||
                    Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {

                Uri data = intent.getData();
                if (data != null) {
                    String packageName = data.getSchemeSpecificPart();

                    // App updates send a removal and an addition with EXTRA_REPLACING set.
                    // Skipping both keeps an updated app in the list.
                    boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                    if (!replacing) {
                        HSAppInfo app = new HSAppInfo(packageName);
                        switch (intent.getAction()) {
                            case Intent.ACTION_PACKAGE_ADDED:
                                // The record is added only when AppStateChecker.isAppEligible
                                // accepts it.
                                if (AppStateChecker.isAppEligible(app, null, false, false)) {
                                    installedApps.add(app);
                                }
                                break;

                            case Intent.ACTION_PACKAGE_REMOVED:
                                // HSAppInfo has no equals(), so match the stored entries by package name
                                for (HSAppInfo installed : installedApps) {
                                    if (app.packageName.equals(installed.packageName)) {
                                        // Removing inside the loop is allowed because the loop
                                        // walks a snapshot. Every entry with that name is removed,
                                        // not just the first.
                                        installedApps.remove(installed);
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        }
    };
}
