/*
 * Queries per-app mobile data usage over a time range through AppUsageProvider, optionally limited
 * to background records and to given packages. It builds a selection fragment, reads each returned
 * row into an HSAppMobileUsageInfo, publishes it as progress and returns the full list. Cancelling
 * with interruption also aborts the provider query through a CancellationSignal from API 16.
 */
package com.tormerio.device.monitor.usage.query;

import android.database.Cursor;
import android.os.Build;
import android.os.CancellationSignal;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.device.common.task.BackgroundTask;
import com.tormerio.device.common.utils.AppListLoader;
import com.tormerio.device.common.utils.ProviderUtils;
import com.tormerio.device.monitor.usage.HSAppMobileUsageInfo;

import java.util.ArrayList;
import java.util.List;

public final class MobileUsageQueryTask extends BackgroundTask {
	private CancellationSignal cancellationSignal;

	public MobileUsageQueryTask(BackgroundTask.Callback callback) {
		super(callback);
		if (Build.VERSION.SDK_INT >= 16) {
			cancellationSignal = new CancellationSignal();
		}
	}

	private List<HSAppMobileUsageInfo> queryMobileUsage(QueryParams... params) {
		// With no params the result is an empty list.
		QueryParams queryParams = ((params != null) && (params.length > 0)) ? params[0] : null;
		ArrayList<HSAppMobileUsageInfo> appMobileUsageInfoList = new ArrayList<HSAppMobileUsageInfo>();
		if (queryParams != null) {
			ArrayList<String> packageNames = new ArrayList<String>();
			// A null or empty package list means every app that AppListLoader returns.
			if ((queryParams.packageNames == null) || (queryParams.packageNames.size() <= 0)) {
				List<HSAppUsageInfo> appUsageInfoList = AppListLoader.loadApps(
						HSAppUsageInfo.class, null, true, true);
				for (HSAppUsageInfo appUsageInfo : appUsageInfoList) {
					packageNames.add(appUsageInfo.packageName);
				}
			} else {
				packageNames.addAll(queryParams.packageNames);
			}
			long startTime = queryParams.startTime;
			long endTime = queryParams.endTime;
			boolean isBackgroundOnly = queryParams.backgroundOnly;
			if (packageNames.size() > 0) {
				// The fragment starts with AND and closes a parenthesis before its own WHERE, so
				// it only forms a full statement after an open subquery that already has a WHERE
				// clause. For the range 1000 to 2000, background only, with packages a and b, it
				// reads: AND datetime BETWEEN 1000 AND 2000 AND is_background=1 AND package_name
				// IN('a','a','b') GROUP BY package_name) WHERE mobileUsage > 0 ORDER BY
				// mobileUsage DESC.
				String selectionWhere = " AND datetime BETWEEN " + startTime + " AND " + endTime;
				if (isBackgroundOnly) {
					selectionWhere += " AND is_background=1 ";
				}
				if (packageNames.size() > 0) {
					StringBuilder sb = new StringBuilder();
					sb.append("'").append(packageNames.get(0)).append("'");
					for (String packageName : packageNames) {
						sb.append(",'").append(packageName).append("'");
					}
					selectionWhere += " AND package_name IN(" + sb.toString() + ") ";
				}
				selectionWhere = selectionWhere
						+ " GROUP BY package_name) WHERE mobileUsage > 0 ORDER BY mobileUsage DESC";
				Cursor cursor = null;
				try {
					if (Build.VERSION.SDK_INT >= 16) {
						cursor = AppFramework.getContext().getContentResolver().query(
								ProviderUtils.getContentUriWithPath(AppUsageProvider.class,
										"query_app_mobile_usage"), null, selectionWhere, null,
								null, cancellationSignal);
					} else {
						cursor = AppFramework.getContext().getContentResolver().query(
								ProviderUtils.getContentUriWithPath(AppUsageProvider.class,
										"query_app_mobile_usage"), null, selectionWhere, null,
								null);
					}
					if (cursor != null) {
						int count = cursor.getCount();
						int nowIndex = 0;
						// Rows arrive largest usage first, with zero usage left out. A false
						// running flag returns the rows read so far, and the finally block still
						// closes the cursor.
						while (cursor.moveToNext()) {
							if (!running.get()) {
								return appMobileUsageInfoList;
							}
							int nameNdx = cursor.getColumnIndex("package_name");
							int mobileUsageNdx = cursor.getColumnIndex("mobileUsage");
							int isSystemApp = cursor.getColumnIndex("isSystemApp");
							String packageName = cursor.getString(nameNdx);
							long mobileUsedData = cursor.getLong(mobileUsageNdx);
							boolean isSystemAppBoolean = cursor.getInt(isSystemApp) == 1;
							HSAppMobileUsageInfo appMobileUsageInfo = new HSAppMobileUsageInfo(
									packageName);
							appMobileUsageInfo.mobileData = mobileUsedData;
							appMobileUsageInfo.isSystemApp = isSystemAppBoolean;
							// nowIndex is 1-based, so the first of 5 rows is published as 1 of 5
							// before it joins the list.
							publishProgress(new MobileUsageEntry[] { new MobileUsageEntry(++nowIndex, count, appMobileUsageInfo) });
							appMobileUsageInfoList.add(appMobileUsageInfo);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		return appMobileUsageInfoList;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// execute must receive a QueryParams array, or this cast throws.
		return queryMobileUsage((QueryParams[]) params);
	}

	@Override
	public final boolean cancel(boolean mayInterruptIfRunning) {
		if (mayInterruptIfRunning) {
			if ((Build.VERSION.SDK_INT >= 16) && (cancellationSignal != null)) {
				cancellationSignal.cancel();
			}
		}
		return super.cancel(mayInterruptIfRunning);
	}

	public static final class QueryParams {
		/**
		 * Both bounds are written into the SQL as plain numbers, and BETWEEN includes both ends.
		 */
		public long startTime;
		public long endTime;
		public boolean backgroundOnly;
		public ArrayList<String> packageNames;
	}
}
