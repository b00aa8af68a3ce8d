package com.bridazo.test.module.cpucooler;

import android.animation.ValueAnimator;
import android.widget.ImageView;

/**
 * Drops a stopped app's icon into the ring: from a quarter of the screen width to one side, down
 * to the middle, shrinking to half its size.
 */
final class CpuCooldownActivity$7 implements ValueAnimator.AnimatorUpdateListener {
    final CpuCooldownActivity activity;
    final ImageView iconView;
    final boolean fromLeft;

    CpuCooldownActivity$7(CpuCooldownActivity activity, ImageView iconView, boolean fromLeft) {
        this.activity = activity;
        this.iconView = iconView;
        this.fromLeft = fromLeft;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        float sideOffset = activity.displayWidth / 4f * (fromLeft ? -1f : 1f);
        iconView.setTranslationX(sideOffset * (1f - fraction));
        iconView.setTranslationY(activity.displayHeight / 10f * fraction);
        iconView.setScaleX(1f - 0.5f * fraction);
        iconView.setScaleY(1f - 0.5f * fraction);
    }
}
