/*
 * Runs a local media scan for app junk caches and notifies any number of listeners, each on the
 * handler registered with it. The running flag decides which terminal event wins, because finish
 * and the task callback's onResult both use compareAndSet. cancel reports code 1 before it stops
 * the task, and reset clears the listener map after calling cancel.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk.local;

import android.os.Handler;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.CacheCleanListener;
import com.tormerio.device.common.utils.FileUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CleanTaskManager {
    public final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * ConcurrentHashMap lets listeners be added while another thread iterates the keys to post
     * callbacks. A listener that is added twice keeps one entry, with the newer handler.
     */
    final Map<CacheCleanListener, Handler> listeners = new ConcurrentHashMap();
    public MediaQueryTask task;

    public final void cancel() {
        finish(1, "Canceled");
        if (this.task != null) {
            this.task.cancel(true);
        }
    }

    final void finish(int code, final String msg) {
        // Map task error codes to listener error codes
        int resultCode;
        // Unlike the controller's mapping, code 2 also becomes 4 here; 0 and 1 pass through and
        // unknown codes become 0.
        switch (code) {
            case 0:
                resultCode = 0;
                break;
            case 1:
                resultCode = 1;
                break;
            case 2:
                resultCode = 4;
                break;
            case 3:
                resultCode = 4;
                break;
            case 4:
                resultCode = 4;
                break;
            default:
                resultCode = 0;
                break;
        }
        if (this.running.compareAndSet(true, false)) {
            for (final CacheCleanListener listener : this.listeners.keySet()) {
                final int finalResult = resultCode;
                this.listeners.get(listener).post(new Runnable() {
                    @Override
                    public final void run() {
                        if (listener != null) {
                            try {
                                listener.onError(finalResult, msg);
                            } catch (Exception e) {
                                new StringBuilder("exception:").append(e.getMessage());
                            }
                        }
                    }
                });
            }
            reset();
        }
    }

    public final void addListener(CacheCleanListener listener) {
        if (listener != null) {
            // The handler comes from FileUtils.ensureHandler with a null argument, and every later
            // callback for this listener is posted on it.
            this.listeners.put(listener, FileUtils.ensureHandler((Handler) null));
        }
    }

    public final void reset() {
        cancel();
        this.listeners.clear();
    }
}
