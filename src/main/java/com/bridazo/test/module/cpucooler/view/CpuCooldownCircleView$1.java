package com.bridazo.test.module.cpucooler.view;

import android.animation.ValueAnimator;

/**
 * Fills the arc with the animation's fraction.
 */
public final class CpuCooldownCircleView$1 implements ValueAnimator.AnimatorUpdateListener {
    final CpuCooldownCircleView view;

    public CpuCooldownCircleView$1(CpuCooldownCircleView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.growProgress = animation.getAnimatedFraction();
        view.invalidate();
    }
}
