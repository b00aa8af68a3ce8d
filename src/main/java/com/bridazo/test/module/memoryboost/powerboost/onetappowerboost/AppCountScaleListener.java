/*
 * Drives the zoom-out of the app count: each update scales the count text by the animated value
 * and fades both count texts out linearly.
 */
package com.bridazo.test.module.memoryboost.powerboost.onetappowerboost;

import android.animation.ValueAnimator;

final class AppCountScaleListener implements ValueAnimator.AnimatorUpdateListener {
    final OneTapPowerBoostScanActivity activity;

    AppCountScaleListener(OneTapPowerBoostScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float scaleFactor = (Float) animation.getAnimatedValue();
        activity.appCountText.setScaleX(scaleFactor);
        activity.appCountText.setScaleY(scaleFactor);
        // At scale 1 alpha is 1. At 1.3, the end of ScanStartListener's 1-to-1.3 zoom, it is 0. At
        // 1.15 it is 0.5.
        float alpha = 1 - (scaleFactor - 1) / 0.3f;
        activity.appCountText.setAlpha(alpha);
        activity.appCountHintText.setAlpha(alpha);
    }
}
