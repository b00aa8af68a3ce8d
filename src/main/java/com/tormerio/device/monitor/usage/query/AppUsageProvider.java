/*
 * Exposes the usage monitors to other components through a ContentProvider. call() maps method
 * names to starting or stopping the app and mobile monitors, setting thresholds and data-steal
 * checks, or reading a mobile data total. query() maps registered paths to cursors that the usage
 * query helpers build from the passed selection string.
 */
package com.tormerio.device.monitor.usage.query;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.monitor.usage.data.AppUsageScores;
import com.tormerio.device.monitor.usage.data.MobileUsageQuery;
import com.tormerio.device.monitor.usage.data.UsageDatabase;
import com.tormerio.device.monitor.usage.monitor.MobileUsageMonitor;
import com.tormerio.device.monitor.usage.monitor.UsageMonitorService;

public class AppUsageProvider extends ContentProvider {

	private final static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int MOBILE_USAGE_QUERY_CODE = 2;
	private static final int APP_USAGE_QUERY_CODE = 1;
	private static final int MOBILE_USAGE_DETAIL_QUERY_CODE = 3;

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// Unknown methods return this empty bundle, as do methods that need extras when extras are
		// null.
		Bundle bundle = new Bundle();
		switch (method) {
			case "START_APP_MONITOR":
				UsageMonitorService.startAppMonitor();
				break;
			case "STOP_APP_MONITOR":
				UsageMonitorService.stopAppMonitor();
				break;
			case "START_MOBILE_MONITOR":
				UsageMonitorService.startMobileMonitor();
				break;
			case "STOP_MOBILE_MONITOR":
				UsageMonitorService.stopMobileMonitor();
				break;
			case "START_MOBILE_THRESHOLD":
				if (extras != null) {
					// Bundle getters return 0 for absent keys, so a missing key passes 0 for that
					// value to setThreshold.
					int startDateInMonth = extras.getInt("startDateInMonth");
					long thresholdBytes = extras.getLong("thresholdBytes");
					MobileUsageMonitor.InstanceHolder.getInstance().setThreshold(startDateInMonth,
							thresholdBytes);
				}
				break;
			case "STOP_MOBILE_THRESHOLD":
				MobileUsageMonitor.InstanceHolder.getInstance().clearThreshold();
				break;
			case "START_MOBILE_STEAL_MONITOR":
				MobileUsageMonitor.InstanceHolder.getInstance().setDataStealEnabled(true);
				break;
			case "STOP_MOBILE_STEAL_MONITOR":
				MobileUsageMonitor.InstanceHolder.getInstance().setDataStealEnabled(false);
				break;
			case "GET_MOBILE_USAGE_TOTAL":
				if (extras != null) {
					long startTime = extras.getLong("startTime");
					long endTime = extras.getLong("endTime");
					// The total is stored under the method name itself, so callers read the key
					// GET_MOBILE_USAGE_TOTAL.
					bundle.putLong(method, UsageDatabase.getInstance().getMobileDataBetween(
							startTime, endTime));
				}
				break;
		}
		return bundle;
	}

	@Override
	public int delete(Uri arg0, String arg1, String[] arg2) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public String getType(Uri arg0) {
		// Returns an empty MIME type for every URI.
		return "";
	}

	@Override
	public Uri insert(Uri arg0, ContentValues arg1) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public boolean onCreate() {
		// Each path is registered under the authority formed from the package name, a dot and this
		// class's full name.
		uriMatcher.addURI(AppFramework.getContext().getPackageName() + "."
				+ getClass().getName(), "query_app_usage", APP_USAGE_QUERY_CODE);
		uriMatcher.addURI(AppFramework.getContext().getPackageName() + "."
				+ getClass().getName(), "query_app_mobile_usage",
				MOBILE_USAGE_QUERY_CODE);
		uriMatcher.addURI(AppFramework.getContext().getPackageName() + "."
				+ getClass().getName(), "query_app_mobile_usage_detail",
				MOBILE_USAGE_DETAIL_QUERY_CODE);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selectionWhere,
			String[] selectionArgs, String sortOrder) {
		// Only the selection string reaches the helpers; projection, selection arguments and sort
		// order are ignored. Codes without a case, and unmatched URIs, give a null cursor.
		int match = uriMatcher.match(uri);
		Cursor query = null;
		switch (match) {
			case APP_USAGE_QUERY_CODE:
				query = AppUsageScores.queryAppScores(selectionWhere);
				break;

			case MOBILE_USAGE_QUERY_CODE:
				query = MobileUsageQuery.queryMobileUsage(selectionWhere);
				break;
			default:
				break;
		}
		return query;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
