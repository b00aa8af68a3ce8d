/*
 * Per-frame listener for the scan line sweep. It moves the top layer with the line and the fan
 * layout the opposite way, fades the line near the bottom, and moves the mask. It tracks direction
 * and completed up-and-back cycles from the animated fraction, and ends the animator after at
 * least one cycle once scanDataReady is set.
 */
package com.bridazo.test.module.memoryboost.powerboost.onetappowerboost;

import android.animation.ValueAnimator;

final class ScanProgressListener implements ValueAnimator.AnimatorUpdateListener {
    final OneTapPowerBoostScanActivity activity;
    final float fraction;
    final int lineAlphaHeight;
    final int maskRiseHeight;
    private boolean reversing;
    private boolean edgeHandled;
    private int cycle;

    ScanProgressListener(OneTapPowerBoostScanActivity activity, float fraction, int lineAlphaHeight, int maskRiseHeight) {
        this.activity = activity;
        this.fraction = fraction;
        this.lineAlphaHeight = lineAlphaHeight;
        this.maskRiseHeight = maskRiseHeight;
        reversing = false;
        this.edgeHandled = false;
        cycle = 0;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float animatedValue = (Float) animation.getAnimatedValue();
        float animatedFraction = animation.getAnimatedFraction();
        activity.topLayerLayout.setTranslationY(animatedValue);
        activity.rotateFanLayout.setTranslationY(-animatedValue);
        float _y = fraction - animatedValue;
        // _y is the distance risen from the bottom; inside the lineAlphaHeight band the line fades
        // in, so 20 px risen in a 40 px band gives alpha 0.5.
        float alpha = _y < lineAlphaHeight ? _y / lineAlphaHeight : 1;
        activity.scanLineView.setAlpha(alpha);
        // Flip direction once at each end; after a full sweep, stop when the scan data is ready
        if (!edgeHandled && ((animatedFraction < 0.01 && reversing) || (animatedFraction > 0.99 && !reversing))) {
            reversing = !reversing;
            edgeHandled = true;
            if (!reversing) {
                cycle++;
            }
            if (cycle > 0 && activity.scanDataReady) {
                activity.scanLineAnimator.end();
            }
        }
        // Edge detection re-arms only once the fraction is clear of both ends, so each edge flips
        // the direction once.
        if (0.01 < animatedFraction && animatedFraction < 0.99) {
            edgeHandled = false;
        }
        // Going up, the mask rises with the line plus maskRiseHeight times the fraction; coming
        // back down it keeps the full extra height.
        activity.scanMaskView.setTranslationY(-animatedValue - (reversing ? maskRiseHeight : maskRiseHeight * animatedFraction));
    }
}
