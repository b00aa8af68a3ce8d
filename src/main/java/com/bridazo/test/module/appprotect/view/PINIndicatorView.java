package com.bridazo.test.module.appprotect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The row of dots over the PIN keyboard: one filled dot per digit typed. When the fourth digit is
 * typed the PIN is handed to the listener, which shows it as right (2) or wrong (3); the next digit
 * after that starts a new PIN.
 */
public class PINIndicatorView extends View {

    public static final int PIN_LENGTH = 4;
    public static final int MODE_NORMAL = 1;
    public static final int MODE_SUCCESS = 2;
    public static final int MODE_ERROR = 3;

    public interface OnPINFinishedListener {
        void onPINFinished(String pinText);
    }

    private final StringBuilder pin = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPINFinishedListener listener;
    private int displayMode = MODE_NORMAL;

    public PINIndicatorView(Context context) {
        this(context, null);
    }

    public PINIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnPINFinishedListener(OnPINFinishedListener listener) {
        this.listener = listener;
    }

    /** Adds one digit (a key's text); a finished or refused PIN is dropped first. */
    public void append(String digit) {
        if (displayMode != MODE_NORMAL || pin.length() >= PIN_LENGTH) {
            reset();
        }
        pin.append(digit);
        invalidate();
        if (pin.length() == PIN_LENGTH && listener != null) {
            listener.onPINFinished(pin.toString());
        }
    }

    /** Takes back the last digit typed. */
    public void deleteDigit() {
        if (displayMode != MODE_NORMAL) {
            reset();
        } else if (pin.length() > 0) {
            pin.deleteCharAt(pin.length() - 1);
            invalidate();
        }
    }

    /** Drops every digit typed; the display mode stays. */
    public void clear() {
        pin.setLength(0);
        invalidate();
    }

    /** Drops every digit typed and goes back to the normal display. */
    public void reset() {
        pin.setLength(0);
        displayMode = MODE_NORMAL;
        invalidate();
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
        invalidate();
    }

    public int getDigitCount() {
        return pin.length();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / (float) (PIN_LENGTH + 1);
        float radius = Math.min(step / 4, getHeight() / 3f);
        int color = displayMode == MODE_ERROR ? Color.rgb(0xF4, 0x43, 0x36)
                : displayMode == MODE_SUCCESS ? Color.rgb(0x4C, 0xAF, 0x50) : Color.WHITE;
        paint.setColor(color);
        for (int i = 0; i < PIN_LENGTH; i++) {
            paint.setStyle(i < pin.length() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(step * (i + 1), getHeight() / 2f, radius, paint);
        }
    }
}
