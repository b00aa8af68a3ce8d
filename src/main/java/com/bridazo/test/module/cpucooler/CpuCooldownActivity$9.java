/*
 * Fade-out update listener for the growing-snow layout and the close-app hint, both going from
 * alpha 1 to 0; fadeOutGrowingSnow runs it for 400 ms.
 */
package com.bridazo.test.module.cpucooler;

import android.animation.ValueAnimator;

final class CpuCooldownActivity$9 implements ValueAnimator.AnimatorUpdateListener {
    final CpuCooldownActivity activity;

    CpuCooldownActivity$9(CpuCooldownActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        activity.growingSnowLayout.setAlpha(1.0F - fraction);
        activity.closeAppHintView.setAlpha(1.0F - fraction);
    }
}
