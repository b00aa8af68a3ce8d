/*
 * Slides the fragment's state hint text sideways by the animator's float value on each frame. Its
 * alpha follows the animated fraction from 0 to 1, so the text fades in as it moves; the animator
 * must produce Float values or the cast fails.
 */
package com.bridazo.test.module.security;

import android.animation.ValueAnimator;

public final class HintTextUpdater implements ValueAnimator.AnimatorUpdateListener {

    final SecurityFragment fragment;

    public HintTextUpdater(SecurityFragment securityFragment) {
        this.fragment = securityFragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animatedValue = (Float) valueAnimator.getAnimatedValue();
        this.fragment.stateHintTextView.setTranslationX(animatedValue);
        this.fragment.stateHintTextView.setAlpha(valueAnimator.getAnimatedFraction());
    }
}
