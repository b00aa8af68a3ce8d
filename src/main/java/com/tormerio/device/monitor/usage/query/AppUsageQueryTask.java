/*
 * Loads the running apps that pass an optional filter, fills their memory usage, and asks
 * AppUsageProvider for their scores. It copies each score into the matching app and publishes
 * progress for each matched row. Cancelling with interruption also cancels the provider query
 * through a CancellationSignal, available from API 16.
 */
package com.tormerio.device.monitor.usage.query;

import android.database.Cursor;
import android.os.Build;
import android.os.CancellationSignal;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.common.AppFilter;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.common.task.BackgroundTask;
import com.tormerio.device.common.utils.ProviderUtils;
import com.tormerio.device.common.utils.RunningAppsLoader;
import com.tormerio.device.monitor.usage.TrafficStatsHelper;

import java.util.List;

public final class AppUsageQueryTask extends BackgroundTask {
	private CancellationSignal cancellationSignal;

	public AppUsageQueryTask(Callback callback) {
		super(callback);
		if (Build.VERSION.SDK_INT >= 16) {
			// Stays null below API 16, where the query is issued without a signal.
			cancellationSignal = new CancellationSignal();
		}
	}

	@Override
	public final boolean cancel(boolean mayInterruptIfRunning) {
		if (mayInterruptIfRunning) {
			if ((Build.VERSION.SDK_INT >= 16) && (cancellationSignal != null)) {
				// Aborts a provider query still in progress; the resulting exception is caught in
				// queryUsage, which then returns the list as it stands.
				cancellationSignal.cancel();
			}
		}
		return super.cancel(mayInterruptIfRunning);
	}

	private List<HSAppUsageInfo> queryUsage(AppFilter... params) {
		AppFilter appFilter = ((params != null) && (params.length > 0)) ? params[0] : null;
		List<HSAppUsageInfo> appUsageInfoList = RunningAppsLoader.loadRunningApps(
				HSAppUsageInfo.class, appFilter, true, true);
		if ((running.get())) {
			"appUsageInfoList:".concat(String.valueOf(appUsageInfoList.size()));
			if (appUsageInfoList.size() > 0) {
				StringBuilder whereString = new StringBuilder();
				// Builds the selection as a quoted comma list that starts with the first name and
				// then repeats every name, e.g. apps a and b give 'a','a','b'.
				whereString.append("'").append(appUsageInfoList.get(0).packageName).append("'");
				for (HSAppUsageInfo appUsageInfo : appUsageInfoList) {
					TrafficStatsHelper.fillMemoryUsage(appUsageInfo);
					whereString.append(",'").append(appUsageInfo.packageName).append("'");
				}
				Cursor queryCursor = null;
				try {
					if (Build.VERSION.SDK_INT >= 16) {
						queryCursor = AppFramework.getContext().getContentResolver().query(
								ProviderUtils.getContentUriWithPath(AppUsageProvider.class,
										"query_app_usage"), null, whereString.toString(), null,
								null, cancellationSignal);
					} else {
						queryCursor = AppFramework.getContext().getContentResolver().query(
								ProviderUtils.getContentUriWithPath(AppUsageProvider.class,
										"query_app_usage"), null, whereString.toString(), null,
								null);
					}
					if (queryCursor != null) {
						int count = queryCursor.getCount();
						int index = 0;
						// count is the number of rows, while index counts only rows that match a
						// loaded app, so with 3 rows of which 2 match, progress reads 1/3 then
						// 2/3.
						while (queryCursor.moveToNext()) {
							if (!running.get()) {
								return appUsageInfoList;
							}
							int columnIndex = queryCursor.getColumnIndex("package_name");
							String packageName = queryCursor.getString(columnIndex);
							columnIndex = queryCursor.getColumnIndex("scoreInRunning");
							float scoreInRunning = queryCursor.getFloat(columnIndex);
							columnIndex = queryCursor.getColumnIndex("scoreInAll");
							float scoreInAll = queryCursor.getFloat(columnIndex);
							for (HSAppUsageInfo appUsageInfo : appUsageInfoList) {
								// Names match case-insensitively, and only the first matching app
								// is updated; scores at or below 0 are stored as 0.
								if (appUsageInfo.packageName.equalsIgnoreCase(packageName)) {
									appUsageInfo.batteryShare = scoreInRunning <= 0
											? 0f
											: scoreInRunning;
									appUsageInfo.usagePercent = scoreInAll <= 0 ? 0f : scoreInAll;
									++index;
									publishProgress(new AppUsageEntry[] { new AppUsageEntry(index,
											count, appUsageInfo) });
									break;
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on the early return above too, so the cursor is closed on every path.
					if (queryCursor != null) {
						queryCursor.close();
					}
				}
			}
		}
		return appUsageInfoList;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// execute must receive an AppFilter array, not a plain Object array, or this cast throws.
		return queryUsage((AppFilter[]) params);
	}
}
