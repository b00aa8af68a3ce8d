/*
 * Button handler that records the upgrade alert as answered, so an optional upgrade alert is not
 * offered again.
 */
package com.bridazo.test.upgrade;

import android.content.DialogInterface;

public final class AdManagerDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        UpgradeAlert.markUpgradeAlertShown();
    }
}
