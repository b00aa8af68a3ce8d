package com.tormerio.device.clean.junk.cache.app.sys.task;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.common.task.BackgroundTask;

import java.util.List;

/**
 * Relays the deletion to the deleter's listener: each app done, then the apps and the external
 * cache bytes the scan had measured for them. A task error becomes code 1 for a cancel and 4
 * otherwise.
 */
public final class AppSysCacheDeleter$1 implements BackgroundTask.Callback<AppSysProgress, List<HSAppSysCache>> {
    final AppSysCacheDeleter deleter;

    public AppSysCacheDeleter$1(AppSysCacheDeleter deleter) {
        this.deleter = deleter;
    }

    @Override
    public final void onPreExecute() {
        // The service has already posted the start (AppSysCacheDeleter$2).
    }

    @Override
    public final void onProgress(final AppSysProgress progress) {
        if (deleter.running.get()) {
            deleter.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        deleter.listener.onProgressUpdated(progress.index, progress.total, progress.cache);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public final void onResult(final List<HSAppSysCache> caches) {
        long freed = 0;
        for (HSAppSysCache cache : caches) {
            freed += cache.externalCacheSize;
        }
        final long size = freed;
        if (deleter.running.compareAndSet(true, false)) {
            deleter.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        deleter.listener.onSucceeded(caches, size);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public final void onError(int type, Exception e) {
        deleter.fail(type == 1 ? 1 : 4, e.getMessage());
    }
}
