/*
 * Draws a circular percentage gauge: a full background ring, a progress arc running clockwise from
 * the top, and a translucent pie wedge under that arc. The constructor sizes the stroke and inner
 * padding from dimension resources. onMeasure fits the shared arcBounds to the measured size, and
 * setPercent changes the sweep and colours before requesting the redraw that onDraw renders.
 */
package com.bridazo.test.module.notificationtoggle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.tormerio.commons.config.RemoteConfig;
import com.bridazo.test.R;

public final class PercentRingView extends View {
    private Paint fillPaint;
    private Paint trackPaint;
    private Paint progressPaint;
    private float borderWidth, sweepAngle;
    private RectF arcBounds;
    private int iconWidth, iconHeight;
    /**
     * Both thresholds are read once, when the class loads, and every instance shares them.
     */
    private static final int safePercentThreshold = RemoteConfig.getInt(50, new String[]{"Application", "Modules", "MemoryBoost", "SafePercent"});
    private static final int dangerPercentThreshold = RemoteConfig.getInt(60, new String[]{"Application", "Modules", "MemoryBoost", "DangerPercent"});
    private int ringPadding;

    public PercentRingView(Context context) {
        super(context, null);
        this.arcBounds = new RectF();
        this.borderWidth = this.getResources().getDimensionPixelSize(R.dimen.notification_toggle_circle_view_border_width);
        this.iconWidth = context.getResources().getDimensionPixelSize(R.dimen.notification_toggle_icon_width);
        this.iconHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_toggle_icon_height);
        // The padding is 10% of the icon width, rounded, so a 40 px icon width leaves 4 px between
        // the view edge and the stroke.
        this.ringPadding = Math.round(0.1f * this.getResources().getDimension(R.dimen.notification_toggle_icon_width));
        this.sweepAngle = 0.0f;
        this.arcBounds = new RectF();
        this.trackPaint = new Paint();
        this.trackPaint.setStyle(Paint.Style.STROKE);
        this.trackPaint.setStrokeWidth(this.borderWidth);
        this.trackPaint.setColor(-9932684);
        this.trackPaint.setAntiAlias(true);
        this.progressPaint = new Paint();
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setStrokeWidth(this.borderWidth);
        this.progressPaint.setColor(-9225156);
        this.progressPaint.setAntiAlias(true);
        (this.fillPaint = new Paint()).setStyle(Paint.Style.FILL);
        this.fillPaint.setStrokeWidth(0.0f);
        this.fillPaint.setColor(-9225156);
        this.fillPaint.setAlpha(51);
        this.fillPaint.setAntiAlias(true);
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The wedge is drawn first, with useCenter set, so both strokes cover it. A start angle of
        // -90 degrees is twelve o'clock, and positive sweeps run clockwise.
        canvas.drawArc(this.arcBounds, -90.0f, this.sweepAngle, true, this.fillPaint);
        canvas.drawArc(this.arcBounds, 0.0f, 360.0f, false, this.trackPaint);
        canvas.drawArc(this.arcBounds, -90.0f, this.sweepAngle, false, this.progressPaint);
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize uses the icon dimensions only for an UNSPECIFIED spec; otherwise it takes
        // the parent's size.
        final int width = getDefaultSize(this.iconWidth, widthMeasureSpec);
        final int height = getDefaultSize(this.iconHeight, heightMeasureSpec);
        final float halfBorder = this.borderWidth / 2.0f;
        // The stroke straddles its path, so the rectangle is inset by half the stroke plus the
        // padding to keep the ring inside the view. A 100 px square with a 4 px border and 4 px
        // padding spans 6 to 94 on both axes.
        this.arcBounds.set(halfBorder + this.ringPadding, halfBorder + this.ringPadding, width - this.ringPadding - halfBorder, height - this.ringPadding - halfBorder);
        this.setMeasuredDimension(width, height);
    }

    // Colors the ring by the configured safe/danger thresholds.
    public final void setPercent(final int percent) {
        // Percent maps linearly to degrees, so 25 gives 90. The value is not clamped, and 150
        // would sweep 540 degrees.
        this.sweepAngle = 360.0f * (percent / 100.0f);
        // The tests are strict, so a percent equal to a threshold stays in the lower band. With
        // thresholds of 50 and 60, a value of 60 takes the middle colour and 61 takes the top one.
        if (percent > dangerPercentThreshold) {
            this.progressPaint.setColor(-769226);
            this.fillPaint.setColor(-769226);
        } else if (percent > safePercentThreshold) {
            this.progressPaint.setColor(-16896);
            this.fillPaint.setColor(-16896);
        } else {
            this.progressPaint.setColor(-12417548);
            this.fillPaint.setColor(-12417548);
        }
        // setColor replaces the whole ARGB value, alpha included, so the wedge's 51/255
        // transparency must be set again after each colour change.
        this.fillPaint.setAlpha(51);
        this.invalidate();
    }
}
