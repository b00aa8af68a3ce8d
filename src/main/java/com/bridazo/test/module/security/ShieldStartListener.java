/*
 * Ends the entrance arc animation, clearing animating before telling the arc listener so anything
 * that listener checks sees it false.
 */
package com.bridazo.test.module.security;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ShieldStartListener extends AnimatorListenerAdapter {
    final SecurityShieldView view;

    ShieldStartListener(SecurityShieldView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        this.view.animating = false;
        if (this.view.arcAnimationEndListener != null) {
            this.view.arcAnimationEndListener.onArcAnimationEnd();
        }
    }
}
