package com.tormerio.device.clean.junk.cache.app.sys.task;

import android.os.Handler;

import com.tormerio.device.clean.junk.cache.app.sys.AppSysScanListener;
import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.common.utils.FileUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One size scan of every app's cache (AppSysSizeTask) and its listeners, each told on the handler
 * it was added with. Only the first end, success or failure, is reported.
 */
public final class AppSysSizeScanner {
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final Map<AppSysScanListener, Handler> listenerHandlers = new ConcurrentHashMap<>();
    public AppSysSizeTask task;

    public void addListener(AppSysScanListener listener) {
        if (listener != null) {
            listenerHandlers.put(listener, FileUtils.ensureHandler(null));
        }
    }

    /**
     * Listeners get code 1 before the task is stopped.
     */
    public void cancel() {
        fail(1, "Canceled");
        if (task != null) {
            task.cancel(true);
        }
    }

    void fail(final int code, final String message) {
        if (running.compareAndSet(true, false)) {
            for (final Map.Entry<AppSysScanListener, Handler> entry : listenerHandlers.entrySet()) {
                entry.getValue().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            entry.getKey().onFailed(code, message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            listenerHandlers.clear();
        }
    }

    void progress(final int processedCount, final int totalCount, final HSAppSysCache cache) {
        if (running.get()) {
            for (final Map.Entry<AppSysScanListener, Handler> entry : listenerHandlers.entrySet()) {
                entry.getValue().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            entry.getKey().onProgressUpdated(processedCount, totalCount, cache);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    void succeed(final List<HSAppSysCache> caches, final long size) {
        if (running.compareAndSet(true, false)) {
            for (final Map.Entry<AppSysScanListener, Handler> entry : listenerHandlers.entrySet()) {
                entry.getValue().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            entry.getKey().onSucceeded(caches, size);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            listenerHandlers.clear();
        }
    }
}
