package com.bridazo.test.module.setting.security;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * One dialog of the security engine update flow. prepare builds it (createDialog), and show does
 * when prepare was not called; dismiss acts on what was built, and isDismissed tells the flow
 * which of its dialogs are gone, whether closed in code or by the user.
 */
public abstract class BaseDialog {

    protected final Activity activity;
    private Dialog dialog;
    private boolean dismissed;

    BaseDialog(Activity activity) {
        this.activity = activity;
    }

    public abstract Dialog createDialog();

    public final void prepare() {
        dialog = createDialog();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dismissed = true;
            }
        });
    }

    /**
     * Shows the dialog, built first if prepare was not called; nothing is shown once the activity
     * is finishing.
     */
    public final void show() {
        if (dialog == null) {
            prepare();
        }
        if (!activity.isFinishing()) {
            dismissed = false;
            dialog.show();
        }
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dismissed = true;
    }

    public final boolean isDismissed() {
        return dismissed;
    }
}
