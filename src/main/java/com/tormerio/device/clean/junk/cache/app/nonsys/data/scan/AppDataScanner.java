package com.tormerio.device.clean.junk.cache.app.nonsys.data.scan;

import android.os.Handler;

import com.tormerio.device.clean.junk.cache.app.nonsys.data.AppDataScanListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One deletion of app data folders (AppDataCleaner) and its single listener, told on handler.
 * Only the first end, success or failure, is reported.
 */
public final class AppDataScanner {
    public final AtomicBoolean running = new AtomicBoolean(false);
    public AppDataScanListener listener;
    public Handler handler;
    public AppDataCleaner task;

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
