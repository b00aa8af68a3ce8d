/*
 * Holds the shared state of one mobile usage query: its listeners with their handlers, the running
 * flag that lets a single outcome through, and the task to cancel.
 */
package com.tormerio.device.monitor.usage.query;

import android.os.Handler;

import com.tormerio.device.monitor.usage.AppUsageManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MobileUsageQuerySession {
	public final Map<AppUsageManager.MobileUsageListener, Handler> listeners = new ConcurrentHashMap<AppUsageManager.MobileUsageListener, Handler>();
	public final AtomicBoolean running = new AtomicBoolean(false);
	public MobileUsageQueryTask task;

	public final void cancel() {
		notifyFailure(1, "Cancelled");
		if (task != null) {
			task.cancel(true);
		}
		listeners.clear();
	}

	final void notifyFailure(final int code, final String message) {
		// The flag turns off before the nested cancel, so that cancel skips this block and only
		// cancels the task and clears the listeners.
		if (running.compareAndSet(true, false)) {
			for (final AppUsageManager.MobileUsageListener listener : listeners.keySet()) {
				listeners.get(listener).post(new Runnable() {
					@Override
					public final void run() {
					}
				});
			}
			cancel();
		}
	}
}
