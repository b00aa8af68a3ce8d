package com.tormerio.device.clean.junk.cache.nonapp.pathrule.client;

/**
 * Posted when the service starts the clean. The session's CleanCallback has no start hook, so the
 * start is not passed on.
 */
final class StartedRunnable implements Runnable {
    final PathFileCacheSession session;

    StartedRunnable(PathFileCacheSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
    }
}
