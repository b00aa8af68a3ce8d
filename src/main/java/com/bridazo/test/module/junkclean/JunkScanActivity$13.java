/*
 * Radar round listener that ends the scan phase: once both the scan results and the final
 * total-size animation are complete, it stops the radar, fades its two rings out together over
 * 1000 ms and calls showScanResult.
 */
package com.bridazo.test.module.junkclean;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

import com.bridazo.test.module.junkclean.view.RadarScanCircle;
import com.bridazo.test.module.junkclean.view.RadarScanCircle$5;
import com.bridazo.test.module.junkclean.view.RadarScanCircle$6;

final class JunkScanActivity$13 implements RadarScanCircle.ScanListener {

    JunkScanActivity$13(JunkScanActivity activity) {
        this.activity = activity;
    }

    private final JunkScanActivity activity;


    @Override
    public final void onScanRoundEnd() {
        // Earlier rounds do nothing, so the radar keeps sweeping until checkAllScansDone has set
        // resultsReady and the ending size animation has set sizeAnimationDone.
        if (activity.resultsReady && activity.sizeAnimationDone) {
            RadarScanCircle circle = activity.radarScanCircle;
            circle.state = 102;
            // Cancelling the sweep animator and clearing every pending scanHandler message stops
            // further rounds before the rings fade.
            circle.scanAnimator.cancel();
            circle.scanHandler.removeCallbacksAndMessages(null);
            ValueAnimator firstRingAnimator = ValueAnimator.ofInt(circle.firstRingPaint.getAlpha(), 0);
            firstRingAnimator.setDuration(1000).addUpdateListener(new RadarScanCircle$5(circle));
            ValueAnimator secondRingAnimator = ValueAnimator.ofInt(circle.secondRingPaint.getAlpha(), 0);
            secondRingAnimator.setDuration(1000).addUpdateListener(new RadarScanCircle$6(circle));
            AnimatorSet set = new AnimatorSet();
            set.playTogether(firstRingAnimator, secondRingAnimator);
            set.start();
            activity.showScanResult();
        }
    }
}
