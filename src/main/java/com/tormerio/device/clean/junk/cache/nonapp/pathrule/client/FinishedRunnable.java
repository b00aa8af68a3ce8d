/*
 * Delivers a dispatcher scan's final file list and total size to one clean listener, running on
 * the Handler that listener registered with.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.client;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileCacheManager;

import java.util.List;

final class FinishedRunnable implements Runnable {

    final PathFileCacheDispatcher dispatcher;
    final PathFileCacheManager.CleanListener listener;
    final List files;
    final long size;

    FinishedRunnable(PathFileCacheDispatcher dispatcher, PathFileCacheManager.CleanListener cleanListener, List files, long size) {
        this.dispatcher = dispatcher;
        this.listener = cleanListener;
        this.files = files;
        this.size = size;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A null listener is skipped, so running this can never throw on a missing listener.
        if (listener != null) {
            listener.onFinished(files, size);
        }
    }
}
