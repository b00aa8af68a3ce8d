/*
 * When the upgrade dialog appears, recolors its negative button, hides it for a forced upgrade so
 * the user cannot decline, and logs a view event.
 */
package com.bridazo.test.upgrade;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.bridazo.test.R;

public final class AdManagerShowListener implements DialogInterface.OnShowListener {
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // -2 is DialogInterface.BUTTON_NEGATIVE.
        Button button = ((AlertDialog) dialogInterface).getButton(-2);
        button.setTextColor(AppFramework.getContext().getResources().getColor(R.color.black_secondary));
        // A forced upgrade cannot be dismissed with the negative button
        if (UpgradeAlert.isForcedUpgrade()) {
            // 4 is View.INVISIBLE, so the button keeps its space in the layout but cannot be seen
            // or tapped.
            button.setVisibility(4);
        }
        Analytics.logEvent("UpdateAlert_viewed");
    }
}
