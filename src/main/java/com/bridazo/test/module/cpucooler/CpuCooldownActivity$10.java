/*
 * Update listener for the description part of the reveal: as the fraction goes from 0 to 1, the
 * description layout fades out and rises.
 */
package com.bridazo.test.module.cpucooler;

import android.animation.ValueAnimator;

final class CpuCooldownActivity$10 implements ValueAnimator.AnimatorUpdateListener {
    final CpuCooldownActivity activity;

    CpuCooldownActivity$10(CpuCooldownActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        activity.popDescriptionLayout.setAlpha(1.0F - animation.getAnimatedFraction());
        // It moves up 80 px by the end; for example, fraction 0.5 gives alpha 0.5 and a -40 px
        // offset.
        activity.popDescriptionLayout.setTranslationY(-80F * fraction);
    }
}
