package com.bridazo.test.module.cpucooler.view;

/**
 * One twinkle step: redraws the sparkles a step on and posts itself again, until the view's
 * callbacks are removed.
 */
public final class CpuScanTwinkleView$1 implements Runnable {
    final CpuScanTwinkleView view;

    public CpuScanTwinkleView$1(CpuScanTwinkleView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.step++;
        view.invalidate();
        view.postDelayed(this, CpuScanTwinkleView.FRAME_DELAY);
    }
}
