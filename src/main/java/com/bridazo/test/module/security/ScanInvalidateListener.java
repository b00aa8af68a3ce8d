/*
 * Asks SecurityScanView to redraw on each frame of the animator it is attached to, changing none
 * of its state.
 */
package com.bridazo.test.module.security;

import android.animation.ValueAnimator;

final class ScanInvalidateListener implements ValueAnimator.AnimatorUpdateListener {
    final SecurityScanView view;

    ScanInvalidateListener(SecurityScanView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        this.view.invalidate();
    }
}
