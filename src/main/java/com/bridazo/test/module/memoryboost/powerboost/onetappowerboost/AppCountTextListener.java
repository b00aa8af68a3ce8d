/*
 * Update listener that writes the animator's current value as text into the scan activity's
 * app-count view, so an int animator counts the number up.
 */
package com.bridazo.test.module.memoryboost.powerboost.onetappowerboost;

import android.animation.ValueAnimator;

final class AppCountTextListener implements ValueAnimator.AnimatorUpdateListener {
    final OneTapPowerBoostScanActivity activity;

    AppCountTextListener(OneTapPowerBoostScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        activity.appCountText.setText(animation.getAnimatedValue().toString());
    }
}
