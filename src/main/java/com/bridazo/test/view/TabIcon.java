package com.bridazo.test.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The icon of a main-screen tab, drawn in paint's colour: a round boost icon (TYPE_BOOST), a
 * bin for clean (TYPE_CLEAN) or a shield for security (TYPE_SECURITY). The listeners below move
 * it for the tab's highlight animation.
 */
public class TabIcon extends View {

    private static final int TYPE_BOOST = 100;
    private static final int TYPE_CLEAN = 101;
    private static final int TYPE_SECURITY = 102;

    /**
     * The security icon's slide, in parts of the view's size: it leaves towards (endX, endY) as
     * the slide-out animator runs from slideDistance to slideEnd, and comes back from the
     * opposite side as the slide-in animator runs from 0 to slideDistance.
     */
    public static final float startX = 0f;
    public static final float startY = 0f;
    public static final float endX = 1f;
    public static final float endY = -1f;
    public static final float slideDistance = 1f;
    public static final float slideEnd = 2f;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int type = TYPE_BOOST;

    private final RectF shape = new RectF();
    /**
     * Where the icon is drawn from its place, in pixels.
     */
    float offsetX;
    float offsetY;

    public TabIcon(Context context) {
        super(context);
    }

    public TabIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float size = Math.min(width, height) * 0.6f;
        float left = (width - size) / 2f + offsetX;
        float top = (height - size) / 2f + offsetY;
        switch (type) {
            case TYPE_CLEAN:
                shape.set(left + size * 0.15f, top + size * 0.2f, left + size * 0.85f, top + size);
                canvas.drawRoundRect(shape, size * 0.1f, size * 0.1f, paint);
                shape.set(left, top, left + size, top + size * 0.12f);
                canvas.drawRect(shape, paint);
                break;
            case TYPE_SECURITY:
                shape.set(left + size * 0.1f, top, left + size * 0.9f, top + size);
                canvas.drawRoundRect(shape, size * 0.1f, size * 0.4f, paint);
                break;
            default:
                canvas.drawCircle(left + size / 2f, top + size / 2f, size / 2f, paint);
                break;
        }
    }

    /**
     * Moves the icon up or down by the animated value, in pixels.
     */
    public static final class BounceListener implements ValueAnimator.AnimatorUpdateListener {
        private final TabIcon icon;

        public BounceListener(TabIcon icon) {
            this.icon = icon;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            icon.setOffset(icon.offsetX, (float) animation.getAnimatedValue());
        }
    }

    /**
     * Moves the icon left or right by the animated value, in pixels.
     */
    public static final class WobbleXListener implements ValueAnimator.AnimatorUpdateListener {
        private final TabIcon icon;

        public WobbleXListener(TabIcon icon) {
            this.icon = icon;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            icon.setOffset((float) animation.getAnimatedValue(), icon.offsetY);
        }
    }

    /**
     * Moves the icon up or down by the animated value, in pixels.
     */
    public static final class WobbleYListener implements ValueAnimator.AnimatorUpdateListener {
        private final TabIcon icon;

        public WobbleYListener(TabIcon icon) {
            this.icon = icon;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            icon.setOffset(icon.offsetX, (float) animation.getAnimatedValue());
        }
    }

    /**
     * Slides the icon out along (deltaX, deltaY), in parts of its size, as the value runs from
     * slideDistance to slideEnd.
     */
    public static final class SlideListener implements ValueAnimator.AnimatorUpdateListener {
        private final TabIcon icon;
        private final float deltaX;
        private final float deltaY;

        public SlideListener(TabIcon icon, float deltaX, float deltaY) {
            this.icon = icon;
            this.deltaX = deltaX;
            this.deltaY = deltaY;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float progress = ((float) animation.getAnimatedValue() - slideDistance) / (slideEnd - slideDistance);
            icon.setOffset(deltaX * progress * icon.getWidth(), deltaY * progress * icon.getHeight());
        }
    }

    /**
     * Slides the icon back to its place from the side opposite the slide-out, as the value runs
     * from 0 to slideDistance.
     */
    public static final class SlideInListener implements ValueAnimator.AnimatorUpdateListener {
        private final TabIcon icon;

        public SlideInListener(TabIcon icon) {
            this.icon = icon;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float remaining = 1f - (float) animation.getAnimatedValue() / slideDistance;
            icon.setOffset(-(endX - startX) * remaining * icon.getWidth(), -(endY - startY) * remaining * icon.getHeight());
        }
    }

    /**
     * Starts the slide-in when the slide-out ends.
     */
    public static final class SlideEndListener extends AnimatorListenerAdapter {
        private final TabIcon icon;
        private final ValueAnimator slideInAnimator;

        public SlideEndListener(TabIcon icon, ValueAnimator slideInAnimator) {
            this.icon = icon;
            this.slideInAnimator = slideInAnimator;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            icon.setOffset(-(endX - startX) * icon.getWidth(), -(endY - startY) * icon.getHeight());
            slideInAnimator.start();
        }
    }
}
