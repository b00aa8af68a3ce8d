package com.tormerio.device.clean.junk.cache.app.sys.task;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.common.AppFilter;
import com.tormerio.device.common.utils.AppListLoader;

import java.util.List;

/**
 * The system cache scan: measures each installed app that the filter lets through (system apps
 * included) and lists those with any cache.
 */
public final class AppSysCacheScanner$1 implements Runnable {
    final AppSysCacheScanner scanner;
    final AppFilter appFilter;

    public AppSysCacheScanner$1(AppSysCacheScanner scanner, AppFilter appFilter) {
        this.scanner = scanner;
        this.appFilter = appFilter;
    }

    @Override
    public final void run() {
        try {
            List<HSAppSysCache> apps = AppListLoader.loadApps(HSAppSysCache.class, appFilter, false, false);
            long total = 0;
            int count = 0;
            for (HSAppSysCache app : apps) {
                if (!scanner.running.get()) {
                    return;
                }
                AppSysSizeTask.measure(app);
                if (app.getSize() > 0) {
                    scanner.results.add(app);
                    total += app.getSize();
                }
                scanner.progress(++count, apps.size(), app);
            }
            scanner.succeed(total);
        } catch (Exception e) {
            scanner.fail(4, e.getMessage());
        }
    }
}
