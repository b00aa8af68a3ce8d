/*
 * Update listener for the first enter animation: as the fraction runs from 0 to 1, the storage
 * description slides 25 dp up from scrollOffset and fades out, while the toolbar fades in.
 */
package com.bridazo.test.module.junkclean;

import android.animation.ValueAnimator;

import com.bridazo.test.common.DisplayUtils;

final class JunkScanActivity$11 implements ValueAnimator.AnimatorUpdateListener {

    JunkScanActivity$11(JunkScanActivity activity) {
        this.activity = activity;
    }

    private final JunkScanActivity activity;


    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float fractionBase = animation.getAnimatedFraction();
        float heightBase = DisplayUtils.dpToPixels(25);
        activity.storageDescriptionLayout.setTranslationY(activity.scrollOffset - heightBase * fractionBase);

        activity.storageDescriptionLayout.setAlpha(1 - fractionBase);
        activity.toolbar.setAlpha(fractionBase);
    }
}
