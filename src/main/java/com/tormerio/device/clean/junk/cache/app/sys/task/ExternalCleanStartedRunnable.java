package com.tormerio.device.clean.junk.cache.app.sys.task;

/**
 * Posted when the service starts the external cache clean. The task's ItemCallback has no start
 * hook, so the start is not passed on.
 */
final class ExternalCleanStartedRunnable implements Runnable {
    final ExternalCleanTask task;

    ExternalCleanStartedRunnable(ExternalCleanTask task) {
        this.task = task;
    }

    @Override
    public void run() {
    }
}
