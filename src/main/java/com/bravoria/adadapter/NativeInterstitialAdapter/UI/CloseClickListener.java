/*
 * Click handler that closes a screen: tapping the view it is set on finishes the activity passed
 * in at construction.
 */
package com.bravoria.adadapter.NativeInterstitialAdapter.UI;

import android.app.Activity;
import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    final Activity activity;

    public CloseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
