/*
 * Frames a scan phase: at its start it makes the arc begin at the top with the sweep for
 * startPercent, and at its end it reports onScanDone when a listener is set.
 */
package com.bridazo.test.module.memoryboost.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ScanEndListener extends AnimatorListenerAdapter {
    final MemoryScanCircle circle;

    public ScanEndListener(MemoryScanCircle circle) {
        super();
        this.circle = circle;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (circle.animationListener != null) {
            circle.animationListener.onScanDone();
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        circle.startAngle = -90f;
        // For example, a startPercent of 0.5 gives a 180-degree half circle.
        circle.sweepAngle = 360f * circle.startPercent;
    }
}
