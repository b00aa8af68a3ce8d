/*
 * Applies the 400 ms fade's value, falling from 1 to 0, as the alpha of both the scan layout and
 * the searching hint.
 */
package com.bridazo.test.module.cpucooler;

import android.animation.ValueAnimator;

final class CpuScanActivity$5 implements ValueAnimator.AnimatorUpdateListener {
    final CpuScanActivity activity;

    CpuScanActivity$5(final CpuScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        activity.scanAnimationLayout.setAlpha((float) animation.getAnimatedValue());
        activity.searchingHintView.setAlpha((float) animation.getAnimatedValue());
    }
}
