package com.bridazo.test.module.junkclean.view;

import android.animation.ValueAnimator;

/**
 * Update step of the second ring's fade at the end of the scan: the animator gives its alpha.
 */
public final class RadarScanCircle$6 implements ValueAnimator.AnimatorUpdateListener {
    private final RadarScanCircle circle;

    public RadarScanCircle$6(RadarScanCircle circle) {
        this.circle = circle;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        circle.secondRingPaint.setAlpha((Integer) animation.getAnimatedValue());
        circle.invalidate();
    }
}
