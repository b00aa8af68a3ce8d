/*
 * Holds one app-data scan's shared state: listeners keyed to the Handler they are called on, the
 * query task, and a running flag. finish maps a reason to an error code. Only if finish wins
 * compareAndSet on running does it post onError to every listener and then reset.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.data.scan;

import android.os.Handler;

import com.tormerio.device.clean.junk.cache.app.nonsys.data.AppDataListener;
import com.tormerio.device.common.utils.FileUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AppDataScanTask {
    final Map<AppDataListener, Handler> listeners = new ConcurrentHashMap<AppDataListener, Handler>();
    public AppDataQueryTask task;
    public final AtomicBoolean running = new AtomicBoolean(false);

    public final void reset() {
        // reset calls cancel, which calls finish, which can call reset again. The nested call
        // returns quickly because running is already false by then.
        cancel();
        listeners.clear();
    }

    public final void cancel() {
        finish(1, "Canceled");
        if (task != null) {
            task.cancel(true);
        }
    }

    final void finish(int reason, String errorInfo) {
        // Maps the abort reason to the error code reported to the listeners
        int errorCode = 0;
        // Reason 1 gives code 1, reasons 2, 3 and 4 give code 4, and any other reason keeps 0.
        switch (reason) {
            case 1:
                errorCode = 1;
                break;

            case 2:
            case 3:
            case 4:
                errorCode = 4;
                break;

            default:
        }

        if (running.compareAndSet(true, false)) {
            for (final AppDataListener listener : listeners.keySet()) {
                // Copied into a final local so the anonymous Runnable can capture it.
                final int finalCode = errorCode;
                listeners.get(listener).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            try {
                                listener.onError(finalCode, errorInfo);
                            } catch (Exception e) {
                                StringBuilder sb = new StringBuilder("exception:");
                                sb.append(e.getMessage());
                            }
                        }
                    }
                });
            }
            reset();
        }
    }

    public final void addListener(AppDataListener listener) {
        if (listener != null) {
            // Adding a listener that is already present replaces its Handler instead of creating a
            // second entry, and a null listener is ignored.
            listeners.put(listener, FileUtils.ensureHandler(null));
        }
    }
}
