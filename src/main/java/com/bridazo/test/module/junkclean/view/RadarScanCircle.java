package com.bridazo.test.module.junkclean.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.bridazo.test.R;

/**
 * The junk scan's radar. Its states: 100 shows the used-storage arc (startAngle, sweepAngle,
 * arcPaint as a stroke) while it shrinks away ($2, $3) and then the enter transition that
 * EnterListener follows; 101 scans, a translucent wedge sweeping round the disc ($4, one round
 * per ROUND_DURATION, each end told to ScanListener) while two gray rings spread outward from it
 * (scanHandler); 102 is the end, where the rings fade out ($5, $6). The owner sets up each state's
 * paints and animators itself.
 */
public class RadarScanCircle extends View {

    /**
     * Told how far the enter transition after the arc has gone, then that it finished.
     */
    public interface EnterListener {
        void onEnterFinished();

        void onEnterUpdate(float fraction);
    }

    /**
     * Told each time the scan wedge completes a round.
     */
    public interface ScanListener {
        void onScanRoundEnd();
    }

    /**
     * One turn of the scan wedge, in ms.
     */
    static final long ROUND_DURATION = 1200;
    /**
     * The enter transition after the arc, in ms.
     */
    static final long ENTER_DURATION = 375;
    /**
     * The spreading rings move one step every RING_STEP ms and cross their distance in
     * RING_PERIOD ms.
     */
    private static final long RING_STEP = 16;
    private static final long RING_PERIOD = 1600;

    public int state;
    public float startAngle;
    public float sweepAngle;
    public final float strokeWidth;

    public final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint firstRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint secondRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The oval of the spread rings' start, ringOutset beyond the disc on each side.
     */
    public final RectF ringRect = new RectF();
    public final float ringOutset;
    private final RectF arcRect = new RectF();

    /**
     * The disc's radius (half the width) and the radius of the dot at its centre while scanning.
     */
    public float maxRadius;
    public float currentRadius;
    /**
     * How much of the wedge shows, 0 to 1.
     */
    public float scanProgress;
    /**
     * The wedge's colour now; it moves towards targetColor as the scan runs.
     */
    public int currentColor = 0xff4285f4;
    int targetColor = 0xff4285f4;
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    public ValueAnimator scanAnimator;
    /**
     * Message 100 moves the spreading rings one step and sends itself again.
     */
    public final Handler scanHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                ringPhase = (ringPhase + (float) RING_STEP / RING_PERIOD) % 1f;
                invalidate();
                sendEmptyMessageDelayed(100, RING_STEP);
            }
        }
    };
    /**
     * Where the first ring is on its way out, 0 to 1; the second is half a period behind.
     */
    float ringPhase;
    private float ringDiffusionDistance;

    ScanListener scanListener;
    EnterListener enterListener;
    /**
     * Rounds completed by the current scan animator.
     */
    long roundsDone;

    public RadarScanCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.default_ring_width);
        ringOutset = strokeWidth;
        arcPaint.setColor(currentColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(currentColor);
        backgroundPaint.setAlpha(26);
        firstRingPaint.setStyle(Paint.Style.STROKE);
        firstRingPaint.setStrokeWidth(strokeWidth / 2);
        secondRingPaint.setStyle(Paint.Style.STROKE);
        secondRingPaint.setStrokeWidth(strokeWidth / 2);
    }

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
        roundsDone = 0;
    }

    public void setEnterListener(EnterListener enterListener) {
        this.enterListener = enterListener;
    }

    /**
     * How far beyond the disc the gray rings spread, in px.
     */
    public void setDistanceGrayRingDiffusion(float distance) {
        ringDiffusionDistance = Math.max(0f, distance);
    }

    /**
     * The colour the scan wedge turns to while it sweeps.
     */
    public void setTargetColor(int color) {
        targetColor = color;
    }

    /**
     * One step of the scan animator ($4): the wedge's angle and colour, and the round's end.
     */
    void updateScan(long playTime) {
        startAngle = (playTime % ROUND_DURATION) * 360f / ROUND_DURATION - 90f;
        currentColor = (Integer) argbEvaluator.evaluate(0.1f, currentColor, targetColor);
        int alpha = arcPaint.getAlpha();
        arcPaint.setColor(currentColor);
        arcPaint.setAlpha(alpha);
        long rounds = playTime / ROUND_DURATION;
        if (rounds > roundsDone) {
            roundsDone = rounds;
            if (scanListener != null) {
                scanListener.onScanRoundEnd();
            }
        }
        invalidate();
    }

    /**
     * Runs the enter transition that follows the arc ($3) and tells the enter listener.
     */
    void startEnter() {
        ValueAnimator enterAnimator = ValueAnimator.ofFloat(0f, 1f);
        enterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (enterListener != null) {
                    enterListener.onEnterUpdate(animation.getAnimatedFraction());
                }
            }
        });
        enterAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (enterListener != null) {
                    enterListener.onEnterFinished();
                }
            }
        });
        enterAnimator.setDuration(ENTER_DURATION).start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maxRadius = Math.min(w, h) / 2f;
        arcRect.set(strokeWidth / 2, strokeWidth / 2, w - strokeWidth / 2, w - strokeWidth / 2);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scanHandler.removeCallbacksAndMessages(null);
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getWidth() / 2f;
        if (state == 100) {
            canvas.drawCircle(cx, cy, maxRadius - strokeWidth / 2, backgroundPaint);
            canvas.drawArc(arcRect, startAngle, sweepAngle, false, arcPaint);
            return;
        }
        // The two rings grow from the ring oval's radius to the diffusion distance beyond it,
        // fading as they go.
        float ringStart = ringRect.width() / 2f;
        drawRing(canvas, cx, cy, ringStart, ringPhase, firstRingPaint);
        drawRing(canvas, cx, cy, ringStart, (ringPhase + 0.5f) % 1f, secondRingPaint);
        canvas.drawCircle(cx, cy, maxRadius, backgroundPaint);
        if (state == 101) {
            canvas.drawArc(arcRect, startAngle, 90f * scanProgress, true, arcPaint);
            canvas.drawCircle(cx, cy, currentRadius, arcPaint);
        }
    }

    private void drawRing(Canvas canvas, float cx, float cy, float startRadius, float phase, Paint paint) {
        if (ringDiffusionDistance <= 0f || paint.getAlpha() == 0) {
            return;
        }
        int alpha = paint.getAlpha();
        paint.setAlpha((int) (alpha * (1f - phase)));
        canvas.drawCircle(cx, cy, startRadius + ringDiffusionDistance * phase, paint);
        paint.setAlpha(alpha);
    }
}
