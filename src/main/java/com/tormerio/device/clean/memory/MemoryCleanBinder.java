/*
 * Implements the clean service's remote calls on one process-wide object, which holds at most one
 * current whole-device scan (MemoryScanner) and one current list clean (MemoryCleanTask).
 * startClean either joins the running scan or replaces it. It then posts start notices through
 * each listener's handler and runs ScanTask on a new thread, and cancel stops that scan.
 * startListClean first calls cancelListClean and then builds a new task and runs it on its own
 * thread. cancelListClean reports code 1 and cancels that task's background work.
 */
package com.tormerio.device.clean.memory;

import android.os.Handler;
import android.os.IBinder;

import com.tormerio.device.clean.memory.scan.MemoryCleanTask;
import com.tormerio.device.clean.memory.scan.MemoryCleanTask$1;
import com.tormerio.device.clean.memory.scan.MemoryCleanTask$2;
import com.tormerio.device.clean.memory.scan.MemoryScanner;
import com.tormerio.device.clean.memory.scan.ScanTask;
import com.tormerio.device.clean.memory.scan.StartNotifier;
import com.tormerio.device.common.AppFilter;
import com.tormerio.device.common.task.BackgroundTask;
import com.tormerio.device.common.task.ExecutorFactory;
import com.tormerio.device.common.utils.FileUtils;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Binder of the memory clean service.
 */
public final class MemoryCleanBinder extends CleanService.Stub {

    /**
     * Current whole-device scan. It is replaced by each startClean that does not join a running
     * scan, and cancel reads it.
     */
    private MemoryScanner processCleaner;
    /**
     * Current list clean. It is replaced on every startListClean and read by cancelListClean.
     */
    private MemoryCleanTask listCleaner;
    /**
     * Pool sized to the processor count plus one, so 8 cores give a size of 9.
     */
    public final ThreadPoolExecutor executor;

    /**
     * Holder class. The JVM initializes it, and so builds the binder, only on the first
     * getInstance call, and its class-initialization lock yields a single instance even when first
     * calls are concurrent.
     */
    private static final class InstanceHolder {
        private static final MemoryCleanBinder instance = new MemoryCleanBinder();
    }

    /**
     * @return Singleton instance
     */
    public static MemoryCleanBinder getInstance() {
        return InstanceHolder.instance;
    }

    private MemoryCleanBinder() {
        executor = ExecutorFactory.createPool(Runtime.getRuntime().availableProcessors() + 1);
    }

    @Override
    public void register(IBinder binder) {
        // linkToDeath throws RemoteException if the client is already dead. That is only printed,
        // so register never fails for the caller.
        try {
            binder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public final void binderDied() {
                    // nothing to do when the client dies
                }
            }, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void startClean(boolean isWhiteListClean, boolean cancelLastTask, AppFilter appFilter, CleanCallbacks callBack) {
        // With cancelLastTask, the running scan is stopped and a new one always starts. Otherwise
        // a running scan is joined by adding the callback to it, and no second scan starts.
        if (cancelLastTask) {
            cancel();
        } else if (processCleaner != null && processCleaner.running.get()) {
            processCleaner.addListener(callBack);
            return;
        }

        processCleaner = new MemoryScanner();
        processCleaner.addListener(callBack);
        MemoryScanner scanner = processCleaner;
        // Each start notice is posted on the Handler stored for that listener in
        // scanner.listeners, before the scan thread starts.
        if (scanner.running.compareAndSet(false, true)) {
            if (scanner.running.get()) {
                for (CleanCallbacks listener : scanner.listeners.keySet()) {
                    scanner.listeners.get(listener).post(new StartNotifier(scanner, listener));
                }
            }
            // The scan runs on a plain new thread rather than on executor, and appFilter and
            // isWhiteListClean go with it.
            new Thread(new ScanTask(scanner, appFilter, isWhiteListClean)).start();
        }
    }

    @Override
    public void cancel() {
        // Does nothing when no scan exists or it has already stopped.
        if (processCleaner != null && processCleaner.running.get()) {
            processCleaner.cancelAll();
        }
    }

    @Override
    public void startListClean(List<HSAppMemory> hsAppMemoryList, final boolean isWhiteListClean,
                               CleanCallbacks callBack) {
        // A running list clean is cancelled first, so its listener gets code 1 "Canceled" before
        // the new run begins.
        cancelListClean();
        listCleaner = new MemoryCleanTask();
        MemoryCleanTask task = listCleaner;
        if (task.running.compareAndSet(false, true)) {
            task.listener = callBack;
            task.handler = FileUtils.ensureHandler((Handler) null);
            task.apps.clear();
            // A null or empty list leaves apps empty rather than failing.
            if (hsAppMemoryList != null && hsAppMemoryList.size() > 0) {
                task.apps.addAll(hsAppMemoryList);
            }
            // tasks is cleared before the worker thread starts, so cancelListClean sees only this
            // run's background tasks. MemoryCleanTask$2 is posted on the handler before the worker
            // begins.
            task.tasks.clear();
            if (task.running.get()) {
                task.handler.post(new MemoryCleanTask$2(task));
            }
            new Thread(new MemoryCleanTask$1(task, isWhiteListClean)).start();
        }
    }

    @Override
    public void cancelListClean() {
        if (listCleaner != null && listCleaner.running.get()) {
            MemoryCleanTask task = listCleaner;
            // The listener hears the cancel before any background task is stopped.
            task.reportError(1, "Canceled");
            for (BackgroundTask backgroundTask : task.tasks) {
                if (backgroundTask != null) {
                    // A failing cancel on one task is swallowed, so the remaining tasks still get
                    // cancelled.
                    try {
                        backgroundTask.cancel(true);
                    } catch (Exception exception) {
                        new StringBuilder("err:").append(exception.getMessage());
                    }
                }
            }
            // Only the task list is cleared; listCleaner itself stays set.
            task.tasks.clear();
        }
    }
}
