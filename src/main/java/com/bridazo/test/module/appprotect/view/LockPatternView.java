package com.bridazo.test.module.appprotect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of dots to draw an unlock pattern on. The pattern is reported when the finger
 * lifts, as the number of dots and the dots' indices (0 to 8, row by row) in drawing order, e.g.
 * "0125" for an L across the top row and down the right side. Crossing a dot that lies between two
 * chosen ones takes it in too, as on the system lock screen.
 */
public class LockPatternView extends View {

    /** Display modes: drawing, right pattern, wrong pattern. */
    public static final int MODE_NORMAL = 1;
    public static final int MODE_SUCCESS = 2;
    public static final int MODE_ERROR = 3;

    /** How long a right or wrong pattern stays shown before the grid clears. */
    private static final long RESULT_SHOWN_MS = 800;

    public interface OnPatternCompleteListener {
        void onPatternComplete(int patternSize, String patternPwd);
    }

    private final List<Integer> selected = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private OnPatternCompleteListener listener;
    private int displayMode = MODE_NORMAL;
    private boolean pathHide;
    private int lineColor = Color.WHITE;
    private float touchX;
    private float touchY;
    private boolean drawing;

    private final Runnable clearPattern = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setGestureFinishListener(OnPatternCompleteListener listener) {
        this.listener = listener;
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    /** Hides the drawn lines (and the chosen dots' marks), so nobody can read the pattern. */
    public void setPathHide(boolean hide) {
        pathHide = hide;
        invalidate();
    }

    /**
     * Shows the pattern just drawn as right (2) or wrong (3); it clears a moment later. 1 clears it
     * at once.
     */
    public void setDisplayMode(int mode) {
        displayMode = mode;
        removeCallbacks(clearPattern);
        if (mode == MODE_NORMAL) {
            clearPattern();
        } else {
            postDelayed(clearPattern, RESULT_SHOWN_MS);
            invalidate();
        }
    }

    public void clearPattern() {
        removeCallbacks(clearPattern);
        selected.clear();
        drawing = false;
        displayMode = MODE_NORMAL;
        invalidate();
    }

    private float cellSize() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float left() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - cellSize() * 3) / 2;
    }

    private float top() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - cellSize() * 3) / 2;
    }

    /** Centre of dot index (0 to 8) on the x axis. */
    public float centerX(int index) {
        return left() + cellSize() * (index % 3 + 0.5f);
    }

    public float centerY(int index) {
        return top() + cellSize() * (index / 3 + 0.5f);
    }

    /** The dot under the point, or -1: a dot answers within a third of a cell of its centre. */
    private int hit(float x, float y) {
        float radius = cellSize() / 3;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    private void add(int index) {
        if (index < 0 || selected.contains(index)) {
            return;
        }
        if (!selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            // the dot half way between two dots of a row, column or diagonal
            if ((last + index) % 2 == 0 && Math.abs(last / 3 - index / 3) != 1 && Math.abs(last % 3 - index % 3) != 1) {
                int middle = (last + index) / 2;
                if (!selected.contains(middle)) {
                    selected.add(middle);
                }
            }
        }
        selected.add(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                add(hit(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    add(hit(event.getHistoricalX(i), event.getHistoricalY(i)));
                }
                add(hit(touchX, touchY));
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (listener != null) {
                    StringBuilder pattern = new StringBuilder();
                    for (int index : selected) {
                        pattern.append(index);
                    }
                    listener.onPatternComplete(selected.size(), pattern.toString());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private int modeColor() {
        switch (displayMode) {
            case MODE_SUCCESS:
                return Color.rgb(0x4C, 0xAF, 0x50);
            case MODE_ERROR:
                return Color.rgb(0xF4, 0x43, 0x36);
            default:
                return lineColor;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellSize();
        if (cell <= 0) {
            return;
        }
        int color = modeColor();
        boolean showPath = !pathHide || displayMode == MODE_ERROR;
        for (int i = 0; i < 9; i++) {
            boolean chosen = showPath && selected.contains(i);
            dotPaint.setColor(chosen ? color : lineColor);
            canvas.drawCircle(centerX(i), centerY(i), chosen ? cell / 7 : cell / 14, dotPaint);
        }
        if (showPath && !selected.isEmpty()) {
            linePaint.setColor(color);
            linePaint.setStrokeWidth(cell / 14);
            path.reset();
            for (int n = 0; n < selected.size(); n++) {
                int index = selected.get(n);
                if (n == 0) {
                    path.moveTo(centerX(index), centerY(index));
                } else {
                    path.lineTo(centerX(index), centerY(index));
                }
            }
            if (drawing) {
                path.lineTo(touchX, touchY);
            }
            canvas.drawPath(path, linePaint);
        }
    }
}
