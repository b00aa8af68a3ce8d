package com.tormerio.device.clean.junk.cache.app.sys.task;

import android.os.Handler;

import com.tormerio.device.clean.junk.cache.app.sys.AppSysScanListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One deletion of apps' external caches (AppSysDeleteTask) and its single listener, told on
 * handler. Only the first end, success or failure, is reported.
 */
public final class AppSysCacheDeleter {
    public final AtomicBoolean running = new AtomicBoolean(false);
    public AppSysScanListener listener;
    public Handler handler;
    public AppSysDeleteTask task;

    public void fail(final int code, final String message) {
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
