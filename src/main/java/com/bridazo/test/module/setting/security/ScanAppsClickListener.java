/*
 * Handles the scan-apps button of an update result dialog: it closes that dialog and opens
 * SecurityScanActivity from the manager's activity, with EXTRA_IS_SCAN_APP set to true.
 */
package com.bridazo.test.module.setting.security;

import android.content.DialogInterface;
import android.content.Intent;

import com.bridazo.test.module.security.SecurityScanActivity;

final class ScanAppsClickListener implements DialogInterface.OnClickListener {
    final MessageDialog dialog;
    final SecurityUpdateManager manager;

    ScanAppsClickListener(SecurityUpdateManager securityUpdateManager, MessageDialog messageDialog) {
        manager = securityUpdateManager;
        dialog = messageDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MessageDialog messageDialog = dialog;
        messageDialog.dismiss();
        // The manager's activity serves as both the Intent context and the caller of
        // startActivity.
        Intent action = new Intent(manager.activity, SecurityScanActivity.class);
        action.putExtra("EXTRA_IS_SCAN_APP", true);
        manager.activity.startActivity(action);
    }
}
