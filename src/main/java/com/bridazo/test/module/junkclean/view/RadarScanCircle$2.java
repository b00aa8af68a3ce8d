package com.bridazo.test.module.junkclean.view;

import android.animation.ValueAnimator;

/**
 * Update step of the used-storage arc shrinking away: the arc's sweep follows the animator's
 * value in degrees.
 */
public final class RadarScanCircle$2 implements ValueAnimator.AnimatorUpdateListener {
    private final RadarScanCircle circle;

    public RadarScanCircle$2(RadarScanCircle circle) {
        this.circle = circle;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        circle.sweepAngle = (Float) animation.getAnimatedValue();
        circle.invalidate();
    }
}
