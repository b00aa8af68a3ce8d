package com.tormerio.device.clean.junk.cache.app.nonsys.data.scan;

import com.tormerio.device.clean.junk.cache.app.nonsys.data.HSAppDataCache;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.local.ProgressInfo;
import com.tormerio.device.common.task.BackgroundTask;

import java.util.List;

/**
 * Relays the deletion to the scanner's listener: the start, each folder deleted, then the folders
 * and the sum of their sizes. A task error becomes code 1 for a cancel and 4 otherwise.
 */
public final class AppDataScanner$1 implements BackgroundTask.Callback<ProgressInfo, List<HSAppDataCache>> {
    final AppDataScanner scanner;
    private long cleanedBytes = 0;

    public AppDataScanner$1(AppDataScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onPreExecute() {
        if (scanner.running.get()) {
            scanner.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        scanner.listener.onStarted();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public final void onProgress(final ProgressInfo progress) {
        cleanedBytes += progress.cache.getUsageTime();
        if (scanner.running.get()) {
            scanner.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        scanner.listener.onProgressUpdated(progress.index, progress.total, (HSAppDataCache) progress.cache);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public final void onResult(final List<HSAppDataCache> caches) {
        final long size = cleanedBytes;
        if (scanner.running.compareAndSet(true, false)) {
            scanner.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        scanner.listener.onSucceeded(caches, size);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public final void onError(int type, Exception e) {
        scanner.fail(type == 1 ? 1 : 4, e.getMessage());
    }
}
