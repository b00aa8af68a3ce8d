/*
 * In-memory bitmap cache shared by every ImageLoader, plus the one background thread whose handler
 * ImageLoader posts decode work to. Entries are keyed by url plus the decode options, so one url
 * decoded two ways keeps two entries. Sizes are counted in kilobytes against a budget set once in
 * the static initializer; when that budget is not positive, cache stays null and every lookup
 * misses.
 */
package com.tormerio.libcommon.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.tormerio.commons.config.RemoteConfig;

public final class BitmapCache {
    static Handler handler;

    private static HandlerThread thread = new HandlerThread("HSImageLoader Thread");

    public static Bitmap getBitmap(String url, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        if (cache != null && !TextUtils.isEmpty(url)) {
            synchronized (cache) {
                bitmap = cache.get(buildKey(url, options));
                if (bitmap == null)
                    return null;
            }
            // Creating a Handler fails on threads without a looper
            try {
                new Handler();
            } catch (Exception ignored) {
                bitmap = null;
            }
        }
        return bitmap;
    }

    public static void putBitmap(String url, Bitmap bitmap, BitmapFactory.Options options) {
        if (bitmap != null && cache != null && !TextUtils.isEmpty(url))
            synchronized (cache) {
                cache.put(buildKey(url, options), bitmap);
            }
    }

    public static Bitmap peekBitmap(String url, BitmapFactory.Options options) {
        if (cache != null && !TextUtils.isEmpty(url))
            return cache.get(buildKey(url, options));
        return null;
    }

    /**
     * With null options the key is the url itself; with inSampleSize 2, inScaled set, no preferred
     * config and other fields zero or false, it is url_F0F2F0T0_0.
     */
    private static String buildKey(String url, BitmapFactory.Options options) {
        if (options == null)
            return url;
        StringBuilder builder = new StringBuilder(url);
        builder.append("_");
        builder.append(options.inPurgeable ? "T" : "F");
        builder.append(options.inDensity);
        builder.append(options.inDither ? "T" : "F");
        builder.append(options.inSampleSize);
        builder.append(options.inInputShareable ? "T" : "F");
        builder.append(options.inPreferredConfig != null ? options.inPreferredConfig.ordinal() : 0);
        builder.append(options.inScaled ? "T" : "F");
        builder.append(options.inScreenDensity);
        builder.append("_");
        builder.append(options.inTargetDensity);
        return builder.toString();
    }

    static {
        thread.start();
        handler = new Handler(thread.getLooper());
        // The default budget is 15% of the heap limit in kilobytes, so a 64 MB limit gives 65536 *
        // 15 / 100 = 9830 KB; RemoteConfig.getInt receives it with a key path, and the cache is
        // built only for a positive result.
        int cacheSize = RemoteConfig.getInt(Math.round(Runtime.getRuntime()
                .maxMemory() / 1024 * 15 / 100), new String[]{"libCommons", "ImageCache", "CacheSize"});
        if (BitmapCache.cache == null && cacheSize > 0)
            cache = new BitmapLruCache(cacheSize);
    }

    private static LruCache<String, Bitmap> cache;

    private static final class BitmapLruCache extends LruCache {
        public BitmapLruCache(int capacity) {
            super(capacity);
        }

        @Override
        protected final int sizeOf(Object key, Object paramObject) {
            Bitmap bitmap = (Bitmap) paramObject;
            int size;
            if (Build.VERSION.SDK_INT >= 12)
                size = bitmap.getByteCount();
            else
                size = bitmap.getRowBytes() * bitmap.getHeight();
            size /= 1024;
            if (size == 0)
                size = 1;
            return size;
        }
    }
}
