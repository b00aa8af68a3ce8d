/*
 * Relays a CacheDeleteTask's events to a CleanTaskController's listener by posting runnables to
 * the controller's handler. It keeps the last item index and a running sum of each reported
 * cache's getUsageTime, and that sum is handed to the final result. Start and item events are
 * posted only while the controller's running flag is set. The result is posted only by the call
 * that clears that flag.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk.local;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.common.task.BackgroundTask;

import java.util.List;

public final class CleanTaskController$1 implements BackgroundTask.Callback {
    final CleanTaskController controller;
    private int index = 0;
    private long cleanedBytes = 0;

    public CleanTaskController$1(CleanTaskController controller) {
        this.controller = controller;
    }

    @Override
    public final void onPreExecute() {
        if (this.controller.running.get()) {
            this.controller.handler.post(new CleanTaskController$2(this.controller));
        }
    }

    @Override
    public final void onError(int code, Exception e) {
        this.controller.finish(code, e.getMessage());
    }

    @Override
    public final void onResult(Object o) {
        List list = (List) o;
        long size = this.cleanedBytes;
        // compareAndSet lets only one of onResult or the controller's finish deliver a terminal
        // callback, whichever clears the flag first.
        if (this.controller.running.compareAndSet(true, false)) {
            this.controller.handler.post(new CleanTaskController$4(this.controller, list, size));
        }
    }

    @Override
    public final void onProgress(Object o) {
        ProgressInfo info = (ProgressInfo) o;
        HSAppJunkCache cache = info.cache;
        // The sum grows with each progress event, so after items of 100 and 250 the result reports
        // 350.
        long usage = cache.getUsageTime();
        this.cleanedBytes += usage;
        this.index = info.index;
        int currentIndex = this.index;
        int total = info.total;
        if (this.controller.running.get()) {
            this.controller.handler.post(new CleanTaskController$3(this.controller, currentIndex, total, cache));
        }
        new StringBuilder("AppJunk Clean: ").append(this.index).append("/").append(info.total).append(" pkg:").append(cache.packageName).append(" size:").append(this.cleanedBytes);
    }
}
