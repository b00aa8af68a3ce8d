/*
 * Draws a thermometer icon whose liquid column rises with a 0–100 value. The outline and bulb are
 * parsed from path strings, and the column is a rectangle rebuilt by updateLiquidPath; all three
 * live in a 100×100 design space. onSizeChanged sets one scale matrix and applies it to every
 * shape. setCelsiusValue moves the fill level, and onDraw paints the outline with one paint and
 * the bulb and column with the other.
 */
package com.bridazo.test.module.notificationtoggle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.bridazo.test.module.notificationtoggle.pathdata.PathDataUtils;

public final class TemperatureView extends View {

    private Path outlinePath;
    private Path liquidPath;
    private Path bulbPath;
    private Paint outlinePaint;
    Paint liquidPaint;
    private Matrix matrix;
    private Path scaledOutlinePath;
    private Path scaledBulbPath;
    private float celsiusFraction;

    public TemperatureView(Context context) {
        super(context, null);
        this.matrix = new Matrix();
        // Until setCelsiusValue is called, the column shows 80% full.
        this.celsiusFraction = 0.8f;
        (this.outlinePaint = new Paint()).setAntiAlias(true);
        this.outlinePaint.setStyle(Paint.Style.FILL);
        this.outlinePaint.setColor(-9932684);
        (this.liquidPaint = new Paint()).setAntiAlias(true);
        this.liquidPaint.setStyle(Paint.Style.FILL);
        this.liquidPaint.setColor(-16896);
        this.outlinePath = PathDataUtils.createPath("M63.4,50.1 L63.4,32.9 C63.4,25.5,57.4,19.5,50,19.5 S36.6,25.5,36.6,32.9L36.6,50.1 C29.1,57.5,29.1,69.5,36.6,76.9 C40.4,80.6,45.2,82.5,50.1,82.5C54.9,82.5,59.7,80.7,63.4,76.9 C70.8,69.4,70.9,57.5,63.4,50.1 Z M60.6,74.2C57.8,77,54.1,78.6,50.1,78.6 S42.3,77,39.4,74.2 C36.5,71.4,35,67.6,35,63.6S36.6,55.9,39.4,53 L40.6,51.8 L40.6,50.1 L40.6,32.9 C40.6,27.7,44.8,23.5,50,23.5S59.4,27.7,59.4,32.9 L59.4,50.1 L59.4,51.8 L60.6,53 C63.4,55.8,65,59.5,65,63.5S63.4,71.3,60.6,74.2 Z");
        this.bulbPath = PathDataUtils.createPath("M45.4,53.4C39.9,56,37.5,62.4,39.9,68.1C42.5,73.6,48.9,76,54.6,73.6C60.1,71,62.5,64.6,60.1,58.9C59,56.3,57,54.5,54.6,53.4 Z");
        (this.scaledOutlinePath = new Path()).addPath(this.outlinePath);
        (this.scaledBulbPath = new Path()).addPath(this.bulbPath);
        this.liquidPath = new Path();
        // The matrix is still identity at this point, so the first column stays in design units
        // until onSizeChanged scales it.
        this.updateLiquidPath();
    }

    // Rebuilds the liquid column in the 100x100 design space, then scales it to the view.
    private void updateLiquidPath() {
        // The column top moves between 32.9 when full and about 54.6 when empty. At the initial
        // 0.8 it is 32.9 + 0.2 × 21.7 ≈ 37.24.
        final float liquidTop = 32.9f + (1.0f - this.celsiusFraction) * 21.699997f;
        this.liquidPath.reset();
        // The x range 45.4–54.6 matches the bulb path's opening. The bottom at 54.4 lies below the
        // bulb's top edge at 53.4, so the column and the bulb overlap with no gap.
        this.liquidPath.moveTo(54.6f, 54.4f);
        this.liquidPath.lineTo(54.6f, liquidTop);
        this.liquidPath.lineTo(45.4f, liquidTop);
        this.liquidPath.lineTo(45.4f, 54.4f);
        this.liquidPath.close();
        this.liquidPath.transform(this.matrix);
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(this.scaledOutlinePath, this.outlinePaint);
        canvas.drawPath(this.scaledBulbPath, this.liquidPaint);
        canvas.drawPath(this.liquidPath, this.liquidPaint);
    }

    @Override
    protected final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // x and y scale independently, so a non-square view stretches the icon. A 48×48 view gives
        // 0.48 on both axes.
        this.matrix.setScale(w / 100.0f, h / 100.0f);
        // Each rebuild starts from the unscaled originals, so repeated size changes don't compound
        // the scaling.
        this.scaledOutlinePath.reset();
        this.scaledOutlinePath.addPath(this.outlinePath);
        this.scaledOutlinePath.transform(this.matrix);
        this.scaledBulbPath.reset();
        this.scaledBulbPath.addPath(this.bulbPath);
        this.scaledBulbPath.transform(this.matrix);
        // The column must be rebuilt as well, because it bakes in the matrix when it is created.
        this.updateLiquidPath();
    }

    final void setCelsiusValue(final int celsius) {
        int clamped;
        if (celsius < 0) {
            clamped = 0;
        } else if (celsius > 100) {
            clamped = 100;
        } else {
            clamped = celsius;
        }
        // Values outside 0–100 are pinned to the ends first. A value of 37 gives 0.37 and a column
        // top of 32.9 + 0.63 × 21.7 ≈ 46.57.
        this.celsiusFraction = clamped / 100.0f;
        this.updateLiquidPath();
        this.invalidate();
    }
}
