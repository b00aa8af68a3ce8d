/*
 * Builds the waiting dialog shown while the engine is checked, with a custom layout and one
 * positive button whose click forwards to positiveListener. The field is read at click time, so
 * callers assign it after prepare(). A null listener leaves the click with only AlertDialog's own
 * closing.
 */
package com.bridazo.test.module.setting.security;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.bridazo.test.R;

public final class CheckDialog extends BaseDialog {
    DialogInterface.OnClickListener positiveListener;

    public CheckDialog(Activity activity) {
        super(activity);
    }

    @Override
    public final Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View checkView = LayoutInflater.from(activity).inflate(R.layout.setting_check_dialog, null);
        builder.setView(checkView);
        builder.setPositiveButton(activity.getString(R.string.setting_security_checking_action), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                if (null != positiveListener) {
                    positiveListener.onClick(dialogInterface, i);
                }
            }
        });
        AlertDialog dialog = builder.create();
        // AlertDialog buttons are reachable only once the dialog is shown, so the color is set in
        // the show listener rather than after create().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                // -1 is the positive button
                Button button = ((AlertDialog) dialogInterface).getButton(-1);
                button.setTextColor(ContextCompat.getColor(activity, R.color.setting_dialog_positive_button));
            }
        });
        return dialog;
    }
}
