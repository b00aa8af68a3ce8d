package com.bridazo.test.module.memoryboost.powerboost.onetappowerboost;

import android.view.MotionEvent;
import android.view.View;

/**
 * The scan panel's background takes every touch on it, so a tap on the panel does nothing.
 */
final class BackgroundTouchListener implements View.OnTouchListener {
    final OneTapPowerBoostScanActivity activity;

    BackgroundTouchListener(OneTapPowerBoostScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
