/*
 * Slides and fades in the fragment's labelText: on each animation frame its horizontal offset
 * becomes the animator's Float value and its opacity becomes the elapsed fraction, from 0 to 1.
 */
package com.bridazo.test.module.memoryboost.powerboost;

import android.animation.ValueAnimator;

public final class BoostPageFragment$2 implements ValueAnimator.AnimatorUpdateListener {
    final BoostPageFragment fragment;

    public BoostPageFragment$2(BoostPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        this.fragment.labelText.setTranslationX((Float)animator.getAnimatedValue());
        this.fragment.labelText.setAlpha(animator.getAnimatedFraction());
    }
}
