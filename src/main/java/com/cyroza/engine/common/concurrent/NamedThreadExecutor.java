package com.cyroza.engine.common.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A fixed pool whose threads are named after it ("name-1", "name-2", ...); idle threads end after
 * a minute.
 */
public final class NamedThreadExecutor extends ThreadPoolExecutor {

    public NamedThreadExecutor(int threads, final String name) {
        super(threads, threads, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    private final AtomicInteger count = new AtomicInteger(0);

                    @Override
                    public Thread newThread(Runnable runnable) {
                        return new Thread(runnable, name + "-" + count.incrementAndGet());
                    }
                });
        allowCoreThreadTimeOut(true);
    }
}
