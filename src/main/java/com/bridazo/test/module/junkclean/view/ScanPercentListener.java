/*
 * Turns the animated percent into the circle's sweep, reports it to the circle's listener and
 * redraws.
 */
package com.bridazo.test.module.junkclean.view;

import android.animation.ValueAnimator;

final class ScanPercentListener implements ValueAnimator.AnimatorUpdateListener {
    final PercentScanCircle circle;

    ScanPercentListener(PercentScanCircle circle) {
        this.circle = circle;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // A value of 0.25 gives a 90 degree sweep; the listener receives the raw 0 to 1 value, not
        // degrees.
        this.circle.sweepAngle = ((Float) animation.getAnimatedValue()).floatValue() * 360.0f;
        if (this.circle.updateListener != null) {
            this.circle.updateListener.onScanPercentChanged(((Float) animation.getAnimatedValue()).floatValue());
        }
        this.circle.invalidate();
    }
}
