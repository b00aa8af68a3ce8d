/*
 * Drives the splash screen's water-wave and three rising blister views. The constructor finds the
 * views, sets the wave's colours, amplitude and level, and builds an endless animator that shifts
 * the wave. It starts nothing itself: the caller must set started, start waveAnimator and post
 * blisterRunnable on handler. The runnable then re-posts itself every 2000 ms until stop() clears
 * started, cancels the wave and removes pending runs.
 */
package com.bridazo.test.module.promote.promotescreen.splash;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.bridazo.test.R;
import com.bridazo.test.module.promote.promotescreen.splash.view.WaterWaveView;

public final class ChargingSpreadAnimator {

    WaterWaveView waveView;
    View blister1;
    View blister2;
    View blister3;

    /**
     * Set by the caller when it starts the animation, and cleared by stop().
     */
    boolean started;
    ValueAnimator waveAnimator;
    /**
     * Created in the constructor with no-argument new Handler(), so it binds to the constructing
     * thread's Looper, which that thread must have.
     */
    Handler handler;
    /**
     * Each run starts three blister animations. Blister1 runs 0–1640 ms, blister2 runs 440–1640 ms
     * and blister3 runs 160–1640 ms, so all three end before the next run at 2000 ms.
     */
    Runnable blisterRunnable = new Runnable() {
        @Override
        public final void run() {
            final Resources res = com.tormerio.app.framework.AppFramework.getContext().getResources();

            // Start offset is 20 % of the wave view height, mirroring the 0.8 water level ratio.
            // For example, a height of 500 px gives about 100 px. This is read on every run, so it
            // follows size changes.
            float startY = waveView.getHeight() * (1 - 0.8f);
            ObjectAnimator blisterAnim1Y = ObjectAnimator.ofFloat(
                    blister1, "translationY",
                    startY,
                    startY - res.getDimensionPixelSize(R.dimen.smart_charging_spread_blister1_trans_y)
            );
            ObjectAnimator blisterAnim1Alpha = ObjectAnimator.ofFloat(
                    blister1, "alpha",
                    1, 0
            );
            AnimatorSet animatorSet1 = new AnimatorSet();
            animatorSet1.setDuration(1640);
            animatorSet1.setInterpolator(new LinearOutSlowInInterpolator());
            animatorSet1.playTogether(blisterAnim1Y, blisterAnim1Alpha);
            animatorSet1.start();

            ObjectAnimator blisterAnim2Y = ObjectAnimator.ofFloat(
                    blister2, "translationY",
                    startY,
                    startY - res.getDimensionPixelSize(R.dimen.smart_charging_spread_blister2_trans_y)
            );
            ObjectAnimator blisterAnim2Alpha = ObjectAnimator.ofFloat(
                    blister2, "alpha",
                    1, 0
            );
            AnimatorSet animatorSet2 = new AnimatorSet();
            animatorSet2.setDuration(1200);
            animatorSet2.setInterpolator(new LinearOutSlowInInterpolator());
            animatorSet2.playTogether(blisterAnim2Y, blisterAnim2Alpha);
            animatorSet2.setStartDelay(440);
            animatorSet2.start();

            ObjectAnimator blisterAnim3Y = ObjectAnimator.ofFloat(
                    blister3, "translationY",
                    startY,
                    startY - res.getDimensionPixelSize(R.dimen.smart_charging_spread_blister3_trans_y)
            );
            ObjectAnimator blisterAnim3Alpha = ObjectAnimator.ofFloat(
                    blister3, "alpha",
                    1, 0
            );
            AnimatorSet animatorSet3 = new AnimatorSet();
            animatorSet3.setDuration(1480);
            animatorSet3.setInterpolator(new LinearOutSlowInInterpolator());
            animatorSet3.playTogether(blisterAnim3Y, blisterAnim3Alpha);
            animatorSet3.setStartDelay(160);
            animatorSet3.start();

            // Reschedules itself; only removeCallbacks in stop() ends the loop.
            handler.postDelayed(this, 2000);
        }
    };

    public ChargingSpreadAnimator(View parent) {
        handler = new Handler();

        waveView = (WaterWaveView) parent.findViewById(R.id.charging_alert_wave_view);
        blister1 = parent.findViewById(R.id.charging_alert_blister1);
        blister2 = parent.findViewById(R.id.charging_alert_blister2);
        blister3 = parent.findViewById(R.id.charging_alert_blister3);

        // wave colors; rebuild the shader if the view is already laid out
        waveView.behindWaveColor = -5388040;
        waveView.frontWaveColor = -13144084;
        if (waveView.getWidth() > 0 && waveView.getHeight() > 0) {
            waveView.waveShader = null;
            waveView.createShader();
            waveView.invalidate();
        }

        // These ratios are applied on every construction, whether or not the shader was rebuilt
        // above.
        waveView.setAmplitudeRatio(0.03f);
        waveView.setWaterLevelRatio(0.8f);
        waveView.setShowWave(true);

        // Runs from 1 to 0 linearly over 1600 ms and repeats without end, so it must be cancelled
        // in stop().
        waveAnimator = ValueAnimator.ofFloat(1f, 0f);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setDuration(1600);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame passes the current value, between 1 and 0, as the wave shift ratio.
                waveView.setWaveShiftRatio((Float) animation.getAnimatedValue());
            }
        });
    }

    /**
     * Does nothing unless started is true, so repeated calls, or a call before the start, have no
     * effect.
     */
    public final void stop() {
        if (started) {
            started = false;
            waveAnimator.cancel();
            // Removes only pending runs; blister animator sets that have already started play to
            // their end.
            handler.removeCallbacks(blisterRunnable);
        }
    }
}
