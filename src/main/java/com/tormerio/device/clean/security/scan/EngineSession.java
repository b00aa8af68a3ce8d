/*
 * Holds the state shared by one update run: an atomic running flag, the TaskListeners with the
 * Handler each must be called on, and the update callback registered with the service. Ending a
 * run through notifyError, reset or cancel queues a one-shot connector listener that asks the
 * service to check for an engine update. The running flag makes the error report happen at most
 * once.
 */
package com.tormerio.device.clean.security.scan;

import android.os.Handler;

import com.tormerio.device.clean.security.SecurityManager;
import com.tormerio.device.clean.security.SecurityService2;
import com.tormerio.device.clean.security.SecurityUpdateListener;
import com.tormerio.device.clean.security.SecurityEngineConnector.ConnectionListener;
import com.tormerio.device.clean.security.SecurityEngineConnector.InstanceHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class EngineSession {

    /**
     * Starts false; while false, notifyError does nothing and the connection callback skips
     * registering.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final Map<SecurityManager.TaskListener, Handler> listeners = new ConcurrentHashMap<>();
    SecurityUpdateListener engine;

    public void cancel() {
        notifyError(1, "Canceled");
        // One-shot listener: it removes itself on connect or on disconnect, and a failed
        // checkEngineUpdate is only printed.
        InstanceHolder.getInstance().addListener(new ConnectionListener() {
            @Override
            public void onDisconnected() {
                InstanceHolder.getInstance().removeListener(this);
            }

            @Override
            public void onConnected(SecurityService2 service) {
                try {
                    service.checkEngineUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                InstanceHolder.getInstance().removeListener(this);
            }
        });
    }

    void notifyError(int code, String message) {
        // running is cleared before reset, so cancel's nested notifyError returns at once instead
        // of recursing.
        if (running.compareAndSet(true, false)) {
            for (final SecurityManager.TaskListener task : listeners.keySet()) {
                listeners.get(task).post(new Runnable() {
                    @Override
                    public void run() {
                        if (task != null) {
                            task.onError(code, message);
                        }
                    }
                });
            }

            reset();
        }
    }

    public void reset() {
        listeners.clear();
        cancel();
    }

}
