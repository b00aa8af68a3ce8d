package com.tormerio.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.tormerio.app.framework.AppFramework;

import java.util.List;

/**
 * Utility methods relating to the application package.
 * 
 */

public final class AppPackageUtils {

	/**
	 * Whether or not the app package is on the external storage.
	 * 
	 * @return if the app is on external storage.
	 */
	@SuppressLint("NewApi")
	public static boolean isOnExternalStorage() {
		Context context = AppFramework.getContext();
		// FLAG_EXTERNAL_STORAGE exists from API 8; older versions and failed lookups fall through
		// to the path check.
		if (Build.VERSION.SDK_INT > 7) {
			PackageManager manager = context.getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				int mask = ApplicationInfo.FLAG_EXTERNAL_STORAGE;
				return (info.applicationInfo.flags & mask) == mask;
			} catch (Exception e) {
				// fall back to checking the files directory path
			}
		}
		// Path heuristic: a files directory under /data/ is internal; one under /mnt/ or the
		// external storage root counts as external; anything else, or any error, gives false.
		try {
			String path = context.getFilesDir().getAbsolutePath();
			if (path.startsWith("/data/")) {
				return false;
			} else if (path.contains("/mnt/")) {
				return true;
			} else if (path.contains(Environment.getExternalStorageDirectory().getPath())) {
				return true;
			}
		} catch (Throwable e) {
		}
		return false;
	}

	/**
	 * Tests whether or not a given application package name is installed.
	 * 
	 * @param packageName
	 *            the package name of the application to be tested.
	 * @return true if the app is already installed, otherwise false.
	 */
	public static boolean isAppInstalled2(String packageName) {
		// GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept; names are
		// compared ignoring case.
		List<PackageInfo> infoList = AppFramework.getContext().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		boolean installed = false;
		for (int i = 0, size = infoList.size(); i < size; i++) {
			if (infoList.get(i).packageName.equalsIgnoreCase(packageName)) {
				installed = true;
				break;
			}
		}
		new StringBuilder("isAppInstalled(").append(packageName).append(") = ").append(installed);
		return installed;
	}

	/**
	 * 判断 market 是否安装
	 */
	public static boolean isPlayStoreInstalled() {
		PackageManager pm = AppFramework.getContext().getPackageManager();
		try {
			// Counts as installed only when the package exists and its label is not "Market"; a
			// missing package gives false.
			ApplicationInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES).applicationInfo;
			String label = (String) info.loadLabel(pm);
			return (label != null && !label.equals("Market"));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
