/*
 * Delivers a finished external clean's list and size to the task's listener. It then clears the
 * handler and listener, so the task stops holding the caller. Nothing is delivered if the listener
 * is already null.
 */
package com.tormerio.device.clean.junk.cache.app.sys.task;

import java.util.List;

final class ExternalCleanFinishedRunnable implements Runnable {
    final ExternalCleanTask task;
    final List list;
    final long size;

    ExternalCleanFinishedRunnable(ExternalCleanTask task, List list, long size) {
        this.task = task;
        this.list = list;
        this.size = size;
    }

    @Override
    public void run() {
        if (task.listener != null) {
            task.listener.onSuccess(list, size);
            task.handler = null;
            task.listener = null;
        }
    }
}
