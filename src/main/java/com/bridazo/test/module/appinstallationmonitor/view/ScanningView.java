/*
 * Plays a one-shot scan effect over this view: a colored ripple circle grows from the centre of a
 * given square, four tilted copies of one drawable show only inside that ripple, and a white
 * circle grows over it from the same centre. startAnimation must run before any frame that should
 * show the effect, because its start listener sets the centre, the radii and the per-bitmap
 * matrices that onDraw reads. Three animators play together: two write the radius fields and one
 * only calls invalidate each frame. The listener is told when the set ends.
 */
package com.bridazo.test.module.appinstallationmonitor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.bridazo.test.R;

public class ScanningView extends View {

    /**
     * Called once, from the animator set's end callback.
     */
    public interface ScanListener {
        void onScanFinished();
    }

    // the scaled bitmaps

    private Bitmap[] bitmaps = new Bitmap[4];
    /**
     * One paint per bitmap slot; onDraw sets its transfer mode each frame.
     */
    private final Paint[] bitmapPaints = new Paint[bitmaps.length];

    // the source bitmap
    private Bitmap sourceBitmap;
    /**
     * Replaced in onAnimationStart by the bitmap's full bounds, the source side of each
     * setRectToRect mapping.
     */
    private RectF sourceRect = new RectF();

    // the target rect of the bitmap, and the matrices to get the scaled bitmap
    private final RectF[] targetRects = new RectF[bitmaps.length];
    /**
     * Built in onAnimationStart; onDraw then shifts each by half a pixel per frame, so the offsets
     * add up until the next start rebuilds them.
     */
    private final Matrix[] matrices = new Matrix[bitmaps.length];

    /**
     * Ripple mode: on the empty offscreen layer DST_ATOP still lays down the ripple's own pixels,
     * which the bitmaps then clip against.
     */
    private final PorterDuffXfermode dstAtopMode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
    /**
     * Bitmap mode: SRC_ATOP keeps bitmap pixels only where the layer already has content, so the
     * fragments appear only inside the ripple circle.
     */
    private final PorterDuffXfermode srcAtopMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

    private Paint ripplePaint;
    private Paint whitePaint;

    private float rippleRadius;
    private float whiteRadius;

    private float centerX, centerY;
    /**
     * Three quarters of the square's side; both circles start at this radius.
     */
    private float startRadius;

    public ScanningView(Context context) {
        super(context);
        initPaints();
    }

    public ScanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ScanningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        // Needed so the framework calls onDraw on this view.
        setWillNotDraw(false);

        ripplePaint = new Paint();
        ripplePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        ripplePaint.setColor(ContextCompat.getColor(getContext(), R.color.sysevents_ripple_blue));
        ripplePaint.setAntiAlias(true);
        ripplePaint.setDither(true);

        whitePaint = new Paint();
        whitePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        whitePaint.setColor(ContextCompat.getColor(getContext(), R.color.white_primary));
        whitePaint.setAntiAlias(true);
        whitePaint.setDither(true);

        // Read only for its width and height, which give the source rect for the matrices.
        sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.residualfragment);

        for (int i = 0; i < bitmaps.length; i++) {
            // Each slot decodes its own bitmap from the same resource.
            bitmaps[i] = BitmapFactory.decodeResource(getResources(), R.drawable.residualfragment);
            bitmapPaints[i] = new Paint();
            bitmapPaints[i].setStyle(Paint.Style.FILL_AND_STROKE);
            bitmapPaints[i].setAntiAlias(true);
            bitmapPaints[i].setDither(true);
        }
    }

    public final void startAnimation(final float x, final float y, final float size, final ScanListener listener) {
        // Example: size 80 gives a start radius of 60.
        startRadius = size * 3 / 4;

        ValueAnimator invalidateAnimator = ValueAnimator.ofFloat(0, 1);
        invalidateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        // 1020 ms, matching the longest child (the white circle's 100 ms delay plus 920 ms), so
        // redraws last until both circles stop.
        invalidateAnimator.setDuration(680 + 340);

        // Ends at 1.5 times the width as read now; with width 400 the ripple grows from
        // startRadius to 600 in 680 ms.
        ValueAnimator rippleRadiusAnimator = ValueAnimator.ofFloat(startRadius, (1 + 0.1f + 0.4f) * getWidth());
        rippleRadiusAnimator.setDuration(680);
        rippleRadiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                rippleRadius = (float) animation.getAnimatedValue();
            }
        });

        // Ends at the width, starts 100 ms later and accelerates, so it lags the ripple and leaves
        // a coloured ring between them.
        ValueAnimator whiteRadiusAnimator = ValueAnimator.ofFloat(startRadius, getWidth());
        whiteRadiusAnimator.setDuration(680 + 240);
        whiteRadiusAnimator.setStartDelay(100);
        whiteRadiusAnimator.setInterpolator(new AccelerateInterpolator());
        whiteRadiusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                whiteRadius = (float) animation.getAnimatedValue();
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(invalidateAnimator, rippleRadiusAnimator, whiteRadiusAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(Animator animation) {
                // initial values
                centerX = x + size / 2;
                centerY = y + size / 2;
                rippleRadius = startRadius;
                whiteRadius = startRadius;

                sourceRect = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
                // Rects are fractions of the view size, truncated to whole pixels; with a 400 x
                // 800 view slot 0 becomes (60, 160, 80, 280).
                targetRects[0] = new RectF((int) (getWidth() * 0.15f), (int) (getHeight() * 0.2f), (int) (getWidth() * 0.2f), (int) (getHeight() * 0.35f));
                targetRects[1] = new RectF((int) (getWidth() * 0.3f), (int) (getHeight() * 0.4f), (int) (getWidth() * 0.38f), (int) (getHeight() * 0.5f));
                targetRects[2] = new RectF((int) (getWidth() * 0.8f), (int) (getHeight() * 0.3f), (int) (getWidth() * 0.87f), (int) (getHeight() * 0.46f));
                targetRects[3] = new RectF((int) (getWidth() * 0.9f), (int) (getHeight() * 0.5f), (int) (getWidth() * 0.94f), (int) (getHeight() * 0.6f));

                for (int i = 0; i < bitmaps.length; i++) {
                    matrices[i] = new Matrix();
                    matrices[i].setRectToRect(sourceRect, targetRects[i], Matrix.ScaleToFit.FILL);
                    // preRotate applies 0, 45, 90 and 135 degrees about the source origin before
                    // the scale, so each fragment is tilted differently.
                    matrices[i].preRotate(45 * i);
                }
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                // A null listener is allowed; the set then just ends.
                if (listener != null) {
                    listener.onScanFinished();
                }
            }
        });
        animatorSet.start();
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Offscreen layer so the transfer modes combine only with what this method draws, not with
        // content already under the view; restoreToCount composites it back.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        ripplePaint.setXfermode(dstAtopMode);
        canvas.drawCircle(centerX, centerY, rippleRadius, ripplePaint);
        for (int i = 0; i < bitmaps.length; i++) {
            // The first two fragments drift up and the last two drift down by half a pixel on
            // every frame.
            matrices[i].postTranslate(0, i <= 1 ? -0.5f : 0.5f);
            bitmapPaints[i].setXfermode(srcAtopMode);
            canvas.drawBitmap(bitmaps[i], matrices[i], bitmapPaints[i]);
        }
        // No transfer mode, so the white circle paints over the ripple and fragments inside its
        // radius.
        canvas.drawCircle(centerX, centerY, whiteRadius, whitePaint);
        canvas.restoreToCount(sc);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
}
