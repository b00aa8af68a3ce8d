/*
 * Starts the engine check when the open dialog's positive button is tapped: it closes that dialog,
 * shows a CheckDialog and registers an EngineInfoCallback as scan listener, which takes over once
 * the check reports.
 */
package com.bridazo.test.module.setting.security;

import android.content.DialogInterface;

import com.tormerio.device.clean.security.SecurityManager;

public final class RetryClickListener implements DialogInterface.OnClickListener {
    final SecurityUpdateController controller;
    final MessageDialog dialog;

    public RetryClickListener(SecurityUpdateController controller, MessageDialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.dialog.dismiss();

        // Each attempt gets a fresh one-element cancel flag, shared by the check dialog's listener
        // and the callback, so a retry starts uncancelled.
        final boolean[] statusArr = { false };
        CheckDialog checkDialog = new CheckDialog(this.controller.activity);
        checkDialog.prepare();
        checkDialog.positiveListener = new CheckCancelListener(this.controller, statusArr, checkDialog);
        checkDialog.show();

        this.controller.addDialog(checkDialog);

        SecurityManager.SecurityManagerHolder.getInstance().addScanListener(new
                            EngineInfoCallback
                            (this.controller, checkDialog, statusArr));
    }
}
