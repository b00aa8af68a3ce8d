package com.tormerio.device.clean.junk.cache.app.nonsys.junk.task;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.AppJunkCleaner;

/**
 * Posted to a CleanCallback when the service starts the scan. CleanCallback has no start hook, so
 * the start is not passed on.
 */
final class SessionManager$3 implements Runnable {
    final SessionManager manager;
    final AppJunkCleaner.CleanCallback callback;

    SessionManager$3(SessionManager manager, AppJunkCleaner.CleanCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void run() {
    }
}
