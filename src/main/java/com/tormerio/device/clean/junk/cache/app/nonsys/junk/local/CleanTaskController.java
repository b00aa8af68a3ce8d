/*
 * Holds the state shared by one local cache-clean run: the running flag, the listener, the handler
 * that callbacks are posted on, and the delete task. finish maps a task error code to a listener
 * code and posts a single onError, then releases the listener and handler.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk.local;

import android.os.Handler;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.CacheCleanCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CleanTaskController {
    public final AtomicBoolean running = new AtomicBoolean(false);
    public CacheCleanCallback listener;
    public Handler handler;
    public CacheDeleteTask task;

    public final void finish(int i, final String message) {
        // Map task error codes to listener error codes
        int code;
        // Codes 0, 1 and 2 pass through, 3 and 4 both become 4, and any other value becomes 0; for
        // example 3 is reported as 4.
        switch (i) {
            case 0:
                code = 0;
                break;
            case 1:
                code = 1;
                break;
            case 2:
                code = 2;
                break;
            case 3:
            case 4:
                code = 4;
                break;
            default:
                code = 0;
                break;
        }
        final int resultCode = code;
        // Only the caller that flips running from true to false posts the error. A finish after a
        // result, or a second finish, reports nothing.
        if (this.running.compareAndSet(true, false)) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (CleanTaskController.this.listener != null) {
                        try {
                            CleanTaskController.this.listener.onError(resultCode, message);
                            CleanTaskController.this.handler = null;
                            CleanTaskController.this.listener = null;
                        } catch (Exception e) {
                            new StringBuilder("exception:").append(e.getMessage());
                        }
                    }
                }
            });
        }
    }
}
