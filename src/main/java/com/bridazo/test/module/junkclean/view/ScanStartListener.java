/*
 * Starts the scan stage when the intro animation ends. It switches the wedge back to a filled
 * style from the top and plays a percent animation and a color animation together for 1300 ms.
 */
package com.bridazo.test.module.junkclean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Paint;

import android.support.v4.view.animation.FastOutSlowInInterpolator;

import com.bridazo.test.R;

public final class ScanStartListener extends AnimatorListenerAdapter {
    final PercentScanCircle circle;

    public ScanStartListener(PercentScanCircle circle) {
        this.circle = circle;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.circle.fillPaint.setStyle(Paint.Style.FILL);
        this.circle.fillPaint.setStrokeWidth((float) this.circle.getResources().getDimensionPixelSize(R.dimen.default_ring_width));
        // The intro ends at 270 degrees, the same point on the circle; resetting to -90 starts the
        // sweep from the top.
        this.circle.startAngle = -90.0f;
        // percent is read here, so later setScanPercent calls do not affect this scan; a percent
        // of 0 keeps the sweep at 0.
        ValueAnimator scanPercentAnimation = ValueAnimator.ofFloat(new float[]{0.0f, this.circle.percent});
        scanPercentAnimation.addUpdateListener(new ScanPercentListener(this.circle));
        scanPercentAnimation.addListener(new ScanFinishListener(this.circle));
        // Blends through the scanColors entries in order on the same interpolated progress as the
        // sweep, so the last color arrives as the sweep reaches percent; two equal entries keep
        // one color.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), (Object[]) this.circle.scanColors);
        colorAnimation.addUpdateListener(new ScanColorListener(this.circle));
        AnimatorSet animatorSet = new AnimatorSet();
        // Duration and interpolator set on the AnimatorSet apply to both child animations.
        animatorSet.setDuration(1300).setInterpolator(new FastOutSlowInInterpolator());
        animatorSet.playTogether(new Animator[]{scanPercentAnimation, colorAnimation});
        animatorSet.addListener(new ScanColorFinishListener(this.circle));
        animatorSet.start();
    }
}
