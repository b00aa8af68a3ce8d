/*
 * Loads bitmaps for one caller and delivers them on the thread that asked. loadBitmap decodes a
 * local file on BitmapCache's background thread, consulting and filling the memory cache. It then
 * posts the result back through a Handler made on the calling thread, so that thread needs a
 * looper. loadImage first makes sure the file is on disk, downloading it through a DownloadTask
 * when it is absent, and then hands it to loadBitmap. cancel sets a flag that is checked before
 * decoding and before each delivery, and it finishes every tracked download.
 */
package com.tormerio.libcommon.image;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.tormerio.commons.utils.HttpError;
import com.tormerio.libcommon.download.BaseDownloadTask;
import com.tormerio.libcommon.download.DownloadTask;
import com.tormerio.libcommon.task.TaskQueue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class ImageLoader {
    private final ArrayList<DownloadTask> pending = new ArrayList<DownloadTask>();

    /**
     * Once cancelled is set, every later loadBitmap returns false and posted callbacks stay
     * silent; nothing here clears the flag.
     */
    public final void cancel() {
        cancelled = true;

        for (DownloadTask imageTask : pending)
            imageTask.finish();
        pending.clear();
    }

    public final boolean loadBitmap(final String url, final BitmapLoadListener listener) {
        if (null != url && null != listener && !cancelled) {
            final AssetManager assets = null;
            final boolean fromAssets = false;
            // Created on the caller's thread so that results come back there; on a thread without
            // a looper this constructor throws.
            final Handler callbackHandler = new Handler();
            BitmapCache.handler.post(new Runnable() {
                private void deliver(final Bitmap bitmap, final HttpError error) {
                    callbackHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (!cancelled)
                                if (bitmap != null)
                                    listener.onLoaded(bitmap);
                                else
                                    listener.onFailed(error);
                        }
                    });
                }

                @Override
                protected final void finalize() throws Throwable {
                    super.finalize();
                }

                @Override
                public final void run() {
                    if (cancelled) {
                        return;
                    }

                    Bitmap bitmap;
                    HttpError error = new HttpError(0, "null");
                    if (!fromAssets) {
                        // A memory hit skips decoding; the key uses this loader's options, so
                        // loaders with different options do not share entries.
                        bitmap = BitmapCache.peekBitmap(url, options);
                        if (null != bitmap) {
                            deliver(bitmap, error);
                            return;
                        }
                    } else
                        bitmap = null;
                    if (null != assets) {
                        InputStream inputStream = null;
                        try {
                            inputStream = assets.open(url);
                            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                        } catch (IOException ignored) {}
                        if (null != inputStream)
                            try {
                                inputStream.close();
                            } catch (IOException ignored) {}
                    } else {
                        // assets is null, so this branch always runs and the url is treated as a
                        // local file path.
                        File file = new File(url);
                        if (file.exists()) {
                            file.setLastModified(System.currentTimeMillis());
                            bitmap = BitmapFactory.decodeFile(url, options);
                        }
                    }
                    if (null == bitmap) {
                        // A failure after cancel is dropped without a callback; otherwise the
                        // error carries code 1 and the path.
                        if (cancelled) {
                            return;
                        }
                        error = new HttpError(1, "bitmap decode error (" + url + ")");
                    } else
                        BitmapCache.putBitmap(url, bitmap, options);
                    deliver(bitmap, error);
                }
            });
            return true;
        } else
            return false;

    }

    public final boolean loadImage(String url, String path, final BitmapLoadListener listener, BaseDownloadTask.RequestTag callback) {
        // Returns false only when both url and path are empty; given only a url, the path becomes
        // the url's cache file.
        if (!(TextUtils.isEmpty(url) && TextUtils.isEmpty(path))) {
            if (TextUtils.isEmpty(path))
                path = DiskCache.getCachePath(url);
            // An existing file skips the download, and the return is true even when loadBitmap
            // refuses the call after cancel.
            if (new File(path).exists())
                loadBitmap(path, listener);
            else {
                final Handler callbackHandler = new Handler();
                DownloadTask task = new DownloadTask(url, path);
                final String localPath = path;
                // A completed download is decoded from localPath, the final copy of path that the
                // inner class needs; errors are posted to the calling thread and suppressed after
                // cancel.
                task.listener = new DownloadTask.DownloadListener() {
                    @Override
                    public final void onComplete() {
                        loadBitmap(localPath, listener);
                    }

                    @Override
                    public final void onError(final HttpError error) {
                        if (null != listener)
                            callbackHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (!cancelled) {
                                        listener.onFailed(error);
                                    }
                                }
                            });
                    }
                };
                task.callback = callback;

                // Tracked so that cancel can finish the task, which also drops its listener.
                pending.add(task);

                if (queue != null)
                    queue.addTask(task, true);
                else
                    task.start();
            }
            return true;
        } else
            return false;
    }

    public boolean cancelled;
    /**
     * Copied from defaultOptions when the loader is built, so reassigning defaultOptions later
     * does not reach existing loaders; null options decode with defaults and key the cache by url
     * alone.
     */
    public BitmapFactory.Options options = defaultOptions;

    public static BitmapFactory.Options defaultOptions = null;

    public TaskQueue queue;
}
