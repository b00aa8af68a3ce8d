/*
 * Links the two scan phases. When the arc pass ends, it builds and starts the fill phase from
 * startPercent to donePercent and stores it in circle.animatorSet so reset can cancel it. When
 * that set ends, it calls onScanDone. Each fill frame repeats the sweep, percent and colour logic
 * of FillUpdateListener.
 */
package com.bridazo.test.module.memoryboost.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

public final class ScanCycleListener extends AnimatorListenerAdapter {
    final MemoryScanCircle circle;

    public ScanCycleListener(MemoryScanCircle circle) {
        super();
        this.circle = circle;
    }

    @Override public final void onAnimationEnd(Animator animation) {
        // For example, startPercent 0.25 and donePercent 0.6 grow the sweep from 90 to 216 degrees
        // over 1300 ms, slowing down towards the end.
        ValueAnimator animator = ValueAnimator.ofFloat(circle.startPercent, circle.donePercent);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                circle.sweepAngle = 360f * ((Float)animation.getAnimatedValue());
                if (circle.percentListener != null) {
                    circle.percentListener.onPercentUpdate((Float)animation.getAnimatedValue());
                }
                int scanningColor = 0;
                for (int i = 0; i < circle.scanColors.length; i++) {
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
        });
        circle.animatorSet = new AnimatorSet();
        // The duration and interpolator set on the AnimatorSet are applied to its child animator.
        circle.animatorSet.setDuration(1300).setInterpolator(new DecelerateInterpolator(1.6f));
        circle.animatorSet.playTogether(animator);
        circle.animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override public final void onAnimationEnd(Animator animation) {
                if (circle.animationListener != null) {
                    circle.animationListener.onScanDone();
                }
            }

            @Override public final void onAnimationStart(Animator animation) {
                // Pins the arc's start at the top; the arc pass ends with startAngle at 270, the
                // same point, and the fill keeps it fixed from here on.
                circle.startAngle = -90f;
            }
        });
        circle.animatorSet.start();
    }

    @Override public final void onAnimationStart(Animator animation) {
        // Colour 0 is fully transparent, so the fill wedge stays hidden during the arc pass until
        // the fill phase sets a colour.
        circle.progressPaint.setColor(0xFF4285F4);
        circle.fillPaint.setColor(0);
    }
}
