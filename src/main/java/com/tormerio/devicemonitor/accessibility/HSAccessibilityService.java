package com.tormerio.devicemonitor.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.os.RemoteException;
import android.view.accessibility.AccessibilityEvent;

import com.tormerio.device.accessibility.service.AccEventListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The accessibility service the manifest declares (R.xml.accessibility_service_config). The system
 * binds it once the user enables it; from then on every event it receives goes to the listeners
 * registered through HSAccPartnerService.
 */
public class HSAccessibilityService extends AccessibilityService {

    /**
     * Listeners by the key register handed out. Static, so listeners registered before the system
     * connects the service receive its events once it does.
     */
    private static final Map<Integer, AccEventListener> listeners = new ConcurrentHashMap<>();
    private static final AtomicInteger nextKey = new AtomicInteger(0);

    private static volatile HSAccessibilityService instance;

    /**
     * The connected service, or null while the system has not connected it.
     */
    public static HSAccessibilityService getInstance() {
        return instance;
    }

    public static boolean isConnected() {
        return instance != null;
    }

    /**
     * Returns the key to pass to unregister.
     */
    public static int register(AccEventListener listener) {
        int key = nextKey.incrementAndGet();
        if (listener != null) {
            listeners.put(key, listener);
        }
        return key;
    }

    public static void unregister(int key) {
        listeners.remove(key);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null) {
            return;
        }
        for (Map.Entry<Integer, AccEventListener> entry : listeners.entrySet()) {
            try {
                // Listeners handle the event later on their own threads, after the system may have
                // recycled this one, so each gets a copy.
                entry.getValue().onAccessibilityEvent(AccessibilityEvent.obtain(event));
            } catch (RemoteException e) {
                // The listener's process is gone.
                listeners.remove(entry.getKey());
            }
        }
    }

    @Override
    public void onInterrupt() {
        for (Map.Entry<Integer, AccEventListener> entry : listeners.entrySet()) {
            try {
                entry.getValue().onInterrupt();
            } catch (RemoteException e) {
                listeners.remove(entry.getKey());
            }
        }
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
