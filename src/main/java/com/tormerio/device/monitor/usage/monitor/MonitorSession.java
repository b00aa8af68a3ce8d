/*
 * Collects one usage snapshot of the running apps. A worker thread loads the apps and per-uid
 * traffic, then runs one UsageRecordTask per app; once every task has reported, it saves the
 * results and tells the listeners. The running flag is the single gate: start turns it on, and
 * whichever of notifySuccess or notifyFailure turns it off first is the only outcome delivered.
 * Each listener is called through a post to its own Handler, after which reset cancels the tasks
 * and empties the listener map.
 */
package com.tormerio.device.monitor.usage.monitor;

import android.os.Handler;

import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.common.task.BackgroundTask;
import com.tormerio.device.common.utils.RunningAppsLoader;
import com.tormerio.device.monitor.usage.TrafficStatsHelper;
import com.tormerio.device.monitor.usage.data.UsageDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class MonitorSession {
	/**
	 * Maps each listener to the Handler whose thread receives its callbacks.
	 */
	final Map<Listener, Handler> listeners = new ConcurrentHashMap<Listener, Handler>();
	final List<BackgroundTask> tasks = new CopyOnWriteArrayList<BackgroundTask>();
	final AtomicBoolean running = new AtomicBoolean(false);

	final void start() {
		// A second start while running does nothing.
		if (running.compareAndSet(false, true)) {
			tasks.clear();
			new Thread(new Runnable() {
				@Override
				public final void run() {
					try {
						final AtomicLong mobileDataSum = new AtomicLong(0L);
						final AtomicInteger finishedCount = new AtomicInteger(0);
						final List<HSAppUsageInfo> resultList = new ArrayList<HSAppUsageInfo>();
						List<HSAppUsageInfo> appUsageInfoList = RunningAppsLoader.loadRunningApps(
								HSAppUsageInfo.class, null, false, false);
						TrafficStatsHelper.loadUidTrafficStats();
						final int totalCount = appUsageInfoList.size();
						// With no apps, success is reported at once with an empty list and a zero
						// sum.
						if (totalCount != 0) {
							// one task per app; the result is reported once every task has finished
							for (HSAppUsageInfo appUsageInfo : appUsageInfoList) {
								// Stops queueing tasks once a result or a cancellation has turned
								// the flag off.
								if (!running.get()) {
									return;
								}
								UsageRecordTask task = new UsageRecordTask(new BackgroundTask.Callback() {
									@Override
									public final void onPreExecute() {
									}

									@Override
									public final void onError(int code, Exception e) {
										notifyFailure(code, e.getMessage());
									}

									@Override
									public final void onResult(Object result) {
										HSAppUsageInfo recordedInfo = (HSAppUsageInfo) result;
										// Every result counts, including null ones, so with 3 apps
										// the third onResult triggers saving even if one task
										// returned null.
										finishedCount.incrementAndGet();
										if (recordedInfo != null) {
											mobileDataSum.addAndGet(recordedInfo.backgroundTime);
											resultList.add(recordedInfo);
										}
										if (finishedCount.get() == totalCount) {
											"appUsageMonitor onSucceeded:".concat(String.valueOf(resultList.size()));
											UsageDatabase.getInstance().saveUsageData(resultList);
											notifySuccess(resultList, mobileDataSum.get());
										}
									}

									@Override
									public final void onProgress(Object progress) {
									}
								});
								task.execute(new HSAppUsageInfo[] { appUsageInfo });
								tasks.add(task);
							}
							return;
						}
						"appUsageMonitor onSucceeded:".concat(String.valueOf(resultList.size()));
						notifySuccess(resultList, 0L);
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure while loading apps or starting tasks is reported with code
						// 4.
						notifyError(e.getMessage());
						"appUsageMonitor Exception:".concat(String.valueOf(e.getMessage()));
					}
				}
			}).start();
		}
	}

	private void notifyError(String message) {
		notifyFailure(4, message);
	}

	private void notifySuccess(final List<HSAppUsageInfo> appUsageList, final long mobileDataSum) {
		// The posted runnables keep their own listener references, so clearing the map in reset
		// does not drop callbacks already posted.
		if (running.compareAndSet(true, false)) {
			for (final Listener listener : listeners.keySet()) {
				listeners.get(listener).post(new Runnable() {
					@Override
					public final void run() {
						if (listener != null) {
							listener.onSucceeded(appUsageList, mobileDataSum);
						}
					}
				});
			}
			reset();
		}
	}

	final void reset() {
		cancel();
		listeners.clear();
	}

	public final void cancel() {
		// While running, this reports code 1, and its reset re-enters cancel, where the flag is
		// already off; the rest then cancels and drops every task.
		notifyFailure(1, "Cancelled");
		for (BackgroundTask backgroundTask : tasks) {
			if (backgroundTask != null) {
				try {
					backgroundTask.cancel(true);
				} catch (Exception e) {
					"err:".concat(String.valueOf(e.getMessage()));
				}
			}
		}
		tasks.clear();
	}

	final void notifyFailure(final int code, final String message) {
		// Code 1 comes from cancel and code 4 from a start failure; task errors pass their own
		// code.
		if (running.compareAndSet(true, false)) {
			for (final Listener listener : listeners.keySet()) {
				listeners.get(listener).post(new Runnable() {
					@Override
					public final void run() {
						if (listener != null) {
							listener.onError(code, message);
						}
					}
				});
			}
			reset();
		}
	}

	public interface Listener {
		void onSucceeded(List<HSAppUsageInfo> appUsageList, long mobileDataSum);

		void onError(int code, String msg);
	}
}
