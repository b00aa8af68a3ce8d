package com.bridazo.test.module.cpucooler;

import com.bridazo.test.module.cpucooler.view.CpuCooldownCircleView;

/**
 * Once the ring is full, posts the shrink, snow fade and reveal (CpuCooldownActivity$3$1$1), so
 * they start after the grow animation has finished ending.
 */
final class CpuCooldownActivity$3$1 implements CpuCooldownCircleView.GrowListener {
    final CpuCooldownActivity$3 this$1;

    CpuCooldownActivity$3$1(CpuCooldownActivity$3 outer) {
        this$1 = outer;
    }

    @Override
    public void onGrowEnd() {
        this$1.this$0.circleView.post(new CpuCooldownActivity$3$1$1(this));
    }
}
