/*
 * Listener for the cleaning area's entrance animation. At start it sets animationLayout to 90%
 * scale, fully transparent and visible (0 is View.VISIBLE) so the animator works from there; at
 * end it gives fanBlades a hardware layer (type 2) and starts the line animation at the layout's
 * position with half its width.
 */
package com.bridazo.test.module.memoryboost.powerboost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ScaleInListener extends AnimatorListenerAdapter {
    final CleanAnimationController controller;

    ScaleInListener(CleanAnimationController cleanAnimationController) {
        this.controller = cleanAnimationController;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        controller.animationLayout.setScaleX(0.9f);
        controller.animationLayout.setScaleY(0.9f);
        controller.animationLayout.setAlpha(0.0f);
        controller.animationLayout.setVisibility(0);
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        controller.fanBlades.setLayerType(2, null);
        controller.lineView.startLineAnimation(controller.animationLayout.getX(), controller.animationLayout.getY(), controller.animationLayout.getWidth() / 2);
    }
}
