/*
 * Listener on the overlay's 300 ms fade-in from show(); when the fade ends it starts the clean
 * screen's looping effects together. The back button appears, the inner light animator and the
 * outer light drawable start, the plus-sign groups begin their alternating rise through
 * animateGroupPlus, and six bubbles start rising.
 */
package com.bridazo.test.module.batterysaver;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

final class BatteryCleanAnimator$1 extends AnimatorListenerAdapter {
    final BatteryCleanAnimator owner;

    BatteryCleanAnimator$1(final BatteryCleanAnimator owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        owner.backView.setVisibility(View.VISIBLE);
        // The animator is loaded from a resource in the constructor with no target set, so it has
        // to be pointed at inLightView before it starts.
        owner.inLightAnimator.setTarget(owner.inLightView);
        owner.inLightAnimator.start();
        owner.outLightAnimatable.start();
        owner.animateGroupPlus();
        final BatteryCleanAnimator owner = this.owner;
        // Each bubble rises lightHeight pixels over 9 s, restarts from 0 and repeats forever.
        // Start delays step by 1500 ms (0, 1500, 3000, 4500, 6000, 7500), so a new bubble leaves
        // every 1.5 s and the six spread evenly over one 9 s cycle. The delay applies only to the
        // first run, so repeats keep that spacing.
        final ObjectAnimator translationYAnim = ObjectAnimator.ofFloat((Object) owner.bubbleOne, "translationY", new float[]{0.0f, (float)(-owner.lightHeight)});
        translationYAnim.setDuration(9000L);
        translationYAnim.setRepeatMode(1);
        translationYAnim.setRepeatCount(-1);
        final ObjectAnimator translationYAnim2 = ObjectAnimator.ofFloat((Object) owner.bubbleTwo, "translationY", new float[]{0.0f, (float)(-owner.lightHeight)});
        translationYAnim2.setDuration(9000L);
        translationYAnim2.setRepeatMode(1);
        translationYAnim2.setRepeatCount(-1);
        translationYAnim2.setStartDelay(1500L);
        final ObjectAnimator translationYAnim3 = ObjectAnimator.ofFloat((Object) owner.bubbleThree, "translationY", new float[]{0.0f, (float)(-owner.lightHeight)});
        translationYAnim3.setDuration(9000L);
        translationYAnim3.setRepeatMode(1);
        translationYAnim3.setRepeatCount(-1);
        translationYAnim3.setStartDelay(3000L);
        final ObjectAnimator translationYAnim4 = ObjectAnimator.ofFloat((Object) owner.bubbleFour, "translationY", new float[]{0.0f, (float)(-owner.lightHeight)});
        translationYAnim4.setDuration(9000L);
        translationYAnim4.setRepeatMode(1);
        translationYAnim4.setRepeatCount(-1);
        translationYAnim4.setStartDelay(4500L);
        final ObjectAnimator translationYAnim5 = ObjectAnimator.ofFloat((Object) owner.bubbleFive, "translationY", new float[]{0.0f, (float)(-owner.lightHeight)});
        translationYAnim5.setDuration(9000L);
        translationYAnim5.setRepeatMode(1);
        translationYAnim5.setRepeatCount(-1);
        translationYAnim5.setStartDelay(6000L);
        final ObjectAnimator translationYAnim6 = ObjectAnimator.ofFloat((Object) owner.bubbleSix, "translationY", new float[]{0.0f, (float)(-owner.lightHeight)});
        translationYAnim6.setDuration(9000L);
        translationYAnim6.setRepeatMode(1);
        translationYAnim6.setRepeatCount(-1);
        translationYAnim6.setStartDelay(7500L);
        (owner.bubbleSet = new AnimatorSet()).playTogether(translationYAnim, translationYAnim2, translationYAnim3, translationYAnim4, translationYAnim5, translationYAnim6);
        owner.bubbleSet.start();
    }
}
