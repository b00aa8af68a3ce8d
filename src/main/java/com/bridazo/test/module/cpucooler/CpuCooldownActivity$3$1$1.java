/*
 * Runnable for the last stage of the cooling sequence, owned by a CpuCooldownActivity$3$1 and
 * reaching the activity through outer.this$1.this$0. It starts a 400 ms circle animation, the
 * growing-snow fade-out and the circular reveal together.
 */
package com.bridazo.test.module.cpucooler;

import android.animation.ValueAnimator;

import com.bridazo.test.module.cpucooler.view.CpuCooldownCircleView;
import com.bridazo.test.module.cpucooler.view.CpuCooldownCircleView$3;
import com.bridazo.test.module.cpucooler.view.CpuCooldownCircleView$4;

final class CpuCooldownActivity$3$1$1 implements Runnable {
    final CpuCooldownActivity$3$1 outer;

    CpuCooldownActivity$3$1$1(CpuCooldownActivity$3$1 outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        // If the activity is stopped, it skips the whole stage, so no reveal and no result screen
        // start while the activity is not visible.
        if (!outer.this$1.this$0.isStarted) {
            return;
        }
        CpuCooldownActivity activity = outer.this$1.this$0;
        CpuCooldownCircleView circleView = activity.circleView;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new CpuCooldownCircleView$3(circleView));
        animator.addListener(new CpuCooldownCircleView$4(circleView));
        animator.setDuration(400).start();
        CpuCooldownActivity.fadeOutGrowingSnow(activity);
        CpuCooldownActivity.revealAnimation(activity);
    }
}
