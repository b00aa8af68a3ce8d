package com.bridazo.test.module.cpucooler.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Leaves the flake whole once it has grown.
 */
public final class SnowView$2 extends AnimatorListenerAdapter {
    final SnowView view;

    public SnowView$2(SnowView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.progress = 1f;
        view.setNeedGrow(false);
    }
}
