/*
 * Progress dialog for the engine update. createDialog builds an AlertDialog from an inflated
 * progress layout with one negative button that forwards to buttonListener. The progress bar and
 * size text views are looked up only when the dialog is shown, so setProgress, setCurrentSize and
 * setTotalSize do nothing before then. SecurityUpdateManager sets buttonListener and calls the
 * setters from its update callbacks.
 */
package com.bridazo.test.module.setting.security;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormerio.app.framework.AppFramework;
import com.bridazo.test.R;

public final class UpdateProgressDialog extends BaseDialog {
    /**
     * These views stay null until onShow finds them, which is why every setter checks for null.
     */
    ProgressBar progressBar;
    TextView currentSizeView;
    TextView totalSizeView;
    /**
     * Read when the button is clicked rather than when the dialog is built, so it can be set after
     * prepare; when null, the button only closes the dialog.
     */
    DialogInterface.OnClickListener buttonListener;
    private String title;

    public UpdateProgressDialog(Activity activity, String title) {
        super(activity);
        this.title = title;
    }

    public final void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public final void setCurrentSize(String size) {
        if (currentSizeView != null) {
            currentSizeView.setText(size);
        }
    }

    public final void setTotalSize(String size) {
        if (totalSizeView != null) {
            totalSizeView.setText(size);
        }
    }

    @Override
    public final Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);
        // Inflated without a parent, so the layout's root keeps no parent-based layout params.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(AppFramework.getContext()).inflate(R.layout.setting_progress_dialog, null);
        builder.setView(view);
        builder.setNegativeButton(AppFramework.getContext().getString(R.string.setting_security_updating_action), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                if (buttonListener != null) {
                    buttonListener.onClick(dialog, which);
                }
            }
        });

        final AlertDialog dialog = builder.create();
        // The views can be found only once the dialog is shown, so the button colour, the lookups
        // and the progress bar's 0 to 100 range are all set in onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ((AlertDialog) dialogInterface).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).setTextColor(android.support.v4.content.ContextCompat.getColor(activity, R.color.setting_dialog_negative_button));
                currentSizeView = (TextView) dialog.findViewById(R.id.text_view_setting_dialog_value_cur);
                totalSizeView = (TextView) dialog.findViewById(R.id.text_view_setting_dialog_value_all);
                progressBar = (ProgressBar) dialog.findViewById(R.id.text_view_setting_progress_bar);
                if (progressBar != null) {
                    progressBar.setMax(100);
                    progressBar.setProgress(0);
                }
            }
        });
        return dialog;
    }
}
