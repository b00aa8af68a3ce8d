/*
 * Builds the dialog shown after a switch is cancelled: an AlertDialog holding only the
 * setting_cancel_dialog layout, with no buttons, which the engine callbacks dismiss when the
 * engine reports back.
 */
package com.bridazo.test.module.setting.security;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.bridazo.test.R;

public final class CancelDialog extends BaseDialog {
    public CancelDialog(Activity activity) {
        super(activity);
    }

    @Override
    public final Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View cancelView = LayoutInflater.from(activity).inflate(R.layout.setting_cancel_dialog, null);
        builder.setView(cancelView);
        AlertDialog dialog = builder.create();
        return dialog;
    }
}
