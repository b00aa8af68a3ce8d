/*
 * Listener on the second plus-sign group's rise. When it ends and the overlay is still attached
 * (state not 2), it starts the first group again, closing the alternating loop.
 */
package com.bridazo.test.module.batterysaver;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class BatteryCleanAnimator$9 extends AnimatorListenerAdapter {
    final BatteryCleanAnimator owner;

    BatteryCleanAnimator$9(final BatteryCleanAnimator owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        if (owner.state != 2) {
            owner.animateGroupPlus();
        }
    }
}
