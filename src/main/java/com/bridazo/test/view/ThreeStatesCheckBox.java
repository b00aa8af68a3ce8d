package com.bridazo.test.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A check box with a third, mixed state, for a header over rows that may be partly checked:
 * STATE_UNCHECKED (0), STATE_MIXED (1) or STATE_CHECKED (2). A click checks it, or unchecks it
 * when it was checked, and then tells the listener the new state.
 */
public class ThreeStatesCheckBox extends View implements View.OnClickListener {

    private static final int STATE_UNCHECKED = 0;
    private static final int STATE_MIXED = 1;
    private static final int STATE_CHECKED = 2;

    public interface OnCheckBoxClickListener {
        void onCheckBoxClick(ThreeStatesCheckBox checkBox, int state);
    }

    private int checkedState = STATE_UNCHECKED;
    private OnCheckBoxClickListener listener;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    public ThreeStatesCheckBox(Context context) {
        this(context, null);
    }

    public ThreeStatesCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setColor(0xFF4486F4);
        boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        markPaint.setColor(0xFFFFFFFF);
        markPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setOnClickListener(this);
    }

    public void setCheckedState(int state) {
        checkedState = state;
        invalidate();
    }

    public void setOnCheckBoxClickListener(OnCheckBoxClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        setCheckedState(checkedState == STATE_CHECKED ? STATE_UNCHECKED : STATE_CHECKED);
        if (listener != null) {
            listener.onCheckBoxClick(this, checkedState);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth(), getHeight()) * 0.75f;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        box.set(left, top, left + side, top + side);
        // Unchecked: an empty outline; mixed: filled with a dash; checked: filled with a tick.
        boxPaint.setStyle(checkedState == STATE_UNCHECKED ? Paint.Style.STROKE : Paint.Style.FILL);
        canvas.drawRoundRect(box, side * 0.1f, side * 0.1f, boxPaint);
        if (checkedState == STATE_MIXED) {
            canvas.drawLine(left + side * 0.25f, top + side / 2f, left + side * 0.75f, top + side / 2f, markPaint);
        } else if (checkedState == STATE_CHECKED) {
            canvas.drawLine(left + side * 0.22f, top + side * 0.52f, left + side * 0.42f, top + side * 0.72f, markPaint);
            canvas.drawLine(left + side * 0.42f, top + side * 0.72f, left + side * 0.78f, top + side * 0.3f, markPaint);
        }
    }
}
