/*
 * Holds the shared scan state: launched tasks, each listener with the Handler its callbacks are
 * posted on, and a running flag. notifyResult ends a scan as a failure. Only the caller that flips
 * running from true to false posts onFailed to every listener and then calls reset, so later calls
 * do nothing.
 */
package com.tormerio.device.clean.memory.scan;

import android.os.Handler;

import com.tormerio.device.clean.memory.CleanCallbacks;
import com.tormerio.device.common.task.BackgroundTask;
import com.tormerio.device.common.utils.FileUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MemoryScanner {
    public final List<BackgroundTask> tasks = new CopyOnWriteArrayList();
    public final Map<CleanCallbacks, Handler> listeners = new ConcurrentHashMap();

    /**
     * Compare-and-set on this flag ensures a scan finishes at most once, whether through success
     * in ScanTask or failure here.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);

    final void reset() {
        // reset calls cancelAll, which calls notifyResult again; by then running is false, so that
        // nested call returns at once and does not recurse.
        cancelAll();
        listeners.clear();
    }

    public final void cancelAll() {
        // Reports onFailed(1, "Canceled") if a scan is running, then cancels and clears the tasks.
        notifyResult(1, "Canceled");
        for (BackgroundTask task : tasks) {
            if (null != task) {
                try {
                    task.cancel(true);
                } catch (Exception e) {
                    new StringBuilder("err:").append(e.getMessage());
                }
            }
        }
        tasks.clear();
    }

    final void notifyResult(int type, String reason) {
        // Types 3 and 4 are both reported as error code 4
        int errorCode;
        // For example, type 3 becomes code 4, and an unknown type such as 7 falls through to 0.
        switch (type) {
            case 0:
                errorCode = 0;
                break;
            case 1:
                errorCode = 1;
                break;
            case 2:
                errorCode = 2;
                break;
            case 3:
            case 4:
                errorCode = 4;
                break;
            default:
                errorCode = 0;
                break;
        }

        if (running.compareAndSet(true, false)) {
            for (CleanCallbacks clearCallbacks : listeners.keySet()) {
                // Each posted Runnable holds its own listener, so clearing the map in reset
                // afterwards does not stop delivery.
                listeners.get(clearCallbacks).post(new Runnable() {
                    public final void run() {
                        if (null != clearCallbacks) {
                            try {
                                clearCallbacks.onFailed(errorCode, reason);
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
        reset();
    }

    public final void addListener(CleanCallbacks listener) {
        if (null != listener) {
            // Adding the same listener again replaces its map entry, so it is still notified once
            // per event.
            listeners.put(listener, FileUtils.ensureHandler((Handler) null));
        }
    }
}
