/*
 * Callback for the MediaQueryTask that a CleanTaskManager runs. It sends the start event and the
 * final result to every registered listener, each on the handler stored with it, and it ignores
 * progress events. The result is sorted by getUsageTime in descending order, summed, delivered
 * once, and then the manager is reset.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk.local;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.CacheCleanListener;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.common.task.BackgroundTask;

import java.util.Collections;
import java.util.List;

public final class CleanTaskManager$1 implements BackgroundTask.Callback {
    final CleanTaskManager manager;
    private long cleanedBytes = 0;

    public CleanTaskManager$1(CleanTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onPreExecute() {
        if (this.manager.running.get()) {
            for (CacheCleanListener listener : this.manager.listeners.keySet()) {
                this.manager.listeners.get(listener).post(new CleanTaskManager$2(this.manager, listener));
            }
        }
    }

    @Override
    public final void onError(int code, Exception e) {
        this.manager.finish(code, e.getMessage());
    }

    @Override
    public final void onResult(Object o) {
        List list = (List) o;
        Collections.sort(list, new CleanTaskManager$1$1(this));
        for (HSAppJunkCache cache : (List<HSAppJunkCache>) list) {
            // For entries of 500 and 20, the reported size is 520.
            this.cleanedBytes += cache.getUsageTime();
        }
        long size = this.cleanedBytes;
        // Only the call that clears running posts results and resets the manager. If a cancel or
        // an error cleared the flag first, listeners get nothing from here.
        if (this.manager.running.compareAndSet(true, false)) {
            for (CacheCleanListener listener : this.manager.listeners.keySet()) {
                this.manager.listeners.get(listener).post(new CleanTaskManager$3(this.manager, listener, list, size));
            }
            this.manager.reset();
        }
    }

    @Override
    public final void onProgress(Object o) {
    }
}
