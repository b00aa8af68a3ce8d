/*
 * Per-frame listener for the repeating, reversing scan animator. It moves the top layer and chip
 * in opposite directions and fades the scan line near its start. It also counts direction flips to
 * track completed cycles and drives the thermometer fill. Once a cycle is complete and the
 * activity has set scanFinished, it ends the animator, which fires the end listener's fade-out.
 */
package com.bridazo.test.module.cpucooler;

import android.animation.ValueAnimator;

final class CpuScanActivity$3 implements ValueAnimator.AnimatorUpdateListener {
    final CpuScanActivity activity;
    final int riseHeight;
    final float scanAreaHeight;
    final int lineAlphaHeight;
    private boolean reversed;
    /**
     * Set when an edge is taken, so one edge can't flip reversed twice over several frames near 0
     * or 1.
     */
    private boolean edgeHandled;
    /**
     * Counts each return to the forward direction, which is one full sweep out and back.
     */
    private int completedCycles;

    CpuScanActivity$3(final CpuScanActivity activity, final float scanAreaHeight, final int lineAlphaHeight, final int riseHeight) {
        this.activity = activity;
        this.scanAreaHeight = scanAreaHeight;
        this.lineAlphaHeight = lineAlphaHeight;
        this.riseHeight = riseHeight;

        reversed = false;
        edgeHandled = false;
        completedCycles = 0;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        float translationY = (float) animation.getAnimatedValue();
        float fraction = animation.getAnimatedFraction();
        
        activity.topLayerLayout.setTranslationY(translationY);
        activity.cpuWithFeetLayout.setTranslationY(-translationY);
        
        float distance = scanAreaHeight - translationY;
        activity.scanLineView.setAlpha(distance < lineAlphaHeight ? distance / lineAlphaHeight : 1);
        
        // Frames may skip the exact 0 and 1, so 0.01 and 0.99 mark the edges. In reversed runs the
        // fraction falls toward 0, so the near-0 edge counts only while reversed.
        if (!edgeHandled && ((fraction < 0.01 && reversed) || (fraction > 0.99 && !reversed))) {
            reversed = !reversed;
            edgeHandled = true;
        
            if (!reversed) {
                completedCycles++;
            }
        
            if (completedCycles > 0 && activity.scanFinished) {
                // TODO 如果已经有结果 且 完成一个扫描周期以上 则结束动画 否则继续进行
                activity.scanAnimator.end();
            }
        }
        
        // Re-arms edge detection once the fraction is clearly away from both ends.
        if (0.01 < fraction && fraction < 0.99) {
            edgeHandled = false;
        }
        
        // The mask rises by the full riseHeight while reversed and by riseHeight times the
        // fraction on forward runs.
        activity.scanMaskWhiteView.setTranslationY(-translationY - riseHeight * (reversed ? 1 : fraction));
        
        // After the first cycle the thermometer stays at rest. At the turn (fraction 1) both
        // branches give the top view half the stretch and the body scale 1 minus half the ratio,
        // so the fill stays continuous and reaches 0 offset and scale 1 as the reversed run
        // returns to 0.
        if (0 < completedCycles) {
            activity.thermometerInnerTopView.setTranslationY(0);
            activity.thermometerInnerBodyView.setScaleY(1);
            activity.thermometerInnerBodyView.setTranslationY(0);
        } else {
            if (reversed) {
                activity.thermometerInnerTopView.setTranslationY(activity.thermometerStretchHeight * fraction / 2);
                activity.thermometerInnerBodyView.setScaleY(1 - activity.thermometerScaleRatio * fraction / 2); 
                activity.thermometerInnerBodyView.setTranslationY(activity.thermometerStretchHeight * fraction / 4);
            } else {
                activity.thermometerInnerTopView.setTranslationY((1 - fraction / 2) * activity.thermometerStretchHeight);
                activity.thermometerInnerBodyView.setScaleY(1 - activity.thermometerScaleRatio + activity.thermometerScaleRatio * fraction / 2);
                activity.thermometerInnerBodyView.setTranslationY((1 - fraction / 2) * activity.thermometerStretchHeight / 2);
            }
        }
    }
}
