/*
 * Coordinates one memory-clean run among several callbacks, each paired with the handler its
 * events are posted on. The running flag marks an active run. finish posts onError to every
 * callback once, guarded by a compareAndSet on running, and then calls reset, which clears the
 * callbacks and calls cancel. cancel calls finish with code 1, which does nothing once running is
 * false, and registers a one-shot connector listener that tells the service to cancel. So every
 * successful finish also queues one cancel request on the service.
 */
package com.tormerio.device.clean.memory.dispatch;

import android.os.Handler;

import com.tormerio.device.clean.memory.CleanCallbacks;
import com.tormerio.device.clean.memory.CleanService;
import com.tormerio.device.clean.memory.MemoryCleanManager;
import com.tormerio.device.clean.memory.MemoryServiceConnector;
import com.tormerio.device.common.utils.FileUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CleanDispatcher {
    /**
     * Set by CleanDispatcher$1 to the listener it hands to startClean.
     */
    CleanCallbacks cleanListener;
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final Map<MemoryCleanManager.CleanCallback, Handler> listeners = new ConcurrentHashMap<>();

    public final void addListener(MemoryCleanManager.CleanCallback listener) {
        if (listener != null) {
            // A null listener is skipped, and ConcurrentHashMap rejects null keys anyway; each
            // callback gets the handler ensureHandler returns for a null argument.
            this.listeners.put(listener, FileUtils.ensureHandler((Handler) null));
        }
    }

    public final void reset() {
        // Callbacks are cleared before cancel, so the finish inside cancel finds no one to notify
        // even if running was still true.
        this.listeners.clear();
        cancel();
    }

    /**
     * Reports code 1 to the registered callbacks, then queues a cancel request on the
     * service.
     */
    public final void cancel() {
        // Reached from finish through reset, running is already false and this call does nothing,
        // which stops the recursion after one level.
        finish(1, "Canceled");
        MemoryServiceConnector.InstanceHolder.getInstance().addListener(new MemoryServiceConnector.ServiceListener() {
            @Override
            public final void onServiceDisconnected() {
                MemoryServiceConnector.InstanceHolder.getInstance().removeListener(this);
            }

            @Override
            public final void onServiceConnected(CleanService cleanService) {
                try {
                    cleanService.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener unregisters itself after one cancel attempt, even if cancel threw.
                MemoryServiceConnector.InstanceHolder.getInstance().removeListener(this);
            }
        });
    }

    final void finish(final int code, final String message) {
        if (this.running.compareAndSet(true, false)) {
            for (final MemoryCleanManager.CleanCallback callback : this.listeners.keySet()) {
                // Runnables are queued before reset empties the map, and each one captures its
                // callback, so every callback registered at this moment still receives onError.
                this.listeners.get(callback).post(new Runnable() {
                    @Override
                    public final void run() {
                        if (callback != null) {
                            callback.onError(code, message);
                        }
                    }
                });
            }
            reset();
        }
    }
}
