/*
 * Holds the state shared by one engine-switch run: an atomic running flag, the EngineListeners
 * with the Handler each must be called on, and the switch callback registered with the service. An
 * error ends the run through notifyError, which then queues a one-shot connector listener that
 * asks the service to stop its process.
 */
package com.tormerio.device.clean.security.scan;

import android.os.Handler;

import com.tormerio.device.clean.security.SecurityManager;
import com.tormerio.device.clean.security.SecurityService2;
import com.tormerio.device.clean.security.SecuritySwitchListener;
import com.tormerio.device.clean.security.SecurityEngineConnector.ConnectionListener;
import com.tormerio.device.clean.security.SecurityEngineConnector.InstanceHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ScanSession2 {

    public final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Each listener is reached only through a post to the Handler mapped to it.
     */
    public final Map<SecurityManager.EngineListener, Handler> listeners = new ConcurrentHashMap<>();
    SecuritySwitchListener engine;

    // Reports the error once to every listener, then drops them and stops the engine process
    void notifyError(int code, String message) {
        // Only the first error of an active run gets through; later errors, or errors while no run
        // is active, do nothing.
        if (running.compareAndSet(true, false)) {
            for (final SecurityManager.EngineListener engineListener : listeners.keySet()) {
                listeners.get(engineListener).post(new Runnable() {
                    @Override
                    public void run() {
                        if (engineListener != null) {
                            engineListener.onError(code, message);
                        }
                    }
                });
            }
            listeners.clear();
            connect();
        }
    }

    /**
     * It does not check running, so a direct call requests stopProcess whether or not a run is
     * active; the listener removes itself on connect or on disconnect and only prints a failure.
     */
    public void connect() {
        InstanceHolder.getInstance().addListener(new ConnectionListener() {
            @Override
            public void onDisconnected() {
                InstanceHolder.getInstance().removeListener(this);
            }

            @Override
            public void onConnected(SecurityService2 service) {
                try {
                    service.stopProcess();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                InstanceHolder.getInstance().removeListener(this);
            }
        });
    }

}
