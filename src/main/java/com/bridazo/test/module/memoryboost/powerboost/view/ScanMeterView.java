/*
 * Draws a gauge: a tinted disc with a white rim, a 270-degree track with thirteen ticks, a white
 * progress band over it, and a needle that points at the band's end. startAnimation sweeps the
 * shared sweepAngle field up to 270 degrees, holds it, and sweeps it back, invalidating on each
 * frame, and onDraw reads that field. All geometry scales from diameter, the smaller side of the
 * view. onSizeChanged sets diameter together with the rim width and the needle bitmap, so drawing
 * depends on it having run.
 */
package com.bridazo.test.module.memoryboost.powerboost.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.util.AttributeSet;
import android.view.View;

import com.bridazo.test.R;
import com.bridazo.test.module.security.SecurityUtils;

/**
 * The custom View used for scan meter.
 *
 */

public class ScanMeterView extends View {

    /**
     * Resource colours are read in field initialisers, which run after the View constructor, so
     * getResources is usable here.
     */
    private int primaryColor = getResources().getColor(R.color.primary_blue);
    private int maskColor = getResources().getColor(R.color.scan_mask_white);
    private int whiteColor = getResources().getColor(R.color.fan_blade_white);

    private Paint ringPaint = new Paint();
    private Paint maskPaint;
    private Paint progressPaint;
    private Paint tickPaint;
    private Paint trackPaint;
    private Paint handPaint;
    private Bitmap handBitmap;

    private float diameter;
    private float width;
    private float height;
    private float sweepAngle;

    private AnimatorSet animatorSet;

    public ScanMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setAntiAlias(true);

        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        // The disc colour is a blend of the mask and primary colours made by
        // SecurityUtils.blendColor.
        maskPaint.setColor(SecurityUtils.blendColor(maskColor, primaryColor));
        maskPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setColor(whiteColor);
        progressPaint.setAntiAlias(true);

        tickPaint = new Paint();
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(4f);
        tickPaint.setColor(whiteColor);
        tickPaint.setAntiAlias(true);

        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setColor(primaryColor);
        trackPaint.setAntiAlias(true);

        handPaint = new Paint();
        handPaint.setAntiAlias(true);
    }

    public final void startAnimation() {
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
        }

        // One AnimatorSet is reused across calls, and cancelling it first stops a run still in
        // progress before this one starts.
        animatorSet.cancel();

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                // Fill phase: 0 to 270 degrees in 1480 ms, easing out; for example, fraction 0.5
                // gives 135 degrees.
                sweepAngle = 270f * animation.getAnimatedFraction();
                invalidate();
            }
        });
        animator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        animator.setDuration(1480);

        ValueAnimator animatorOut = ValueAnimator.ofFloat(0, 1);
        animatorOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = 270f * (1.0f - animation.getAnimatedFraction());
                invalidate();
            }
        });
        animatorOut.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        animatorOut.setDuration(1480);
        // Both animators start together, so this 2480 ms delay holds the full 270-degree sweep for
        // 1000 ms after the fill phase ends, and the empty phase finishes at 3960 ms.
        animatorOut.setStartDelay(2480);

        animatorSet.play(animator).with(animatorOut);

        animatorSet.start();
    }

    public final void stopAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        canvas.drawCircle(width / 2, height / 2, diameter / 2, maskPaint);
        // The rim circle has radius 0.4825 times the diameter and a stroke of 0.035 times it (set
        // in onSizeChanged), so its outer edge lands at half the diameter, flush with the disc.
        canvas.drawCircle(width / 2, height / 2, diameter * 0.965f / 2, ringPaint);

        // In canvas angles 0 is three o'clock and angles grow clockwise, so 135 to 405 degrees
        // runs from lower left over the top to lower right, leaving a 90-degree gap at the bottom.
        canvas.drawArc(new RectF(width / 2 - diameter * 0.435f, height / 2 - diameter * 0.435f,
                                        width / 2 + diameter * 0.435f, height / 2 + diameter * 0.435f),
                       135f, 270, true, trackPaint);

        // Thirteen ticks at 22.5-degree steps span twelve gaps, exactly 270 degrees, so ticks sit
        // at both ends of the track; each runs from 0.345 to 0.425 of the diameter out from the
        // centre.
        for (int i = 0; i < 13; i++) {
            double angle = Math.PI * (135f + 22.5f * i) / 180;
            canvas.drawLine(width / 2 + (float)Math.cos(angle) * 0.345f * diameter,
                            height / 2 + (float)Math.sin(angle) * 0.345f * diameter,
                            width / 2 + (float)Math.cos(angle) * 0.425f * diameter,
                            height / 2 + (float)Math.sin(angle) * 0.425f * diameter,
                            tickPaint);
        }

        // The progress wedge uses the track's bounds and start angle, so a sweepAngle of 135 fills
        // it up to the top.
        canvas.drawArc(new RectF(width / 2 - diameter * 0.435f, height / 2 - diameter * 0.435f,
                                        width / 2 + diameter * 0.435f, height / 2 + diameter * 0.435f),
                       135f, sweepAngle, true, progressPaint);

        // Covering the centre again with the disc colour trims both wedges to a band between 0.335
        // and 0.435 of the diameter from the centre.
        canvas.drawCircle(width / 2, height / 2, diameter * 0.335f, maskPaint);

        // Turning the canvas to the band's end and drawing the needle along the positive x axis
        // points it at the current progress. It starts 0.15 of the diameter out and is 0.25 long,
        // so it reaches 0.4. Its top is raised by half its 0.02 thickness to centre it on the
        // axis.
        canvas.rotate(135f + sweepAngle, width / 2, height / 2);
        canvas.drawBitmap(handBitmap, width / 2 + diameter * 0.15f, height / 2 - diameter * 0.02f / 2, handPaint);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        // Using the smaller side keeps the gauge round and inside the view when the view is not
        // square.
        diameter = Math.min(width, height);

        ringPaint.setStrokeWidth(diameter * 0.035f);

        // The needle is drawn untinted, in the vector's own colours, at 0.25 by 0.02 of the
        // diameter to match the offsets used in onDraw.
        VectorDrawableCompat handDrawable =
                VectorDrawableCompat.create(getResources(), R.drawable.meter_hand, null);
        Bitmap bitmap =
                Bitmap.createBitmap((int)(diameter * 0.25f), (int)(diameter * 0.02f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        handDrawable.setBounds(0, 0, (int)(diameter * 0.25f), (int)(diameter * 0.02f));
        handDrawable.draw(canvas);

        handBitmap = bitmap;
    }
}
