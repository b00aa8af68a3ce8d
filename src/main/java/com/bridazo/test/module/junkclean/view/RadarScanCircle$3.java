package com.bridazo.test.module.junkclean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When the used-storage arc is gone, the radar's enter transition starts.
 */
public final class RadarScanCircle$3 extends AnimatorListenerAdapter {
    private final RadarScanCircle circle;

    public RadarScanCircle$3(RadarScanCircle circle) {
        this.circle = circle;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        circle.startEnter();
    }
}
