/*
 * Cancel-button handler for the trigger-count dialog of IntruderSelfiePopActivity. It only
 * dismisses the dialog, so the pending choice is never written to AppLockProvider.
 */
package com.bridazo.test.module.appprotect.intruderselfie;

import android.support.v7.app.AlertDialog;
import android.view.View;

final class IntruderSelfiePopActivity$9 implements View.OnClickListener {
    final IntruderSelfiePopActivity activity;
    final AlertDialog dialog;

    IntruderSelfiePopActivity$9(IntruderSelfiePopActivity intruderSelfiePopActivity, AlertDialog dialog) {
        this.activity = intruderSelfiePopActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
