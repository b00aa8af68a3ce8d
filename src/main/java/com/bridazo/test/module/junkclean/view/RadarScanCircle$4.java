package com.bridazo.test.module.junkclean.view;

import android.animation.ValueAnimator;

/**
 * Update step of the scan animator: turns the wedge, one round per RadarScanCircle.ROUND_DURATION,
 * and reports each finished round.
 */
public final class RadarScanCircle$4 implements ValueAnimator.AnimatorUpdateListener {
    private final RadarScanCircle circle;

    public RadarScanCircle$4(RadarScanCircle circle) {
        this.circle = circle;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        circle.updateScan(animation.getCurrentPlayTime());
    }
}
