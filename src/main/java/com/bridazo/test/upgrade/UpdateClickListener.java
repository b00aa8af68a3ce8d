/*
 * Update-button handler: opens the store page for this app's package, marks the upgrade alert as
 * answered so an optional upgrade is not offered again, and logs the click.
 */
package com.bridazo.test.upgrade;

import android.content.DialogInterface;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.app.util.StoreUtils;

public final class UpdateClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        StoreUtils.openAppStore(AppFramework.getContext().getPackageName());
        UpgradeAlert.markUpgradeAlertShown();
        Analytics.logEvent("UpdateAlert_BtnUpdate_Clicked");
    }
}
