/*
 * Carries a finished scan's sorted list and total size to one listener.
 * AppDataScanCallback.onResult posts one of these per registered listener on that listener's
 * Handler, so onFinished runs on the Handler's thread and not the scan thread.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.data.scan;

import com.tormerio.device.clean.junk.cache.app.nonsys.data.AppDataListener;

import java.util.List;

final class AppDataFinishRunnable implements Runnable {
    final long cacheSize;
    final List appCacheList;
    final AppDataListener listener;
    final AppDataScanTask task;

    AppDataFinishRunnable(AppDataScanTask task, AppDataListener listener, List appCacheList, long cacheSize) {
        this.task = task;
        this.listener = listener;
        this.appCacheList = appCacheList;
        this.cacheSize = cacheSize;
    }

    @Override
    public final void run() {
        if (listener != null) {
            try {
                listener.onFinished(appCacheList, cacheSize);
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder("exception:");
                sb.append(e.getMessage());
            }

        }
    }
}
