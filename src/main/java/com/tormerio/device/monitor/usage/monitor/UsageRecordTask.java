/*
 * Fills one app's usage info with memory, traffic and CPU time figures on a background task, for
 * MonitorSession to collect.
 */
package com.tormerio.device.monitor.usage.monitor;

import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.common.task.BackgroundTask;
import com.tormerio.device.monitor.usage.TrafficStatsHelper;

public final class UsageRecordTask extends BackgroundTask {

	public UsageRecordTask(Callback callback) {
		super(callback);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// A null or empty argument yields null, which MonitorSession counts as finished without
		// recording it.
		final HSAppUsageInfo appUsageInfo = (params == null) || (params.length <= 0)
				? null
				: (HSAppUsageInfo) params[0];
		if (appUsageInfo != null) {
			// Between steps, a false running flag returns the info with only the earlier figures
			// filled. Each step's exception is caught, so later steps still run.
			if (!running.get()) {
				return appUsageInfo;
			}
			// mem usage
			try {
				TrafficStatsHelper.fillMemoryUsage(appUsageInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!running.get()) {
				return appUsageInfo;
			}
			// traffic data
			try {
				TrafficStatsHelper.fillTrafficData(appUsageInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!running.get()) {
				return appUsageInfo;
			}
			// cpu time
			try {
				TrafficStatsHelper.fillCpuTime(appUsageInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return appUsageInfo;
	}

}
