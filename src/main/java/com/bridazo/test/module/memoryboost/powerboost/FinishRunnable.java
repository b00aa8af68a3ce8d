/*
 * Ends a clean run: it reports cleanedCount to the activity only when PowerBoostManager's
 * scannedApps list is empty. Then, if the overlay is still attached (state not 2), it cancels
 * runningAnimator, stops the line animation, removes rootView and sets state to 2, so a repeated
 * run does nothing further.
 */
package com.bridazo.test.module.memoryboost.powerboost;

final class FinishRunnable implements Runnable {
    final CleanAnimationController controller;

    FinishRunnable(CleanAnimationController cleanAnimationController) {
        this.controller = cleanAnimationController;
    }

    @Override
    public final void run() {
        PowerBoostDetailsActivity detailsActivity = controller.activity;
        int count = controller.cleanedCount;
        if (PowerBoostManager.getInstance().scannedApps.isEmpty()) {
            detailsActivity.showBoostResult(count);
        }
        if (controller.state != 2) {
            if (controller.runningAnimator != null && controller.runningAnimator.isRunning()) {
                controller.runningAnimator.cancel();
            }
            controller.lineView.stopLineAnimation();
            controller.windowManager.removeView(controller.rootView);
            controller.state = 2;
        }
    }
}
