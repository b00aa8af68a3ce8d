/*
 * Slides the fragment's state text sideways by the animator's float value on each frame. Its alpha
 * follows the animated fraction from 0 to 1, so it fades in while moving; the view used is
 * whichever updateStateViews last chose.
 */
package com.bridazo.test.module.security;

import android.animation.ValueAnimator;

public final class StateTextUpdater implements ValueAnimator.AnimatorUpdateListener {

    final SecurityFragment fragment;

    public StateTextUpdater(SecurityFragment securityFragment) {
        this.fragment = securityFragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float animatedValue = (Float) valueAnimator.getAnimatedValue();
        this.fragment.stateTextView.setTranslationX(animatedValue);
        this.fragment.stateTextView.setAlpha(valueAnimator.getAnimatedFraction());

    }

}
