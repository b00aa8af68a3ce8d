/*
 * Turns one long rotation animator into SecurityScanView's per-frame scan state: lap progress,
 * wedge start and length, and the pulse circle, all written into the view's fields before it is
 * invalidated. Near the end of each lap it flips the pulse direction and, once the view is marked
 * over, notifies scanListener and cancels the pulse animator the caller handed in.
 */
package com.bridazo.test.module.security;

import android.animation.ValueAnimator;

final class ScanRotationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SecurityScanView view;
    final ValueAnimator pulseAnimator;
    boolean scanTriggered;

    ScanRotationUpdateListener(SecurityScanView view, ValueAnimator pulseAnimator) {
        this.view = view;
        this.pulseAnimator = pulseAnimator;
        scanTriggered = false;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // progress within the current lap; the whole animation runs 3000 laps
        this.view.rotateFraction = animation.getAnimatedFraction() * 1240f * 3000f % 1240f / 1240f;
        // One full turn per lap, in step with rotateFraction; e.g. fraction 0.0005 gives
        // rotateFraction 1860 % 1240 / 1240 = 0.5 and startAngle -90 + 540 = 450, pointing down.
        this.view.startAngle = -90f + animation.getAnimatedFraction() * 360f * 3000f;
        if (this.view.rotateFraction < 0.5) {
            // Arc length rises from 0 to 120 degrees over the first half of a lap and falls back
            // to 0; rotateFraction 0.25 or 0.75 gives 60.
            this.view.sweepAngle = 2 * this.view.rotateFraction * 120;
        } else {
            this.view.sweepAngle = 2 * (1 - this.view.rotateFraction) * 120;
        }
        // Radius runs between 0 and 0.35 of the view width, growing through the lap, or falling
        // from full size while shrinking is set.
        this.view.pulseRadius = (this.view.shrinking ? 1 - this.view.rotateFraction : this.view.rotateFraction) * (0.7f * this.view.viewWidth / 2);
        this.view.pulseRect.set(this.view.getWidth() / 2 - this.view.pulseRadius,
                this.view.getHeight() / 2 - this.view.pulseRadius,
                this.view.getWidth() / 2 + this.view.pulseRadius,
                this.view.getHeight() / 2 + this.view.pulseRadius);
        // Fires when a lap passes 0.97: it flips shrinking and, once the scan is over, reports the
        // finish and cancels pulseAnimator. The flag clears when rotateFraction is at or below
        // 0.97.
        if (this.view.rotateFraction > 0.97f && !this.scanTriggered) {
            // Set on the first frame above 0.97 so the flip and finish report run once per lap,
            // though several frames land there.
            this.scanTriggered = true;
            // After a flip during a growing lap, the following lap's radius falls from full size
            // to 0.
            this.view.shrinking = !this.view.shrinking;
            if (this.view.securityScanOver) {
                if (this.view.scanListener != null) {
                    this.view.scanListener.onScanFinished();
                }
                this.pulseAnimator.cancel();
            }
        } else {
            if (this.view.rotateFraction <= 0.97f) {
                this.scanTriggered = false;
            }
        }
        this.view.invalidate();
    }
}
