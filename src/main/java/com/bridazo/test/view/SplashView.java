/*
 * Draws an animated splash in three phases: a grid of 14 colored circles with icons revealed from
 * under a gray mask, a collapse of every circle into the center one, and an emblem bitmap that
 * grows out of that circle and rises while a caption slides up. onSizeChanged derives all geometry
 * from the view size using a 360 by 568 reference layout, and it schedules every animator by start
 * delays measured from the same moment. The update listeners write into shared fields (radii,
 * positions, rects, paint alphas) that onDraw reads. The stage field selects what onDraw paints,
 * and animator end listeners advance it, so the delays must keep each group of animators running
 * only once its stage has been reached.
 */
package com.bridazo.test.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.View;

import com.bridazo.test.R;
import com.bridazo.test.common.TypefaceCache;
import com.bridazo.test.common.VectorUtils;

public class SplashView extends View {

    /**
     * Fill color per circle, indexed like every other per-circle array; entry 7 is the center
     * circle that the others collapse into, and centerPaint reuses it.
     */
    private static final int[] circleColors = {
            0xff039789,
            0xff49c1e1,
            0xff4084f4,
            0xff4486f4,
            0xff748792,
            0xfff34437,
            0xff49c1e1,
            0xff4486f4,
            0xffffaf02,
            0xffffaf02,
            0xff039789,
            0xff49c1e1,
            0xff4486f4,
            0xfff44437,
    };

    /**
     * Vector drawables rasterized once in initPaints into iconBitmaps; the order must match
     * circleColors.
     */
    private static final int[] iconResIds = {
            R.drawable.svg_icon_00, R.drawable.svg_icon_01, R.drawable.svg_icon_02, R.drawable.svg_icon_03,
            R.drawable.svg_icon_04, R.drawable.svg_icon_05, R.drawable.svg_icon_06, R.drawable.svg_icon_07,
            R.drawable.svg_icon_08, R.drawable.svg_icon_09, R.drawable.svg_icon_10, R.drawable.svg_icon_11,
            R.drawable.svg_icon_12, R.drawable.svg_icon_13
    };

    private Bitmap[] iconBitmaps = new Bitmap[14];
    /**
     * 定义预先偏移量
     */
    static final float[] wobbleOffsets = {60, 20, 60, 40, 20, 40, -40, 0, 40, -40, -20, -40, -60, -20};

    /**
     * Durations in ms of wobbleSet1 to wobbleSet5 in order; the longest is 580, so every moving
     * circle arrives by 2080 + 580 = 2660 ms after onSizeChanged.
     */
    private static final long[] animDurations = {440, 480, 520, 560, 580,};

    /**
     * Loaded once when the class initializes and shared by all instances.
     */
    private final static Typeface typeface = TypefaceCache.getTypeface("fonts/CenturyGothic.TTF");

    /**
     * Drawing phase read by onDraw: 1 draws the grid under the gray mask, 2 draws the collapse
     * into circle 7, and 3 draws the emblem. It becomes 2 when highlightAnimator ends and 3 when
     * iconSizeAnimator ends.
     */
    int stage = 1;

    private Paint ringPaint;

    private Paint clearPaint;

    /**
     * Radius of the disc that erases the gray mask in stage 1; its center sits up and to the left
     * of circle 0, and the radius grows from 0 to 0.75 * max(w, h).
     */
    float highlightRadius;
    private float highlightX;
    private float highlightY;

    /**
     * Unit size for every circle, 0.0611 of the width, which is 22 px on a 360 px wide view.
     */
    float baseRadius;
    /**
     * Current radius of each circle; the wobble animators shrink it to 0.68 * baseRadius.
     */
    float[] radii = new float[14];

    /**
     * Grid slot of each circle, set once per size change; circlePositions starts equal to it and
     * is then moved by the wobble animators.
     */
    Point2[] basePositions = new Point2[14];
    Point2[] circlePositions = new Point2[14];
    /**
     * Per-letter caption positions laid out in onSizeChanged from textStartPoint.
     */
    private Point2[] letterPoints = new Point2[17];

    private Paint[] circlePaints = new Paint[14];
    Paint bitmapPaint;
    Paint centerIconPaint;
    RectF[] iconRects = new RectF[14];
    /**
     * Radius of circle 7 during stage 2; it grows to 1.1 * baseRadius and then shrinks to 0.7 *
     * baseRadius.
     */
    float iconRadius;
    /**
     * Destination of every other circle, copied from the slot of circle 7.
     */
    Point2 iconTargetPoint;
    RectF centerIconRect;

    /**
     * Center and radius of the stage 3 disc. It starts on circle 7 at 0.7 * baseRadius, the size
     * iconSizeAnimator leaves circle 7 at, so the switch to stage 3 shows no jump.
     */
    Point2 ringCenter;
    float ringRadius;
    private Paint ringFillPaint;

    /**
     * Emblem end point, rectangle, paint and size; mainRect keeps the bitmap's aspect ratio and
     * stays centered on ringCenter.
     */
    Point2 mainEndPoint;
    RectF mainRect;
    Paint mainPaint;
    float mainWidth;
    float mainHeight;

    /**
     * Disc in circle 7's color painted over the emblem at the start of stage 3 and faded out by
     * moveAnimator.
     */
    Paint centerPaint;
    /**
     * Caption paint; its alpha rises from 66 to 221 as textPoint moves from textStartPoint to
     * textEndPoint.
     */
    Paint textPaint;
    private String textContent;
    Point2 textPoint;
    Point2 textStartPoint;
    Point2 textEndPoint;
    private PaintFlagsDrawFilter drawFilter;

    SplashListener listener;
    private Bitmap mainBitmap;

    public SplashView(Context context) {
        super(context);
        initPaints(context);
    }

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Builds every object that does not depend on size, so onSizeChanged and onDraw only fill in
     * numbers. It must run before onSizeChanged, which reads mainBitmap's dimensions and fills the
     * Point2 and RectF instances created here.
     */
    private void initPaints(Context context) {
        setBackgroundColor(0xffffffff);
        // The per-circle objects are allocated only here, and the animators mutate these same
        // instances in place.
        for (int i = 0; i < 14; i++) {
            basePositions[i] = new Point2();
            circlePositions[i] = new Point2();
            circlePaints[i] = new Paint();
            circlePaints[i].setAntiAlias(true);
            circlePaints[i].setColor(circleColors[i]);
            iconRects[i] = new RectF();
            iconBitmaps[i] = VectorUtils.createVectorBitmap(context, iconResIds[i]);
        }

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(0xfff0f0f0);

        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setARGB(0, 0, 0, 0);
        // CLEAR erases what the stage 1 mask layer already holds under the highlight disc,
        // exposing the circles drawn in the layer beneath.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        centerIconRect = new RectF();
        iconTargetPoint = new Point2();
        centerIconPaint = new Paint();
        centerIconPaint.setAntiAlias(true);
        centerIconPaint.setFilterBitmap(true);

        ringCenter = new Point2();
        ringFillPaint = new Paint();
        ringFillPaint.setColor(0xffffffff);
        ringFillPaint.setAntiAlias(true);
        ringFillPaint.setFilterBitmap(true);

        mainEndPoint = new Point2();
        mainRect = new RectF();
        mainPaint = new Paint();
        mainPaint.setAntiAlias(true);
        mainPaint.setFilterBitmap(true);
        mainPaint.setAlpha(0);
        // The emblem starts invisible. SRC_IN keeps emblem pixels only where the white disc was
        // drawn in the same layer, so the emblem is clipped to ringRadius.
        mainPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mainBitmap = VectorUtils.createVectorBitmap(context, R.drawable.svg_main_max);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        // Same color as circle 7, so the stage 3 disc continues circle 7 without a visible change.
        centerPaint.setColor(circleColors[7]);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xff000000);
        // This starting alpha matches textAnimator's value at fraction 0.
        textPaint.setAlpha(66);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(typeface);
        textContent = getResources().getString(R.string.splash_view_text_content);
        textPoint = new Point2();
        textStartPoint = new Point2();
        textEndPoint = new Point2();

        for (int i= 0; i<17; i++) {
            letterPoints[i] = new Point2();
        }

        // Adds anti-aliasing and bitmap filtering to every paint drawn on this canvas and clears
        // no flags.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Paints only from the shared fields. Each group goes into its own layer, so the CLEAR and
     * SRC_IN modes act only on that group and not on the white background or on other groups.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        int restore;
        if (stage == 1 || stage == 2) {
            restore = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            for (int i = 0; i < 14; i++) {
                // Circle 7 is skipped in stage 2 because it is redrawn later at iconRadius, on top
                // of the circles converging on it.
                if (stage != 2 || i != 7) {
                    canvas.drawCircle(circlePositions[i].posX, circlePositions[i].posY, radii[i], circlePaints[i]);
                }
            }
            canvas.restoreToCount(restore);
        }
        if (stage == 1) {

            // Gray disks 3 px larger than each circle cover the grid, and the highlight disc then
            // erases them. Because the erase follows the last disk, every disk inside the
            // highlight ends up cleared and the colored circles show through there.
            restore = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            for (int i = 0; i < 14; i++) {
                canvas.drawCircle(circlePositions[i].posX, circlePositions[i].posY, radii[i] + 3, ringPaint);
                canvas.drawCircle(highlightX, highlightY, highlightRadius, clearPaint);
            }
            canvas.restoreToCount(restore);
        }
        if (stage == 1 || stage == 2) {

            restore = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            for (int i = 0; i < 14; i++) {
                if (stage != 2 || i != 7) {
                    canvas.drawBitmap(iconBitmaps[i], null, iconRects[i], bitmapPaint);
                }
            }
            canvas.restoreToCount(restore);
        }
        if (stage == 2) {
            // Circle 7 and its icon are drawn last, so they cover the shrinking circles as they
            // reach its center.
            restore = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawCircle(circlePositions[7].posX, circlePositions[7].posY, iconRadius, circlePaints[7]);
            canvas.drawBitmap(iconBitmaps[7], null, centerIconRect, centerIconPaint);
            canvas.restoreToCount(restore);
        }
        if (stage == 3) {
            // White disc, then emblem with SRC_IN, in one layer, so the emblem appears only inside
            // ringRadius.
            restore = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawCircle(ringCenter.posX, ringCenter.posY, ringRadius, ringFillPaint);
            canvas.drawBitmap(mainBitmap, null, mainRect, mainPaint);
            canvas.restoreToCount(restore);

            // Separate layer, so the colored disc blends normally over the emblem while
            // centerPaint fades.
            restore = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawCircle(ringCenter.posX, ringCenter.posY, ringRadius, centerPaint);
            canvas.restoreToCount(restore);
        }
        // The caption is drawn in every stage.
        restore = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawText(textContent, textPoint.posX, textPoint.posY, textPaint);
        canvas.restoreToCount(restore);
    }

    /**
     * Recomputes geometry from w and h and starts every animator. Times run from this call: the
     * highlight from 1000 to 1760 ms, the pulse and collapse from 2080 to 2800 ms, and the emblem
     * and caption from 2840 to 4040 ms.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        baseRadius = 0.06111111f * w;
        iconRadius = baseRadius;
        ringRadius = baseRadius * 0.7f;

        for (int i = 0; i < 14; i++) {
            radii[i] = baseRadius;
            // Three columns by five rows from the 360 by 568 layout, using x = (79 + 101 * column)
            // / 360 * w and y = (106 + 75 * row) / 568 * h. Index 7 is column 1, row 2, so its x
            // is 180 / 360 * w, the horizontal center.
            basePositions[i].posX = (79f + (i % 3) * 101f) / 360f * w;
            basePositions[i].posY = (106f + (i / 3) * 75f) / 568f * h;
            circlePositions[i].posX = basePositions[i].posX;
            circlePositions[i].posY = basePositions[i].posY;
            // Icons fill a square whose half side is 0.9 of the circle radius.
            iconRects[i].left = basePositions[i].posX - radii[i] * 0.9f;
            iconRects[i].right = basePositions[i].posX + radii[i] * 0.9f;
            iconRects[i].top = basePositions[i].posY - radii[i] * 0.9f;
            iconRects[i].bottom = basePositions[i].posY + radii[i] * 0.9f;
        }

        // The highlight grows from two radii up and to the left of circle 0.
        highlightX = basePositions[0].posX - 2f * baseRadius;
        highlightY = basePositions[0].posY - 2f * baseRadius;
        highlightRadius = 0;

        // Circle 7's icon rect and the stage 3 disc both start from circle 7's slot.
        iconTargetPoint.posX = basePositions[7].posX;
        iconTargetPoint.posY = basePositions[7].posY;
        centerIconRect.left = iconRects[7].left;
        centerIconRect.right = iconRects[7].right;
        centerIconRect.top = iconRects[7].top;
        centerIconRect.bottom = iconRects[7].bottom;

        ringCenter.posX = basePositions[7].posX;
        ringCenter.posY = basePositions[7].posY;

        // 0.1919 of the height, about 109 px at h = 568; the width then follows the bitmap's
        // aspect ratio.
        mainHeight = 0.19190142f * h;
        mainWidth = mainHeight * mainBitmap.getWidth() / mainBitmap.getHeight();
        mainRect.left = ringCenter.posX - mainWidth / 2;
        mainRect.right = ringCenter.posX + mainWidth / 2;
        mainRect.top = ringCenter.posY - mainHeight / 2;
        mainRect.bottom = ringCenter.posY + mainHeight / 2;
        mainEndPoint.posX = ringCenter.posX;
        // The emblem rises to 0.3316 * h, about 188 px at h = 568.
        mainEndPoint.posY = 0.33160213f * h;

        textStartPoint.posX = basePositions[7].posX;
        textStartPoint.posY = 0.89084506f * h;
        textEndPoint.posX = textStartPoint.posX;
        textEndPoint.posY = 0.54753524f * h;
        textPoint.posX = textStartPoint.posX;
        textPoint.posY = textStartPoint.posY;
        // Seventeen offsets, one per entry of letterPoints, given as fractions of the width.
        float[] offsetsX = {-0.325f * w, -0.298f * w, -0.253f * w, -0.228f * w, -0.208f * w, -0.181f * w
                , -0.148f * w, -0.125f * w, -0.111f * w, -0.089f * w, -0.065f * w, -0.034f * w, -0.007f * w
                , 0.027f * w, 0.052f * w, 0.067f * w, 0.216f * w};
        for (int i = 0; i < 17; i++) {
            letterPoints[i].posX = textStartPoint.posX + offsetsX[i];
            letterPoints[i].posY = textStartPoint.posY;
        }
        // Text size is 0.0519 of the width, about 18.7 px at w = 360.
        textPaint.setTextSize(0.051944446f * w);

        /**
         * animation 1 highlightRadius
         */
        ValueAnimator highlightAnimator = ValueAnimator.ofFloat(0, 100f);
        // The 0 to 100 value range is never read here or in any other listener; only the animated
        // fraction is used. At the end the radius is 0.75 * max(w, h), which is 426 px for a 360
        // by 568 view.
        highlightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                highlightRadius = animation.getAnimatedFraction() * Math.max(w, h) * 0.75f;
                invalidate();

            }
        });
        highlightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // From here onDraw drops the mask and draws circle 7 at iconRadius.
                stage = 2;
            }
        });
        highlightAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        highlightAnimator.setStartDelay(1000L);
        highlightAnimator.setDuration(760L);
        highlightAnimator.start();

        /**
         * animation 2 iconRadius: baseRadius -->> baseRadius * 1.1
         */

        ValueAnimator ringPulseAnimator = ValueAnimator.ofFloat(0, 100f);

        ringPulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Grows circle 7 by 10%, and the icon rect follows at 0.9 of the radius.
                iconRadius = baseRadius + baseRadius * fraction * 0.1f;
                centerIconRect.left = circlePositions[7].posX - iconRadius * 0.9f;
                centerIconRect.right = circlePositions[7].posX + iconRadius * 0.9f;
                centerIconRect.top = circlePositions[7].posY - iconRadius * 0.9f;
                centerIconRect.bottom = circlePositions[7].posY + iconRadius * 0.9f;

                // Over the last quarter the icon alpha falls from 255 to 180 (at fraction 1, 255 -
                // 75), the value iconSizeAnimator starts from.
                if (fraction >= 0.75) {
                    centerIconPaint.setAlpha((int) (255f - (fraction - 0.75f) / 0.25f * 75f));
                }
                invalidate();
            }
        });

        ringPulseAnimator.setInterpolator(PathInterpolatorCompat.create(0.6f, 0.39f, 0.8f, 1f));
        ringPulseAnimator.setDuration(400);

        /**
         * animation 3 iconRadius: 1.1 * baseRadius --> 0.7 * baseRadius
         */

        ValueAnimator iconSizeAnimator = ValueAnimator.ofFloat(0, 100f);

        iconSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Shrinks from 1.1 to 0.7 * baseRadius (1.1 - 0.4 at fraction 1) while the icon
                // alpha falls from 180 to 0.
                iconRadius = baseRadius * 1.1f - baseRadius * animation.getAnimatedFraction() * 0.4f;
                centerIconRect.left = circlePositions[7].posX - iconRadius * 0.9f;
                centerIconRect.right = circlePositions[7].posX + iconRadius * 0.9f;
                centerIconRect.top = circlePositions[7].posY - iconRadius * 0.9f;
                centerIconRect.bottom = circlePositions[7].posY + iconRadius * 0.9f;
                centerIconPaint.setAlpha((int) (180f - animation.getAnimatedFraction() * 180f)); // 0xff * (0.7~0)
                invalidate();
            }
        });

        iconSizeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Stage 3 replaces circle 7 with the disc of the same color and radius.
                stage = 3;
            }
        });

        iconSizeAnimator.setInterpolator(PathInterpolatorCompat.create(0.04f, 0f, 0.22f, 1f));
        // Inside transformSet this 400 ms delay equals ringPulseAnimator's duration, so the shrink
        // starts as the pulse ends.
        iconSizeAnimator.setStartDelay(400L);
        iconSizeAnimator.setDuration(320);


        /**
         * animation 4 wobbleMove, iconSizeShrink
         */
        ValueAnimator wobbleSet1 = ValueAnimator.ofFloat(0, 100f);
        wobbleSet1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Moves circles 4 and 10 linearly to the center while shrinking them, plus an arc
                // in X; at fraction 0.5, circle 4 is halfway there and 20 px further right. The
                // wobble listeners do not invalidate: redraws come from ringPulseAnimator and
                // iconSizeAnimator, which between them cover the whole 580 ms window.
                int[] indices = {4, 10};
                for (int index = 0; index < indices.length; index++) {
                    int iconIndex = indices[index];
                    radii[iconIndex] = baseRadius - 0.32f * fraction * baseRadius;
                    circlePositions[iconIndex].posX = basePositions[iconIndex].posX + fraction * (iconTargetPoint.posX - basePositions[iconIndex].posX)
                            + wobbleOffsets[iconIndex] * (float) Math.sin(Math.toRadians(fraction * 180.0));

                    circlePositions[iconIndex].posY = basePositions[iconIndex].posY + fraction * (iconTargetPoint.posY - basePositions[iconIndex].posY);

                    iconRects[iconIndex].left = circlePositions[iconIndex].posX - radii[iconIndex] * 0.9f;
                    iconRects[iconIndex].right = circlePositions[iconIndex].posX + radii[iconIndex] * 0.9f;
                    iconRects[iconIndex].top = circlePositions[iconIndex].posY - radii[iconIndex] * 0.9f;
                    iconRects[iconIndex].bottom = circlePositions[iconIndex].posY + radii[iconIndex] * 0.9f;
                }
            }
        });

        wobbleSet1.setInterpolator(new FastOutSlowInInterpolator());
        wobbleSet1.setDuration(animDurations[0]);

        ValueAnimator wobbleSet2 = ValueAnimator.ofFloat(0, 100f);
        wobbleSet2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Circles 6 and 8 share the center's row, so their arc goes on Y to keep the path
                // curved.
                int[] indices = {6, 8};
                for (int index = 0; index < indices.length; index++) {
                    int iconIndex = indices[index];
                    radii[iconIndex] = baseRadius - 0.32f * fraction * baseRadius;
                    circlePositions[iconIndex].posX = basePositions[iconIndex].posX + fraction * (iconTargetPoint.posX - basePositions[iconIndex].posX);

                    circlePositions[iconIndex].posY = basePositions[iconIndex].posY + fraction * (iconTargetPoint.posY - basePositions[iconIndex].posY)
                            + wobbleOffsets[iconIndex] * (float) Math.sin(Math.toRadians(fraction * 180.0));

                    iconRects[iconIndex].left = circlePositions[iconIndex].posX - radii[iconIndex] * 0.9f;
                    iconRects[iconIndex].right = circlePositions[iconIndex].posX + radii[iconIndex] * 0.9f;
                    iconRects[iconIndex].top = circlePositions[iconIndex].posY - radii[iconIndex] * 0.9f;
                    iconRects[iconIndex].bottom = circlePositions[iconIndex].posY + radii[iconIndex] * 0.9f;
                }
            }
        });
        wobbleSet2.setInterpolator(new FastOutSlowInInterpolator());
        wobbleSet2.setDuration(animDurations[1]);

        ValueAnimator wobbleSet3 = ValueAnimator.ofFloat(0, 100f);
        wobbleSet3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Across the five groups, every index except 7 is moved exactly once.
                int[] indices = {3, 5, 9, 11};
                for (int index = 0; index < indices.length; index++) {
                    int iconIndex = indices[index];
                    radii[iconIndex] = baseRadius - 0.32f * fraction * baseRadius;
                    circlePositions[iconIndex].posX = basePositions[iconIndex].posX + fraction * (iconTargetPoint.posX - basePositions[iconIndex].posX)
                            + wobbleOffsets[iconIndex] * (float) Math.sin(Math.toRadians(fraction * 180.0));

                    circlePositions[iconIndex].posY = basePositions[iconIndex].posY + fraction * (iconTargetPoint.posY - basePositions[iconIndex].posY);

                    iconRects[iconIndex].left = circlePositions[iconIndex].posX - radii[iconIndex] * 0.9f;
                    iconRects[iconIndex].right = circlePositions[iconIndex].posX + radii[iconIndex] * 0.9f;
                    iconRects[iconIndex].top = circlePositions[iconIndex].posY - radii[iconIndex] * 0.9f;
                    iconRects[iconIndex].bottom = circlePositions[iconIndex].posY + radii[iconIndex] * 0.9f;
                }
            }
        });
        wobbleSet3.setInterpolator(new FastOutSlowInInterpolator());
        wobbleSet3.setDuration(animDurations[2]);

        ValueAnimator wobbleSet4 = ValueAnimator.ofFloat(0, 100f);
        wobbleSet4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                int[] indices = {1, 13};
                for (int index = 0; index < indices.length; index++) {
                    int iconIndex = indices[index];
                    radii[iconIndex] = baseRadius - 0.32f * fraction * baseRadius;
                    circlePositions[iconIndex].posX = basePositions[iconIndex].posX + fraction * (iconTargetPoint.posX - basePositions[iconIndex].posX)
                            + wobbleOffsets[iconIndex] * (float) Math.sin(Math.toRadians(fraction * 180.0));

                    circlePositions[iconIndex].posY = basePositions[iconIndex].posY + fraction * (iconTargetPoint.posY - basePositions[iconIndex].posY);
                    iconRects[iconIndex].left = circlePositions[iconIndex].posX - radii[iconIndex] * 0.9f;
                    iconRects[iconIndex].right = circlePositions[iconIndex].posX + radii[iconIndex] * 0.9f;
                    iconRects[iconIndex].top = circlePositions[iconIndex].posY - radii[iconIndex] * 0.9f;
                    iconRects[iconIndex].bottom = circlePositions[iconIndex].posY + radii[iconIndex] * 0.9f;
                }
            }
        });
        wobbleSet4.setInterpolator(new FastOutSlowInInterpolator());
        wobbleSet4.setDuration(animDurations[3]);

        ValueAnimator wobbleSet5 = ValueAnimator.ofFloat(0, 100f);
        wobbleSet5.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // bitmapPaint is shared by every icon except the center one, so this fades all of
                // them together over 580 ms.
                bitmapPaint.setAlpha((int) (255f - fraction * 255f));
                int[] indices = {0, 2, 12};
                for (int index = 0; index < indices.length; index++) {
                    int iconIndex = indices[index];
                    radii[iconIndex] = baseRadius - 0.32f * fraction * baseRadius;
                    circlePositions[iconIndex].posX = basePositions[iconIndex].posX + fraction * (iconTargetPoint.posX - basePositions[iconIndex].posX)
                            + wobbleOffsets[iconIndex] * (float) Math.sin(Math.toRadians(fraction * 180.0));
                    circlePositions[iconIndex].posY = basePositions[iconIndex].posY + fraction * (iconTargetPoint.posY - basePositions[iconIndex].posY);
                    iconRects[iconIndex].left = circlePositions[iconIndex].posX - radii[iconIndex] * 0.9f;
                    iconRects[iconIndex].right = circlePositions[iconIndex].posX + radii[iconIndex] * 0.9f;
                    iconRects[iconIndex].top = circlePositions[iconIndex].posY - radii[iconIndex] * 0.9f;
                    iconRects[iconIndex].bottom = circlePositions[iconIndex].posY + radii[iconIndex] * 0.9f;
                }
            }
        });
        wobbleSet5.setInterpolator(new FastOutSlowInInterpolator());
        wobbleSet5.setDuration(animDurations[4]);

        AnimatorSet transformSet = new AnimatorSet();
        // All seven start after 2080 ms, which is after stage 2 begins at 1760 ms.
        transformSet.playTogether(ringPulseAnimator, iconSizeAnimator, wobbleSet1, wobbleSet2, wobbleSet3, wobbleSet4, wobbleSet5);
        transformSet.setStartDelay(2080);
        transformSet.start();


        ValueAnimator moveAnimator = ValueAnimator.ofFloat(0, 100f);
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // During the first 60% the emblem fades in as the colored disc fades out (at
                // fraction 0.3 both alphas are 127); after that both stay fixed.
                if (fraction <= 0.6f) {
                    mainPaint.setAlpha((int) (255 * (fraction / 0.6f)));
                    centerPaint.setAlpha((int) (255f - fraction / 0.6f * 255f));
                } else {
                    mainPaint.setAlpha(0xff);
                    centerPaint.setAlpha(0);
                }
                // The disc grows from 0.7 * baseRadius by up to half the emblem's smaller side.
                // Neither this listener nor transformAnimator's invalidates; textAnimator, which
                // runs longest at 1200 ms, triggers the redraws.
                ringRadius = baseRadius * 0.7f + fraction * Math.min(mainWidth / 2, mainHeight / 2);
            }
        });

        moveAnimator.setInterpolator(new FastOutSlowInInterpolator());

        moveAnimator.setDuration(920L);

        ValueAnimator transformAnimator = ValueAnimator.ofFloat(0, 100f);
        transformAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only Y moves, and the rect stays centered on ringCenter.
                ringCenter.posY = basePositions[7].posY + animation.getAnimatedFraction() * (mainEndPoint.posY - basePositions[7].posY);
                mainRect.top = ringCenter.posY - mainHeight / 2;
                mainRect.bottom = ringCenter.posY + mainHeight / 2;
            }
        });
        transformAnimator.setInterpolator(new FastOutSlowInInterpolator());
        transformAnimator.setDuration(1000L);

        ValueAnimator textAnimator = ValueAnimator.ofFloat(0, 100f);
        textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Alpha goes from 66 to 221 while the text moves from 0.8908 * h to 0.5475 * h.
                textPaint.setAlpha((int) (66f + 155f * fraction));
                textPoint.posY = textStartPoint.posY + fraction * (textEndPoint.posY - textStartPoint.posY);
                invalidate();
            }
        });

        textAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    // SplashListener declares no callback to invoke here.
                    SplashListener splashListener = listener;
                }
            }
        });

        textAnimator.setInterpolator(new FastOutSlowInInterpolator());
        textAnimator.setDuration(1200L);

        AnimatorSet endSet = new AnimatorSet();
        endSet.playTogether(moveAnimator, transformAnimator, textAnimator);
        // This starts 40 ms after stage 3 is set at 2080 + 400 + 320 = 2800 ms.
        endSet.setStartDelay(2840);
        endSet.start();
    }

    public interface SplashListener {
    }

    /**
     * The stored listener is checked when textAnimator ends.
     */
    public void setOnSplashListener(SplashListener l) {
        listener = l;
    }

    /**
     * Mutable coordinate pair; the animators update instances in place and onDraw reads them.
     */
    final class Point2 {
        float posX;
        float posY;
    }
}
