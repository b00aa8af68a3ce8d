/*
 * Holds the clean listeners, each paired with the Handler its callbacks must run on, plus a
 * running flag shared with DispatcherServiceListener. finish sends one onStatus to every listener
 * and then resets. reset calls cancel and clears the map. cancel calls finish and asks the
 * service, once connected, to cancel path rule cleaning. The cycle ends because finish acts only
 * when it switches running from true to false, so the nested call is a no-op.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.client;

import android.os.Handler;

import com.tormerio.device.clean.junk.CleanBinder;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileCacheManager;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileScanner;
import com.tormerio.device.clean.junk.service.JunkServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PathFileCacheDispatcher {
    public final Map<PathFileCacheManager.CleanListener, Handler> listeners = new ConcurrentHashMap<>();
    public final AtomicBoolean running = new AtomicBoolean(false);
    PathFileScanner listener;

    public final void reset() {
        cancel();
        this.listeners.clear();
    }

    public final void cancel() {
        finish(1, "Canceled");
        // This one-shot listener removes itself after either callback, so each cancel leaves no
        // registration behind.
        JunkServiceManager.JunkServiceManagerHolder.getInstance().addListener(new JunkServiceManager.ServiceListener() {
            @Override
            public final void onDisconnected() {
                JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(this);
            }

            @Override
            public final void onConnected(CleanBinder binder) {
                try {
                    binder.cancelPathRuleClean();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(this);
            }
        });
    }

    /**
     * status is, for example, 1 with "Canceled" from cancel, or 4 or 5 from the service listeners.
     * Only the call that flips running posts anything.
     */
    final void finish(final int status, final String message) {
        if (this.running.compareAndSet(true, false)) {
            for (final PathFileCacheManager.CleanListener cleanListener : this.listeners.keySet()) {
                this.listeners.get(cleanListener).post(new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        if (cleanListener != null) {
                            cleanListener.onStatus(status, message);
                        }
                    }
                });
            }
            reset();
        }
    }
}
