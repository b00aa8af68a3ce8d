package com.tormerio.device.monitor.topapp;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.tormerio.device.common.utils.FileUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Polls the foreground app on its own thread while at least one client has started it, and tells
 * the listeners each time it changes. Each listener is called on the thread that added it.
 */
public final class TopAppMonitor {

    public interface TopAppListener {
        void onTopAppChanged(String packageName);
    }

    private final Map<TopAppListener, Handler> listeners = new ConcurrentHashMap<>();
    /**
     * Polling period in ms each client asked for, by its tag.
     */
    private final Map<String, Integer> clients = new ConcurrentHashMap<>();
    private final Handler handler;
    private volatile String topPackage = "";

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (clients.isEmpty()) {
                return;
            }
            final String packageName = TopAppManager.getTopPackageName();
            if (!TextUtils.isEmpty(packageName) && !packageName.equals(topPackage)) {
                topPackage = packageName;
                for (final TopAppListener listener : listeners.keySet()) {
                    listeners.get(listener).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTopAppChanged(packageName);
                        }
                    });
                }
            }
            handler.postDelayed(this, TopAppManager.pollIntervalMs);
        }
    };

    private TopAppMonitor() {
        HandlerThread thread = new HandlerThread("TopAppMonitor");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public final void addListener(TopAppListener listener) {
        listeners.put(listener, FileUtils.ensureHandler((Handler) null));
    }

    public final void removeListener(TopAppListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts polling for the client tag, every intervalMs; with several clients the shortest
     * period asked for applies.
     */
    public final synchronized void startMonitor(int intervalMs, String tag) {
        clients.put(tag, intervalMs);
        updatePollInterval();
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    /**
     * Polling stops when the last client has stopped; the next start reports the foreground app
     * afresh.
     */
    public final synchronized void stopMonitor(String tag) {
        clients.remove(tag);
        if (clients.isEmpty()) {
            handler.removeCallbacks(poll);
            topPackage = "";
        } else {
            updatePollInterval();
        }
    }

    private void updatePollInterval() {
        long shortest = Long.MAX_VALUE;
        for (int interval : clients.values()) {
            shortest = Math.min(shortest, interval);
        }
        TopAppManager.pollIntervalMs = shortest;
    }

    public static final class TopAppMonitorHolder {
        private static final TopAppMonitor instance = new TopAppMonitor();

        public static TopAppMonitor getInstance() {
            return instance;
        }
    }
}
