/*
 * Last step of the scan's closing chain, run when the app-count zoom ends. If the activity is
 * still resumed, an empty result shows the promote card without the clean size. Otherwise it
 * starts OneTapPowerBoostCleanActivity for a result with the package list and memory size.
 */
package com.bridazo.test.module.memoryboost.powerboost.onetappowerboost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;

import java.util.ArrayList;

final class ScanEndListener extends AnimatorListenerAdapter {
    final OneTapPowerBoostScanActivity activity;

    ScanEndListener(OneTapPowerBoostScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (activity.activityResumed) {
            if (activity.appsToClean.isEmpty()) {
                activity.showPromoteCard(false);
            } else {
                Intent intent = new Intent(activity, OneTapPowerBoostCleanActivity.class);
                // The cast holds because appsToClean is the ArrayList the activity creates.
                intent.putStringArrayListExtra("clean_app_list", (ArrayList<String>) activity.appsToClean);
                intent.putExtra("clean_memory_size", activity.totalMemorySize);
                activity.startActivityForResult(intent,0);
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
