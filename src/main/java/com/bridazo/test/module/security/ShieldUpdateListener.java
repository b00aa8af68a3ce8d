/*
 * Grows the entrance arc clockwise from startAngle as the value goes 0 to 1, redrawing each frame;
 * 0.25 gives a 90 degree arc.
 */
package com.bridazo.test.module.security;

import android.animation.ValueAnimator;

final class ShieldUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final SecurityShieldView view;

    ShieldUpdateListener(SecurityShieldView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        this.view.sweepAngle = 360 * ((float) animation.getAnimatedValue());
        this.view.invalidate();
    }
}
