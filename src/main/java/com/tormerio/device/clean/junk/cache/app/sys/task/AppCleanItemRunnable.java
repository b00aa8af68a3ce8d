/*
 * Delivers one scanned cache entry to an item callback on its handler. AppCleanServiceListener
 * posts one for each ItemCallback on every progress update. run forwards only the cache entry to
 * onItem.
 */
package com.tormerio.device.clean.junk.cache.app.sys.task;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.clean.junk.cache.app.sys.SysCacheCleaner;

final class AppCleanItemRunnable implements Runnable {
    final CleanSession session;
    final SysCacheCleaner.ItemCallback callback;
    final int processedCount;
    final int totalCount;
    final HSAppSysCache cache;

    AppCleanItemRunnable(CleanSession session, SysCacheCleaner.ItemCallback callback, int processedCount, int totalCount, HSAppSysCache cache) {
        this.session = session;
        this.callback = callback;
        this.processedCount = processedCount;
        this.totalCount = totalCount;
        this.cache = cache;
    }

    @Override
    public void run() {
        callback.onItem(cache);
    }
}
