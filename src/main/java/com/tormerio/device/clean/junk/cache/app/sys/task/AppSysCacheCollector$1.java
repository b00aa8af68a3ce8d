package com.tormerio.device.clean.junk.cache.app.sys.task;

import com.tormerio.device.common.task.BackgroundTask;

/**
 * Relays the internal cache clean to the collector's listener: the bytes freed, or code 1 for a
 * cancel and 4 for a failure.
 */
public final class AppSysCacheCollector$1 implements BackgroundTask.Callback<Void, Long> {
    final AppSysCacheCollector collector;

    public AppSysCacheCollector$1(AppSysCacheCollector collector) {
        this.collector = collector;
    }

    @Override
    public final void onPreExecute() {
        // The service has already posted the start (AppSysCacheCollector$3).
    }

    @Override
    public final void onProgress(Void progress) {
    }

    @Override
    public final void onResult(final Long size) {
        if (collector.running.compareAndSet(true, false)) {
            collector.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        collector.listener.onSucceeded(size);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public final void onError(int type, Exception e) {
        collector.fail(type == 1 ? 1 : 4, e.getMessage());
    }
}
