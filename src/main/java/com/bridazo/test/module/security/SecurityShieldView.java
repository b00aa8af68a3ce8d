/*
 * Draws the security shield and its ring: a faint track with a coloured arc or, in solidMode, a
 * full coloured circle, plus a translucent wedge over the same angles, the shield bitmap in
 * background colour and, when enabled, a tinted hollow outline. The mode methods set these flags
 * and start value animators whose listener classes write sweepAngle, startAngle, ringPaint and
 * animating back into the view and notify the arc and out listeners. Bitmaps come from
 * onSizeChanged, so drawing needs a sized view.
 */
package com.bridazo.test.module.security;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.view.View;

import com.bridazo.test.R;

public class SecurityShieldView extends View {
    private static final boolean isPreKitKat = Build.VERSION.SDK_INT < 19;
    /**
     * True while the entrance or exit animator runs; the end listeners clear it.
     */
    boolean animating;
    boolean solidMode;
    /**
     * Track radius; replaced by half the shorter side in onSizeChanged.
     */
    private float ringRadius = 300f;
    float ringWidth;
    float startAngle = -90f;
    private RectF outerRect = new RectF();
    private RectF innerRect = new RectF();
    float sweepAngle;
    ArcAnimationEndListener arcAnimationEndListener;
    OutAnimationListener outAnimationListener;
    boolean hollowShieldVisible = false;
    private int securityColor;
    private Paint trackPaint;
    Paint ringPaint;
    private Paint fillPaint;
    private Bitmap solidBitmap;
    private Bitmap hollowBitmap;
    private Paint bitmapPaint;
    private int viewWidth;
    private int viewHeight;

    public SecurityShieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        securityColor = SecurityUtils.getSecurityColor(SecurityUtils.getSecurityState(), context);
        ringWidth = getResources().getDimensionPixelSize(R.dimen.default_ring_width);

        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(ringWidth);
        trackPaint.setColor(Color.BLACK);
        trackPaint.setAlpha(26);
        trackPaint.setAntiAlias(true);

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(securityColor);
        ringPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(securityColor);
        // setColor also replaces alpha, so alpha is set after it here and in setSecurityColor.
        fillPaint.setAlpha(0x1a);
        fillPaint.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
    }

    /**
     * Tints the drawable and renders it into a view-sized bitmap, scaling each axis separately so
     * the shape follows the view's aspect; e.g. 400x300 at 0.72 gives bounds 56, 42, 344, 258.
     */
    private Bitmap renderShield(float scale, int id, int color) {
        //Create a vector drawable compat with given Id
        VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(getResources(), id, null);
        vectorDrawableCompat.setTint(color);
        //Create a bitmap
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        //Create a canvas for the bitmap
        Canvas canvas = new Canvas(bitmap);
        vectorDrawableCompat.setBounds((int) (viewWidth * (1 - scale) / 2), (int) (viewHeight * (1 - scale) / 2), (int) (viewWidth * (1 + scale) / 2), (int) (viewHeight * (1 + scale) / 2));
        vectorDrawableCompat.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // solidMode draws a full circle; otherwise the track plus an arc sweepAngle long from
        // startAngle.
        if (solidMode) {
            canvas.drawCircle(innerRect.centerX(), innerRect.centerY(), innerRect.width() / 2, ringPaint);
        } else {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, ringRadius, trackPaint);
            canvas.drawArc(innerRect, startAngle, sweepAngle, false, ringPaint);
        }

        // Filled wedge over the same angles, its middle covered by the shield bitmap drawn next.
        canvas.drawArc(outerRect, startAngle, sweepAngle, true, fillPaint);
        canvas.drawBitmap(solidBitmap, 0, 0, bitmapPaint);
        if (hollowShieldVisible) {
            canvas.drawBitmap(hollowBitmap, 0, 0, bitmapPaint);
        }

        if (isPreKitKat) {
            ((View) getParent()).invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        int size = Math.min(viewWidth, viewHeight);
        ringRadius = size / 2;
        // Both rects are the same centred square whose side is the shorter view side.
        innerRect.set((viewWidth - size) / 2, (viewHeight - size) / 2, (viewWidth + size) / 2, (viewHeight + size) / 2);
        outerRect.set((viewWidth - size) / 2, (viewHeight - size) / 2, (viewWidth + size) / 2, (viewHeight + size) / 2);
        solidBitmap = renderShield(0.72f, R.drawable.solid_shield, getResources().getColor(R.color.window_background));
        // The outline renders slightly larger than the solid shield, 0.744 against 0.72.
        hollowBitmap = renderShield(0.744f, R.drawable.hollow_shield, SecurityUtils.blendColor(securityColor, 0x1a, getResources().getColor(R.color.window_background)));
    }

    public void setArcAnimationEndListener(ArcAnimationEndListener arcAnimationEndListener) {
        this.arcAnimationEndListener = arcAnimationEndListener;
    }

    public void setOutAnimationEndListener(OutAnimationListener outAnimationEndListener) {
        this.outAnimationListener = outAnimationEndListener;
    }

    public void setSecurityColor(int color) {
        ringPaint.setColor(color);
        fillPaint.setColor(color);
        fillPaint.setAlpha(0x1a);
        securityColor = color;
        // The outline is re-rendered only once onSizeChanged has created it, since renderShield
        // needs the view size.
        if (hollowBitmap != null) {
            hollowBitmap = renderShield(0.744f, R.drawable.hollow_shield, SecurityUtils.blendColor(securityColor, 0x1a, getResources().getColor(R.color.window_background)));
        }
    }

    /**
     * The entrance: the arc grows from the top to a full ring over 750 ms, then the arc listener
     * is told.
     */
    public void enableScanFinishedMode() {
        resetRing();
        solidMode = false;
        hollowShieldVisible = false;
        // Starting at 0 means the first frame draws no arc.
        sweepAngle = 0;
        animating = true;
        ValueAnimator arcAnimator = ValueAnimator.ofFloat(0f, 1f);
        arcAnimator.addUpdateListener(new ShieldUpdateListener(this));
        arcAnimator.addListener(new ShieldStartListener(this));
        arcAnimator.setDuration(750).start();
    }

    /**
     * After the entrance: the full ring and the hollow outline stay.
     */
    public void enablePulsingMode() {
        solidMode = true;
        hollowShieldVisible = true;
        invalidate();
    }

    /**
     * Later entries show the finished ring at once, undoing what the exit animation changed.
     */
    public void enableFullScreenClosedMode() {
        resetRing();
        sweepAngle = 360;
        solidMode = true;
        hollowShieldVisible = true;
        invalidate();
    }

    /**
     * The exit to the scan screen: the ring winds back and fades over 500 ms while the out
     * listener moves the shield, then the out listener is told.
     */
    public void startScanFinishedAnimation() {
        // solidMode off so onDraw uses the arc the reverse listener animates.
        solidMode = false;
        animating = true;
        ValueAnimator outAnimator = ValueAnimator.ofFloat(360f, 0f);
        outAnimator.addUpdateListener(new ShieldReverseUpdateListener(this));
        outAnimator.addListener(new ShieldReverseListener(this));
        outAnimator.setDuration(500).start();
    }

    /**
     * Undoes the width and alpha the exit animation changed; setColor brings back securityColor's
     * own alpha.
     */
    private void resetRing() {
        startAngle = -90f;
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(securityColor);
    }

    public interface ArcAnimationEndListener {
        void onArcAnimationEnd();
    }

    public interface OutAnimationListener {
        /**
         * Called each exit frame with the animated fraction, from 0 to 1.
         */
        void onOutAnimationProgress(float percent);

        void onOutAnimationEnd();
    }
}
