/*
 * Connects an external clean task to the junk service. When the service connects and the task is
 * still running, it passes the caller's list to startSysCacheScan. Start, progress and final
 * events are posted on the task's single handler. Failures go through
 * ExternalCleanTask.notifyFailed, which reports only while running is set. Every ending path
 * removes this listener from the manager.
 */
package com.tormerio.device.clean.junk.cache.app.sys.task;

import com.tormerio.device.clean.junk.CleanBinder;
import com.tormerio.device.clean.junk.cache.app.sys.AppSysScanListener;
import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.clean.junk.service.JunkServiceManager;

import java.util.List;

public final class ExternalCleanServiceListener implements JunkServiceManager.ServiceListener {
    final ExternalCleanTask task;
    final List list;
    final JunkServiceManager.ListenerRef listenerHolder;

    public ExternalCleanServiceListener(ExternalCleanTask task, List list, JunkServiceManager.ListenerRef listenerHolder) {
        this.task = task;
        this.list = list;
        this.listenerHolder = listenerHolder;
    }

    @Override
    public void onDisconnected() {
        // Sends code 5, which is reported only if the task was still running.
        ExternalCleanTask.notifyFailed(task, 5, "Service Disconnected");
        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(listenerHolder.listener);
    }

    @Override
    public void onConnected(CleanBinder binder) {
        // A task that is no longer running is not started; the listener only unregisters itself.
        if (task.running.get()) {
            try {
                binder.startSysCacheScan(list, new AppSysScanListener.Stub() {
                    @Override
                    public void onStarted() {
                        ExternalCleanTask cleanTask = ExternalCleanServiceListener.this.task;
                        if (cleanTask.running.get()) {
                            // Start and progress events are dropped once running is false, so none
                            // arrive after a failure.
                            cleanTask.handler.post(new ExternalCleanStartedRunnable(cleanTask));
                        }
                    }

                    @Override
                    public void onProgressUpdated(int processedCount, int totalCount, HSAppSysCache cache) {
                        ExternalCleanTask cleanTask = ExternalCleanServiceListener.this.task;
                        if (cleanTask.running.get()) {
                            cleanTask.handler.post(new ExternalCleanItemRunnable(cleanTask, processedCount, totalCount, cache));
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        // Reports the failure only on the first ending, then unregisters.
                        ExternalCleanTask.notifyFailed(ExternalCleanServiceListener.this.task, code, message);
                        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(ExternalCleanServiceListener.this.listenerHolder.listener);
                    }

                    @Override
                    public void onSucceeded(List<HSAppSysCache> list, long size) {
                        ExternalCleanTask cleanTask = ExternalCleanServiceListener.this.task;
                        // Only the first ending wins: the success is dropped if a failure already
                        // cleared running.
                        if (cleanTask.running.compareAndSet(true, false)) {
                            cleanTask.handler.post(new ExternalCleanFinishedRunnable(cleanTask, list, size));
                        }
                        // The listener unregisters whether or not the success was reported.
                        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(ExternalCleanServiceListener.this.listenerHolder.listener);
                    }
                });
            } catch (Exception e) {
                // Code 4 carries the exception message thrown while starting the scan.
                ExternalCleanTask.notifyFailed(task, 4, e.getMessage());
                JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(listenerHolder.listener);
            }
        } else {
            JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(listenerHolder.listener);
        }
    }
}
