package com.tormerio.app.util;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.app.framework.inner.SessionProvider;
import com.tormerio.commons.utils.ServiceMessenger;

/**
 * Utility methods relating to the application package.
 * 
 */

public final class AppVersionUtils {

	/**
	 * Package 版本号字符串转为整数。
	 * 
	 * @param versionNumberStr
	 *            e.g., "3.2.1"。
	 * @return versionNumber 整数表示。
	 */
	public static long toVersionNumber(String versionNumberStr) {
		// Each of the first three parts is cut to three characters and weighted by 10^9, 10^6 and
		// 10^3, so "1.2.3" gives 1002003000. Empty input or fewer than three parts gives 0, extra
		// parts are ignored, and a non-numeric part throws NumberFormatException.
		long versionNumber = 0;
		if (!TextUtils.isEmpty(versionNumberStr)) {
			String[] verStr = versionNumberStr.split("[.]");
			/** 我们只去前三个版本号 **/
			if (verStr.length >= 3) {
				for (int i = 0; i < 3; ++i) {
					if (verStr[i].length() > 3) {
						verStr[i] = verStr[i].substring(0, 3);
					}
				}
				versionNumber += Integer.valueOf(verStr[0]) * 1000L * 1000 * 1000;
				versionNumber += Integer.valueOf(verStr[1]) * 1000 * 1000;
				versionNumber += Integer.valueOf(verStr[2]) * 1000;
			}
		}
		return versionNumber;
	}

	public static boolean isFirstSessionSinceInstallation() {
		// A null response from the provider is read as false.
		Bundle response = ServiceMessenger.call(SessionProvider.getContentUri(AppFramework.getContext()), "METHOD_IS_FIRST_SESSION_SINCE_INSTALLATION", null);
		return response == null ? false : response.getBoolean("EXTRA_IS_FIRST_SESSION");
	}

	/** A new user is one in the first session since installing the app. */
	public static boolean isNewUser() {
		return isFirstSessionSinceInstallation();
	}

	public static boolean isFirstSessionSinceUpgrade() {
		Bundle response = ServiceMessenger.call(SessionProvider.getContentUri(AppFramework.getContext()), "METHOD_IS_FIRST_SESSION_SINCE_UPGRADE", null);
		return response == null ? false : response.getBoolean("EXTRA_IS_FIRST_SESSION");
	}

	/**
	 * Wrapper for {@linkplain android.content.pm.PackageInfo#versionCode}.
	 * 
	 * @return version code for the app, or -1 if the application framework is
	 *         not initialized.
	 */
	public static int getVersionCode() {
		// Stays -1 also when the package lookup fails.
		int retVal = -1;
		if (AppFramework.getContext() != null) {
			PackageManager packageManager = AppFramework.getContext().getPackageManager();
			try {
				retVal = packageManager.getPackageInfo(AppFramework.getContext().getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	/**
	 * Wrapper for {@linkplain android.content.pm.PackageInfo#versionName}.
	 * 
	 * @return version name for the app, or null if the application framework is
	 *         not initialized.
	 */
	public static String getVersionName() {
		if (AppFramework.getContext() != null) {
			PackageManager packageManager = AppFramework.getContext().getPackageManager();
			try {
				String retVal = packageManager.getPackageInfo(AppFramework.getContext().getPackageName(), 0).versionName;
				// An empty version name is returned as null.
				return (retVal != null && retVal.length() > 0) ? retVal : null;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
