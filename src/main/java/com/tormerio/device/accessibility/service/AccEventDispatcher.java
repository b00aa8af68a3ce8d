/*
 * Sends accessibility events, interrupts and error reports to registered AccEventCallback objects,
 * each one posted on that callback's own Handler. The first addListener call registers a
 * ConnectionCallback with the shared AccServiceConnector. When the connector reports a connected
 * AccService, a single AccEventListener stub is registered with it, and every call that stub
 * receives is reposted to all current callbacks. The listening flag makes this setup run once, so
 * later callbacks only join the map. Errors from the permission check, from a disconnect or from a
 * failed registration go out through dispatchError.
 */
package com.tormerio.device.accessibility.service;

import android.os.Handler;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.accessibility.service.AccServiceConnector.ConnectionCallback;
import com.tormerio.device.accessibility.service.AccServiceConnector.ConnectionHolder;
import com.tormerio.device.accessibility.service.AccServiceConnector.ServiceHolder;
import com.tormerio.device.common.utils.FileUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AccEventDispatcher {

    /**
     * Maps each callback to the Handler its calls are posted on. The map is concurrent so the
     * binder and connector threads can iterate it while addListener inserts into it. Adding the
     * same callback twice keeps a single entry.
     */
    final Map<AccEventCallback, Handler> listeners = new ConcurrentHashMap<>();
    /**
     * Set true by the first addListener. It guards the one-time connection setup and every fan-out
     * loop below.
     */
    final AtomicBoolean listening = new AtomicBoolean(false);
    /**
     * Holds the key returned by AccService.registerListener; it stays -1 until a registration
     * succeeds.
     */
    int listenerKey = -1;

    private AccEventDispatcher() {
    }

    /**
     * Returns true only when the global accessibility switch reads 1 and the enabled-services list
     * contains this app's package name, compared case-insensitively. A missing switch setting
     * leaves enable at 0, so the result is false.
     */
    private static boolean isAccessibilityEnabled() {
        int enable = 0;
        try {
            enable = Settings.Secure.getInt(AppFramework.getContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if (enable == 1) {
            String service = Settings.Secure.getString(AppFramework.getContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            return service != null && service.toLowerCase()
                    .contains(AppFramework.getContext().getPackageName().toLowerCase());
        } else {
            return false;
        }
    }

    /**
     * Posts onError to each callback on its own Handler instead of calling it on the current
     * thread. Does nothing while listening is false.
     */
    final void dispatchError(final int error, final String message) {
        if (listening.get()) {
            for (final AccEventCallback callback : listeners.keySet()) {
                listeners.get(callback).post(new Runnable() {
                    @Override
                    public final void run() {
                        callback.onError(error, message);
                    }
                });
            }
        }
    }

    /**
     * Stores the callback and, on the first call only, starts the connection to the partner
     * service. The compareAndSet lets exactly one caller enter the setup branch.
     */
    public final synchronized void addListener(AccEventCallback callback) {
        listeners.put(callback, FileUtils.ensureHandler((Handler) null));
        // The permission check runs on every add. When it fails, error code 2 is sent, but setup
        // still goes ahead.
        if (!isAccessibilityEnabled()) {
            dispatchError(2, "No Accessibility Permission");
        }
        if (listening.compareAndSet(false, true)) {
            // The holder lets the anonymous callback reach its own reference, which it needs in
            // order to pass itself to removeCallback.
            final ConnectionHolder holder = new ConnectionHolder();
            ServiceHolder.instance.addCallback(holder.callback = new ConnectionCallback() {
                @Override
                public final void onDisconnected() {
                    // Sends error code 5, after which the callback unregisters itself, so a later
                    // reconnection does not reach it.
                    dispatchError(5, "Service Disconnected");
                    ServiceHolder.instance.removeCallback(holder.callback);
                }

                @Override
                public final void onConnected(AccService service) {
                    // Runs on the connector's worker thread. If listening has been cleared by now,
                    // the callback detaches instead of registering.
                    if (!listening.get()) {
                        ServiceHolder.instance.removeCallback(holder.callback);
                        return;
                    }

                    try {
                        // One remote listener serves all callbacks. Each method below iterates the
                        // map at delivery time, so callbacks added after registration still
                        // receive events.
                        listenerKey = service.registerListener(new AccEventListener.Stub() {
                            @Override
                            public final void onError(final int error, final String message) {
                                dispatchError(error, message);
                            }

                            @Override
                            public final void onInterrupt() {
                                if (listening.get()) {
                                    for (final AccEventCallback callback : listeners.keySet()) {
                                        listeners.get(callback).post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                callback.onInterrupt();
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public final void onAccessibilityEvent(final AccessibilityEvent event) {
                                if (listening.get()) {
                                    for (final AccEventCallback callback : listeners.keySet()) {
                                        listeners.get(callback).post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                callback.onAccessibilityEvent(event);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                        new StringBuilder("registerAccessibilityEvent result iListenerKey:").append(listenerKey);
                    } catch (Exception e) {
                        // Sends error code 4 with the exception message and drops the connection
                        // callback, which lets the connector unbind once no other callbacks
                        // remain.
                        dispatchError(4, e.getMessage());
                        ServiceHolder.instance.removeCallback(holder.callback);
                    }
                }
            });
        }
    }

    public interface AccEventCallback {

        void onInterrupt();

        void onError(int error, String message);

        void onAccessibilityEvent(AccessibilityEvent event);
    }

    /**
     * The dispatcher is created when InstanceHolder is first loaded, and getInstance returns that
     * single object every time.
     */
    public static final class InstanceHolder {

        private static final AccEventDispatcher instance = new AccEventDispatcher();

        public static AccEventDispatcher getInstance() {
            return instance;
        }
    }
}
