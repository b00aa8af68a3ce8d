/*
 * Animation callback that slides the fragment's storageDescText horizontally by the animator's
 * float value and sets its alpha to the elapsed fraction, so it fades in as it moves.
 */
package com.bridazo.test.module.junkclean;

import android.animation.ValueAnimator;

public final class JunkMainFragment$5 implements ValueAnimator.AnimatorUpdateListener {
    final JunkMainFragment fragment;

    public JunkMainFragment$5(JunkMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.fragment.storageDescText.setTranslationX(((Float) valueAnimator.getAnimatedValue()).floatValue());
        this.fragment.storageDescText.setAlpha(valueAnimator.getAnimatedFraction());
    }
}
