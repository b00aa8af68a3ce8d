/*
 * Entrance update listener: the circle, the close-app hint and the growing-snow layout slide up
 * from 100 px below while fading in, and the toolbar only fades in.
 */
package com.bridazo.test.module.cpucooler;

import android.animation.ValueAnimator;

final class CpuCooldownActivity$4 implements ValueAnimator.AnimatorUpdateListener {
    final CpuCooldownActivity activity;

    CpuCooldownActivity$4(CpuCooldownActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        // The offset shrinks linearly with the fraction; for example, 0.25 gives 75 px down and
        // alpha 0.25.
        activity.circleView.setTranslationY(100F * (1.0F - fraction));
        activity.circleView.setAlpha(fraction);
        activity.closeAppHintView.setTranslationY(100F * (1.0F - fraction));
        activity.closeAppHintView.setAlpha(fraction);
        activity.growingSnowLayout.setTranslationY(100F * (1.0F - fraction));
        activity.growingSnowLayout.setAlpha(fraction);
        activity.toolbar.setAlpha(fraction);
    }
}
