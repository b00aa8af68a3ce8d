/*
 * Draws a ring progress indicator: a faint full circle, an arc outline and a translucent wedge
 * over the same angles. start() chains the listener classes in this package, which write
 * startAngle, sweepAngle, the paint colors and animating directly and report progress to
 * updateListener. percent and scanColors take effect only if set before the intro animation ends.
 */
package com.bridazo.test.module.junkclean.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.bridazo.test.R;

public class PercentScanCircle extends View {
    /**
     * Below API 19 each draw also invalidates the parent, which onDraw casts to View.
     */
    private static final boolean legacyDevice = (Build.VERSION.SDK_INT < 19);
    /**
     * True from start() until ScanColorFinishListener sees the scan AnimatorSet end.
     */
    public boolean animating;
    private Paint backgroundPaint;
    public Paint fillPaint;
    private RectF fillRect = new RectF();
    public Paint strokePaint;
    private RectF strokeRect = new RectF();
    /**
     * Degrees as Canvas.drawArc uses them: 0 is three o'clock and angles grow clockwise, so -90 is
     * the top.
     */
    public float sweepAngle;
    float startAngle;
    private float radius;
    Integer[] scanColors = new Integer[]{Integer.valueOf(-12417548), Integer.valueOf(-12417548)};
    /**
     * Kept within 0 to 1 by setScanPercent; the scan stage grows the sweep to percent × 360
     * degrees.
     */
    public float percent;
    PercentUpdateListener updateListener;

    public interface PercentUpdateListener {
        void onScanFinished();

        void onScanPercentChanged(float percent);
    }

    public PercentScanCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One ring width shared by all three paints; fillPaint uses it only while it is in STROKE
        // style during the intro.
        float STROKE_WIDTH = (float) getResources().getDimensionPixelSize(R.dimen.default_ring_width);
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(STROKE_WIDTH);
        backgroundPaint.setColor(-16777216);
        // Alpha 26 of 255, about 10 percent opacity; the fill paint uses the same level.
        backgroundPaint.setAlpha(26);
        backgroundPaint.setAntiAlias(true);
        this.strokePaint = new Paint();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(STROKE_WIDTH);
        this.strokePaint.setColor(-12417548);
        this.strokePaint.setAntiAlias(true);
        this.fillPaint = new Paint();
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setStrokeWidth(STROKE_WIDTH);
        this.fillPaint.setColor(-12417548);
        this.fillPaint.setAlpha(26);
        this.fillPaint.setAntiAlias(true);
    }

    public int getColor() {
        return this.strokePaint.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Background ring first, then the arc outline, then the wedge from the centre (useCenter
        // true) on top; both arcs share startAngle and sweepAngle.
        canvas.drawCircle((float) (getWidth() / 2), (float) (getHeight() / 2), this.radius, this.backgroundPaint);
        canvas.drawArc(this.strokeRect, this.startAngle, this.sweepAngle, false, this.strokePaint);
        canvas.drawArc(this.fillRect, this.startAngle, this.sweepAngle, true, this.fillPaint);
        if (legacyDevice) {
            ((View) getParent()).invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // radius is 0 before the first measure, so the suggested size is 0; getDefaultSize still
        // returns the spec size for EXACTLY and AT_MOST specs.
        int drawableWidth = getDefaultSize((int) (this.radius * 2.0f), widthMeasureSpec);
        int drawableHeight = getDefaultSize((int) (this.radius * 2.0f), heightMeasureSpec);
        int size = Math.min(drawableWidth, drawableHeight);
        // The smaller side sets a square: 300 × 200 gives size 200, radius 100 and both rects
        // spanning 0 to 200.
        this.radius = (float) (size / 2);
        this.strokeRect.set(0.0f, 0.0f, (float) size, (float) size);
        this.fillRect.set(0.0f, 0.0f, (float) size, (float) size);
        setMeasuredDimension(drawableWidth, drawableHeight);
    }

    public void setColor(Integer color) {
        this.strokePaint.setColor(color.intValue());
        this.fillPaint.setColor(color.intValue());
        // Paint.setColor also replaces the alpha, so the translucent level is applied again after
        // it.
        this.fillPaint.setAlpha(26);
        invalidate();
    }

    /**
     * Plays the intro, an arc that spins one turn from the top as it grows and shrinks back
     * (AngleUpdateListener), with the wedge drawn as an outline; ScanStartListener then fills
     * the ring up to the set percent. animating stays true until that scan ends.
     */
    public void start() {
        animating = true;
        fillPaint.setStyle(Paint.Style.STROKE);
        ValueAnimator angleAnimation = ValueAnimator.ofFloat(0f, 90f, 0f);
        angleAnimation.addUpdateListener(new AngleUpdateListener(this));
        angleAnimation.addListener(new ScanStartListener(this));
        // The 700 ms here plus the 1300 ms of ScanStartListener make about 2000 ms in all.
        angleAnimation.setDuration(700).start();
    }

    public void setPercentUpdateListener(PercentUpdateListener percentUpdateListener) {
        this.updateListener = percentUpdateListener;
    }

    public void setScanColors(Integer[] colors) {
        this.scanColors = colors;
    }

    public void setScanPercent(float percentage) {
        // Values outside [0, 1] are ignored
        if (!(percentage > 1.0f || percentage < 0.0f)) {
            this.percent = percentage;
        }
    }
}
