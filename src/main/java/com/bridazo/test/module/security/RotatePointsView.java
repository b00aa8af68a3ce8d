package com.bridazo.test.module.security;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.bridazo.test.R;

/**
 * A circle of points around a check's icon on the scan screen, each fainter than the one before,
 * that turns while the check runs.
 */
public class RotatePointsView extends View {
    private static final int POINT_COUNT = 12;
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator rotationAnimator;
    private float rotation;

    public RotatePointsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(getResources().getColor(R.color.black_secondary));
    }

    /**
     * Turns the points once every 1240 ms, the scan sweep's lap, until the view is detached.
     */
    public void startRotationAnimation() {
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        rotationAnimator = ValueAnimator.ofFloat(0f, 360f);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        rotationAnimator.setDuration(1240).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float pointRadius = size / 30f;
        float circleRadius = size / 2f - pointRadius;
        canvas.save();
        canvas.rotate(rotation, getWidth() / 2f, getHeight() / 2f);
        for (int i = 0; i < POINT_COUNT; i++) {
            double angle = 2 * Math.PI * i / POINT_COUNT;
            pointPaint.setAlpha(255 - 200 * i / POINT_COUNT);
            canvas.drawCircle(getWidth() / 2f + (float) (circleRadius * Math.sin(angle)),
                    getHeight() / 2f - (float) (circleRadius * Math.cos(angle)), pointRadius, pointPaint);
        }
        canvas.restore();
    }
}
