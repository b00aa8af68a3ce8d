/*
 * Receives a MobileUsageQueryTask's progress and result for one MobileUsageQuerySession. Progress
 * adds each app's mobile data to a running sum. The result is sorted and handed, together with
 * that sum, to the session's listeners, once.
 */
package com.tormerio.device.monitor.usage.query;

import com.tormerio.device.common.task.BackgroundTask;
import com.tormerio.device.monitor.usage.AppUsageManager;
import com.tormerio.device.monitor.usage.HSAppMobileUsageInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MobileUsageCallback implements BackgroundTask.Callback {
	final MobileUsageQuerySession session;
	/**
	 * Never reset, so it covers every progress entry this instance receives.
	 */
	long mobileDataSum;

	public MobileUsageCallback(MobileUsageQuerySession session) {
		this.session = session;
		mobileDataSum = 0;
	}

	@Override
	public final void onPreExecute() {
	}

	@Override
	public final void onError(int code, Exception e) {
		// Failures go through the session, so they share the same one-time gate.
		session.notifyFailure(code, e.getMessage());
	}

	@Override
	public final void onResult(Object result) {
		final List<HSAppMobileUsageInfo> appMobileUsageList = (List<HSAppMobileUsageInfo>) result;
		// Sorts ascending by mobileData, e.g. 300, 100, 200 become 100, 200, 300.
		Collections.sort(appMobileUsageList, new Comparator<HSAppMobileUsageInfo>() {
			@Override
			public int compare(HSAppMobileUsageInfo lhs, HSAppMobileUsageInfo rhs) {
				if (lhs.mobileData < rhs.mobileData) {
					return -1;
				} else if (lhs.mobileData > rhs.mobileData) {
					return 1;
				}
				return 0;
			}
		});
		final long dataSum = this.mobileDataSum;
		// Only the first outcome flips the session's running flag, so a result arriving after a
		// cancel or failure is dropped. The later session.cancel then finds the flag off, so it
		// only cancels the task and clears the listeners.
		if (session.running.compareAndSet(true, false)) {
			for (final AppUsageManager.MobileUsageListener listener : session.listeners.keySet()) {
				session.listeners.get(listener).post(new Runnable() {
					@Override
					public final void run() {
						if (listener != null) {
							listener.onMobileUsage(appMobileUsageList, dataSum);
						}
					}
				});
			}
			session.cancel();
		}
		"onSucceeded:".concat(String.valueOf(appMobileUsageList.size())).concat(" mobileDataSum:").concat(String.valueOf(mobileDataSum));
	}

	@Override
	public final void onProgress(Object progress) {
		MobileUsageEntry usageEntry = (MobileUsageEntry) progress;
		HSAppMobileUsageInfo appMobileUsageInfo = usageEntry.info;
		mobileDataSum += appMobileUsageInfo.mobileData;
		"appMobileUsageInfo:".concat(String.valueOf(appMobileUsageInfo.getAppName())).concat(" ").concat(String.valueOf(usageEntry.index)).concat("/").concat(String.valueOf(usageEntry.count)).concat(" AppName:").concat(String.valueOf(appMobileUsageInfo.getAppName())).concat(" MobileData:").concat(String.valueOf(appMobileUsageInfo.mobileData));
	}
}
