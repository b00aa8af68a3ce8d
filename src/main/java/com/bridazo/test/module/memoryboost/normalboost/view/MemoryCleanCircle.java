package com.bridazo.test.module.memoryboost.normalboost.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * The used-memory circle of the boost screen: a ring whose arc shows the used share of memory
 * round a filled disc. The enter animation sweeps the arc to the start percent and then reports
 * onCleanStart; the enlarge animation, run while the apps are cleaned, grows the disc to the ring
 * and passes its colour through the clean colours, then reports onCleanComplete with the colour it
 * ended on.
 */
public class MemoryCleanCircle extends View {
    /**
     * The disc's radius before the enlarge animation, as a share of the ring's.
     */
    private static final float INNER_SCALE = 0.8f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private float ringWidth;

    private float startPercent;
    private float sweepAngle;
    private float innerScale = INNER_SCALE;
    private int currentColor = 0xFF4285F4;
    private Integer[] cleanColors = {0xFF4285F4};
    private CleanAnimationListener cleanAnimationListener;

    public MemoryCleanCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringWidth = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(ringWidth);
        trackPaint.setColor(0x1A000000);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(ringWidth);
        innerPaint.setStyle(Paint.Style.FILL);
        setOuterColor(currentColor);
        setInnerColor(currentColor);
    }

    /**
     * What the circle reports to the screen: the enter animation is done and the clean begins,
     * and the clean animation is done.
     */
    public interface CleanAnimationListener {
        void onCleanStart();

        void onCleanComplete(int bgColor);
    }

    public void setCleanAnimationListener(CleanAnimationListener listener) {
        cleanAnimationListener = listener;
    }

    /**
     * The used share of memory, 0 to 1, that the enter animation sweeps the arc to.
     */
    public void setStartPercent(float percent) {
        startPercent = Math.max(0f, Math.min(1f, percent));
    }

    public void setOuterColor(int color) {
        currentColor = color;
        outerPaint.setColor(color);
        invalidate();
    }

    /**
     * The disc is drawn in the colour at a fifth of its strength.
     */
    public void setInnerColor(int color) {
        innerPaint.setColor(color);
        innerPaint.setAlpha(0x33);
        invalidate();
    }

    /**
     * The colours the clean passes through, first to last.
     */
    public void setCleanColors(Integer[] colors) {
        if (colors != null && colors.length > 0) {
            cleanColors = colors;
        }
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public void startEnterAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, startPercent);
        animator.setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = 360f * (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (cleanAnimationListener != null) {
                    cleanAnimationListener.onCleanStart();
                }
            }
        });
        animator.start();
    }

    /**
     * Runs as long as the screen's clean animation: 1800 ms for up to five apps, else 3000 ms.
     */
    public void startEnlargeAnimator(int appCount) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(appCount <= 5 ? 1800 : 3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                innerScale = INNER_SCALE + (1f - INNER_SCALE) * fraction;
                int color = colorAt(fraction);
                setOuterColor(color);
                setInnerColor(color);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (cleanAnimationListener != null) {
                    cleanAnimationListener.onCleanComplete(currentColor);
                }
            }
        });
        animator.start();
    }

    /**
     * The colour at a point of the clean: between the two clean colours either side of it, so
     * that 0 gives the first and 1 the last.
     */
    private int colorAt(float fraction) {
        if (cleanColors.length == 1) {
            return cleanColors[0];
        }
        float position = fraction * (cleanColors.length - 1);
        int index = Math.min((int) position, cleanColors.length - 2);
        return (int) argbEvaluator.evaluate(position - index, cleanColors[index], cleanColors[index + 1]);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side = Math.min(w, h) - ringWidth;
        ringRect.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = ringRect.width() / 2;
        canvas.drawCircle(ringRect.centerX(), ringRect.centerY(), radius * innerScale, innerPaint);
        canvas.drawCircle(ringRect.centerX(), ringRect.centerY(), radius, trackPaint);
        // From 12 o'clock, clockwise.
        canvas.drawArc(ringRect, -90f, sweepAngle, false, outerPaint);
    }
}
