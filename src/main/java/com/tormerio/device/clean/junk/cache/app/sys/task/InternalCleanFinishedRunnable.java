package com.tormerio.device.clean.junk.cache.app.sys.task;

/**
 * Ends the internal cache clean on the task's handler. StatusCallback hears only failures, so the
 * bytes freed are not passed on; handler and listener are cleared so that nothing later reaches
 * it.
 */
final class InternalCleanFinishedRunnable implements Runnable {
    final InternalCleanTask task;
    final long size;

    InternalCleanFinishedRunnable(InternalCleanTask task, long size) {
        this.task = task;
        this.size = size;
    }

    @Override
    public void run() {
        task.handler = null;
        task.listener = null;
    }
}
