/*
 * Draws a fan as twelve copies of one tinted blade bitmap set 30 degrees apart, all turned
 * together by the rotation field. onSizeChanged records the view size and renders the blade bitmap
 * that onDraw draws, so drawing depends on a size change having happened first. startRotation
 * drives rotation from a long linear animator, and each update redraws the view.
 */
package com.bridazo.test.module.memoryboost.powerboost.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.bridazo.test.R;

/**
 * A view that draws a rotating fan.
 *
 */
public class FanRotateView extends View {

    /**
     * The bitmap of the fan's blade.
     */
    private Bitmap fanBitmap;

    private Paint paint = new Paint();

    private float width;

    private float height;

    float rotation;

    private ValueAnimator animator;

    public FanRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
    }

    /**
     * Renders the fan_blade vector into a bitmap 95% of the view's width and height, tinted with
     * color; onDraw offsets it by half of the remaining 5% so the blade sits centred.
     */
    private Bitmap renderBlade(int color) {
        VectorDrawableCompat bladeDrawable =
                VectorDrawableCompat.create(getResources(), R.drawable.fan_blade, null);

        Bitmap bitmap = Bitmap.createBitmap((int)(width * 0.95f), (int)(height * 0.95f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        bladeDrawable.setBounds(0, 0, (int)(width * 0.95f), (int)(height * 0.95f));
        bladeDrawable.setTint(color);
        bladeDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Start rotating the fan blades.
     */
    public final void startRotation() {
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                // Gives 100 turns over the 120-second run, one turn every 1.2 seconds; at fraction
                // 0.005 the product is 180, so the fan is at 180 degrees.
                rotation = ((animation.getAnimatedFraction() * 360 * 100) % 360);
                invalidate();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(120000).start();
    }

    /**
     * Stop rotating the fan blades.
     */
    public final void stopRotation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        canvas.rotate(rotation, width / 2, height / 2);
        // Twelve steps of 30 degrees make a full 360, so the blades are spread evenly and the last
        // one lands back on the base rotation.
        for (int i = 0; i < 12; i++) {
            canvas.rotate(30, width / 2, height / 2);
            canvas.drawBitmap(fanBitmap, width * (1 - 0.95f) / 2, height * (1 - 0.95f) / 2, paint);
        }
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        fanBitmap = renderBlade(getResources().getColor(R.color.fan_blade_white));
    }

    /**
     * The new bitmap is used only from the next draw, because this method does not invalidate the
     * view.
     */
    public void setColor(int color) {
        fanBitmap = renderBlade(color);
    }
}
