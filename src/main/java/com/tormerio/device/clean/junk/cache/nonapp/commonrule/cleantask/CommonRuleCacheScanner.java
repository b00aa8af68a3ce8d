package com.tormerio.device.clean.junk.cache.nonapp.commonrule.cleantask;

import android.os.Handler;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.CommonRuleScanListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One deletion of given files (CacheCleanTask) and its single listener, told on handler. Only the
 * first end, success or failure, is reported.
 */
public final class CommonRuleCacheScanner {
    public final AtomicBoolean running = new AtomicBoolean(false);
    public CommonRuleScanListener listener;
    public Handler handler;
    public CacheCleanTask task;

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
