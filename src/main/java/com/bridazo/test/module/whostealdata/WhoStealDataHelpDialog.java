/*
 * A help dialog with its own layout. Its message depends on whether it opened automatically or
 * from a user action, and its one button dismisses it.
 */
package com.bridazo.test.module.whostealdata;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.R;

public final class WhoStealDataHelpDialog extends android.support.v7.app.AlertDialog {
    /**
     * Fixed at construction and read once, in onCreate, to choose the message string.
     */
    private boolean autoTriggered;

    /**
     * The class is final, so this protected constructor can be called only from code in this
     * package.
     */
    protected WhoStealDataHelpDialog(final Context context, final boolean autoTriggered) {
        super(context);
        this.autoTriggered = autoTriggered;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before findViewById, or the message and button lookups find
        // nothing.
        this.setContentView(R.layout.dialog_who_steal_data_help);

        final TextView alertMessageTextView = (TextView) this.findViewById(R.id.alert_message);
        if (autoTriggered) {
            alertMessageTextView.setText(R.string.who_steal_data_help_message_auto);
        } else {
            alertMessageTextView.setText(R.string.who_steal_data_help_message_click);
        }
        this.findViewById(R.id.alert_got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                WhoStealDataHelpDialog.this.dismiss();
            }
        });
    }
}
