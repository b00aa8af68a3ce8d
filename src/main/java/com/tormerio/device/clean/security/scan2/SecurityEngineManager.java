/*
 * Tracks the listeners of an engine ability switch, each paired with the Handler its callbacks are
 * posted to, and a running flag that SwitchEngineCallback also reads. notifyError and
 * notifyEngineChanged are the two terminal paths. Each flips running from true to false with
 * compareAndSet, so only the first caller in a run delivers anything. That caller posts its
 * callback to every listener's handler, then clears the listeners and cancels the switch. If
 * running was never set to true, neither method delivers anything.
 */
package com.tormerio.device.clean.security.scan2;

import android.content.Intent;
import android.os.Handler;

import com.cyroza.engine.AVLEngine;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.security.HSSecurityEngineInfo;
import com.tormerio.device.clean.security.SecuritySwitchListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SecurityEngineManager {

    /**
     * Each key is a listener and its value is the Handler whose thread runs that listener's
     * callbacks. A ConcurrentHashMap lets the callbacks iterate the keys while other threads add
     * or clear entries.
     */
    public final Map<SecuritySwitchListener, Handler> listeners;
    public final AtomicBoolean running;

    public SecurityEngineManager() {
        this.listeners = new ConcurrentHashMap();
        this.running = new AtomicBoolean(false);
    }

    /**
     * Clearing listeners means each listener receives at most one terminal callback per run before
     * AVLEngine.cancelSwitch() is called.
     */
    private void releaseEngine() {
        listeners.clear();
        AVLEngine.cancelSwitch();
    }

    public final void notifyError(final int error, final String description) {
        if (running.compareAndSet(true, false)) {
            for (final SecuritySwitchListener listener : listeners.keySet()) {
                // The Runnables are posted before releaseEngine clears the map, and each one
                // captures its listener. Every listener found here is therefore still called after
                // the map is empty.
                listeners.get(listener).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            try {
                                listener.onError(error, description);
                            } catch (Exception e) {
                                new StringBuilder("exception:").append(e.getMessage());
                            }
                        }
                    }
                });
            }
            releaseEngine();
        }
    }

    public final void notifyEngineChanged(final HSSecurityEngineInfo info) {
        if (running.compareAndSet(true, false)) {
            // The broadcast is limited to this app's own package and carries the new engine info,
            // so receivers that are not in the listener map also learn of the change.
            final Intent intent = new Intent("com.tormerio.device.clean.security.ABILITY_MODE_CHANGED");
            intent.putExtra("EXTRA_DATA_ENGINE_INFO", info);
            intent.setPackage(AppFramework.getContext().getPackageName());
            AppFramework.getContext().sendBroadcast(intent);
            for (final SecuritySwitchListener listener : listeners.keySet()) {
                listeners.get(listener).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            try {
                                listener.onEngineInfo(info);
                            } catch (Exception e) {
                                new StringBuilder("exception:").append(e.getMessage());
                            }
                        }
                    }
                });
            }
            releaseEngine();
        }
    }

}
