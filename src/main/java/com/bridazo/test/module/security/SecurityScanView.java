/*
 * Draws the security scan: expanding shield-shaped pulse bands, a rotating scan wedge trimmed to
 * the shield, and the hollow outline on top. The state it draws is package-visible so
 * ScanRotationUpdateListener and HollowShieldExpandUpdateListener can write it each frame, while
 * startPulseAnimation drives the band scales and setTargetSecurityColor fades the colours.
 * onSizeChanged renders every bitmap onDraw uses, so drawing needs a sized view.
 */
package com.bridazo.test.module.security;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.view.View;

import com.bridazo.test.R;

public class SecurityScanView extends View {
    private static final boolean isPreKitKat = Build.VERSION.SDK_INT < 19;
    Bitmap solidMaskBitmap;
    int viewWidth;
    /**
     * Fixed at 0.656 in onSizeChanged; the outline renders at this share of shieldSize, and band
     * scales are built from it over the solid shield's 0.64.
     */
    float shieldScale;
    private int viewHeight;
    private int shieldSize;
    float pulseRadius;
    /**
     * Once true, the rotation listener reports the finish at a lap end and onDraw stops drawing
     * past rotateFraction 0.98.
     */
    boolean securityScanOver = false;
    boolean ringsHidden = false;
    /**
     * Flipped by the rotation listener near each lap end; picks whether pulseRadius grows or
     * shrinks.
     */
    boolean shrinking = false;

    private float radius;
    private float innerRadius;

    /**
     * A is the band's outer edge, drawn in ringColor; B is drawn over it in backgroundColor, so
     * the visible band lies between them. Both stay 0, drawing nothing, until a pulse animator
     * writes them.
     */
    private float hollowPulseScaleA;
    private float hollowPulseScaleB;
    /**
     * Toggled every 1240 ms by startPulseAnimation; picks which scale pair new animators drive and
     * which pair onDraw paints beneath the other.
     */
    private boolean pulsePhase = false;

    private int targetColor;
    private int currentColor;
    private ValueAnimator colorAnimator;

    float sweepAngle;
    float hollowScale;
    float rotateFraction = 0;
    float startAngle = -90f;
    private RectF ringRect = new RectF();
    RectF pulseRect = new RectF();
    private Matrix shieldMatrix = new Matrix();
    /**
     * Field initialisers run after the View constructor and before the constructor body, so the
     * constructor can blend with this.
     */
    private int backgroundColor = getResources().getColor(R.color.window_background);
    /**
     * Colour of the bands and outline, blended from backgroundColor and currentColor; recomputed
     * on every colour fade frame.
     */
    private int ringColor;
    /**
     * Scratch paint for layers, masks and the wedge; onDraw changes its mode, colour and alpha as
     * it goes, so the order of those calls matters.
     */
    private Paint clearPaint;
    Paint strokePaint;
    Bitmap hollowBitmap;
    Bitmap solidBitmap;
    private Paint shieldPaint;
    private float solidScaleA;
    private float solidScaleB;

    public SecurityScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentColor = SecurityUtils.getSecurityColor(SecurityUtils.getSecurityState(), context);
        targetColor = currentColor;
        ringColor = SecurityUtils.blendColor(backgroundColor, 0x99, SecurityUtils.blendColor(currentColor, 0x33, backgroundColor));
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);

        shieldPaint = new Paint();
        shieldPaint.setStyle(Paint.Style.FILL);
        shieldPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(ringColor);
        strokePaint.setAntiAlias(true);
    }

    /**
     * Renders a vector drawable into a new view-sized bitmap as a centred square of side
     * shieldSize * scale; e.g. a 400x300 view at scale 0.64 gets bounds 104, 54, 296, 246. The
     * view size must be positive, as Bitmap.createBitmap rejects zero.
     */
    private Bitmap renderShield(float scale, int id) {
        //Create a vector drawable compat with given Id
        VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(getResources(), id, null);
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawableCompat.setBounds(
                (int) ((float) (viewWidth - shieldSize * scale) / 2),
                (int) ((float) (viewHeight - shieldSize * scale) / 2),
                (int) ((float) (viewWidth + shieldSize * scale) / 2),
                (int) ((float) (viewHeight + shieldSize * scale) / 2)
        );
        vectorDrawableCompat.draw(canvas);
        return bitmap;
    }

    /**
     * Starts one pulse and posts itself again 1240 ms later with pulsePhase flipped. Each pulse
     * lasts 1640 ms and overlaps the next, which is why the two phases drive separate scale pairs.
     */
    final void startPulseAnimation() {
        postDelayed(new Runnable() {
            @Override
            public final void run() {
                pulsePhase = !pulsePhase;
                startPulseAnimation();
            }
        }, 1240);
        // Captured now so this pulse keeps writing the same pair after pulsePhase flips.
        final boolean pulse = pulsePhase;
        final ValueAnimator valueAnimatorA = ValueAnimator.ofFloat(0, 1);
        valueAnimatorA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                if (pulse) {
                    // Outer edge grows from base shieldScale / 0.64 to 1.48 times it: with
                    // shieldScale 0.656, from 1.025 to about 1.517.
                    hollowPulseScaleA = (1 + 0.48f * val) * (shieldScale / 0.64f);
                } else {
                    solidScaleA = (1 + 0.48f * val) * (shieldScale / 0.64f);
                }
            }
        });
        valueAnimatorA.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        valueAnimatorA.setDuration(1640);
        valueAnimatorA.start();
        final ValueAnimator valueAnimatorB = ValueAnimator.ofFloat(0, 1);
        valueAnimatorB.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                if (pulse) {
                    // reverse() runs the value from 1 down to 0, so the inner edge grows from 1 to
                    // about 1.517 behind the outer edge and the band thins as they meet.
                    hollowPulseScaleB = (1 - val) * (shieldScale * 1.48f / 0.64f - 1) + 1;
                } else {
                    solidScaleB = (1 - val) * (shieldScale * 1.48f / 0.64f - 1) + 1;
                }
            }
        });
        valueAnimatorB.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                // Both edges snap to the same base scale, so the background copy covers the ring
                // copy and the band vanishes.
                if (pulse) {
                    hollowPulseScaleA = shieldScale / 0.64f;
                    hollowPulseScaleB = shieldScale / 0.64f;
                } else {
                    solidScaleA = shieldScale / 0.64f;
                    solidScaleB = shieldScale / 0.64f;
                }
            }
        });
        valueAnimatorB.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        valueAnimatorB.setDuration(1640).setStartDelay(120);
        valueAnimatorB.reverse();
    }

    public float getRotateFraction() {
        return rotateFraction;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Once the scan is over and the lap is almost done, nothing is drawn, not even the
        // outline.
        if (rotateFraction > 0.98f && securityScanOver) {
            return;
        }

        if (!ringsHidden) {
            // Offscreen layer so the DST_OUT and DST_IN modes below act only on the bands and
            // wedge, not on what lies behind the view.
            canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
            if (pulsePhase) {
                shieldMatrix.setScale(solidScaleA, solidScaleA, viewWidth / 2, viewHeight / 2);
                shieldPaint.setColorFilter(new PorterDuffColorFilter(ringColor, PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(solidBitmap, shieldMatrix, shieldPaint);
                shieldMatrix.setScale(solidScaleB, solidScaleB, viewWidth / 2, viewHeight / 2);
                shieldPaint.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(solidBitmap, shieldMatrix, shieldPaint);
            }

            shieldMatrix.setScale(hollowPulseScaleA, hollowPulseScaleA, viewWidth / 2, viewHeight / 2);
            shieldPaint.setColorFilter(new PorterDuffColorFilter(ringColor, PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(solidBitmap, shieldMatrix, shieldPaint);
            shieldMatrix.setScale(hollowPulseScaleB, hollowPulseScaleB, viewWidth / 2, viewHeight / 2);
            shieldPaint.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(solidBitmap, shieldMatrix, shieldPaint);

            if (!pulsePhase) {
                shieldMatrix.setScale(solidScaleA, solidScaleA, viewWidth / 2, viewHeight / 2);
                shieldPaint.setColorFilter(new PorterDuffColorFilter(ringColor, PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(solidBitmap, shieldMatrix, shieldPaint);
                shieldMatrix.setScale(solidScaleB, solidScaleB, viewWidth / 2, viewHeight / 2);
                shieldPaint.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(solidBitmap, shieldMatrix, shieldPaint);
            }

            // cut the shield itself out of the pulse rings
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // Drawn unscaled, so the cut matches the solid shield at its 0.64 size.
            canvas.drawBitmap(solidBitmap, 0, 0, clearPaint);

            clearPaint.setXfermode(null);
            // Second layer holds the wedge alone, so the DST_IN mask below trims the wedge and
            // leaves the bands.
            canvas.saveLayer(0, 0, viewWidth, viewHeight, clearPaint, Canvas.ALL_SAVE_FLAG);

            clearPaint.setStyle(Paint.Style.FILL);
            clearPaint.setColor(currentColor);
            clearPaint.setAlpha(51);
            // Trailing wedge ending at startAngle, sweepAngle degrees long, in currentColor at
            // alpha 51; the pulseRect copy next covers its centre out to pulseRadius.
            canvas.drawArc(ringRect, startAngle - sweepAngle, sweepAngle, true, clearPaint);
            clearPaint.setStyle(Paint.Style.FILL);
            clearPaint.setColor(backgroundColor);
            clearPaint.setAlpha(153);
            canvas.drawArc(pulseRect, startAngle - sweepAngle, sweepAngle, true, clearPaint);
            clearPaint.setStyle(Paint.Style.FILL);
            clearPaint.setColor(currentColor);
            clearPaint.setAlpha(255);
            // One-degree full-alpha wedge marks the leading edge.
            canvas.drawArc(ringRect, startAngle, 1, true, clearPaint);

            clearPaint.setStyle(Paint.Style.STROKE);
            clearPaint.setStrokeWidth(0.0064f * shieldSize);
            clearPaint.setColor(backgroundColor);
            clearPaint.setAlpha(255);
            // Stroke width 0.0064 of shieldSize; then a filled centre disc of innerRadius, both in
            // backgroundColor.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, pulseRadius, clearPaint);
            clearPaint.setStyle(Paint.Style.FILL);
            clearPaint.setColor(backgroundColor);
            clearPaint.setAlpha(255);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, clearPaint);

            // keep the scan sweep only inside the shield shape
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(solidMaskBitmap, 0, 0, clearPaint);
            clearPaint.setXfermode(null);

            // Pops the wedge layer onto the band layer, then that onto the view.
            canvas.restore();
            canvas.restore();
        }

        strokePaint.setColorFilter(new PorterDuffColorFilter(ringColor, PorterDuff.Mode.SRC_IN));
        // hollowScale stays 0, hiding the outline, until the expand listener writes it.
        shieldMatrix.setScale(hollowScale, hollowScale, viewWidth / 2, viewHeight / 2);
        canvas.drawBitmap(hollowBitmap, shieldMatrix, strokePaint);

        if (isPreKitKat) {
            ((View) getParent()).invalidate();
        }
    }

    /**
     * Recomputes geometry and re-renders all three bitmaps; e.g. 400x300 gives shieldSize 300,
     * radius 150, innerRadius 30 and a 297-wide ringRect from 51.5 to 348.5. Integer division
     * drops half pixels: 301 also gives radius 150.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        shieldSize = Math.min(viewWidth, viewHeight);
        radius = shieldSize / 2;
        innerRadius = radius / 5;
        float ringSize = shieldSize * 0.99f;
        ringRect.set((viewWidth - ringSize) / 2, (viewHeight - ringSize) / 2, (viewWidth + ringSize) / 2, (viewHeight + ringSize) / 2);

        shieldScale = 0.65599996f;
        strokePaint.setStrokeWidth(0.016f * shieldSize);
        // solidMaskBitmap is a separate render of the same shield, used only as the DST_IN mask.
        solidBitmap = renderShield(0.64f, R.drawable.solid_shield);
        hollowBitmap = renderShield(shieldScale, R.drawable.hollow_shield);
        solidMaskBitmap = renderShield(0.64f, R.drawable.solid_shield);
    }

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public void setSecurityScanOver(boolean securityScanOver) {
        this.securityScanOver = securityScanOver;
    }

    ScanListener scanListener;

    public interface ScanListener {
        void onScanFinished();
    }

    /**
     * Fades from currentColor, possibly mid-fade, to the new target over 700 ms; an unchanged
     * target does nothing. The old animator is cancelled and stripped of listeners so its frames
     * stop writing currentColor.
     */
    public void setTargetSecurityColor(int targetColor) {
        if (this.targetColor != targetColor) {
            this.targetColor = targetColor;
            if (colorAnimator != null) {
                colorAnimator.cancel();
                colorAnimator.removeAllUpdateListeners();
            }
            colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), currentColor, targetColor);
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animator) {
                    currentColor = (int) animator.getAnimatedValue();
                    int stop3BackgroundColor = SecurityUtils.blendColor(currentColor, 0x33, backgroundColor);
                    ringColor = SecurityUtils.blendColor(backgroundColor, 0x99, stop3BackgroundColor);
                    shieldPaint.setColor(ringColor);
                    invalidate();
                }
            });
            colorAnimator.setDuration(700).start();
        }
    }
}
