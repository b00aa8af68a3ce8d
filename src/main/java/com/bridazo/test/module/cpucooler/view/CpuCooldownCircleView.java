package com.bridazo.test.module.cpucooler.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bridazo.test.R;

/**
 * The ring of the cool-down screen. Its arc fills once while the apps are stopped (CpuCooldownCircleView$1
 * steps it, CpuCooldownCircleView$2 ends it and tells the screen), then the ring shrinks away
 * (CpuCooldownCircleView$3, $4).
 */
public class CpuCooldownCircleView extends View {

    /**
     * Told when the arc is full.
     */
    public interface GrowListener {
        void onGrowEnd();
    }

    /**
     * 0 to 1 while the arc fills.
     */
    float growProgress = 0f;
    /**
     * 0 to 1 while the ring shrinks away.
     */
    float shrinkProgress = 0f;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CpuCooldownCircleView(Context context) {
        this(context, null);
    }

    public CpuCooldownCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        int color = getResources().getColor(R.color.cpu_cooldown_foreground);
        // The ring is the arc's colour at 40 % opacity.
        ringPaint.setColor(color & 0x00FFFFFF | 0x66000000);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 40f);
        float radius = (Math.min(getWidth(), getHeight()) / 2f - stroke) * (1f - shrinkProgress);
        if (radius <= 0) {
            return;
        }
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        bounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawOval(bounds, ringPaint);
        canvas.drawArc(bounds, -90f, 360f * growProgress, false, arcPaint);
    }
}
