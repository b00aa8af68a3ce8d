package com.bridazo.test.module.memoryboost.powerboost.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Streaks drawn into the power boost fan while it cleans: short white lines that run in from
 * all round towards the fan and fade as they reach it, again and again until stopped. The view
 * spans the clean window; the fan is given by its top left corner in the view and its radius.
 */
public class CleanLineView extends View {
    private static final int LINE_COUNT = 12;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator lineAnimator;
    private float centerX;
    private float centerY;
    private float radius;
    private float progress;

    public CleanLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Starts the streaks round the fan whose top left corner is at (left, top) and whose radius
     * is radius.
     */
    public void startLineAnimation(float left, float top, int radius) {
        stopLineAnimation();
        this.centerX = left + radius;
        this.centerY = top + radius;
        this.radius = radius;
        lineAnimator = ValueAnimator.ofFloat(0f, 1f);
        lineAnimator.setDuration(600);
        lineAnimator.setInterpolator(new LinearInterpolator());
        lineAnimator.setRepeatCount(ValueAnimator.INFINITE);
        lineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        lineAnimator.start();
    }

    public void stopLineAnimation() {
        if (lineAnimator != null) {
            lineAnimator.cancel();
            lineAnimator = null;
        }
        radius = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (radius <= 0) {
            return;
        }
        for (int i = 0; i < LINE_COUNT; i++) {
            // Every other line is half a run behind, so the streaks do not move as one ring.
            float phase = (progress + (i % 2) * 0.5f) % 1f;
            float outer = radius * (2.6f - 1.4f * phase);
            float inner = outer - radius * 0.4f;
            double angle = 2 * Math.PI * i / LINE_COUNT;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            linePaint.setAlpha((int) (255 * (1f - phase)));
            canvas.drawLine(centerX + cos * outer, centerY + sin * outer, centerX + cos * inner, centerY + sin * inner, linePaint);
        }
    }
}
