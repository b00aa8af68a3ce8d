package com.bridazo.test.module.cpucooler.view;

import android.animation.ValueAnimator;

/**
 * Shrinks the ring and fades it with the animation's fraction.
 */
public final class CpuCooldownCircleView$3 implements ValueAnimator.AnimatorUpdateListener {
    final CpuCooldownCircleView view;

    public CpuCooldownCircleView$3(CpuCooldownCircleView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        view.shrinkProgress = fraction;
        view.setAlpha(1f - fraction);
        view.invalidate();
    }
}
