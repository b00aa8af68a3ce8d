/*
 * Draws a ring with a progress arc and a translucent wedge beneath it, both set by startAngle and
 * sweepAngle in degrees, where -90 is the top. The listener classes share these fields, the
 * paints, scanColors and the callbacks through package access. startAnimation runs a one-second
 * arc pass through AngleUpdateListener, and when it ends ScanCycleListener runs the fill from
 * startPercent to donePercent and reports onScanDone. updateProgress instead sets a fixed arc and
 * its colour directly, and reset cancels both animations and drops the callbacks.
 */
package com.bridazo.test.module.memoryboost.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.bridazo.test.R;
import com.bridazo.test.module.memoryboost.MemoryBoostColors;

/**
 * The circle view used for memory scan.
 */
public class MemoryScanCircle extends View {

    /**
     * Evaluated once when the class loads; it is true only below API 19, where onDraw also
     * invalidates the parent.
     */
    private static final boolean needsParentInvalidate = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;

    /**
     * Colours the fill steps through by animated fraction; both defaults are the same blue, so a
     * default scan keeps one colour.
     */
    Integer[] scanColors = { 0xFF4285F4, 0xFF4285F4 };

    private Paint trackPaint;
    Paint progressPaint;
    Paint fillPaint;

    /**
     * The percentage(0~1) in percent when gets 360 in sweep.
     */
    public float donePercent;
    public float startPercent;

    /**
     * The start angle and sweep of the progress arc, clockwise from the top.
     */
    public float startAngle;
    public float sweepAngle;

    /**
     * Stroke width of both the track and the progress ring, read from a dimension resource.
     */
    private float ringWidth;

    /**
     * Set in onMeasure to half the smaller measured side, in whole pixels because it comes from
     * integer division.
     */
    private float radius;

    private RectF fillRect = new RectF();
    private RectF ringRect = new RectF();

    PercentUpdateListener percentListener;

    ScanAnimationListener animationListener;

    public AnimatorSet animatorSet;

    public ValueAnimator animator;

    public MemoryScanCircle(Context context, AttributeSet attrs) {
        super(context, attrs);

        ringWidth = getResources().getDimensionPixelSize(R.dimen.memory_scan_circle_outer_ring_width);

        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(ringWidth);
        trackPaint.setColor(Color.BLACK);
        trackPaint.setAlpha(0x1A);
        trackPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(ringWidth);
        progressPaint.setColor(0xFF4285F4);
        progressPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFF4285F4);
        fillPaint.setAlpha(0x1A);
        fillPaint.setAntiAlias(true);
    }

    /**
     * Order matters: cancelling a running animator still delivers onAnimationEnd, so
     * ScanCycleListener starts and stores a new animatorSet, which the next block then cancels.
     * The listeners are cleared last, after these end callbacks have run.
     */
    public final void reset() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }

        percentListener = null;
        animationListener = null;
    }

    /**
     * The scan: an arc turns once round the ring, growing and shrinking back to startPercent
     * (AngleUpdateListener), then ScanCycleListener fills the circle to donePercent and reports
     * onScanDone.
     */
    public final void startAnimation() {
        // Keyframes are 0, 120 and 360 times startPercent, so the arc grows to 120 degrees at the
        // midpoint and settles at the start sweep, for example 90 degrees for startPercent 0.25.
        animator = ValueAnimator.ofFloat(0f, 120f, 360f * startPercent);
        animator.setDuration(1000);
        animator.addUpdateListener(new AngleUpdateListener(this));
        animator.addListener(new ScanCycleListener(this));
        animator.start();
    }

    public final void updateProgress(float pct) {
        startAngle = -90f;
        sweepAngle = 360f * pct;

        // pct is scaled to 0 to 100 for MemoryBoostColors, and the alpha is set again afterwards
        // because setColor replaces it.
        int color = MemoryBoostColors.getColor(100 * pct);
        fillPaint.setColor(color);
        fillPaint.setAlpha(0x1A);
        progressPaint.setColor(MemoryBoostColors.getColor(100 * pct));

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, trackPaint);
        canvas.drawArc(ringRect, startAngle, sweepAngle, false, progressPaint);

        canvas.drawArc(fillRect, startAngle, sweepAngle, true, fillPaint);

        // Older platforms need the parent redrawn as well
        if (needsParentInvalidate) {
            ((View) getParent()).invalidate();
        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // radius is still zero or left from the previous pass here, so this default matters only
        // for an UNSPECIFIED spec; otherwise getDefaultSize returns the spec's size.
        int defaultWidth = (int) (2 * radius);
        int defaultHeight = (int) (2 * radius);

        final int width = getDefaultSize(defaultWidth, widthMeasureSpec);
        final int height = getDefaultSize(defaultHeight, heightMeasureSpec);

        final int min = Math.min(width, height);

        // For example, a 300 by 400 measure gives min 300, radius 150, and 300-pixel square rects
        // at the top left.
        radius = min / 2;

        ringRect.set(0, 0, min, min);
        fillRect.set(0, 0, min, min);

        setMeasuredDimension(width, height);
    }

    public void setPercentUpdateListener(PercentUpdateListener listener) {
        percentListener = listener;
    }

    public void setScanAnimationListener(ScanAnimationListener listener) {
        animationListener = listener;
    }

    public void setScanColors(Integer[] colors) {
        scanColors = colors;
    }

    public void setScanDonePercentage(float pct) {
        // Values outside 0 to 1 are ignored and the previous value is kept; the field starts at 0.
        if ((pct > 1.0f) || (pct < 0.0f)) {
            return;
        }
        donePercent = pct;
    }

    public void setScanStartPercent(float f) {
        // Same 0 to 1 check as setScanDonePercentage, with out-of-range values silently dropped.
        if ((f > 1.0f) || (f < 0.0f)) {
            return;
        }
        startPercent = f;
    }

    public interface ScanAnimationListener {
        void onScanDone();
    }

    public interface PercentUpdateListener {
        void onPercentUpdate(float f);
    }
}
