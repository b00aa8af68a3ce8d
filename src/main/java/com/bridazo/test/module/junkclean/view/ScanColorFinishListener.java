/*
 * Clears the circle's animating flag when the scan AnimatorSet ends, the last step of the chain
 * begun by start().
 */
package com.bridazo.test.module.junkclean.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ScanColorFinishListener extends AnimatorListenerAdapter {
    final PercentScanCircle circle;

    ScanColorFinishListener(PercentScanCircle circle) {
        this.circle = circle;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        this.circle.animating = false;
    }
}
