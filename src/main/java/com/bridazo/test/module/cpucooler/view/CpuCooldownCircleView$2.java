package com.bridazo.test.module.cpucooler.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Leaves the arc full and tells the listener.
 */
public final class CpuCooldownCircleView$2 extends AnimatorListenerAdapter {
    final CpuCooldownCircleView view;
    final CpuCooldownCircleView.GrowListener listener;

    public CpuCooldownCircleView$2(CpuCooldownCircleView view, CpuCooldownCircleView.GrowListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.growProgress = 1f;
        view.invalidate();
        if (listener != null) {
            listener.onGrowEnd();
        }
    }
}
