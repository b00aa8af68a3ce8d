/*
 * Animation callback that slides the fragment's junkLabel horizontally by the animator's float
 * value while fading it in by the elapsed fraction; the animator must produce Float values.
 */
package com.bridazo.test.module.junkclean;

import android.animation.ValueAnimator;

public final class JunkMainFragment$4 implements ValueAnimator.AnimatorUpdateListener {
    final JunkMainFragment fragment;

    public JunkMainFragment$4(JunkMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.fragment.junkLabel.setTranslationX(((Float) valueAnimator.getAnimatedValue()).floatValue());
        this.fragment.junkLabel.setAlpha(valueAnimator.getAnimatedFraction());
    }
}
