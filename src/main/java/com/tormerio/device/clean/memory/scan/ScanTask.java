/*
 * Runs one memory scan. It loads the running apps, starts one ProcessMemoryTask per app on the
 * shared executor, and gathers the outcomes in a callback. Each result advances a counter, adds to
 * a size total and posts onProgressUpdated to every listener. When the counter reaches the app
 * count, the results are sorted and onSucceeded is posted once, guarded by the scanner's running
 * flag, and then the scanner resets. An empty app list succeeds at once with size 0, and errors
 * are reported as failures through notifyResult.
 */
package com.tormerio.device.clean.memory.scan;

import com.tormerio.device.clean.memory.CleanCallbacks;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.MemoryCleanBinder;
import com.tormerio.device.common.AppFilter;
import com.tormerio.device.common.task.BackgroundTask;
import com.tormerio.device.common.utils.RunningAppsLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class ScanTask implements Runnable {
    final boolean includeSystem;
    final AppFilter filter;
    final MemoryScanner scanner;

    public ScanTask(MemoryScanner obj, AppFilter filter, boolean includeSystem) {
        scanner = obj;
        this.filter = filter;
        this.includeSystem = includeSystem;
    }

    public final void run() {
        try {
            // These counters are shared by every task's callback, so they are atomics.
            final AtomicLong totalSize = new AtomicLong(0);
            final AtomicInteger adder = new AtomicInteger(0);
            final List<HSAppMemory> results = new ArrayList();
            List<HSAppMemory> apps = RunningAppsLoader.loadRunningApps(HSAppMemory.class, filter, false, includeSystem);
            // Fixed at launch; the scan completes when the result counter equals this count.
            final int total = apps.size();
            if (total == 0) {
                // Success is reported only if the scan is still running, and at most once; if it
                // was already cancelled, nothing is posted.
                if (scanner.running.compareAndSet(true, false)) {
                    for (final CleanCallbacks cb : scanner.listeners.keySet()) {
                        scanner.listeners.get(cb).post(new Runnable() {
                            public final void run() {
                                if (null != cb) {
                                    try {
                                        cb.onSucceeded(results, 0L);
                                    } catch (Exception e) {
                                        new StringBuilder("exception:").append(e.getMessage());
                                    }
                                }
                            }
                        });
                    }
                    scanner.reset();
                }
                new StringBuilder("MemoryScan onSucceeded:").append(results.size());
                return;
            }
            for (final HSAppMemory app : apps) {
                // Once running is false after a cancel or failure, no more tasks are launched and
                // the method returns without reporting.
                if (scanner.running.get()) {
                    ProcessMemoryTask task = new ProcessMemoryTask(new BackgroundTask.Callback() {
                        public final void onPreExecute() {
                        }

                        public final void onError(int error, Exception exception) {
                            // Any task error ends the whole scan: notifyResult maps the code,
                            // notifies listeners and cancels the other tasks.
                            scanner.notifyResult(error, exception.getMessage());
                        }

                        public final void onResult(Object obj) {
                            HSAppMemory result = (HSAppMemory) obj;
                            // Every result is counted, even a null one, so a null still moves the
                            // scan toward completion but adds no size or entry. For example, with
                            // total 3 and one null result, onSucceeded gets 2 entries.
                            adder.incrementAndGet();
                            if (null != result) {
                                totalSize.addAndGet(result.getSize());
                                results.add(result);
                                // Copied into finals for the posted Runnable; for example, the
                                // second of five results reports 2 of 5.
                                final int count = adder.get();
                                final HSAppMemory memory = result;
                                // Progress is posted only while running, and the flag is left
                                // unchanged.
                                if (scanner.running.get()) {
                                    for (final CleanCallbacks cb : scanner.listeners.keySet()) {
                                        scanner.listeners.get(cb).post(new Runnable() {
                                            public final void run() {
                                                if (null != cb) {
                                                    try {
                                                        cb.onProgressUpdated(count, total, memory);
                                                    } catch (Exception e) {
                                                        new StringBuilder("exception:").append(e.getMessage());
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                                new StringBuilder().append(adder.get()).append("/").append(total).append(" pkg:").append(result.packageName).append(" size:").append(result.getSize());
                            }
                            if (adder.get() == total) {
                                // Largest memory usage first
                                Collections.sort(results, new Comparator<HSAppMemory>() {
                                    public final int compare(HSAppMemory first, HSAppMemory second) {
                                        // Arguments are reversed for descending order: sizes 10,
                                        // 50, 30 become 50, 30, 10.
                                        return Long.compare(second.getSize(), first.getSize());
                                    }
                                });
                                new StringBuilder("MemoryScan onSucceeded:").append(results.size());
                                final long size = totalSize.get();
                                // If another path already cleared running, this returns without
                                // posting success or resetting.
                                if (scanner.running.compareAndSet(true, false)) {
                                    for (final CleanCallbacks cb : scanner.listeners.keySet()) {
                                        scanner.listeners.get(cb).post(new Runnable() {
                                            public final void run() {
                                                if (null != cb) {
                                                    try {
                                                        cb.onSucceeded(results, size);
                                                    } catch (Exception e) {
                                                        new StringBuilder("exception:").append(e.getMessage());
                                                    }
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    return;
                                }
                                scanner.reset();
                            }
                        }

                        public final void onProgress(Object obj) {
                        }
                    });
                    // The single app is passed as the task's parameter array; the task is tracked
                    // so cancelAll can cancel it.
                    task.executeOn(MemoryCleanBinder.getInstance().executor, new HSAppMemory[]{app});
                    scanner.tasks.add(task);
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception while loading or launching ends the scan as a type 4 failure.
            scanner.notifyResult(4, e.getMessage());
            new StringBuilder("MemoryScan Exception:").append(e.getMessage());
        }
    }
}
