/*
 * Drives the upgrade to the large engine after a check. As the scan listener, it closes the check
 * dialog and then either shows a network error or, unless the check was cancelled, starts
 * switchEngine(2) with an anonymous engine listener. That listener opens a progress dialog on the
 * first state report, updates it on later ones and lets the user cancel. On error it offers a
 * retry that restarts the check with a new EngineInfoCallback; on success it shows the new virus
 * library version and reports true through the controller's callback. Every dialog is registered
 * with addDialog, so the controller can close it later.
 */
package com.bridazo.test.module.setting.security;

import android.content.DialogInterface;
import android.widget.Toast;

import com.tormerio.device.clean.security.HSSecurityEngineInfo;
import com.tormerio.device.clean.security.SecurityManager;
import com.bridazo.test.R;

final class EngineInfoCallback implements SecurityManager.ScanListener {
    final SecurityUpdateController controller;
    final CheckDialog              checkDialog;
    /**
     * One-element array shared with the check dialog's listener, so a cancel recorded there is
     * seen here when the scan reports; only index 0 is read.
     */
    final boolean[]                cancelled;

    EngineInfoCallback(SecurityUpdateController controller,
                       CheckDialog checkDialog, boolean[] cancelled) {
        this.controller = controller;
        this.checkDialog = checkDialog;
        this.cancelled = cancelled;
    }

    @Override
    public final void onError(int i, String s) {
        new StringBuilder("checkEngineUpdateInfo onFailed: code=").append(i).append
                ("msg=").append(s);
        this.checkDialog.dismiss();
        // Code 1 only closes the check dialog; any other code shows the network error dialog,
        // whose single button just dismisses it.
        if (i != 1) {
            final MessageDialog dialog = new MessageDialog(this.controller.activity, this.controller
                    .activity.getString(R.string.setting_security_network_connection_error_title),
                    this.controller.activity.getString(R.string
                                                               .setting_security_network_connection_error_content),
                    this.controller.activity.getString(R.string
                                                               .setting_security_network_connection_error_action),
                    null);
            dialog.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                }
            };
            dialog.show();

            this.controller.addDialog(dialog);
        }
    }

    @Override
    public final void onEngineInfo(HSSecurityEngineInfo engineInfo) {
        this.checkDialog.dismiss();
        // If the check was cancelled, the engine is not switched and nothing else is shown.
        if (!cancelled[0]) {
            SecurityManager.SecurityManagerHolder.getInstance().switchEngine(2, new
                    SecurityManager.EngineListener() {
                        UpdateProgressDialog progressDialog;
                        CancelDialog cancelDialog;
                        // This field shadows the outer array and tracks only cancels made from
                        // this listener's progress dialog.
                        boolean cancelled;

                        @Override
                        public final void onState(int state) {
                            if (!this.cancelled) {
                                // The progress dialog is created on the first state report only,
                                // so later reports just update it, and a switch that sends no
                                // state report never shows one.
                                if (this.progressDialog == null) {
                                    this.progressDialog = new UpdateProgressDialog(controller
                                                                                           .activity, controller.activity.getString(R.string
                                                                                                                                            .setting_security_hve_downloading_title));
                                    this.progressDialog.prepare();
                                    this.progressDialog.buttonListener = new
                                            DialogInterface.OnClickListener() {
                                                @Override
                                                public final void onClick(DialogInterface dialogInterface, int i) {
                                                    // The flag is set before cancelSwitch, so state
                                                    // reports that still arrive are ignored, and a later
                                                    // onEngineInfo takes the cancelled path.
                                                    cancelled = true;
                                                    progressDialog.dismiss();
                                                    cancelDialog = new CancelDialog(controller.activity);
                                                    cancelDialog.prepare();
                                                    cancelDialog.show();
                                                    controller.addDialog(cancelDialog);
                                                    SecurityManager.SecurityManagerHolder.getInstance().cancelSwitch();
                                                }
                                            };
                                    this.progressDialog.prepare();
                                    this.progressDialog.show();
                                    controller.addDialog(progressDialog);
                                }

                                // The state fills the progress string's format argument and also
                                // sets the progress value; a state of 40 shows 40 in both.
                                progressDialog.setTotalSize(controller.activity.getString(R.string.setting_security_update_progress, state));
                                progressDialog.setProgress(state);
                            }
                        }

                        @Override
                        public final void onError(int i, String s) {
                            new StringBuilder("checkEngineUpdateInfo onScanCompleted switchToAbilityMode onFailed: code=")
                                    .append(i).append("msg=").append(s);
                            // Both dialogs are closed if present, since an error can arrive before
                            // or after the user cancels.
                            if (null != this.cancelDialog) {
                                this.cancelDialog.dismiss();
                            }

                            if (null != this.progressDialog) {
                                this.progressDialog.dismiss();
                            }

                            // Code 1 ends silently; any other code shows the download error dialog
                            // with a retry button and a close button.
                            if (i != 1) {
                                final MessageDialog dialog = new MessageDialog
                                        (controller.activity, controller.activity.getString(R
                                                                                                    .string
                                                                                                    .setting_security_downloading_error_title), controller
                                                 .activity.getString(R.string
                                                                             .setting_security_downloading_error_content), controller.activity
                                                 .getString(R.string
                                                                    .setting_security_downloading_error_positive_action), controller.activity
                                                 .getString(R.string
                                                                    .setting_security_downloading_error_negative_action));

                                dialog.positiveListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                        dialog.dismiss();

                                        // The retry repeats RetryClickListener's steps: a fresh
                                        // cancel flag, a new check dialog and a new
                                        // EngineInfoCallback as scan listener, so this whole flow
                                        // can run again.
                                        final boolean[] statusArr = { false };
                                        CheckDialog checkDialog = new CheckDialog(controller.activity);
                                        checkDialog.prepare();
                                        checkDialog.positiveListener = new CheckCancelListener(controller, statusArr, checkDialog);
                                        checkDialog.show();

                                        controller.addDialog(checkDialog);

                                        SecurityManager.SecurityManagerHolder.getInstance().addScanListener(new
                                                EngineInfoCallback(controller, checkDialog, statusArr));
                                    }
                                };

                                dialog.negativeListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                        dialog.dismiss();
                                    }
                                };

                                dialog.prepare();
                                dialog.show();
                                controller.addDialog(dialog);
                            }
                        }

                        @Override
                        public final void onEngineInfo(HSSecurityEngineInfo updatedInfo) {
                            // A success that arrives after the user cancelled still completes: the
                            // cancel dialog closes, a toast says the cancel failed, and true is
                            // reported at once.
                            if (this.cancelled) {
                                if (null != this.cancelDialog) {
                                    this.cancelDialog.dismiss();
                                }
                                Toast.makeText(controller.activity.getApplicationContext(), controller.activity.getString(R.string
                                                                                                                                  .setting_security_switch_cancel_fail), Toast.LENGTH_LONG)
                                     .show();
                                controller.callback.onResult(true);
                            } else {
                                if (null != this.progressDialog) {
                                    this.progressDialog.dismiss();
                                }
                                final MessageDialog dialog = new MessageDialog
                                        (controller.activity, controller.activity.getString(R
                                                                                                    .string
                                                                                                    .setting_security_virus_update_result_dialog_title), controller
                                                 .activity.getString(R.string
                                                                             .setting_security_virus_update_result_dialog_content, updatedInfo.newVirusLibVersion), controller
                                                 .activity.getString(R.string
                                                                             .setting_security_virus_update_result_dialog_positive), null);
                                dialog.prepare();
                                // The listener is set after prepare(), which works because
                                // MessageDialog reads positiveListener only when the button is
                                // clicked.
                                dialog.positiveListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                        dialog.dismiss();
                                        Toast.makeText(controller.activity.getApplicationContext(), controller.activity.getString(R.string
                                                                                                                                          .setting_security_virus_update_done_command, controller.activity
                                                               .getString(R.string
                                                                              .short_app_name)), Toast.LENGTH_LONG).show();
                                        // On this path, true is reported only when the user taps
                                        // the result dialog's button.
                                        controller.callback.onResult(true);
                                    }
                                };
                                dialog.show();
                                controller.addDialog(dialog);
                            }
                        }
                    });
        }
    }
}
