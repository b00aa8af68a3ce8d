/*
 * Shared state for one clean run: running gates callbacks, handler is where they are posted, and
 * listener receives them until ResultRunnable clears it.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.client;

import android.os.Handler;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileCacheManager;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PathFileCacheSession {

    public final AtomicBoolean running = new AtomicBoolean(false);
    public Handler handler;
    public PathFileCacheManager.CleanCallback listener;
}
