/*
 * Listener on the scan line animator. At the start it places the layers at the bottom of the sweep
 * and shows the line. At the end it plays the closing chain: stop the fan, hide the line, fade the
 * shadow, fade the hint and meter over 260 ms, then zoom the app count and hand off to
 * ScanEndListener.
 */
package com.bridazo.test.module.memoryboost.powerboost.onetappowerboost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import com.tormerio.app.analytics.Analytics;
import com.bridazo.test.R;

final class ScanStartListener extends AnimatorListenerAdapter {
    final OneTapPowerBoostScanActivity activity;
    final float fraction;

    ScanStartListener(OneTapPowerBoostScanActivity activity, float fraction) {
        this.activity = activity;
        this.fraction = fraction;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Skipped while the activity is paused, which also covers the cancel in onDestroy, so
        // nothing runs or launches from a screen the user has left.
        if (activity.activityResumed) {
            activity.fanRotateView.stopRotation();
            activity.scanLineView.setVisibility(View.INVISIBLE);
            activity.topLayerLayout.setVisibility(View.INVISIBLE);

            ObjectAnimator shadowAnimator = ObjectAnimator.ofFloat(activity.meterShadowView, "alpha", 1, 0).setDuration(200);
            shadowAnimator.start();

            ValueAnimator textAlphaAnimator = ValueAnimator.ofFloat(1, 0).setDuration(260);
            textAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    activity.searchingHintText.setAlpha((Float) animation.getAnimatedValue());
                    activity.scanMeterView.setAlpha((Float) animation.getAnimatedValue());
                }
            });
            textAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // With no apps found, the circle fades out as well, on the same path where
                    // ScanEndListener shows the promote card.
                    if (activity.appsToClean.isEmpty()) {
                        ObjectAnimator circleAnimator = ObjectAnimator.ofFloat(activity.findViewById(R.id.circle_view_id), "alpha", 1, 0);
                        circleAnimator.setDuration(260);
                        circleAnimator.start();
                    }
                    // Zooms the count from 1 to 1.3; over that span AppCountScaleListener fades it
                    // to 0.
                    ValueAnimator textZoomAnimator = ValueAnimator.ofFloat(1, 1.3f).setDuration(260);
                    textZoomAnimator.addUpdateListener(new AppCountScaleListener(activity));
                    textZoomAnimator.addListener(new ScanEndListener(activity));
                    textZoomAnimator.start();
                }
            });
            textAlphaAnimator.start();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Sets the positions the first frame would give, before that frame: layers at the full
        // distance and the mask without any extra rise yet.
        activity.topLayerLayout.setTranslationY(fraction);
        activity.rotateFanLayout.setTranslationY(-fraction);
        activity.scanMaskView.setTranslationY(-fraction);

        activity.topLayerLayout.setVisibility(View.VISIBLE);
        activity.scanLineView.setVisibility(View.VISIBLE);
        Analytics.logEvent("Power_Scan_Start");

    }
}
