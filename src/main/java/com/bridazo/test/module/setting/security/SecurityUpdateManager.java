/*
 * Runs the antivirus engine update flow for one activity and tracks every dialog it shows.
 * checkForUpdate shows a checking dialog and registers a scan listener on the SecurityManager
 * singleton. The engine info it gets either leads to a result dialog or to a progress dialog that
 * drives startProcess, whose callbacks then show a result or error dialog. Each shown dialog goes
 * through addDialog so dismissAllDialog can close what is still open. One-element boolean arrays
 * act as mutable flags shared by the anonymous listeners, so a user's cancel makes later callbacks
 * do nothing.
 */
package com.bridazo.test.module.setting.security;

import android.app.Activity;
import android.content.DialogInterface;

import com.tormerio.device.clean.security.HSSecurityEngineInfo;
import com.tormerio.device.clean.security.SecurityManager;
import com.bridazo.test.R;

import java.util.ArrayList;
import java.util.List;

public final class SecurityUpdateManager {
    /**
     * Dialogs shown by this flow; dismissed ones are pruned only on the next addDialog, so the
     * list can still hold closed dialogs until then.
     */
    public List<BaseDialog> dialogs = new ArrayList<BaseDialog>();
    /**
     * Package-private so ScanAppsClickListener can start the scan screen from it; it is also the
     * context for every dialog and string lookup here.
     */
    Activity activity;

    public SecurityUpdateManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Prunes every entry whose isDismissed is true, collecting them first because removing inside
     * the for-each would throw ConcurrentModificationException, then adds the dialog unless the
     * same instance is already listed.
     */
    private void addDialog(BaseDialog dialog) {
        List<BaseDialog> toBeRemove = new ArrayList<>();
        for (BaseDialog basedialog : dialogs) {
            if (basedialog.isDismissed()) {
                toBeRemove.add(basedialog);
            }
        }
        dialogs.removeAll(toBeRemove);
        toBeRemove.clear();

        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }
    }

    /**
     * Closes the dialogs of the update that are still open, as the activity goes.
     */
    public final void dismissAllDialog() {
        // Iterates a copy so the loop survives the list changing while dialogs are dismissed; the
        // list is emptied afterwards in any case.
        for (BaseDialog dialog : new ArrayList<>(dialogs)) {
            dialog.dismiss();
        }
        dialogs.clear();
    }

    /**
     * Can run again from the download error dialog's retry button, and each run registers another
     * scan listener.
     */
    public final void checkForUpdate() {
        // Set by the checking dialog's positive button; once true, onEngineInfo returns at once,
        // so engine info arriving after that shows no dialog.
        final boolean[] scaning = {false};

        final CheckDialog checkDialog = new CheckDialog(activity);
        checkDialog.prepare();

        checkDialog.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface f0, int f1) {
                scaning[0] = true;
                checkDialog.dismiss();
            }
        };

        checkDialog.show();
        addDialog(checkDialog);

        // Set by the progress dialog's button; once true, onProgress and onComplete do nothing, so
        // no result dialog follows a stopped process.
        final boolean[] downloading = {false};

        SecurityManager.SecurityManagerHolder.getInstance().addScanListener(new SecurityManager.ScanListener() {
            @Override
            public void onEngineInfo(HSSecurityEngineInfo secEngineUpdateInfo) {
                if (scaning[0]) {
                    return;
                }
                checkDialog.dismiss();

                // No update available: the result dialog reports the current virus library
                // version, and its buttons go to ResultDialogPositiveListener or to the app scan.
                if (!secEngineUpdateInfo.hasUpdate()) {
                    final MessageDialog dialog = new MessageDialog(activity,
                            activity.getString(R.string.setting_security_virus_update_result_dialog_title),
                            activity.getString(R.string.setting_security_virus_update_result_dialog_content, secEngineUpdateInfo.virusLibVersion),
                            activity.getString(R.string.setting_security_update_result_positive),
                            activity.getString(R.string.setting_security_update_result_negative)
                    );
                    dialog.negativeListener = new ResultDialogPositiveListener(SecurityUpdateManager.this, dialog);
                    dialog.positiveListener = new ScanAppsClickListener(SecurityUpdateManager.this, dialog);
                    dialog.prepare();
                    dialog.show();

                    SecurityUpdateManager.this.addDialog(dialog);
                    new StringBuilder("start(), current engine version = ").append(secEngineUpdateInfo.virusLibVersion);
                } else {
                    // Byte count to megabytes; the f suffix makes the division floating point, so
                    // 5242880 bytes gives 5.0 and sizes under 1 MB keep their fraction.
                    final float totalSizeMb = (secEngineUpdateInfo.newVirusLibFileSize) / (1024 * 1024f);
                    final UpdateProgressDialog progressDialog = new UpdateProgressDialog(activity, activity.getString(R.string.setting_security_updating_title));
                    progressDialog.prepare();

                    // Stops the running process and raises the downloading flag so the task
                    // callbacks that still arrive are ignored.
                    progressDialog.buttonListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            downloading[0] = true;
                            progressDialog.dismiss();
                            SecurityManager.SecurityManagerHolder.getInstance().stopProcess();
                        }
                    };
                    progressDialog.show();
                    SecurityUpdateManager.this.addDialog(progressDialog);
                    // Initial texts show 0.0 of the total; each setter skips silently while its
                    // view has not yet been found.
                    progressDialog.setCurrentSize(activity.getString(R.string.setting_security_updating_download_current_size, 0.0f));
                    progressDialog.setTotalSize(activity.getString(R.string.setting_security_updating_download_total_size, totalSizeMb));

                    // Progress values are used as a percentage from 0 to 100, the same range the
                    // progress bar is given.
                    SecurityManager.SecurityManagerHolder.getInstance().startProcess(true, new SecurityManager.TaskListener() {
                        @Override
                        public void onProgress(int progress) {
                            if (!downloading[0]) {
                                progressDialog.setProgress(progress);
                                // Downloaded size is the percentage share of the total: progress
                                // 40 with a 5.0 MB total shows 2.0 MB.
                                progressDialog.setCurrentSize(activity.getString(R.string.setting_security_updating_download_current_size, 1.0f * progress * totalSizeMb / 100));
                                progressDialog.setTotalSize(activity.getString(R.string.setting_security_updating_download_total_size, totalSizeMb));
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (downloading[0]) {
                                return;
                            }

                            progressDialog.dismiss();
                            // The result dialog reports the new virus library version when the
                            // library needed an update, otherwise the new engine version when only
                            // the engine did; with neither flag set no dialog follows.
                            if (secEngineUpdateInfo.virusNeedUpdate) {
                                final MessageDialog dialog = new MessageDialog(activity,
                                        activity.getString(R.string.setting_security_virus_update_result_dialog_title),
                                        activity.getString(R.string.setting_security_virus_update_result_dialog_content, secEngineUpdateInfo.newVirusLibVersion),
                                        activity.getString(R.string.setting_security_update_result_positive),
                                        activity.getString(R.string.setting_security_update_result_negative)
                                );
                                dialog.negativeListener = new ResultDialogPositiveListener(SecurityUpdateManager.this, dialog);
                                dialog.positiveListener = new ScanAppsClickListener(SecurityUpdateManager.this, dialog);
                                dialog.prepare();
                                dialog.show();

                                addDialog(dialog);
                            } else if (secEngineUpdateInfo.engineNeedUpdate) {
                                final MessageDialog dialog = new MessageDialog(activity,
                                        activity.getString(R.string.setting_security_virus_update_result_dialog_title),
                                        activity.getString(R.string.setting_security_virus_update_result_dialog_content, secEngineUpdateInfo.newEngineVersion),
                                        activity.getString(R.string.setting_security_update_result_positive),
                                        activity.getString(R.string.setting_security_update_result_negative)
                                );
                                dialog.negativeListener = new ResultDialogPositiveListener(SecurityUpdateManager.this, dialog);
                                dialog.positiveListener = new ScanAppsClickListener(SecurityUpdateManager.this, dialog);
                                dialog.prepare();
                                dialog.show();
                                addDialog(dialog);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            new StringBuilder("checkToUpdate onFailed(), code = ").append(code).append(", msg = ").append(msg);
                            // The progress dialog closes on any error, but error code 1 ends the
                            // flow there with no further dialog.
                            progressDialog.dismiss();
                            // error code 1 shows no error dialog
                            if (code != 1) {
                                final MessageDialog errorDialog = new MessageDialog(activity,
                                        activity.getString(R.string.setting_security_downloading_error_title),
                                        activity.getString(R.string.setting_security_downloading_error_content),
                                        activity.getString(R.string.setting_security_downloading_error_positive_action),
                                        activity.getString(R.string.setting_security_downloading_error_negative_action)
                                );
                                // Retry closes this dialog and restarts the whole flow with a new
                                // checking dialog.
                                errorDialog.positiveListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        errorDialog.dismiss();
                                        checkForUpdate();
                                    }
                                };

                                errorDialog.negativeListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        errorDialog.dismiss();
                                    }
                                };
                                errorDialog.prepare();
                                errorDialog.show();
                                addDialog(errorDialog);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int code, String msg) {
                new StringBuilder("checkEngineUpdateInfo onFailed(), code = ").append(code).append(", msg = ").append(msg);
                // The checking dialog closes on any error; for codes other than 1 an error dialog
                // with a single close action follows, built with null as its negative label.
                checkDialog.dismiss();
                // error code 1 shows no error dialog
                if (code != 1) {
                    final MessageDialog errorDialog = new MessageDialog(activity,
                            activity.getString(R.string.setting_security_network_connection_error_title),
                            activity.getString(R.string.setting_security_network_connection_error_content),
                            activity.getString(R.string.setting_security_network_connection_error_action),
                            null
                    );

                    errorDialog.positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            errorDialog.dismiss();
                        }
                    };

                    errorDialog.show();

                    addDialog(errorDialog);
                }
            }
        });
    }
}
