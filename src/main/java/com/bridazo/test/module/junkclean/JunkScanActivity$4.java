/*
 * Runnable that animates the APK size text, posted on apkHandler by animateApkJunkSize. It
 * replaces any running animator with one counting from the shown value to sizes.commonCacheSize,
 * and once the common-file scan is done it also flashes apkJunkIcon when the count ends.
 */
package com.bridazo.test.module.junkclean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.bridazo.test.common.FileSize;
import com.bridazo.test.module.junkclean.data.JunkDataManager;

final class JunkScanActivity$4 implements Runnable {

    JunkScanActivity$4(JunkScanActivity activity) {
        this.activity = activity;
    }

    private final JunkScanActivity activity;


    @Override
    public final void run() {
        // Stops the earlier animator and drops its update listener so only the new animator writes
        // displayedApkSize.
        if (activity.apkSizeAnimator != null) {
            activity.apkSizeAnimator.cancel();
            activity.apkSizeAnimator.removeAllUpdateListeners();
        }

        // Counting starts from what is shown, so the number continues smoothly: shown 2 MB and a
        // new total of 5 MB counts from 2 MB to 5 MB.
        activity.apkSizeAnimator = ValueAnimator.ofFloat(activity.displayedApkSize, activity.sizes.commonCacheSize);

        activity.apkSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                activity.displayedApkSize = ((Float) animation.getAnimatedValue()).longValue();
                FileSize displaySize = new FileSize(activity.displayedApkSize);
                activity.apkJunkSizeText.setText(displaySize.displayText);

            }
        });
        if (activity.commonScanDone) {
            activity.apkSizeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    activity.apkJunkIcon.startFlash(JunkDataManager.getInstance().getProgressColor(new long[]{activity.sizes.commonCacheSize}));
                }
            });
        }
        activity.apkSizeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // 1500 ms once the scan is done, 5000 ms while it is still finding files.
        activity.apkSizeAnimator.setDuration(activity.commonScanDone ? 1500 : 5000).start();
    }
}
