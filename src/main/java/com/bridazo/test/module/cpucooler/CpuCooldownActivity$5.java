/*
 * Per-frame driver for the three falling flakes, run by one animator as long as the longest flake.
 * Each flake keeps its own timeline from CpuCooldownActivity's static tables: position and
 * rotation follow its own progress, while alpha rises, holds and fades by play time.
 */
package com.bridazo.test.module.cpucooler;

import android.animation.ValueAnimator;
import android.view.View;

final class CpuCooldownActivity$5 implements ValueAnimator.AnimatorUpdateListener {
    final CpuCooldownActivity activity;
    final View[] views;
    final float[] startPositions;
    final float[] endPositions;
    final long max;

    CpuCooldownActivity$5(CpuCooldownActivity activity, long max, View[] views, float[] startPositions, float[] endPositions) {
        this.activity = activity;
        this.max = max;
        this.views = views;
        this.startPositions = startPositions;
        this.endPositions = endPositions;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        for (int i = 0; i < 3; i++) {
            // Scales the shared fraction to this flake; with max 1280, flake 0 (960 ms) reaches
            // progress 1 at fraction 0.75 and keeps going past 1 after that.
            float progress = (animation.getAnimatedFraction() * (float) max) / (float) CpuCooldownActivity.snowDurations[i];
            views[i].setTranslationY(startPositions[i] + (endPositions[i] - startPositions[i]) * progress);
            views[i].setRotation(progress * CpuCooldownActivity.snowRotationSpeeds[i] + CpuCooldownActivity.snowStartRotations[i]);
            // Alpha follows raw play time while position follows the animated fraction, so the two
            // timelines need not line up.
            long playTime = animation.getCurrentPlayTime();
            if (playTime < CpuCooldownActivity.fadeInEndTimes[i]) {
                views[i].setAlpha(((float) playTime * CpuCooldownActivity.snowPeakAlphaIn[i]) / (float) CpuCooldownActivity.fadeInEndTimes[i]);
            } else if (playTime < CpuCooldownActivity.fadeOutStartTimes[i]) {
                float alphaDelta = CpuCooldownActivity.snowPeakAlphaOut[i] - CpuCooldownActivity.snowPeakAlphaIn[i];
                views[i].setAlpha((playTime - CpuCooldownActivity.fadeInEndTimes[i]) * alphaDelta
                        / (CpuCooldownActivity.fadeOutStartTimes[i] - CpuCooldownActivity.fadeInEndTimes[i])
                        + CpuCooldownActivity.snowPeakAlphaIn[i]);
            } else if (playTime < CpuCooldownActivity.snowDurations[i]) {
                // Flake 2 fades from 0.3 at 480 ms to 0 at 1280 ms.
                float remaining = 1.0F - (float) (playTime - CpuCooldownActivity.fadeOutStartTimes[i])
                        / (CpuCooldownActivity.snowDurations[i] - CpuCooldownActivity.fadeOutStartTimes[i]);
                views[i].setAlpha(remaining * CpuCooldownActivity.snowPeakAlphaOut[i]);
            } else {
                views[i].setAlpha(0.0F);
            }
        }
    }
}
