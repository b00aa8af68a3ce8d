/*
 * End listener for the fade-out. If the activity is still started, it opens the promote list when
 * the cleaned app list is empty and the CPU detail screen otherwise; when stopped, onStart makes
 * the same choice later.
 */
package com.bridazo.test.module.cpucooler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class CpuScanActivity$6 extends AnimatorListenerAdapter {
    final CpuScanActivity activity;

    CpuScanActivity$6(final CpuScanActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!activity.isStarted) {
            return;
        }

        // try to show with promote page
        if ((activity.appList.size() == 0)) {
            activity.openPromoteList();
        } else {
            activity.openCpuDetail();
        }
    }
}
