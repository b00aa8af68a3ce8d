/*
 * Slides and fades in the fragment's storageDescText: on each frame its horizontal offset becomes
 * the animator's Float value and its opacity becomes the elapsed fraction, from 0 to 1.
 */
package com.bridazo.test.module.memoryboost.powerboost;

import android.animation.ValueAnimator;

public final class BoostPageFragment$3 implements ValueAnimator.AnimatorUpdateListener {
    final BoostPageFragment fragment;

    public BoostPageFragment$3(BoostPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        this.fragment.storageDescText.setTranslationX((Float)animator.getAnimatedValue());
        this.fragment.storageDescText.setAlpha(animator.getAnimatedFraction());
    }
}
