/*
 * Builds fixed-size thread pools sized from the processor count, all drawing threads from one
 * shared naming factory.
 */
package com.tormerio.device.common.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ExecutorFactory {
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(0);

        @Override
        public final Thread newThread(Runnable runnable) {
            // The counter is shared by every pool built here, so thread numbers start at #1 and
            // keep rising across pools.
            int count = this.counter.incrementAndGet();

            return new Thread(runnable, "Processor Worker Thread #" + count);
        }
    };

    public static ThreadPoolExecutor createDefaultPool() {
        return createPool(Runtime.getRuntime().availableProcessors());
    }

    public static ThreadPoolExecutor createPool(int coreSize) {
        int threadCount = Runtime.getRuntime().availableProcessors();
        // A coreSize of zero or less falls back to the processor count; 0 on a 4-core device gives
        // 4 threads.
        int sthreadCount = coreSize > 0 ? coreSize : threadCount;

        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();

        // Core and maximum sizes are equal and the queue is unbounded, so extra tasks wait in the
        // queue instead of adding threads.
        ThreadPoolExecutor threadPool =
                new ThreadPoolExecutor(sthreadCount, sthreadCount, 60L, TimeUnit.SECONDS,
                        workQueue, threadFactory, new ThreadPoolExecutor.AbortPolicy());

        // Idle core threads also end after 60 seconds.
        threadPool.allowCoreThreadTimeOut(true);

        return threadPool;
    }
}
