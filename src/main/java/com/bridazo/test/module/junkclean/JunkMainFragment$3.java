/*
 * Animation callback for JunkMainFragment that moves percentText and unitLabel together: both get
 * the animator's float value as their horizontal offset and its elapsed fraction as alpha, so they
 * fade in while they slide.
 */
package com.bridazo.test.module.junkclean;

import android.animation.ValueAnimator;

public final class JunkMainFragment$3 implements ValueAnimator.AnimatorUpdateListener {
    final JunkMainFragment fragment;

    public JunkMainFragment$3(JunkMainFragment fragment) {
        this.fragment = fragment;
    }
	
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.fragment.percentText.setTranslationX(((Float) valueAnimator.getAnimatedValue()).floatValue());
        this.fragment.unitLabel.setTranslationX(((Float) valueAnimator.getAnimatedValue()).floatValue());
        this.fragment.percentText.setAlpha(valueAnimator.getAnimatedFraction());
        this.fragment.unitLabel.setAlpha(valueAnimator.getAnimatedFraction());
    }
}
