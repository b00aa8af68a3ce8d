/*
 * Tracks a service-backed app junk clean and the listeners waiting on it, each paired with the
 * handler its callbacks are posted on. finish reports an error code once, guarded by compareAndSet
 * on running, and then resets. cancel reports code 1 locally and registers a service listener that
 * asks the binder to cancel the clean once a connection is available.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk.task;

import android.os.Handler;

import com.tormerio.device.clean.junk.CleanBinder;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.AppJunkCleaner;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.CacheCleanListener;
import com.tormerio.device.clean.junk.service.JunkServiceManager;
import com.tormerio.device.common.utils.FileUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SessionManager {
    CacheCleanListener listener;
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final Map<AppJunkCleaner.CleanListener, Handler> listeners = new ConcurrentHashMap();

    public final void cancel() {
        finish(1, "Canceled");
        // The anonymous listener passes itself to removeListener on both connect and disconnect,
        // so it unregisters after the first of those events it receives.
        JunkServiceManager.JunkServiceManagerHolder.getInstance().addListener(new JunkServiceManager.ServiceListener() {
            @Override
            public final void onDisconnected() {
                JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(this);
            }

            @Override
            public final void onConnected(CleanBinder binder) {
                try {
                    binder.cancelAppJunkClean();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(this);
            }
        });
    }

    final void finish(final int code, final String msg) {
        // The code is passed on as given, without the remapping that the local finish methods
        // apply.
        if (this.running.compareAndSet(true, false)) {
            for (final AppJunkCleaner.CleanListener listener : this.listeners.keySet()) {
                this.listeners.get(listener).post(new Runnable() {
                    @Override
                    public final void run() {
                        if (listener != null) {
                            listener.onCleanError(code, msg);
                        }
                    }
                });
            }
            reset();
        }
    }

    public final void addListener(AppJunkCleaner.CleanListener listener) {
        if (listener != null) {
            // Passing null lets ensureHandler choose the handler; adding the same listener again
            // replaces its handler.
            this.listeners.put(listener, FileUtils.ensureHandler((Handler) null));
        }
    }

    public final void reset() {
        // The listener map is cleared only after cancel returns, so the code 1 error from cancel's
        // finish can still reach the listeners registered at that moment if running was set.
        cancel();
        this.listeners.clear();
    }
}
