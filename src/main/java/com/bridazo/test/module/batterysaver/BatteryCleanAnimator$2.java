/*
 * End action that onCleanFinished passes to startColorPulse for the last icon; once that 200 ms
 * pulse ends it sends the icon out and leads into the reveal.
 */
package com.bridazo.test.module.batterysaver;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.widget.ImageView;

final class BatteryCleanAnimator$2 implements Runnable {
    final BatteryCleanAnimator owner;
    final ImageView view;

    BatteryCleanAnimator$2(final BatteryCleanAnimator owner, final ImageView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat((Object) this.view, "alpha", new float[]{1.0f, 0.0f});
        // The icon fades and moves left by 1.7 × iconTranslationX pixels over 270 ms, the same
        // exit addIcon gives every earlier icon.
        final ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat((Object) this.view, "translationX", new float[]{0.0f, -this.owner.iconTranslationX * 1.7f});
        final AnimatorSet set = new AnimatorSet();
        set.setDuration(270L);
        set.playTogether(new Animator[]{objectAnimator, objectAnimator2});
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(final Animator animator) {
                // The done count goes up, and the icon is given colorFilters[0] (full saturation),
                // which undoes the grey the pulse left. The reveal starts 50 ms later, but only
                // while the overlay is still attached (state not 2).
                owner.cleanedCount++;
                owner.cleanedCountText.setText(owner.cleanedCount + "/" + owner.totalCount);
                view.setColorFilter(owner.colorFilters[0]);
                if (owner.state != 2) {
                    owner.handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            owner.playRevealAnimation();
                        }
                    }, 50L);
                }
            }
        });
        set.start();
    }
}
