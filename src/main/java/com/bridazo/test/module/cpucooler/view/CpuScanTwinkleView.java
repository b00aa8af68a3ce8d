package com.bridazo.test.module.cpucooler.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sparkles over the CPU on the scan screen: a few dots that fade in and out, each at its own
 * phase. The scan screen posts twinkleRunnable (a CpuScanTwinkleView$1) to start them and removes
 * it to stop them.
 */
public class CpuScanTwinkleView extends View {

    /**
     * Frames between two steps of twinkleRunnable, in milliseconds.
     */
    static final long FRAME_DELAY = 50L;

    /**
     * Positions as fractions of the view's width and height.
     */
    private static final float[][] SPARKLES = {{0.2f, 0.3f}, {0.75f, 0.2f}, {0.5f, 0.55f}, {0.3f, 0.8f}, {0.8f, 0.7f}};

    public Runnable twinkleRunnable;
    /**
     * Steps taken; every sparkle runs a full fade cycle in 40 steps.
     */
    int step;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CpuScanTwinkleView(Context context) {
        this(context, null);
    }

    public CpuScanTwinkleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 60f + 1f;
        for (int i = 0; i < SPARKLES.length; i++) {
            double phase = 2 * Math.PI * (step + i * 8) / 40.0;
            paint.setAlpha((int) (255 * (0.5 + 0.5 * Math.sin(phase))));
            canvas.drawCircle(SPARKLES[i][0] * getWidth(), SPARKLES[i][1] * getHeight(), radius, paint);
        }
    }
}
