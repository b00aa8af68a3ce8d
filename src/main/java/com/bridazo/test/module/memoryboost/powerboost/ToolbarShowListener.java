/*
 * Shows the overlay toolbar once its animation ends and wires its navigation button. A tap
 * refreshes the activity's list with the data set returned by dismissDialog(), recomputes the
 * button state and calls cancel on the accessibility cleaner singleton.
 */
package com.bridazo.test.module.memoryboost.powerboost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.tormerio.device.clean.accessibility.AccessibilityCleaner.CleanerHolder;

final class ToolbarShowListener extends AnimatorListenerAdapter {
    final CleanAnimationController controller;

    ToolbarShowListener(CleanAnimationController cleanAnimationController) {
        this.controller = cleanAnimationController;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        controller.toolbar.setVisibility(View.VISIBLE);
        controller.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PowerBoostDetailsActivity detailsActivity = controller.activity;
                detailsActivity.flexibleAdapter.updateDataSet(detailsActivity.dismissDialog(), false);
                detailsActivity.updateButtonState();
                CleanerHolder.getInstance().cancel();
            }
        });
    }
}
