package com.bridazo.test.module.promote.promotescreen.splash.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water with two sine waves, one behind the other. The waves are drawn once into a bitmap shader
 * at a default amplitude and water level; amplitude, water level and the horizontal shift of the
 * waves are then applied through the shader's matrix, so animating them is cheap.
 */
public class WaterWaveView extends View {
    private static final float DEFAULT_AMPLITUDE_RATIO = 0.05f;
    private static final float DEFAULT_WATER_LEVEL_RATIO = 0.5f;

    public int behindWaveColor = 0x28FFFFFF;
    public int frontWaveColor = 0x3CFFFFFF;
    /**
     * Null until the view has a size; set it to null and call createShader() after changing the
     * colours.
     */
    public BitmapShader waveShader;

    private final Matrix shaderMatrix = new Matrix();
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float amplitudeRatio = DEFAULT_AMPLITUDE_RATIO;
    private float waterLevelRatio = DEFAULT_WATER_LEVEL_RATIO;
    private float waveShiftRatio;
    private boolean showWave;

    public WaterWaveView(Context context) {
        this(context, null);
    }

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wave height as a part of the view's height.
     */
    public void setAmplitudeRatio(float amplitudeRatio) {
        if (this.amplitudeRatio != amplitudeRatio) {
            this.amplitudeRatio = amplitudeRatio;
            invalidate();
        }
    }

    /**
     * Height of the water as a part of the view's height, from the bottom.
     */
    public void setWaterLevelRatio(float waterLevelRatio) {
        if (this.waterLevelRatio != waterLevelRatio) {
            this.waterLevelRatio = waterLevelRatio;
            invalidate();
        }
    }

    /**
     * Horizontal shift of the waves as a part of one wave length (the view's width).
     */
    public void setWaveShiftRatio(float waveShiftRatio) {
        if (this.waveShiftRatio != waveShiftRatio) {
            this.waveShiftRatio = waveShiftRatio;
            invalidate();
        }
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    /**
     * Draws one wave length of both waves into the shader; does nothing before the view has a size.
     */
    public void createShader() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        double angularFrequency = 2.0 * Math.PI / width;
        float amplitude = height * DEFAULT_AMPLITUDE_RATIO;
        float waterLevel = height * DEFAULT_WATER_LEVEL_RATIO;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(2);

        float[] waveY = new float[width + 1];
        linePaint.setColor(behindWaveColor);
        for (int x = 0; x <= width; x++) {
            waveY[x] = (float) (waterLevel + amplitude * Math.sin(x * angularFrequency));
            canvas.drawLine(x, waveY[x], x, height + 1, linePaint);
        }
        // The front wave is the same wave a quarter of a length further on.
        int shift = width / 4;
        linePaint.setColor(frontWaveColor);
        for (int x = 0; x <= width; x++) {
            canvas.drawLine(x, waveY[(x + shift) % (width + 1)], x, height + 1, linePaint);
        }
        waveShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        wavePaint.setShader(waveShader);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        waveShader = null;
        createShader();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showWave || waveShader == null) {
            wavePaint.setShader(null);
            return;
        }
        if (wavePaint.getShader() != waveShader) {
            wavePaint.setShader(waveShader);
        }
        shaderMatrix.setScale(1f, amplitudeRatio / DEFAULT_AMPLITUDE_RATIO, 0f, getHeight() * DEFAULT_WATER_LEVEL_RATIO);
        shaderMatrix.postTranslate(waveShiftRatio * getWidth(), (DEFAULT_WATER_LEVEL_RATIO - waterLevelRatio) * getHeight());
        waveShader.setLocalMatrix(shaderMatrix);
        canvas.drawRect(0, 0, getWidth(), getHeight(), wavePaint);
    }
}
