/*
 * Listener on the 2000 ms circular reveal. When the reveal starts, the reveal view turns blue and
 * becomes visible. The plus groups, description, icon layout and count text are hidden, and both
 * light effects stop. When it ends, the activity gets savedMinutes through showCleanDone, the
 * overlay is torn down and a disappear event with way "Done" is logged.
 */
package com.bridazo.test.module.batterysaver;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;

import com.tormerio.app.analytics.Analytics;
import com.bridazo.test.R;

final class BatteryCleanAnimator$15 extends AnimatorListenerAdapter {
    final BatteryCleanAnimator owner;

    BatteryCleanAnimator$15(final BatteryCleanAnimator owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(final Animator animator) {
        this.owner.activity.showCleanDone(this.owner.savedMinutes);
        // resetAnimations runs on a fresh Handler 10 ms later, after this listener returns.
        // Because that post is not on the owner's handler, the removeCallbacksAndMessages call
        // inside resetAnimations does not touch it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                BatteryCleanAnimator$15.this.owner.resetAnimations();
            }
        }, 10L);
        Analytics.logEventWithKeyValues("Battery_CleanPage_Disappear", "DisappearWay", "Done");
    }

    @Override
    public final void onAnimationStart(final Animator animator) {
        this.owner.revealView.setBackgroundColor(this.owner.activity.getResources().getColor(R.color.primary_blue));
        this.owner.revealView.setVisibility(0);
        this.owner.firstGroupPlus.setVisibility(4);
        this.owner.secondGroupPlus.setVisibility(4);
        this.owner.rootView.findViewById(R.id.description).setVisibility(4);
        this.owner.rootView.findViewById(R.id.icon_layout).setVisibility(4);
        this.owner.cleanedCountText.setVisibility(4);
        if (this.owner.inLightAnimator.isRunning()) {
            this.owner.inLightAnimator.cancel();
        }
        if (this.owner.outLightAnimatable.isRunning()) {
            this.owner.outLightAnimatable.stop();
        }
    }
}
