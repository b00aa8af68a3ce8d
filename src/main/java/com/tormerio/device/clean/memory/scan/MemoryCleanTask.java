/*
 * Holds the state of one list-based memory clean: the running flag, the apps to clean, the started
 * background tasks, and the listener and handler that receive results. reportError maps the raw
 * code to a clean error code. Only when its compareAndSet on running wins does it post onFailed
 * once and then clear listener and handler.
 */
package com.tormerio.device.clean.memory.scan;

import android.os.Handler;

import com.tormerio.device.clean.memory.CleanCallbacks;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.task.BackgroundTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MemoryCleanTask {
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final List<HSAppMemory> apps = new ArrayList<>();
    public final List<BackgroundTask> tasks = new CopyOnWriteArrayList<>();
    public CleanCallbacks listener;
    public Handler handler;

    public final void reportError(final int code, final String message) {
        int cleanErrorCode = 0;
        // Codes 0, 1 and 2 pass through, 3 and 4 both become 4, and any other code becomes 0; code
        // 3 gives 4 and code 7 gives 0.
        switch (code) {
            case 0:
                cleanErrorCode = 0;
                break;
            case 1:
                cleanErrorCode = 1;
                break;
            case 2:
                cleanErrorCode = 2;
                break;
            case 3:
            case 4:
                cleanErrorCode = 4;
                break;
        }
        final int errorCode = cleanErrorCode;

        if (this.running.compareAndSet(true, false)) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        try {
                            listener.onFailed(errorCode, message);
                            // If onFailed throws, the exception is swallowed and listener and
                            // handler stay set.
                            listener = null;
                            handler = null;
                        } catch (Exception e) {
                            new StringBuilder("exception:").append(e.getMessage());
                        }
                    }
                }
            });
        }
    }
}
