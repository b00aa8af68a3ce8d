/*
 * Moves the fragment's percentage number and its unit label together: on each frame both take the
 * animator's value as horizontal offset and its fraction as alpha, so they slide and fade in as
 * one, which requires float animator values.
 */
package com.bridazo.test.module.memoryboost.normalboost;

import android.animation.ValueAnimator;

public final class PercentUnitAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final MemoryBoostFragment fragment;

    public PercentUnitAnimatorUpdateListener(MemoryBoostFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        fragment.percentText.setTranslationX((float) animation.getAnimatedValue());
        fragment.percentText.setAlpha(animation.getAnimatedFraction());
        fragment.unitText.setTranslationX((float) animation.getAnimatedValue());
        fragment.unitText.setAlpha(animation.getAnimatedFraction());
    }
}
