package com.tormerio.device.clean.junk.cache.app.sys.task;

/**
 * Delivers the failure to the task's listener, then clears handler and listener so that nothing
 * later reaches it.
 */
final class InternalCleanFailedRunnable implements Runnable {
    final InternalCleanTask task;
    final int code;
    final String message;

    InternalCleanFailedRunnable(InternalCleanTask task, int code, String message) {
        this.task = task;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (task.listener != null) {
            task.listener.onError(code, message);
            task.handler = null;
            task.listener = null;
        }
    }
}
