/*
 * Applies each blended scan color to both paints, keeping the fill at alpha 26 since setColor
 * resets alpha. It does not invalidate; ScanPercentListener, in the same AnimatorSet, redraws each
 * frame.
 */
package com.bridazo.test.module.junkclean.view;

import android.animation.ValueAnimator;

final class ScanColorListener implements ValueAnimator.AnimatorUpdateListener {
    final PercentScanCircle circle;

    ScanColorListener(PercentScanCircle circle) {
        this.circle = circle;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int currentColor = ((Integer) animation.getAnimatedValue()).intValue();
        this.circle.fillPaint.setColor(currentColor);
        this.circle.fillPaint.setAlpha(26);
        this.circle.strokePaint.setColor(currentColor);
    }
}
