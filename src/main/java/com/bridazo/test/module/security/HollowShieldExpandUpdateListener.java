/*
 * Expands SecurityScanView's hollow shield outline while fading it: as the value goes from 0 to 1,
 * the outline scale rises from 1 to 1.48 while strokePaint's width and alpha fall to 0.
 */
package com.bridazo.test.module.security;

import android.animation.ValueAnimator;

final class HollowShieldExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SecurityScanView view;

    HollowShieldExpandUpdateListener(SecurityScanView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        this.view.hollowScale = 1 + 0.48f * fraction;
        this.view.strokePaint.setStrokeWidth((1 - fraction) * this.view.shieldScale * 0.016f);
        // Example: value 0.5 gives alpha 127, since the cast drops the .5.
        this.view.strokePaint.setAlpha((int) (255 * (1 - fraction)));
    }
}
