/*
 * Decides from remote config and a stored flag whether to show the upgrade dialog, and records
 * when the user has answered it. The dialog's listeners call isForcedUpgrade and
 * markUpgradeAlertShown, and the flag that markUpgradeAlertShown writes is the one
 * shouldShowUpgradeAlert reads.
 */
package com.bridazo.test.upgrade;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.storage.LocalStorage;

public final class UpgradeAlert {
    public static boolean shouldShowUpgradeAlert() {
        boolean shouldShow = false;
        if (RemoteConfig.getBoolean("Application", "UpgradeAlert", "UpgradeSwitch")) {
            int requiredVersionCode = RemoteConfig.getInteger(new String[]{"Application", "UpgradeAlert", "VersionCode"});
            Context applicationContext = AppFramework.getContext();
            int versionCode;
            try {
                versionCode = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // When the installed package cannot be found, the current version is treated as
                // the required one, so the alert is not shown.
                versionCode = requiredVersionCode;
            }
            // A forced upgrade is shown every time, an optional one only until it has been answered once
            if (versionCode < requiredVersionCode && (isForcedUpgrade() || !LocalStorage.getInstance(applicationContext, "optimizer_upgrade_alert").getBoolean("PREF_KEY_UPGRADE_ALERT_SHOWN", false))) {
                shouldShow = true;
            }
        }
        return shouldShow;
    }

    public static boolean isForcedUpgrade() {
        // UpgradeType 2 marks a forced upgrade; any other value is optional.
        return RemoteConfig.getInteger(new String[]{"Application", "UpgradeAlert", "UpgradeType"}) == 2;
    }

    public static void markUpgradeAlertShown() {
        LocalStorage.getInstance(AppFramework.getContext(), "optimizer_upgrade_alert").putBoolean("PREF_KEY_UPGRADE_ALERT_SHOWN", true);
    }
}
