package com.bridazo.test.view.reveal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Circular reveals that grow from a point.
 */
public final class CircularRevealHelper {

    private CircularRevealHelper() {
    }

    /**
     * A reveal of view from radius 0 at (centerX, centerY), in view coordinates, to endRadius. The
     * view draws on a layer of layerType (View.LAYER_TYPE_SOFTWARE or LAYER_TYPE_HARDWARE) while
     * the reveal runs, and gets its own layer type back at the end.
     */
    public static Animator createCircularReveal(final View view, int centerX, int centerY, float endRadius, final int layerType) {
        Animator animator = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0f, endRadius);
        final int originalLayerType = view.getLayerType();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setLayerType(layerType, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(originalLayerType, null);
            }
        });
        return animator;
    }
}
