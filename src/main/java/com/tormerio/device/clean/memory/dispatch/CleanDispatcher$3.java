package com.tormerio.device.clean.memory.dispatch;

import com.tormerio.device.clean.memory.MemoryCleanManager;

/**
 * Delivers the start of a run to one item callback, on that callback's handler.
 */
public final class CleanDispatcher$3 implements Runnable {
    final CleanDispatcher dispatcher;
    final MemoryCleanManager.ItemCleanCallback callback;

    public CleanDispatcher$3(CleanDispatcher cleanDispatcher, MemoryCleanManager.ItemCleanCallback callback) {
        this.dispatcher = cleanDispatcher;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (this.callback != null) {
            this.callback.onStart();
        }
    }
}
