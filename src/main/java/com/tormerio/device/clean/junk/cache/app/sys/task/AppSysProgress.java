package com.tormerio.device.clean.junk.cache.app.sys.task;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;

/**
 * One step of a system cache task: index is 1-based and counted against total.
 */
final class AppSysProgress {
    final int index;
    final int total;
    final HSAppSysCache cache;

    AppSysProgress(int index, int total, HSAppSysCache cache) {
        this.index = index;
        this.total = total;
        this.cache = cache;
    }
}
