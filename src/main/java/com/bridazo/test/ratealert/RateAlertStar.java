/*
 * Draws a star drawable and, when animated, floods it with a colored circle that grows from the
 * center and is clipped to the star's painted pixels. The star is rendered once into a cached
 * bitmap at the measured size; each draw paints that bitmap on an offscreen layer, then the circle
 * with SRC_ATOP so color lands only where the star already has pixels. startAnimation grows the
 * radius from 0 to half the view's diagonal over 300 ms, and releaseBitmap recycles the cache.
 */
package com.bridazo.test.ratealert;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.bridazo.test.R;

public class RateAlertStar extends View {

    private Drawable starDrawable;

    private Paint fillPaint;

    private Bitmap cachedBitmap;

    private int viewWidth, viewHeight;

    /**
     * Radius of the fill circle in pixels; 0 means no fill is visible.
     */
    private float revealRadius = 0;

    public RateAlertStar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpAttributes(context, attrs);
    }

    public RateAlertStar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpAttributes(context, attrs);
    }

    private void setUpAttributes(Context context, AttributeSet attrs) {
        // Missing attributes fall back to the rate_alert_star drawable and the star_color color.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RateAlertStar);

        // Index 0: star drawable resource
        int type = a.getResourceId(
                0,
                R.drawable.rate_alert_star
        );
        starDrawable = VectorDrawableCompat.create(getResources(), type, null);

        fillPaint = new Paint();
        // Index 1: fill color
        int color = a.getColor(
                1,
                getResources().getColor(R.color.star_color)
        );
        fillPaint.setColor(color);

        // SRC_ATOP paints only over existing destination pixels, which gives the circle the star's
        // outline.
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        // The TypedArray is returned to the system once both values are read.
        a.recycle();
    }

    public final void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(300);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Half the diagonal, so a centered circle reaches the corners, e.g. 40 by 30 gives
                // sqrt(400 + 225) = 25.
                float maxRadius = (float) Math.sqrt(Math.pow(viewWidth / 2, 2) + Math.pow(viewHeight / 2, 2));
                revealRadius = value * maxRadius;
                invalidate();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Reset so a repeated call starts from an empty star.
                revealRadius = 0;
            }
        });
        animator.start();
    }

    public final void releaseBitmap() {
        if (cachedBitmap != null) {
            // Frees the cached pixels; the dialog calls this on dismiss.
            cachedBitmap.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Built on the first draw at the onMeasure size; later draws reuse it. RGB_565 is chosen
        // only for an opaque drawable.
        if (cachedBitmap == null) {

            Drawable drawable = starDrawable;
            Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight,
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas bitmapCanvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, viewWidth, viewHeight);
            drawable.draw(bitmapCanvas);
            cachedBitmap = bitmap;
        }

        // The offscreen layer makes SRC_ATOP combine with the star bitmap alone, not with what
        // lies behind the view.
        final int layerId = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);

        //Draw star
        canvas.drawBitmap(cachedBitmap, 0, 0, null);

        //Draw fill
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, revealRadius, fillPaint);
        canvas.restoreToCount(layerId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the mode, so wrap_content yields the full size the parent
        // offers.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
