/*
 * Cleans memory over task.apps, filling the list from RunningAppsLoader first when it is empty,
 * then starting one KillAppTask per app on the shared binder executor. Each kill result increments
 * a shared counter, adds the item's size to a running total and posts a progress event. When the
 * counter reaches the app count, running is flipped to false once and the collected items with the
 * total size are posted as success. Kill-task errors and exceptions here go to task.reportError.
 * An empty app list posts success at once with size 0.
 */
package com.tormerio.device.clean.memory.scan;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.MemoryCleanBinder;
import com.tormerio.device.common.AppFilter;
import com.tormerio.device.common.task.BackgroundTask;
import com.tormerio.device.common.utils.RunningAppsLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class MemoryCleanTask$1 implements Runnable {
    final MemoryCleanTask task;
    final boolean noRoot;

    public MemoryCleanTask$1(MemoryCleanTask memoryCleanTask, boolean z) {
        this.task = memoryCleanTask;
        this.noRoot = z;
    }

    @Override
    public final void run() {
        if (this.task.apps.isEmpty()) {
            this.task.apps.addAll(RunningAppsLoader.loadRunningApps(HSAppMemory.class, new AppFilter(), false, false));
        }
        // Size is fixed after the fill; completion below depends on exactly this many results
        // arriving.
        final int size = this.task.apps.size();
        try {
            if (size != 0) {
                // The running total, the result counter and the list of cleaned items are shared
                // by all kill callbacks of this run.
                final AtomicLong atomicLong = new AtomicLong(0);
                final AtomicInteger atomicInteger = new AtomicInteger(0);
                final List arrayList = new ArrayList();
                for (HSAppMemory hsAppMemory : this.task.apps) {
                    // If running turns false partway, from a cancel or an error, the remaining
                    // apps are not started and the method returns; tasks already started keep
                    // going.
                    if (this.task.running.get()) {
                        KillAppTask killAppTask = new KillAppTask(this.noRoot, new BackgroundTask.Callback() {
                            @Override
                            public final void onPreExecute() {
                            }

                            @Override
                            public final void onError(int i, Exception e) {
                                MemoryCleanTask$1.this.task.reportError(i, e.getMessage());
                                new StringBuilder("MemoryClean onFailed:").append(i).append(" err:")
                                        .append(e.getMessage());
                            }

                            @Override
                            public final void onResult(Object o) {
                                HSAppMemory cleaned = (HSAppMemory) o;
                                // Null results are counted too, so completion still triggers. With
                                // 3 apps returning A, null and C the counter reaches 3, and
                                // success carries [A, C] with A's size plus C's.
                                atomicInteger.incrementAndGet();
                                if (cleaned != null) {
                                    atomicLong.addAndGet(cleaned.getSize());
                                    arrayList.add(cleaned);
                                    MemoryCleanTask cleanTask = MemoryCleanTask$1.this.task;
                                    int count = atomicInteger.get();
                                    if (cleanTask.running.get()) {
                                        // MemoryCleanTask$3 receives the count after this
                                        // increment, the total app count and the item.
                                        cleanTask.handler.post(new MemoryCleanTask$3(cleanTask, count, size, cleaned));
                                    }
                                    new StringBuilder().append(atomicInteger.get()).append("/").append(size).append(" pkg:")
                                            .append(cleaned.packageName).append(" size:").append(atomicLong.get());
                                }
                                if (atomicInteger.get() == size) {
                                    new StringBuilder("MemoryClean onSucceeded:").append(arrayList.size());
                                    MemoryCleanTask cleanTask = MemoryCleanTask$1.this.task;
                                    // The compareAndSet posts success only once, and not at all
                                    // after reportError already cleared running.
                                    if (cleanTask.running.compareAndSet(true, false)) {
                                        cleanTask.handler.post(new MemoryCleanTask$4(cleanTask, arrayList, atomicLong.get()));
                                    }
                                }
                            }

                            @Override
                            public final void onProgress(Object o) {
                            }
                        });
                        killAppTask.executeOn(MemoryCleanBinder.getInstance().executor, new HSAppMemory[]{hsAppMemory});
                        // Each started task is recorded in task.tasks after it is handed to the
                        // executor.
                        this.task.tasks.add(killAppTask);
                    } else {
                        return;
                    }
                }
                return;
            }
            // Reached only when size is 0; success carries the empty apps list and size 0.
            if (this.task.running.compareAndSet(true, false)) {
                this.task.handler.post(new MemoryCleanTask$4(this.task, this.task.apps, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Code 4 passes through reportError's mapping unchanged.
            this.task.reportError(4, e.getMessage());
            new StringBuilder("MemoryClean Exception:").append(e.getMessage());
        }
    }
}
