package com.tormerio.device.clean.junk.cache.app.sys.task;

import com.tormerio.device.clean.junk.cache.app.sys.SysCacheCleaner;

/**
 * Posted to an ItemCallback when the service starts the scan. ItemCallback has no start hook, so
 * the start is not passed on; its first news is the first item.
 */
final class AppCleanStartedRunnable implements Runnable {
    final CleanSession session;
    final SysCacheCleaner.ItemCallback callback;

    AppCleanStartedRunnable(CleanSession session, SysCacheCleaner.ItemCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void run() {
    }
}
