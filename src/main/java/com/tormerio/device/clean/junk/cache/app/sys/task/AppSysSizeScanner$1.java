package com.tormerio.device.clean.junk.cache.app.sys.task;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.common.task.BackgroundTask;

import java.util.List;

/**
 * Relays the size task to the scanner's listeners: each app measured, then the apps with a cache
 * and their total. A task error becomes code 1 for a cancel and 4 otherwise.
 */
public final class AppSysSizeScanner$1 implements BackgroundTask.Callback<AppSysProgress, List<HSAppSysCache>> {
    final AppSysSizeScanner scanner;

    public AppSysSizeScanner$1(AppSysSizeScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onPreExecute() {
        // The service has already told each listener that the scan started.
    }

    @Override
    public final void onProgress(AppSysProgress progress) {
        scanner.progress(progress.index, progress.total, progress.cache);
    }

    @Override
    public final void onResult(List<HSAppSysCache> caches) {
        long size = 0;
        for (HSAppSysCache cache : caches) {
            size += cache.getSize();
        }
        scanner.succeed(caches, size);
    }

    @Override
    public final void onError(int type, Exception e) {
        scanner.fail(type == 1 ? 1 : 4, e.getMessage());
    }
}
