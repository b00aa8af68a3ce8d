package com.tormerio.device.clean.junk.cache.nonapp.commonrule.cleantask;

import android.os.Handler;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.CommonRuleCacheListener;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.common.utils.FileUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One common-rule scan (MediaStoreScanTask) and its listeners, each told on the handler it was
 * added with. Only the first end, success or failure, is reported; then the listeners are dropped.
 */
public final class CommonRuleCacheCleaner {
    public final AtomicBoolean running = new AtomicBoolean(false);
    final Map<CommonRuleCacheListener, Handler> listeners = new ConcurrentHashMap<>();
    public MediaStoreScanTask task;

    public void addListener(CommonRuleCacheListener listener) {
        if (listener != null) {
            listeners.put(listener, FileUtils.ensureHandler(null));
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
            for (final Map.Entry<CommonRuleCacheListener, Handler> entry : listeners.entrySet()) {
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
            listeners.clear();
        }
    }

    void started() {
        if (running.get()) {
            for (final Map.Entry<CommonRuleCacheListener, Handler> entry : listeners.entrySet()) {
                entry.getValue().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            entry.getKey().onStarted();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    void progress(final CleanProgress progress) {
        if (running.get()) {
            for (final Map.Entry<CommonRuleCacheListener, Handler> entry : listeners.entrySet()) {
                entry.getValue().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            entry.getKey().onProgressUpdated(progress.index, progress.total, progress.file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    void succeed(final List<HSCommonFileCache> files, final long size) {
        if (running.compareAndSet(true, false)) {
            for (final Map.Entry<CommonRuleCacheListener, Handler> entry : listeners.entrySet()) {
                entry.getValue().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            entry.getKey().onSucceeded(files, size);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            listeners.clear();
        }
    }
}
