package com.bridazo.test.module.memoryboost.normalboost.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring of small dots round the boost screen's circle. The screen turns the view (a
 * RotateAnimation) while it cleans; startAlphaAnimation fades the dots in and out again over the
 * same time.
 */
public class SpinningCirclesView extends View {
    private static final int DOT_COUNT = 8;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator alphaAnimator;

    public SpinningCirclesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xFF4285F4);
        // Hidden until the clean starts.
        setAlpha(0f);
    }

    public void setColor(int color) {
        dotPaint.setColor(color);
        invalidate();
    }

    /**
     * Fades in over the first half of duration (ms) and out over the second.
     */
    public void startAlphaAnimation(long duration) {
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        alphaAnimator = ValueAnimator.ofFloat(0f, 1f, 0f);
        alphaAnimator.setDuration(duration);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha((float) animation.getAnimatedValue());
            }
        });
        alphaAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float dotRadius = Math.min(getWidth(), getHeight()) / 40f;
        float ringRadius = Math.min(getWidth(), getHeight()) / 2f - dotRadius;
        for (int i = 0; i < DOT_COUNT; i++) {
            double angle = 2 * Math.PI * i / DOT_COUNT;
            // Smaller dots trail behind the largest.
            canvas.drawCircle(centerX + (float) Math.cos(angle) * ringRadius, centerY + (float) Math.sin(angle) * ringRadius,
                    dotRadius * (i + 1) / DOT_COUNT, dotPaint);
        }
    }
}
