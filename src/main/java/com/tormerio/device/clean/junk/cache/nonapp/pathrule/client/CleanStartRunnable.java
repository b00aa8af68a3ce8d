package com.tormerio.device.clean.junk.cache.nonapp.pathrule.client;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileCacheManager;

/**
 * Posted to a CleanCallback when the service starts the scan. CleanCallback has no start hook, so
 * the start is not passed on.
 */
final class CleanStartRunnable implements Runnable {
    final PathFileCacheDispatcher dispatcher;
    final PathFileCacheManager.CleanCallback callback;

    CleanStartRunnable(PathFileCacheDispatcher dispatcher, PathFileCacheManager.CleanCallback callback) {
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    @Override
    public final void run() {
    }
}
