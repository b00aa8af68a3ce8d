/*
 * Listener on the combined reveal AnimatorSet. On start it frees the reveal layout and shows the
 * pop ball. On end it moves on to the result screen, but only while the activity is started.
 */
package com.bridazo.test.module.cpucooler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.RelativeLayout;

final class CpuCooldownActivity$2 extends AnimatorListenerAdapter {
    final CpuCooldownActivity activity;

    CpuCooldownActivity$2(CpuCooldownActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (activity.isStarted) {
            activity.showResultAndFinish();
        }
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) activity.revealLayout.getLayoutParams();
        // Anchor 0 removes the ALIGN_BOTTOM rule (verb 8) from the reveal layout before the ball
        // container becomes visible.
        layoutparams.addRule(8, 0);
        activity.revealLayout.setLayoutParams(layoutparams);
        activity.popBallContainer.setVisibility(0);
    }
}
