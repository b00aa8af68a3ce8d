/*
 * Animates the circle's fill. The animated value, a share from 0 to 1, becomes the sweep and is
 * passed to the percent listener, and the animated fraction picks a colour from scanColors for
 * both paints.
 */
package com.bridazo.test.module.memoryboost.view;

import android.animation.ValueAnimator;

public final class FillUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final MemoryScanCircle circle;

    public FillUpdateListener(MemoryScanCircle circle) {
        this.circle = circle;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        circle.sweepAngle = 360f * ((Float)animation.getAnimatedValue());

        float f = animation.getAnimatedFraction();
        if (circle.percentListener != null) {
            circle.percentListener.onPercentUpdate((Float) animation.getAnimatedValue());
        }

        int scanningColor = 0;
        for (int i = 0; i < circle.scanColors.length; i++) {
            // Splits the fraction into equal bands, one per colour: with two colours, 0.3 picks
            // the first and 0.7 the second; an empty array leaves 0, a transparent colour.
            if (f <= (float)(i + 1) / (float)circle.scanColors.length) {
                scanningColor = circle.scanColors[i];
                break;
            }
        }
        circle.fillPaint.setColor(scanningColor);
        circle.fillPaint.setAlpha(0x1A);
        circle.progressPaint.setColor(scanningColor);
        circle.invalidate();
    }
}
