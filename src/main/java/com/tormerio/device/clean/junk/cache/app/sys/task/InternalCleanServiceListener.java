/*
 * Connects an internal cache clean task to the junk service. When the service connects and the
 * task is still running, it calls startSysCacheCollect with a stub that reports start, failure or
 * a final size, all posted on the task's handler. This stub has no per-item progress. Failures go
 * through InternalCleanTask.notifyFailed, so only the first ending is reported, and every ending
 * path removes this listener from the manager.
 */
package com.tormerio.device.clean.junk.cache.app.sys.task;

import com.tormerio.device.clean.junk.CleanBinder;
import com.tormerio.device.clean.junk.cache.app.sys.InternalCacheCleanListener;
import com.tormerio.device.clean.junk.service.JunkServiceManager;

public final class InternalCleanServiceListener implements JunkServiceManager.ServiceListener {
    final InternalCleanTask task;
    final JunkServiceManager.ListenerRef listenerHolder;

    public InternalCleanServiceListener(InternalCleanTask task, JunkServiceManager.ListenerRef listenerHolder) {
        this.task = task;
        this.listenerHolder = listenerHolder;
    }

    @Override
    public void onDisconnected() {
        // Sends code 5, which is reported only if the task was still running.
        InternalCleanTask.notifyFailed(task, 5, "Service Disconnected");
        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(listenerHolder.listener);
    }

    @Override
    public void onConnected(CleanBinder binder) {
        // A task that is no longer running is not started; the listener only unregisters itself.
        if (task.running.get()) {
            try {
                binder.startSysCacheCollect(new InternalCacheCleanListener.Stub() {
                    @Override
                    public void onStarted() {
                        InternalCleanTask cleanTask = InternalCleanServiceListener.this.task;
                        if (cleanTask.running.get()) {
                            // A late start event is dropped once the task has ended.
                            cleanTask.handler.post(new InternalCleanStartedRunnable(cleanTask));
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        InternalCleanTask.notifyFailed(InternalCleanServiceListener.this.task, code, message);
                        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(InternalCleanServiceListener.this.listenerHolder.listener);
                    }

                    @Override
                    public void onSucceeded(long size) {
                        InternalCleanTask cleanTask = InternalCleanServiceListener.this.task;
                        // The compareAndSet lets the success through only if no failure has
                        // already ended the task; the size is then posted for delivery.
                        if (cleanTask.running.compareAndSet(true, false)) {
                            cleanTask.handler.post(new InternalCleanFinishedRunnable(cleanTask, size));
                        }
                        // The listener unregisters whether or not the success was reported.
                        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(InternalCleanServiceListener.this.listenerHolder.listener);
                    }
                });
            } catch (Exception e) {
                // Code 4 carries the exception message thrown while starting the collection.
                InternalCleanTask.notifyFailed(task, 4, e.getMessage());
                JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(listenerHolder.listener);
            }
        } else {
            JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(listenerHolder.listener);
        }
    }
}
