package com.tormerio.device.clean.junk.cache.app.nonsys.junk.task;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.AppJunkCleaner;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;

/**
 * Passes one item found to an ItemCleanListener on its handler.
 */
final class SessionManager$4 implements Runnable {
    final SessionManager manager;
    final AppJunkCleaner.ItemCleanListener listener;
    final int index;
    final HSAppJunkCache cache;

    SessionManager$4(SessionManager manager, AppJunkCleaner.ItemCleanListener listener, int index, HSAppJunkCache cache) {
        this.manager = manager;
        this.listener = listener;
        this.index = index;
        this.cache = cache;
    }

    @Override
    public final void run() {
        listener.onItemCleaned(cache);
    }
}
