package com.bridazo.test.module.setting.security;

import android.content.DialogInterface;

/**
 * The button of an update result dialog that only closes it (the other one opens the app scan).
 */
final class ResultDialogPositiveListener implements DialogInterface.OnClickListener {
    final SecurityUpdateManager manager;
    final MessageDialog dialog;

    ResultDialogPositiveListener(SecurityUpdateManager manager, MessageDialog dialog) {
        this.manager = manager;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
    }
}
