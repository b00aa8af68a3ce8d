package com.tormerio.device.clean.junk.cache.app.sys.task;

import android.os.Handler;

import com.tormerio.device.clean.junk.cache.app.sys.SysCacheCleaner;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State of one internal-cache run. SysCacheCleaner sets handler and listener before the service
 * can report anything.
 */
public final class InternalCleanTask {
    public final AtomicBoolean running = new AtomicBoolean(false);
    public Handler handler;
    public SysCacheCleaner.StatusCallback listener;

    // Reports the failure only once, while the task is still marked as running.
    static void notifyFailed(InternalCleanTask task, int code, String message) {
        if (task.running.compareAndSet(true, false)) {
            task.handler.post(new InternalCleanFailedRunnable(task, code, message));
        }
    }
}
