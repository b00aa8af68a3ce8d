package com.bridazo.test.module.promote.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * The "done" circle of the result screens: after the start delay a ring grows from the centre,
 * fills with a flash of light that fades out, and then the listener is told the animation has
 * finished.
 */
public class FlashCircleView extends View {

    /**
     * Told once per startFlashAnimation, when the flash has faded out.
     */
    public interface AnimationListener {
        void onAnimationFinished();
    }

    private static final long GROW_DURATION = 500L;
    private static final long FLASH_DURATION = 400L;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint flashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AnimationListener animationListener;
    private long animDelay;
    private ValueAnimator animator;
    /**
     * 0 to 1 while the ring grows, 1 to 2 while the flash fades.
     */
    private float progress;

    public FlashCircleView(Context context) {
        this(context, null);
    }

    public FlashCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(0xFFFFFFFF);
        flashPaint.setStyle(Paint.Style.FILL);
        flashPaint.setColor(0xFFFFFFFF);
    }

    public void setAnimDelay(long animDelay) {
        this.animDelay = animDelay;
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void startFlashAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        progress = 0f;
        animator = ValueAnimator.ofFloat(0f, 2f);
        animator.setDuration(GROW_DURATION + FLASH_DURATION);
        animator.setStartDelay(animDelay);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && animationListener != null) {
                    animationListener.onAnimationFinished();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        if (maxRadius <= 0 || progress <= 0f) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float stroke = maxRadius / 12f;
        ringPaint.setStrokeWidth(stroke);
        float grow = Math.min(progress, 1f);
        canvas.drawCircle(cx, cy, (maxRadius - stroke) * grow, ringPaint);
        if (progress > 1f) {
            flashPaint.setAlpha((int) (255 * (2f - progress)));
            canvas.drawCircle(cx, cy, maxRadius - stroke, flashPaint);
        }
    }
}
