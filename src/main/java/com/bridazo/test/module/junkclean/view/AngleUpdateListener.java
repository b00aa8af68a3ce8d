/*
 * On each frame of the intro animator, turns its progress into the circle's arc angles and redraws
 * the circle.
 */
package com.bridazo.test.module.junkclean.view;

import android.animation.ValueAnimator;

public final class AngleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final PercentScanCircle circle;

    public AngleUpdateListener(PercentScanCircle circle) {
        this.circle = circle;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The start turns once from the top (-90 degrees) as the fraction runs from 0 to 1, while
        // the sweep follows the animated value. At fraction 0.5 the arc starts at 90 degrees with
        // a 90 degree sweep.
        this.circle.startAngle = animation.getAnimatedFraction() * 360.0f + -90.0f;
        this.circle.sweepAngle = (Float) animation.getAnimatedValue();
        this.circle.invalidate();
    }
}
