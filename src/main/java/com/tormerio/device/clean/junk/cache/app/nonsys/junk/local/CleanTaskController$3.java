/*
 * Runnable that carries one progress step to the controller's listener on the handler's thread:
 * the index, the total and the cache just processed. The values are captured when the runnable is
 * posted, so later progress events cannot change what this run reports.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk.local;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;

final class CleanTaskController$3 implements Runnable {
    final CleanTaskController controller;
    final int index;
    final int total;
    final HSAppJunkCache cache;

    CleanTaskController$3(CleanTaskController controller, int index, int total, HSAppJunkCache cache) {
        this.controller = controller;
        this.index = index;
        this.total = total;
        this.cache = cache;
    }

    @Override
    public final void run() {
        if (this.controller.listener != null) {
            try {
                this.controller.listener.onItem(this.index, this.total, this.cache);
            } catch (Exception e) {
                new StringBuilder("exception:").append(e.getMessage());
            }
        }
    }
}
