package com.tormerio.device.clean.junk.cache.app.sys.task;

import android.os.Handler;

import com.tormerio.device.clean.junk.cache.app.sys.InternalCacheCleanListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One internal cache clean (AppSysCollectTask) and its single listener, told on handler. Only the
 * first end, success or failure, is reported.
 */
public final class AppSysCacheCollector {
    public final AtomicBoolean running = new AtomicBoolean(false);
    public InternalCacheCleanListener listener;
    public Handler handler;
    public AppSysCollectTask task;

    /**
     * The listener gets code 1 before the task is stopped.
     */
    public void cancel() {
        fail(1, "Canceled");
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    void fail(final int code, final String message) {
        if (running.compareAndSet(true, false)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onFailed(code, message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
