/*
 * Makes the scan button fade in and widen as a 0-to-1 float animation runs. On each frame alpha
 * follows the animated value and scaleX climbs from 0.5 to 1.0, so halfway gives 0.75.
 */
package com.bridazo.test.module.security;

import android.animation.ValueAnimator;

final class ButtonAlphaUpdater implements ValueAnimator.AnimatorUpdateListener {

    final SecurityFragment fragment;

    ButtonAlphaUpdater(SecurityFragment securityFragment) {
        this.fragment = securityFragment;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.fragment.scanButton.setAlpha((Float) valueAnimator.getAnimatedValue());
        this.fragment.scanButton.setScaleX(0.5F + valueAnimator.getAnimatedFraction() * 0.5f);
        this.fragment.scanButton.invalidate();

    }

}
