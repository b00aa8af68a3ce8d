package com.bridazo.test.module.setting.security;

import android.content.DialogInterface;

/**
 * The check dialog's button: cancels the engine check. It sets the flag it shares with the
 * check's EngineInfoCallback, which then starts no download, and closes the dialog.
 */
final class CheckCancelListener implements DialogInterface.OnClickListener {
    final SecurityUpdateController controller;
    final boolean[] cancelled;
    final CheckDialog checkDialog;

    CheckCancelListener(SecurityUpdateController controller, boolean[] cancelled, CheckDialog checkDialog) {
        this.controller = controller;
        this.cancelled = cancelled;
        this.checkDialog = checkDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        cancelled[0] = true;
        checkDialog.dismiss();
    }
}
