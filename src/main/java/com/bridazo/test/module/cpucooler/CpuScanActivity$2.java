/*
 * Listens to the scan animator's start and end. When the animation ends while the activity is
 * started, it hides the scan line and top layer and fades the scan layout out over 400 ms before
 * the next screen opens.
 */
package com.bridazo.test.module.cpucooler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

final class CpuScanActivity$2 extends AnimatorListenerAdapter {
    final CpuScanActivity activity;
    final float scanAreaHeight;

    CpuScanActivity$2(final CpuScanActivity activity, final float scanAreaHeight) {
        super();
        this.activity = activity;
        this.scanAreaHeight = scanAreaHeight;
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        // These start values match the animator's first value, so the first frame doesn't jump.
        // The top layer moves down while the chip and white mask move up by the same amount.
        activity.topLayerLayout.setTranslationY(scanAreaHeight);
        activity.cpuWithFeetLayout.setTranslationY(-scanAreaHeight);
        activity.scanMaskWhiteView.setTranslationY(-scanAreaHeight);
        activity.topLayerLayout.setVisibility(View.VISIBLE);
        activity.scanLineView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // While stopped, nothing fades or opens here; onStart opens the result itself once
        // scanFinished is set.
        if (!activity.isStarted) {
            return;
        }
        
        activity.scanLineView.setVisibility(View.INVISIBLE);
        activity.topLayerLayout.setVisibility(View.INVISIBLE);
        final ValueAnimator alphaOut = ValueAnimator.ofFloat(1.0f, 0.0f);
        alphaOut.addUpdateListener(new CpuScanActivity$5(activity));
        alphaOut.addListener(new CpuScanActivity$6(activity));
        alphaOut.setDuration(400).start();
    }
}
