package com.tormerio.device.clean.junk.app.task;

import android.os.Environment;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.common.AppFilter;
import com.tormerio.device.common.HSAppInfo;
import com.tormerio.device.common.utils.AppListLoader;
import com.tormerio.device.common.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * The app scan: for each installed app that the filter lets through, the size of its cache folder
 * on external storage (Android/data/package/cache). Apps with an empty or no folder are counted
 * but not listed.
 */
public final class AppJunkScanner$1 implements Runnable {
    final AppJunkScanner scanner;
    final AppFilter appFilter;

    public AppJunkScanner$1(AppJunkScanner scanner, AppFilter appFilter) {
        this.scanner = scanner;
        this.appFilter = appFilter;
    }

    @Override
    public final void run() {
        try {
            List<HSAppInfo> apps = AppListLoader.loadApps(HSAppInfo.class, appFilter, false, false);
            File dataDir = new File(Environment.getExternalStorageDirectory(), "Android" + File.separator + "data");
            long total = 0;
            int count = 0;
            for (HSAppInfo app : apps) {
                if (!scanner.running.get()) {
                    return;
                }
                count++;
                File cacheDir = new File(new File(dataDir, app.packageName), "cache");
                long size = FileUtils.getFileSize(cacheDir);
                if (size > 0) {
                    HSAppJunkCache cache = new HSAppJunkCache(app.packageName, app.getLabel(), size,
                            cacheDir.getAbsolutePath(), "Cache");
                    scanner.results.add(cache);
                    total += size;
                    scanner.progress(count, apps.size(), cache);
                }
            }
            scanner.succeed(total);
        } catch (Exception e) {
            scanner.fail(4, e.getMessage());
        }
    }
}
