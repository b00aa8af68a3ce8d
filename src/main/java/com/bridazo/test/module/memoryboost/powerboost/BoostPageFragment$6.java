/*
 * Moves percentText and unitText as one unit: on each frame both get the animator's Float value as
 * horizontal offset and the elapsed fraction as opacity. The animator must produce Float values,
 * or the casts throw.
 */
package com.bridazo.test.module.memoryboost.powerboost;

import android.animation.ValueAnimator;

public final class BoostPageFragment$6 implements ValueAnimator.AnimatorUpdateListener {
    final BoostPageFragment fragment;

    public BoostPageFragment$6(BoostPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        this.fragment.percentText.setTranslationX((Float) animator.getAnimatedValue());
        this.fragment.percentText.setAlpha(animator.getAnimatedFraction());
        this.fragment.unitText.setTranslationX((Float) animator.getAnimatedValue());
        this.fragment.unitText.setAlpha(animator.getAnimatedFraction());
    }
}
