/*
 * Builds a general AlertDialog with a title, a message and up to two buttons. A button is added
 * only when its text is non-empty, so passing null as negativeText, as the error dialogs do, gives
 * a single-button dialog. Each button forwards to the matching public listener field, read at
 * click time, so callers may assign listeners after prepare(). Button colors are applied in the
 * show listener, once the buttons exist.
 */
package com.bridazo.test.module.setting.security;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Button;

import com.bridazo.test.R;

public final class MessageDialog extends BaseDialog {
    private String                       title;
    private String                       message;
    /**
     * Texts are kept as fields because both createDialog and the show listener check them.
     */
    String                               positiveText;
    String                               negativeText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;

    public MessageDialog(Activity activity, String title, String
            message, String positiveText, String negativeText) {
        super(activity);
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    @Override
    public final Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);

        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    if (null != positiveListener) {
                        positiveListener.onClick(dialogInterface, i);
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    if (null != negativeListener) {
                        negativeListener.onClick(dialogInterface, i);
                    }
                }
            });
        }

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                Button btnPositive;
                Button btnNegative;
                // The same emptiness checks guard the coloring, because getButton returns null for
                // a button that was never added; -1 is the positive and -2 the negative button.
                if (!TextUtils.isEmpty(positiveText)) {
                    btnPositive = ((AlertDialog) dialogInterface).getButton(-1);
                    btnPositive.setTextColor(ContextCompat.getColor(activity, R.color.setting_dialog_positive_button));
                }
                if (!TextUtils.isEmpty(negativeText)) {
                    btnNegative = ((AlertDialog) dialogInterface).getButton(-2);
                    btnNegative.setTextColor(ContextCompat.getColor(activity, R.color.setting_dialog_negative_button));
                }
            }
        });
        return dialog;
    }
}
