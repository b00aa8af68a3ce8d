/*
 * BackgroundTask posts this to its handler on completion; it delivers the result to
 * callback.onResult when a callback is set.
 */
package com.tormerio.device.common.task;

final class PostExecuteRunnable implements Runnable {
    final Object result;
    final BackgroundTask task;

    PostExecuteRunnable(BackgroundTask task, Object result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final void run() {
        if (task.callback != null) {
            task.callback.onResult(result);
        }
    }
}
