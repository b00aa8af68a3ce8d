/*
 * Forwards one cleaned cache entry from an external clean to the task's listener on its handler.
 * processedCount and totalCount are carried but not passed on, and nothing happens if the listener
 * has been cleared.
 */
package com.tormerio.device.clean.junk.cache.app.sys.task;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;

final class ExternalCleanItemRunnable implements Runnable {
    final ExternalCleanTask task;
    final int processedCount;
    final int totalCount;
    final HSAppSysCache cache;

    ExternalCleanItemRunnable(ExternalCleanTask task, int processedCount, int totalCount, HSAppSysCache cache) {
        this.task = task;
        this.processedCount = processedCount;
        this.totalCount = totalCount;
        this.cache = cache;
    }

    @Override
    public void run() {
        if (task.listener != null) {
            task.listener.onItem(cache);
        }
    }
}
