/*
 * Delivers the final list and total size of an app cache scan to one callback on that callback's
 * handler. AppCleanServiceListener posts one of these for each registered callback, and a null
 * callback is skipped.
 */
package com.tormerio.device.clean.junk.cache.app.sys.task;

import com.tormerio.device.clean.junk.cache.app.sys.SysCacheCleaner;

import java.util.List;

final class AppCleanFinishedRunnable implements Runnable {
    final CleanSession session;
    final SysCacheCleaner.ResultCallback callback;
    final List list;
    final long size;

    AppCleanFinishedRunnable(CleanSession session, SysCacheCleaner.ResultCallback callback, List list, long size) {
        this.session = session;
        this.callback = callback;
        this.list = list;
        this.size = size;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onSuccess(list, size);
        }
    }
}
