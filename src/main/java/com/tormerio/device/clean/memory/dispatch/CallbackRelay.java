/*
 * Shares one list-clean request's state with its service callbacks: the pending flag, the caller's
 * listener and the handler that listener is called on. deliver reports an error at most once. Its
 * compareAndSet flips pending from true to false, and the posted runnable calls onError, then
 * clears listener and handler so later events are ignored.
 */
package com.tormerio.device.clean.memory.dispatch;

import android.os.Handler;

import com.tormerio.device.clean.memory.MemoryCleanManager;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CallbackRelay {
    public final AtomicBoolean pending = new AtomicBoolean(false);
    public MemoryCleanManager.ItemCleanCallback listener;
    public Handler handler;

    public final void deliver(final int code, final String message) {
        if (pending.compareAndSet(true, false)) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        listener.onError(code, message);
                        listener = null;
                        handler = null;
                    }
                }
            });
        }
    }
}
