package com.tormerio.device.monitor.usage.query;

import android.os.Handler;

import com.tormerio.device.monitor.usage.AppUsageManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One app usage query of AppUsageManager: its listeners, each with the Handler it is called on,
 * and its task. Like MobileUsageQuerySession, it reports once.
 */
public final class AppUsageQuery {
    public final Map<AppUsageManager.AppUsageListener, Handler> listeners = new ConcurrentHashMap<AppUsageManager.AppUsageListener, Handler>();
    public final AtomicBoolean running = new AtomicBoolean(false);
    public AppUsageQueryTask task;

    public final void cancel() {
        notifyFailure(1, "Cancelled");
        if (task != null) {
            task.cancel(true);
        }
        listeners.clear();
    }

    /**
     * A query that ends without a result tells its listeners onFinished alone.
     */
    final void notifyFailure(final int code, final String message) {
        if (running.compareAndSet(true, false)) {
            for (final AppUsageManager.AppUsageListener listener : listeners.keySet()) {
                listeners.get(listener).post(new Runnable() {
                    @Override
                    public final void run() {
                        listener.onFinished();
                    }
                });
            }
            cancel();
        }
    }
}
