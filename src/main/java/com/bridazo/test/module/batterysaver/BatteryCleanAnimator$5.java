/*
 * Listener on the first plus-sign group's 1600 ms rise. When it ends and the overlay is still
 * attached (state not 2), the second group rises groupTranslation pixels from 0 over 1600 ms. Its
 * three plus signs blink at 0, 300 and 600 ms, and BatteryCleanAnimator$9 restarts the first group
 * afterwards. Each rise begins at translation 0, so a group snaps back before it rises again.
 */
package com.bridazo.test.module.batterysaver;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

final class BatteryCleanAnimator$5 extends AnimatorListenerAdapter {
    final BatteryCleanAnimator owner;

    BatteryCleanAnimator$5(final BatteryCleanAnimator owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        if (owner.state != 2) {
            final BatteryCleanAnimator owner = this.owner;
            final ObjectAnimator translationYAnim = ObjectAnimator.ofFloat((Object) owner.secondGroupPlus, "translationY", new float[]{0.0f, (float)(-owner.groupTranslation)});
            translationYAnim.setDuration(1600L);
            translationYAnim.addListener((Animator.AnimatorListener) new BatteryCleanAnimator$9(owner));
            translationYAnim.start();
            owner.handler.postDelayed((Runnable)new BatteryCleanAnimator$10(owner), 0L);
            owner.handler.postDelayed((Runnable)new BatteryCleanAnimator$11(owner), 300L);
            owner.handler.postDelayed((Runnable)new BatteryCleanAnimator$13(owner), 600L);
        }
    }
}
