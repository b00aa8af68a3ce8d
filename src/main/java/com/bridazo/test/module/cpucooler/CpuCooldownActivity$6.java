/*
 * Start listener for the falling-snow animator. Before the first frame, it makes each of the three
 * flakes visible and places it at its start height and start angle, matching progress 0 in
 * CpuCooldownActivity$5.
 */
package com.bridazo.test.module.cpucooler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class CpuCooldownActivity$6 extends AnimatorListenerAdapter {
    final CpuCooldownActivity activity;
    final View[] views;
    final float[] startPositions;

    CpuCooldownActivity$6(CpuCooldownActivity activity, View[] views, float[] startPositions) {
        this.activity = activity;
        this.views = views;
        this.startPositions = startPositions;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        for (int i = 0; i < 3; i++) {
            views[i].setVisibility(0);
            views[i].setTranslationY(startPositions[i]);
            views[i].setRotation(CpuCooldownActivity.snowStartRotations[i]);
        }
    }
}
