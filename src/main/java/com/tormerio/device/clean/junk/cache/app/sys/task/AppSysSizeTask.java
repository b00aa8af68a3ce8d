package com.tormerio.device.clean.junk.cache.app.sys.task;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.common.task.BackgroundTask;
import com.tormerio.device.common.utils.AppListLoader;
import com.tormerio.device.common.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Measures the cache of every installed app (no filter) and reports each app as it goes. The
 * result lists the apps with any cache.
 */
public final class AppSysSizeTask extends BackgroundTask<Void, AppSysProgress, List<HSAppSysCache>> {

    public AppSysSizeTask(Callback<AppSysProgress, List<HSAppSysCache>> callback) {
        super(callback);
    }

    @Override
    protected List<HSAppSysCache> doInBackground(Void... params) {
        List<HSAppSysCache> apps = AppListLoader.loadApps(HSAppSysCache.class, null, false, false);
        List<HSAppSysCache> result = new ArrayList<>();
        int index = 0;
        for (HSAppSysCache app : apps) {
            if (!running.get()) {
                break;
            }
            measure(app);
            if (app.getSize() > 0) {
                result.add(app);
            }
            publishProgress(new AppSysProgress(++index, apps.size(), app));
        }
        return result;
    }

    /**
     * Sets the app's internal and external cache sizes. From Android 8 the system's storage stats
     * give the whole cache, which includes the external cache folder on emulated storage, so that
     * folder's size is taken off for the internal part. Before, the package manager's size query
     * gives both. An app the system cannot measure gets 0.
     */
    static void measure(HSAppSysCache app) {
        Context context = AppFramework.getContext();
        File externalCache = new File(Environment.getExternalStorageDirectory(),
                "Android" + File.separator + "data" + File.separator + app.packageName + File.separator + "cache");
        long external = FileUtils.getFileSize(externalCache);
        long internal = 0;
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                StorageStatsManager statsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageStats stats = statsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, app.packageName, Process.myUserHandle());
                internal = Math.max(0, stats.getCacheBytes() - external);
            } catch (Exception e) {
                internal = 0;
            }
        } else {
            PackageStats stats = queryPackageStats(context.getPackageManager(), app.packageName);
            if (stats != null) {
                internal = stats.cacheSize;
                external = stats.externalCacheSize;
            }
        }
        app.internalCacheSize = internal;
        app.externalCacheSize = external;
        app.setUsageTime(internal + external);
    }

    /**
     * PackageManager.getPackageSizeInfo (not in the public API before Android 8), waiting up to
     * ten seconds for the answer; null when it fails.
     */
    private static PackageStats queryPackageStats(PackageManager pm, String packageName) {
        final PackageStats[] result = new PackageStats[1];
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            Method method = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            method.invoke(pm, packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                    if (succeeded) {
                        result[0] = stats;
                    }
                    latch.countDown();
                }
            });
            latch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            return null;
        }
        return result[0];
    }
}
