/*
 * Ends the exit animation: the out listener is notified first, then animating is cleared, so the
 * listener still sees the view as animating.
 */
package com.bridazo.test.module.security;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ShieldReverseListener extends AnimatorListenerAdapter {
    final SecurityShieldView view;

    ShieldReverseListener(SecurityShieldView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (this.view.outAnimationListener != null) {
            this.view.outAnimationListener.onOutAnimationEnd();
        }
        this.view.animating = false;
    }
}
