/*
 * BackgroundTask posts this when execution starts; it calls callback.onPreExecute if a callback is
 * set.
 */
package com.tormerio.device.common.task;

final class PreExecuteRunnable implements Runnable {
    final BackgroundTask task;

    PreExecuteRunnable(BackgroundTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (task.callback != null) {
            task.callback.onPreExecute();
        }
    }
}
