/*
 * Listener on the 225 ms entrance animator from onCreate. On start it makes the main views visible
 * so that CpuCooldownActivity$4 can fade them in. On end it launches the rest of the sequence in
 * parallel: the 3400 ms snow growth, a 2320 ms circle animation carrying a CpuCooldownActivity$3$1
 * (the outer object of the Runnable that plays the reveal stage), the app icons, the falling snow
 * and the actual clean.
 */
package com.bridazo.test.module.cpucooler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.bridazo.test.module.cpucooler.view.CpuCooldownCircleView;
import com.bridazo.test.module.cpucooler.view.CpuCooldownCircleView$1;
import com.bridazo.test.module.cpucooler.view.CpuCooldownCircleView$2;
import com.bridazo.test.module.cpucooler.view.SnowView;
import com.bridazo.test.module.cpucooler.view.SnowView$1;
import com.bridazo.test.module.cpucooler.view.SnowView$2;

final class CpuCooldownActivity$3 extends AnimatorListenerAdapter {
    final CpuCooldownActivity this$0;

    CpuCooldownActivity$3(CpuCooldownActivity activity) {
        this$0 = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Growth is switched on in the view before the animator that drives it starts.
        this$0.growingSnowView.setNeedGrow(true);
        SnowView snowView = this$0.growingSnowView;
        ValueAnimator animation = ValueAnimator.ofFloat(0.0f, 1.0f);
        animation.addUpdateListener(new SnowView$1(snowView));
        animation.addListener(new SnowView$2(snowView));
        animation.setDuration(3400).start();
        CpuCooldownCircleView cooldownCircle = this$0.circleView;
        // This is handed to the circle animator's end listener and later reaches the activity
        // through this$0.
        CpuCooldownActivity$3$1 callback = new CpuCooldownActivity$3$1(this);
        ValueAnimator animator1 = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator1.addUpdateListener(new CpuCooldownCircleView$1(cooldownCircle));
        animator1.addListener(new CpuCooldownCircleView$2(cooldownCircle, callback));
        animator1.setDuration(2320).start();
        CpuCooldownActivity.startAppIconAnimation(this$0);
        CpuCooldownActivity.startFallingSnowAnimation(this$0);
        // Cleaning runs alongside the animations; its completion only sets isScanFinished and does
        // not stop them.
        CpuCooldownActivity.startCleaning(this$0);
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        // 0 is View.VISIBLE; CpuCooldownActivity$4 still controls alpha and offset from the first
        // frame.
        this$0.circleView.setVisibility(0);
        this$0.growingSnowLayout.setVisibility(0);
        this$0.closeAppHintView.setVisibility(0);
        this$0.toolbar.setVisibility(0);
    }
}
