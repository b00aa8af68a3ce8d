/*
 * Update listener for the result translation animation started in showScanResult. Each frame it
 * shrinks the pop size and unit texts, moves the pop label, size and unit from their laid-out
 * spots toward the margins given by the junk dimension resources, moves popToolbar against
 * revealLayout, and slides the bottom description and package name up while fading them out. All
 * distances are measured once before the animation and passed in; only popJunkSizeText's width is
 * read per frame.
 */
package com.bridazo.test.module.junkclean;

import android.animation.ValueAnimator;

import com.bridazo.test.common.DisplayUtils;

final class JunkScanActivity$15 implements ValueAnimator.AnimatorUpdateListener {

    JunkScanActivity$15(JunkScanActivity activity, int popLabelRight, int junkLabelMarginRight, int popLabelBottom, int junkLabelMarginBottom, int popSizeBottom, int junkSizeMarginBottom, int junkSizeMarginLeft, int popSizeLeft, int popUnitBottom, int junkUnitMarginBottom, int popUnitLeft) {
        this.activity = activity;
        this.popLabelRight = popLabelRight;
        this.junkLabelMarginRight = junkLabelMarginRight;
        this.popLabelBottom = popLabelBottom;
        this.junkLabelMarginBottom = junkLabelMarginBottom;
        this.popSizeBottom = popSizeBottom;
        this.junkSizeMarginBottom = junkSizeMarginBottom;
        this.junkSizeMarginLeft = junkSizeMarginLeft;
        this.popSizeLeft = popSizeLeft;
        this.popUnitBottom = popUnitBottom;
        this.junkUnitMarginBottom = junkUnitMarginBottom;
        this.popUnitLeft = popUnitLeft;
    }

    private final JunkScanActivity activity;
    /**
     * Pop values are distances from popDescriptionLayout's edges, junk values are target margins;
     * each translation is their difference times the fraction.
     */
    private final int popLabelRight;
    private final int junkLabelMarginRight;
    private final int popLabelBottom;
    private final int junkLabelMarginBottom;
    private final int popSizeBottom;
    private final int junkSizeMarginBottom;
    private final int junkSizeMarginLeft;
    private final int popSizeLeft;
    private final int popUnitBottom;
    private final int junkUnitMarginBottom;
    private final int popUnitLeft;

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        // Scale falls from 1 at fraction 0 to 0.8 at fraction 1; at fraction 0.5 it is 0.9.
        activity.popJunkSizeText.setScaleX(1 - 0.2f * fraction);
        activity.popJunkSizeText.setScaleY(1 - 0.2f * fraction);
        activity.popJunkUnitText.setScaleX(1 - 0.2f * fraction);
        activity.popJunkUnitText.setScaleY(1 - 0.2f * fraction);
        // Example: popLabelRight 120 px and junkLabelMarginRight 40 px move the label 40 px right
        // at fraction 0.5 and 80 px at the end.
        activity.popJunkLabel.setTranslationX((popLabelRight - junkLabelMarginRight) * fraction);
        activity.popJunkLabel.setTranslationY((popLabelBottom - junkLabelMarginBottom) * fraction);
        activity.popJunkSizeText.setTranslationY((popSizeBottom - junkSizeMarginBottom) * fraction);
        activity.popJunkSizeText.setTranslationX((junkSizeMarginLeft - popSizeLeft) * fraction);
        activity.popJunkUnitText.setTranslationY((popUnitBottom - junkUnitMarginBottom) * fraction);
        // The unit's target x sits right after the size text, so that width is read each frame.
        activity.popJunkUnitText.setTranslationX((junkSizeMarginLeft + activity.popJunkSizeText.getWidth() - popUnitLeft) * fraction);
        // The animated value is revealLayout's translationY; negating it moves popToolbar by the
        // same amount the other way.
        activity.popToolbar.setTranslationY(-(float) animation.getAnimatedValue());
        activity.bottomJunkDescLayout.setTranslationY(-DisplayUtils.dpToPixels(35) * (float) animation.getAnimatedFraction());
        activity.bottomJunkDescLayout.setAlpha(1 - (float) animation.getAnimatedFraction());
        activity.scanPackageNameText.setTranslationY(-DisplayUtils.dpToPixels(35) * (float) animation.getAnimatedFraction());
        activity.scanPackageNameText.setAlpha(1 - (float) animation.getAnimatedFraction());
    }
}
