/*
 * Holds the state shared by one scan: a running flag, the callback given to the service, and the
 * result listeners, each mapped to the handler its calls are posted on. notifyError, reset and
 * cancel call each other in a cycle, and the running flag keeps that chain finite.
 */
package com.tormerio.device.clean.security.scan;

import android.os.Handler;

import com.tormerio.device.clean.security.ProcessListener;
import com.tormerio.device.clean.security.SecurityEngineConnector;
import com.tormerio.device.clean.security.SecurityManager;
import com.tormerio.device.clean.security.SecurityService2;
import com.tormerio.device.common.utils.FileUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ScanSession {
    public final AtomicBoolean running = new AtomicBoolean(false);
    ProcessListener resultCallback;
    /**
     * ConcurrentHashMap rejects null keys, which is why addListener skips null.
     */
    public final Map<SecurityManager.SecurityResultListener, Handler> listeners = new ConcurrentHashMap();

    final void notifyError(final int error, final String message) {
        // Only the first end of a running session notifies anyone. Listeners receive onComplete;
        // the code and message are not passed to them.
        if (this.running.compareAndSet(true, false)) {
            for (final SecurityManager.SecurityResultListener listener : this.listeners.keySet()) {
                this.listeners.get(listener).post(new Runnable() {
                    public final void run() {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
            }
            reset();
        }
    }

    final void reset() {
        this.listeners.clear();
        // reset calls cancel, whose notifyError call finds running already false and returns, so
        // the cycle stops after one round.
        cancel();
    }

    public final void addListener(SecurityManager.SecurityResultListener securityResultListener) {
        if (securityResultListener != null) {
            // Adding the same listener again replaces its handler entry instead of duplicating it.
            this.listeners.put(securityResultListener, FileUtils.ensureHandler(null));
        }
    }

    public final void cancel() {
        // On a running session this ends it with code 1 and resets it; otherwise this line does
        // nothing.
        notifyError(1, "Canceled");
        // Asks the service, on connection, to stop all work. The listener removes itself after
        // connecting or disconnecting, and a stopAll failure is ignored.
        SecurityEngineConnector.InstanceHolder.getInstance().addListener(new SecurityEngineConnector.ConnectionListener() {
            public final void onConnected(SecurityService2 securityServiceClient) {
                try {
                    securityServiceClient.stopAll();
                } catch (Exception e) {
                }
                SecurityEngineConnector.InstanceHolder.getInstance().removeListener(this);
            }

            public final void onDisconnected() {
                SecurityEngineConnector.InstanceHolder.getInstance().removeListener(this);
            }
        });
    }
}
