package com.tormerio.device.clean.junk.cache.app.sys.task;

/**
 * Posted when the service starts the internal cache clean. StatusCallback has no start hook, so
 * the start is not passed on.
 */
final class InternalCleanStartedRunnable implements Runnable {
    final InternalCleanTask task;

    InternalCleanStartedRunnable(InternalCleanTask task) {
        this.task = task;
    }

    @Override
    public void run() {
    }
}
