/*
 * Shows an image in an ImageView and can crop it to a circle with an optional border, or clip the
 * view to rounded corners when drawn. Images come from a bitmap, a resource id, a drawable name or
 * the bitmap cache. Every path that sets an image ends by updating loadStatus and, except the
 * placeholder path, cancels any pending load first. Loading goes through an ImageLoader made
 * lazily by getImageLoader, which copies taskQueue and decodeOptions into it. currentUrl records
 * which source is shown, so setImageFromCache can skip a source that is already displayed.
 */
package com.tormerio.libcommon.image2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tormerio.libcommon.download.BaseDownloadTask;
import com.tormerio.libcommon.image.BitmapCache;
import com.tormerio.libcommon.image.ImageLoader;
import com.tormerio.libcommon.task.DelayedRunner;
import com.tormerio.libcommon.task.TaskQueue;

public final class RoundedImageView extends ImageView {

    /**
     * Integer codes stored in loadStatus and returned by getImageLoadStatus.
     */
    public static final class LoadState {
        public static final int STATE_EMPTY = 1;
        public static final int STATE_LOADING = 2;
        public static final int STATE_LOADED = 3;
        public static final int STATE_PLACEHOLDER = 4;
        public static final int STATE_CANCELLED = 5;
        private static final int[] ALL_STATES = new int[]{
                STATE_EMPTY, STATE_LOADING, STATE_LOADED, STATE_PLACEHOLDER, STATE_CANCELLED
        };
    }

    public static interface LoadCallback {
    }

    /**
     * Task queue
     */
    public TaskQueue taskQueue;

    /**
     * The bitmap last passed to the view by setImageBitmap, after any circle crop, so it can
     * differ from the caller's bitmap.
     */
    private Bitmap currentBitmap;

    /**
     * The image loader
     */
    private ImageLoader imageLoader;

    /**
     * The current loading status
     */
    private int loadStatus = LoadState.STATE_EMPTY;

    /**
     * Set when an image is shown from a url, and cleared when a resource or a null bitmap is
     * shown; setImageFromCache compares against it.
     */
    protected String currentUrl;

    /**
     * The delayed loader
     */
    private DelayedRunner delayedTask;

    /**
     * Copied into each new ImageLoader, so a change here reaches only loaders created afterwards.
     */
    private BitmapFactory.Options decodeOptions = ImageLoader.defaultOptions;

    /**
     * The resource id for default replacement image
     */
    private int failedResId = -1;

    public RoundedImageView(final Context context) {
        super(context);
    }

    /**
     * Calls super.setImageResource directly, so no circle crop or cancelLoading is applied. With
     * failedResId at -1 only the state changes to STATE_PLACEHOLDER.
     */
    final void showFailedImage() {
        if (this.failedResId > 0) {
            super.setImageResource(this.failedResId);
            this.currentUrl = null;
        } else if (this.failedResId == 0) {
            super.setImageBitmap(null);
            this.currentUrl = null;
        }

        this.loadStatus = LoadState.STATE_PLACEHOLDER;
    }

    /**
     * Clear the current image
     */
    public final void clearImage() {
        super.setImageBitmap(null);
        // Marks the view as loading without cancelling anything, so a later cancelLoading turns
        // this state into STATE_CANCELLED.
        this.loadStatus = LoadState.STATE_LOADING;
    }

    /**
     * Try load the image from cache only
     * 
     * @return false only if the source is not empty, differs from the current one and is not cached
     */
    public final boolean setImageFromCache(final String source) {
        boolean success = true;

        // TextUtils.equals is true when both are null, so a null source with no current url
        // returns true without doing anything.
        if (!TextUtils.equals(this.currentUrl, source)) {
            if (TextUtils.isEmpty(source)) {
                showFailedImage();
            } else {
                // Looks up the cache with the loader's own options, so the lookup uses the same
                // decode settings the loader uses.
                final Bitmap bitmap = BitmapCache.getBitmap(source, getImageLoader().options);
                if (bitmap == null) {
                    success = false;
                } else {
                    // Set before setImageBitmap, which keeps currentUrl for a non-null bitmap.
                    this.currentUrl = source;
                    setImageBitmap(bitmap);
                }
            }
        }

        return success;
    }

    /**
     * Cancel image loading
     */
    public final void cancelLoading() {
        // Only an in-progress load becomes cancelled; a loaded or placeholder state is kept.
        if (this.loadStatus == LoadState.STATE_LOADING) {
            this.loadStatus = LoadState.STATE_CANCELLED;
        }

        // Cancel delayed task
        if (this.delayedTask != null) {
            this.delayedTask.cancel();
            this.delayedTask = null;
        }

        // getImageLoader creates a loader if none exists, so this call always has a loader to
        // cancel.
        getImageLoader().cancel();
    }

    /**
     * Get current bitmap
     */
    public final Bitmap getCurrentBitmap() {
        return this.currentBitmap;
    }

    /**
     * Get current image loading status
     */
    public final int getImageLoadStatus() {
        return this.loadStatus;
    }

    /**
     * Get the image loader, creating a new one if there is none or it was cancelled
     */
    public final ImageLoader getImageLoader() {
        // A loader whose cancelled flag is set is replaced rather than reused, so a load started
        // after cancelLoading gets a fresh loader.
        if (this.imageLoader == null || this.imageLoader.cancelled) {
            final ImageLoader aim = new ImageLoader();
            aim.queue = this.taskQueue;
            aim.options = this.decodeOptions;
            this.imageLoader = aim;
        }

        return this.imageLoader;
    }

    private boolean circleCrop = false;

    private int borderWidth = 0;

    private int cornerRadius = 0;

    private boolean topLeftRounded = false, topRightRounded = false,
            bottomRightRounded = false, bottomLeftRounded = false;

    /**
     * Set image bitmap, cancel loading at the same time
     */
    @Override
    public final void setImageBitmap(final Bitmap bm) {
        Bitmap bitmap = bm;

        // Circle crop. For a 300x200 bitmap, roundSize is 200, and the source rect runs from
        // (300-200)/2 = 50 to 250, which takes the centred 200x200 square.
        if (bitmap != null && circleCrop) {

            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();

            int roundSize;
            int rectLeft;
            int rectRight;
            int rectTop;
            int rectBottom;

            int width;
            int height;

            float x;
            float pivotX;
            float pivotY;

            if (bmpWidth <= bmpHeight) {
                roundSize = bmpWidth;
                width = bmpWidth;
                height = bmpWidth;

                rectLeft = 0;
                rectRight = bmpWidth;
                rectTop = 0;
                rectBottom = bmpWidth;
                x = bmpWidth;
                // Integer division happens before the float conversion, so an odd width of 201
                // gives a radius of 100.
                pivotX = bmpWidth / 2;
                pivotY = bmpWidth / 2;

            } else {
                roundSize = bmpHeight;
                width = bmpHeight;
                height = bmpHeight;

                rectLeft = (bmpWidth - bmpHeight) / 2;
                rectRight = bmpWidth - rectLeft;
                rectTop = 0;
                rectBottom = bmpHeight;
                x = bmpHeight;
                pivotX = bmpHeight / 2;
                pivotY = bmpHeight / 2;

            }

            Bitmap backgroundBmp = Bitmap
                    .createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(backgroundBmp);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            Paint backPaint = new Paint();
            Rect rect = new Rect(rectLeft, rectTop, rectRight, rectBottom);
            Rect rect2 = new Rect(0, 0, (int) x, (int) x);

            RectF rectF = new RectF(rect2);
            backPaint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            backPaint.setColor(0xff424242);
            // Corner radii of half the side turn the rounded rect into a full circle, which the
            // SRC_IN draw below then fills with the bitmap.
            canvas.drawRoundRect(rectF, pivotX, pivotY, backPaint);

            backPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect2, backPaint);

            bitmap = backgroundBmp;

            int roundBorderWidth = this.borderWidth;

            // With borderWidth 4 and roundSize 200, the output is 208x208. The white circle has
            // radius 104, and the cropped image is drawn at (208-200)/2 = 4, which leaves a 4px
            // white ring.
            Bitmap output = Bitmap.createBitmap((roundSize / 2 + roundBorderWidth) * 2,
                    (roundSize / 2 + roundBorderWidth) * 2,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(output);

            Paint paint = new Paint();
            paint.setColor(0xFFFFFFFF);
            paint.setAntiAlias(true);

            canvas2.drawCircle(roundSize / 2 + roundBorderWidth, roundSize / 2 + roundBorderWidth,
                    roundSize / 2 + roundBorderWidth, paint);

            Bitmap resBmp = Bitmap
                    .createBitmap(output.getWidth(), output.getHeight(),
                            Bitmap.Config.ARGB_8888);
            Canvas porCanvas = new Canvas(resBmp);
            porCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            Paint paint2 = new Paint();
            porCanvas.drawBitmap(output, 0, 0, paint2);
            porCanvas.drawBitmap(bitmap, (output.getWidth() - bitmap.getWidth()) / 2, (output.getHeight() - bitmap.getHeight()) / 2, paint2);

            bitmap = resBmp;
        }

        // Runs for every bitmap, including null, so any direct bitmap set stops a pending load.
        cancelLoading();
        super.setImageBitmap(bitmap);
        this.currentBitmap = bitmap;

        // A null bitmap forgets the source, so setImageFromCache will load the same url again.
        if (bitmap == null) {
            this.currentUrl = null;
        }
        this.loadStatus = LoadState.STATE_LOADED;
    }

    public final void setImageDrawable(final String image) {
        final Resources res = getContext().getResources();
        // getIdentifier returns 0 for an unknown name, and setImageResource then takes the
        // failed-image path.
        int tmpID = res.getIdentifier(
                getContext().getPackageName() + ":drawable/" + image, null, null);
        setImageResource(tmpID);
    }

    @Override
    public final void setImageResource(final int resId) {
        // With circle crop, the resource is decoded and sent through setImageBitmap, so it gets
        // the same crop, cancellation and state handling as a bitmap.
        if (circleCrop && resId > 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(
                    getContext().getResources(), resId);
            setImageBitmap(bitmap);
        } else {
            cancelLoading();

            // A zero or negative id is treated as a failed load.
            if (resId <= 0) {
                showFailedImage();
            } else {

                super.setImageResource(resId);
                this.currentUrl = null;
                this.loadStatus = LoadState.STATE_LOADED;
            }
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Builds the clip path clockwise from the top-left. For a 100x60 view, radius 10 and only
        // topRight set, the path goes (0,0), then a line to (90,0), then an arc inside
        // (80,0,100,20) from 270° through 90° to (100,10), then (100,60), (0,60) and back to
        // (0,0).
        if (cornerRadius > 0) {
            Path path = new Path();

            int width = getWidth();
            int height = getHeight();

            // When all four corners are rounded, a single addRoundRect replaces the per-corner
            // tracing.
            if (topLeftRounded && topRightRounded && bottomRightRounded
                    && bottomLeftRounded) {
                RectF rectF = new RectF(0, 0, width, height);
                path.addRoundRect(rectF, cornerRadius, cornerRadius,
                        Path.Direction.CW);
            } else {
                if (topLeftRounded) {
                    path.moveTo(0, cornerRadius);
                    RectF rectF = new RectF(0, 0, cornerRadius * 2,
                            cornerRadius * 2);
                    // arcTo joins the arc to the current point with a line, so each corner needs
                    // no separate line to its arc start.
                    path.arcTo(rectF, 180, 90f);
                } else {
                    path.moveTo(0, 0);
                }

                if (topRightRounded) {
                    path.lineTo(width - cornerRadius, 0);
                    RectF rectF = new RectF(width - cornerRadius * 2, 0, width,
                            cornerRadius * 2);
                    path.arcTo(rectF, 270f, 90f);
                } else {
                    path.lineTo(width, 0);
                }

                if (bottomRightRounded) {
                    path.lineTo(width, height - cornerRadius);
                    RectF rectF = new RectF(width - cornerRadius * 2, height
                            - cornerRadius * 2, width, height);
                    path.arcTo(rectF, 0, 90f);
                } else {
                    path.lineTo(width, height);
                }

                if (bottomLeftRounded) {
                    path.lineTo(cornerRadius, height);
                    RectF rectF = new RectF(0, height - cornerRadius * 2,
                            cornerRadius * 2, height);
                    path.arcTo(rectF, 90f, 90f);
                } else {
                    path.lineTo(0, height);
                }

                if (topLeftRounded) {
                    path.lineTo(0, cornerRadius);
                } else {
                    path.lineTo(0, 0);
                }
            }

            // Clipping before super.onDraw limits the image to the path.
            canvas.clipPath(path);

        }

        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            e.toString();
        }

    }

    /**
     * Use this to change the BitmapFactory options
     */
    public final void setBitmapFactoryOptions(BitmapFactory.Options options) {
        this.decodeOptions = options;
    }

    /**
     * Set the default replacement image drawable
     * 
     * @param resId The resource id of the replacement drawable
     */
    public final void setFailedImageResId(final int resId) {
        this.failedResId = resId;
    }

    /**
     * The remote progress listener
     */
    public BaseDownloadTask.RequestTag progressListener;


    /**
     * Set the remote progress listener
     */
    public final void setRemoteProgressListener(final BaseDownloadTask.RequestTag progressListener) {
        this.progressListener = progressListener;
    }

}
