package com.bridazo.test.module.cpucooler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows a falling icon when its delayed start comes and hides it once it has dropped.
 */
final class CpuCooldownActivity$8 extends AnimatorListenerAdapter {
    final CpuCooldownActivity activity;
    final ImageView iconView;

    CpuCooldownActivity$8(CpuCooldownActivity activity, ImageView iconView) {
        this.activity = activity;
        this.iconView = iconView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        iconView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        iconView.setVisibility(View.INVISIBLE);
    }
}
