/*
 * When the percent animation ends, tells the circle's PercentUpdateListener, if one is set, that
 * the scan has finished.
 */
package com.bridazo.test.module.junkclean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ScanFinishListener extends AnimatorListenerAdapter {
    final PercentScanCircle circle;

    ScanFinishListener(PercentScanCircle circle) {
        this.circle = circle;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (this.circle.updateListener != null) {
            this.circle.updateListener.onScanFinished();
        }
    }
}
