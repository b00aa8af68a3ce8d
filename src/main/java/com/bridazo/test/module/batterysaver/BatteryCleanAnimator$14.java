/*
 * Update listener for the 400 ms bounce in playRevealAnimation. On each frame the animated value,
 * which goes 1 → 1.3 → 1, becomes both the X and Y scale of the save-time layout and of its reveal
 * copy, so the two stay in step.
 */
package com.bridazo.test.module.batterysaver;

import android.animation.ValueAnimator;

import com.bridazo.test.R;

final class BatteryCleanAnimator$14 implements ValueAnimator.AnimatorUpdateListener {
    final BatteryCleanAnimator owner;

    BatteryCleanAnimator$14(final BatteryCleanAnimator owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        this.owner.rootView.findViewById(R.id.save_time_layout).setScaleX((float) valueAnimator.getAnimatedValue());
        this.owner.rootView.findViewById(R.id.save_time_layout).setScaleY((float) valueAnimator.getAnimatedValue());
        this.owner.rootView.findViewById(R.id.reveal_save_time_layout).setScaleY((float) valueAnimator.getAnimatedValue());
        this.owner.rootView.findViewById(R.id.reveal_save_time_layout).setScaleX((float) valueAnimator.getAnimatedValue());
    }
}
