package com.bridazo.test.module.cpucooler.view;

import android.animation.ValueAnimator;

/**
 * Grows the flake with the animation's fraction.
 */
public final class SnowView$1 implements ValueAnimator.AnimatorUpdateListener {
    final SnowView view;

    public SnowView$1(SnowView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.progress = animation.getAnimatedFraction();
        view.invalidate();
    }
}
