/*
 * Each exit frame retracts the arc, thins and fades the ring, redraws, then reports progress to
 * the out listener.
 */
package com.bridazo.test.module.security;

import android.animation.ValueAnimator;

final class ShieldReverseUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final SecurityShieldView view;

    ShieldReverseUpdateListener(SecurityShieldView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // startAngle gains what sweepAngle loses, keeping the arc's far end at 270 degrees;
        // fraction 0.5 gives start 90, sweep 180, width (ringWidth + 1) / 2 and alpha 127.
        this.view.startAngle = -90f + (360 * animation.getAnimatedFraction());
        this.view.sweepAngle = (float) animation.getAnimatedValue();
        this.view.ringPaint.setStrokeWidth(this.view.ringWidth - ((this.view.ringWidth - 1) * animation.getAnimatedFraction()));
        this.view.ringPaint.setAlpha((int) (255 - (255 * animation.getAnimatedFraction())));
        this.view.invalidate();
        if (this.view.outAnimationListener != null) {
            this.view.outAnimationListener.onOutAnimationProgress(animation.getAnimatedFraction());
        }
    }
}
