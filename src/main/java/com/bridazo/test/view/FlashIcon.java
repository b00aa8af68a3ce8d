package com.bridazo.test.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An icon on a round backdrop that flashes in a colour (startFlash) and then keeps it, for
 * example the colour that tells how much junk a scan found.
 */
public class FlashIcon extends AppCompatImageView {

    private final Paint backdropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int iconOffset;
    private ValueAnimator flashAnimator;

    public FlashIcon(Context context) {
        super(context);
    }

    public FlashIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlashIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Moves the icon, not the backdrop, right by offset pixels (left when negative), for icons
     * whose art is not centred.
     */
    public void setIconOffset(int offset) {
        iconOffset = offset;
        invalidate();
    }

    /**
     * The backdrop blinks twice in color and then stays in it.
     */
    public void startFlash(int color) {
        if (flashAnimator != null) {
            flashAnimator.cancel();
        }
        backdropPaint.setColor(color);
        flashAnimator = ValueAnimator.ofInt(0, 255, 0, 255, 0, 255);
        flashAnimator.setDuration(900L);
        flashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                backdropPaint.setAlpha((int) animation.getAnimatedValue());
                invalidate();
            }
        });
        flashAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (flashAnimator != null) {
            flashAnimator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (backdropPaint.getAlpha() > 0 && flashAnimator != null) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, backdropPaint);
        }
        canvas.save();
        canvas.translate(iconOffset, 0);
        super.onDraw(canvas);
        canvas.restore();
    }
}
