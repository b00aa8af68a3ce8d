package com.bridazo.test.module.memoryboost.powerboost.onetappowerboost;

import android.view.View;

/**
 * The scan screen's back button: leaves the screen.
 */
final class BackClickListener implements View.OnClickListener {
    final OneTapPowerBoostScanActivity activity;

    BackClickListener(OneTapPowerBoostScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
