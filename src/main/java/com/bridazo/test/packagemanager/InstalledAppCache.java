/*
 * A process-wide cache of app ApplicationInfo, labels and icons. A background thread fills it in
 * bulk, lookups fill it on demand, and AppSetupReceiver updates it on installs and removals.
 * init() must run before getInstance(), which returns null until then. Each lookup checks its
 * collection under that collection's lock; on a miss it asks PackageManager and stores the answer,
 * so later calls are served from memory. The three collections have separate locks, so an app's
 * info, icon and label can appear at different moments.
 */
package com.bridazo.test.packagemanager;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class InstalledAppCache {
    /**
     * init() replaces any earlier instance, and that instance's cached data goes with it.
     */
    private static InstalledAppCache instance = null;
    /**
     * The set does not itself keep package names unique. getAppInfo and loadInstalledApps call
     * findAppInfo before adding.
     */
    final Set<ApplicationInfo> installedApps = new CopyOnWriteArraySet<>();
    final Map<String, String> appLabels = new ConcurrentHashMap<>();
    final IconCache iconCache = new IconCache();
    /**
     * Read when init() constructs the instance, so AppFramework must be ready by then.
     */
    PackageManager packageManager = AppFramework.getInstance().getPackageManager();

    private InstalledAppCache() {
    }

    public static void init() {
        instance = new InstalledAppCache();
    }

    public static InstalledAppCache getInstance() {
        return instance;
    }

    // A failing lookup still counts the app as launchable
    private boolean hasLauncherIntent(final ApplicationInfo appInfo) {
        // A null appInfo, or a package with no launch intent, gives false.
        boolean result = false;
        if (appInfo != null) {
            String packName = appInfo.packageName;
            try {
                Intent launchIntent = packageManager.getLaunchIntentForPackage(packName);
                if (launchIntent == null) {
                    return result;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            result = true;
        }
        return result;
    }

    public ApplicationInfo getAppInfo(String packageName) {
        ApplicationInfo info = null;
        if (packageName == null) {
            return info;
        }
        synchronized (installedApps) {
            // On a miss the lookup is repeated under the lock before fetching. Without the repeat,
            // two threads could both fetch the same package and add two entries.
            info = findAppInfo(packageName);
        }
        // Load the data individually
        if (info == null) {
            try {
                synchronized (installedApps) {
                    info = findAppInfo(packageName);
                    if (info == null) {
                        // If the package is unknown, the exception leaves info null and null is
                        // returned.
                        info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        if (info != null) {
                            installedApps.add(info);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Resolves by package name, so both overloads share one cache entry.
     */
    public Drawable getIcon(ApplicationInfo info) {
        Drawable icon = null;
        if (info != null) {
            icon = getIcon(info.packageName);
        }
        return icon;
    }

    public Drawable getIcon(String packageName) {
        Drawable icon = null;

        if (packageName == null) {
            return icon;
        }
        synchronized (iconCache) {
            icon = iconCache.get(packageName);
        }

        if (icon == null) {
            try {
                // The lock is held during the PackageManager call, so concurrent misses run one at
                // a time. A NameNotFoundException stores nothing, so the next call tries again.
                synchronized (iconCache) {
                    // Try to get the data individually
                    icon = packageManager.getApplicationIcon(packageName);
                    iconCache.put(packageName, icon);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return icon;
    }

    public String getLabel(ApplicationInfo info) {
        String label = null;
        if (info != null) {
            label = getLabel(info.packageName);
        }
        return label;
    }

    public String getLabel(String packageName) {
        String label = null;
        if (packageName == null) {
            return label;
        }
        synchronized (appLabels) {
            label = appLabels.get(packageName);
        }

        // An empty cached label is treated as a miss too, so a stored "" is fetched again.
        if (TextUtils.isEmpty(label)) {
            try {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    synchronized (appLabels) {
                        label = packageManager.getApplicationLabel(appInfo).toString();
                        appLabels.put(packageName, label);
                    }
                } else {
                    label = null;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return label;
    }

    /**
     * Returns at once while a minimum-priority thread does the scan. Apps without a launch intent
     * are skipped. An ApplicationInfo is added only if its package is absent, but the icon and
     * label are overwritten on every run.
     */
    public void loadInstalledApps() {
        Thread updateAppLabels = new Thread(new Runnable() {
            @Override
            public final void run() {
                List<ApplicationInfo> installedAppsData = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo appInfo : installedAppsData) {
                    if (appInfo != null && hasLauncherIntent(appInfo)) {
                        synchronized (installedApps) {
                            if (findAppInfo(appInfo.packageName) == null) {
                                installedApps.add(appInfo);
                            }
                        }
                        synchronized (iconCache) {
                            iconCache.put(appInfo.packageName, packageManager.getApplicationIcon(appInfo));
                        }
                        synchronized (appLabels) {
                            appLabels.put(appInfo.packageName, packageManager.getApplicationLabel(appInfo).toString());
                        }
                    }
                }
            }
        });
        updateAppLabels.setPriority(Thread.MIN_PRIORITY);
        updateAppLabels.start();
    }

    // Callers hold the installedApps lock.
    private ApplicationInfo findAppInfo(String packageName) {
        for (ApplicationInfo appInfo : installedApps) {
            if (appInfo != null && packageName.equals(appInfo.packageName)) {
                return appInfo;
            }
        }
        return null;
    }

    public List<ApplicationInfo> getAppList() {
        synchronized (installedApps) {
            // The copy is a snapshot, so later cache changes do not affect the caller's list, and
            // edits to the list do not affect the cache.
            return new ArrayList<>(installedApps);
        }
    }
}
