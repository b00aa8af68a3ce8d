/*
 * OK-button handler for the trigger-count dialog of IntruderSelfiePopActivity. It stores the
 * pending selectedTriggerCount through AppLockProvider, dismisses the dialog, and only then calls
 * onTriggerCountSaved so the activity reacts after the value is saved.
 */
package com.bridazo.test.module.appprotect.intruderselfie;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.bridazo.test.module.appprotect.AppLockProvider;

final class IntruderSelfiePopActivity$8 implements View.OnClickListener {
    final IntruderSelfiePopActivity activity;
    final AlertDialog dialog;

    IntruderSelfiePopActivity$8(IntruderSelfiePopActivity intruderSelfiePopActivity, AlertDialog dialog) {
        this.activity = intruderSelfiePopActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        AppLockProvider.setIntruderSelfieTriggerCount(this.activity.selectedTriggerCount);
        this.dialog.dismiss();
        this.activity.onTriggerCountSaved();
    }
}
