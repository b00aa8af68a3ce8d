package com.bridazo.test.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

/**
 * A button that a band of light sweeps across, to draw the eye to it. startFlash runs one sweep
 * plus repeatCount more; clearing flashing stops it after the sweep on screen.
 */
public class FlashButton extends AppCompatButton {

    private static final long SWEEP_DURATION = 1200L;

    /**
     * True from startFlash until the sweeps end; set it false to stop them.
     */
    public boolean flashing;

    private int repeatCount;
    private ValueAnimator sweepAnimator;
    /**
     * How far the band has crossed the button, 0..1, or -1 when no band is drawn.
     */
    private float sweepProgress = -1f;
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path bandPath = new Path();

    public FlashButton(Context context) {
        this(context, null);
    }

    public FlashButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.buttonStyle);
    }

    public FlashButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bandPaint.setColor(0x66FFFFFF);
    }

    /**
     * Sweeps after the first one; ValueAnimator.INFINITE sweeps until stopped.
     */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void startFlash() {
        if (sweepAnimator != null) {
            sweepAnimator.cancel();
        }
        flashing = true;
        sweepAnimator = ValueAnimator.ofFloat(0f, 1f);
        sweepAnimator.setDuration(SWEEP_DURATION);
        sweepAnimator.setRepeatCount(repeatCount);
        sweepAnimator.setInterpolator(new LinearInterpolator());
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        sweepAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (!flashing) {
                    animation.cancel();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                flashing = false;
                sweepProgress = -1f;
                invalidate();
            }
        });
        sweepAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (sweepAnimator != null) {
            sweepAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sweepProgress < 0f) {
            return;
        }
        // A slanted band a third of the height wide, moving from just off the left edge to just
        // off the right one.
        float height = getHeight();
        float band = height / 3f;
        float left = -height - band + sweepProgress * (getWidth() + height + 2 * band);
        bandPath.reset();
        bandPath.moveTo(left + height, 0);
        bandPath.lineTo(left + height + band, 0);
        bandPath.lineTo(left + band, height);
        bandPath.lineTo(left, height);
        bandPath.close();
        canvas.drawPath(bandPath, bandPaint);
    }
}
