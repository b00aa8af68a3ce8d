package com.bridazo.test.module.cpucooler.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bridazo.test.R;

/**
 * A snowflake of six arms. The cool-down screen grows one from nothing while it turns (SnowView$1
 * steps it, SnowView$2 ends it); the falling flakes are drawn whole.
 */
public class SnowView extends View {

    private boolean needGrow = false;
    /**
     * 0 to 1 over the growth.
     */
    float progress = 0f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SnowView(Context context) {
        this(context, null);
    }

    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.cpu_cooldown_foreground));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * While true the flake is drawn at the size progress gives; otherwise whole.
     */
    public void setNeedGrow(boolean needGrow) {
        this.needGrow = needGrow;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float scale = needGrow ? progress : 1f;
        float radius = Math.min(getWidth(), getHeight()) / 2f * scale;
        if (radius <= 0) {
            return;
        }
        paint.setStrokeWidth(Math.max(1f, radius / 8f));
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.save();
        canvas.rotate(needGrow ? 180f * progress : 0f, centerX, centerY);
        for (int i = 0; i < 6; i++) {
            canvas.drawLine(centerX, centerY, centerX, centerY - radius, paint);
            // a small V on each arm
            canvas.drawLine(centerX, centerY - radius * 0.6f, centerX - radius * 0.2f, centerY - radius * 0.8f, paint);
            canvas.drawLine(centerX, centerY - radius * 0.6f, centerX + radius * 0.2f, centerY - radius * 0.8f, paint);
            canvas.rotate(60f, centerX, centerY);
        }
        canvas.restore();
    }
}
