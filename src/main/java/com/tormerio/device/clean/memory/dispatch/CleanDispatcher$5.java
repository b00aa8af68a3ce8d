package com.tormerio.device.clean.memory.dispatch;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.MemoryCleanManager;

import java.util.List;

/**
 * Delivers the result of a run, the apps and their total memory, to one callback on its handler.
 */
public final class CleanDispatcher$5 implements Runnable {
    final CleanDispatcher dispatcher;
    final MemoryCleanManager.CleanCallback callback;
    final List<HSAppMemory> apps;
    final long size;

    public CleanDispatcher$5(CleanDispatcher cleanDispatcher, MemoryCleanManager.CleanCallback callback,
                             List<HSAppMemory> apps, long size) {
        this.dispatcher = cleanDispatcher;
        this.callback = callback;
        this.apps = apps;
        this.size = size;
    }

    @Override
    public final void run() {
        if (this.callback != null) {
            this.callback.onFinished(this.apps, this.size);
        }
    }
}
