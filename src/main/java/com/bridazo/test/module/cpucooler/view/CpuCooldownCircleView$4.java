package com.bridazo.test.module.cpucooler.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides the ring once it has shrunk away.
 */
public final class CpuCooldownCircleView$4 extends AnimatorListenerAdapter {
    final CpuCooldownCircleView view;

    public CpuCooldownCircleView$4(CpuCooldownCircleView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.INVISIBLE);
    }
}
