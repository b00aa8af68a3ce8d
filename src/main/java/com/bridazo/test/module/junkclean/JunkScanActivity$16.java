/*
 * End listener for the full result animation set. It shows popBallContainer when the set starts;
 * when it ends it opens the junk detail screen with no transition, marked as coming from this
 * scan, then finishes and logs a detail-page event.
 */
package com.bridazo.test.module.junkclean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.view.View;

import com.tormerio.app.analytics.Analytics;
import com.bridazo.test.R;

final class JunkScanActivity$16 extends AnimatorListenerAdapter {

    JunkScanActivity$16(JunkScanActivity activity) {
        this.activity = activity;
    }

    private final JunkScanActivity activity;


    @Override
    public final void onAnimationStart(Animator animation) {
        activity.popBallContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // If onStop cleared isStarted during the animation no detail screen opens, but the
        // activity still finishes and the event is still logged.
        if (activity.isStarted) {
            activity.startActivity(new Intent(activity, JunkDetailActivity.class)
                    .putExtra("EXTRA_FROM_JUNK_SCAN", true));
            activity.overridePendingTransition(R.anim.none, R.anim.none);
        }
        activity.finish();
        Analytics.logEventWithKeyValues("Clean_DetailPage_Viewed", "From", "From = CleanPage");
    }
}
