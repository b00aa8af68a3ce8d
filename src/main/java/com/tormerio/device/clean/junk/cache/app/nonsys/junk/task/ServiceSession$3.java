package com.tormerio.device.clean.junk.cache.app.nonsys.junk.task;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;

/**
 * Posted for each item the service deleted. CleanCallback hears only the end, so the item is not
 * passed on.
 */
final class ServiceSession$3 implements Runnable {
    final ServiceSession session;
    final int index;
    final int total;
    final HSAppJunkCache cache;

    ServiceSession$3(ServiceSession session, int index, int total, HSAppJunkCache cache) {
        this.session = session;
        this.index = index;
        this.total = total;
        this.cache = cache;
    }

    @Override
    public final void run() {
    }
}
