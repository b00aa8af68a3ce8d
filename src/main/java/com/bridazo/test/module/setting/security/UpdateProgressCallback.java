/*
 * Follows the switch back to the standard engine that the controller starts. The first state
 * report opens a progress dialog with a cancel button, and later reports update it. An error
 * closes the dialogs and may show a network error, and the final engine info ends the flow. The
 * cancelled field, set by the progress dialog's button, makes later state reports be ignored.
 */
package com.bridazo.test.module.setting.security;

import android.content.DialogInterface;
import android.widget.Toast;

import com.tormerio.device.clean.security.HSSecurityEngineInfo;
import com.tormerio.device.clean.security.SecurityManager;
import com.bridazo.test.R;

public final class UpdateProgressCallback implements SecurityManager.EngineListener {
    UpdateProgressDialog progressDialog;
    CancelDialog cancelDialog;
    boolean cancelled;
    final SecurityUpdateController controller;

    public UpdateProgressCallback(SecurityUpdateController controller) {
        this.controller = controller;
    }

    @Override
    public final void onState(int state) {
        if (!this.cancelled) {
            if (this.progressDialog == null) {
                // Created once, on the first state report; later reports skip this block and only
                // update the dialog.
                this.progressDialog = new UpdateProgressDialog(controller.activity, controller.activity.getString(R.string.setting_security_hve_switch_to_close_title));
                this.progressDialog.prepare();
                this.progressDialog.buttonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        UpdateProgressCallback.this.cancelled = true;
                        UpdateProgressCallback.this.progressDialog.dismiss();
                        UpdateProgressCallback.this.cancelDialog = new CancelDialog(UpdateProgressCallback.this.controller.activity);
                        UpdateProgressCallback.this.cancelDialog.prepare();
                        UpdateProgressCallback.this.cancelDialog.show();
                        UpdateProgressCallback.this.controller.addDialog(UpdateProgressCallback.this.cancelDialog);
                        SecurityManager.SecurityManagerHolder.getInstance().cancelSwitch();
                    }
                };
                this.progressDialog.show();
                controller.addDialog(this.progressDialog);
            }
            // The state fills the progress string through String.format and also sets the bar; a
            // state of 75 shows 75 in both.
            this.progressDialog.setTotalSize(String.format(controller.activity.getString(R.string.setting_security_update_progress), state));
            this.progressDialog.setProgress(state);
        }
    }

    @Override
    public final void onError(int i, String s) {
        if (null != this.cancelDialog) {
            this.cancelDialog.dismiss();
        }
        if (null != this.progressDialog) {
            this.progressDialog.dismiss();
        }
        // Code 1 only closes the dialogs; other codes show the network error dialog, whose one
        // button dismisses it.
        if (i != 1) {
            final MessageDialog dialog = new MessageDialog(controller.activity, controller.activity.getString(R.string.setting_security_network_connection_error_title), controller.activity.getString(R.string.setting_security_network_connection_error_content), controller.activity.getString(R.string.setting_security_network_connection_error_action), null);
            dialog.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                }
            };
            dialog.show();
            controller.addDialog(dialog);
        }
    }

    @Override
    public final void onEngineInfo(HSSecurityEngineInfo engineInfo) {
        // False is reported first, whether or not the user cancelled, so the caller hears of the
        // finished switch even after a cancel attempt.
        this.controller.callback.onResult(false);
        // After a cancel, the cancel dialog closes and a toast says the cancel failed; otherwise
        // only the progress dialog closes, and no result dialog follows.
        if (this.cancelled) {
            if (null != this.cancelDialog) {
                this.cancelDialog.dismiss();
            }
            Toast.makeText(controller.activity.getApplicationContext(), controller.activity.getString(R.string.setting_security_switch_cancel_fail), Toast.LENGTH_LONG).show();
        } else if (null != this.progressDialog) {
            this.progressDialog.dismiss();
        }
    }
}
