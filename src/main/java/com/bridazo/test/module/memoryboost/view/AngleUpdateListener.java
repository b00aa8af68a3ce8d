/*
 * Drives the spinning-arc pass of the scan: each frame turns the arc's start once round from the
 * top by the animated fraction, takes the sweep from the animator's float value, and redraws the
 * circle.
 */
package com.bridazo.test.module.memoryboost.view;

import android.animation.ValueAnimator;

public final class AngleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final MemoryScanCircle circle;

    public AngleUpdateListener(MemoryScanCircle circle) {
        this.circle = circle;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        circle.startAngle = -90 + animation.getAnimatedFraction() * 360;
        circle.sweepAngle = (Float) animation.getAnimatedValue();
        circle.invalidate();
    }
}
