/*
 * Runs periodic app usage sampling as a process-wide singleton on its own HandlerThread. Each
 * message on the handler starts a fresh MonitorSession when monitoring is on and no session is
 * running, then queues the next message after a configured number of minutes. A successful session
 * prunes expired database records. The enabled flag persists in LocalStorage and is read once,
 * when the singleton is built.
 */
package com.tormerio.device.monitor.usage.monitor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.device.common.BatteryEstimator;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.common.utils.FileUtils;
import com.tormerio.device.monitor.usage.TrafficStatsHelper;
import com.tormerio.device.monitor.usage.data.UsageDatabase;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AppUsageMonitor {
	public final AtomicBoolean monitoring = new AtomicBoolean(false);
	public Handler handler;
	MonitorSession session;

	private HandlerThread thread;
	/**
	 * Any message runs this, whatever its what value. If the previous session is still running,
	 * nothing starts and no next message is queued.
	 */
	private Handler.Callback callback = new Handler.Callback() {
		@Override
		public final boolean handleMessage(Message message) {
			if (monitoring.get()) {
				"isMonitoring:".concat(String.valueOf(monitoring));
				if (session == null || !session.running.get()) {
					session = new MonitorSession();
					session.listeners.put(new MonitorSession.Listener() {
						@Override
						public final void onSucceeded(List<HSAppUsageInfo> appUsageList, long mobileDataSum) {
							UsageDatabase.getInstance().deleteExpiredRecords();
						}

						@Override
						public final void onError(int code, String msg) {
							"code:".concat(String.valueOf(code)).concat(" msg:").concat(String.valueOf(msg));
						}
					}, FileUtils.ensureHandler(null));
					session.start();
					// The configured minutes become milliseconds, e.g. 30 × 60 × 1000 = 1,800,000
					// ms until the next run.
					handler.sendEmptyMessageDelayed(100, RemoteConfig.getInt(30,
							new String[] { "AppUsageMonitor", "MonitorFrequencyInMin" }) * 60 * 1000);
				}
			}
			return true;
		}
	};

	private AppUsageMonitor() {
		if (thread == null) {
			thread = new HandlerThread(getClass().getName());
		}
		if (!thread.isAlive()) {
			thread.start();
			// The handler must exist before startMonitoring below, which sends nothing while it is
			// null.
			handler = new Handler(thread.getLooper(), callback);
		}
		if (LocalStorage.getInstance(AppFramework.getContext(), "AppUsageMonitor").getBoolean("AppUsage_Monitor_Enable", false)) {
			startMonitoring();
		}
		new Thread() {
			@Override
			public void run() {
				TrafficStatsHelper.refreshSystemTrafficSupport();
			}
		}.start();
		BatteryEstimator.InstanceHolder.getInstance();
	}

	public static final class InstanceHolder {
		/**
		 * Built when InstanceHolder is first initialized, which the JVM does once and
		 * thread-safely.
		 */
		private static final AppUsageMonitor instance = new AppUsageMonitor();

		public static AppUsageMonitor getInstance() {
			return instance;
		}
	}

	static void setMonitorEnabled(boolean enable) {
		// Only stores the flag, which the constructor reads, so it takes effect the next time the
		// singleton is built rather than on the running instance.
		LocalStorage.getInstance(AppFramework.getContext(), "AppUsageMonitor").putBoolean("AppUsage_Monitor_Enable",
				enable);
	}

	final void startMonitoring() {
		// Only the call that flips the flag from false to true sends the first message; later
		// calls do nothing.
		if (monitoring.compareAndSet(false, true) && handler != null) {
			handler.sendMessage(handler.obtainMessage(100));
		}
	}
}
