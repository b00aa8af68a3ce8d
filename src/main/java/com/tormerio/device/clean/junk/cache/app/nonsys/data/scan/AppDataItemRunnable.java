/*
 * Delivers one scanned item and the running item count to a single listener; onProgress posts one
 * instance per listener, on its Handler, for each progress report.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.data.scan;

import com.tormerio.device.clean.junk.cache.app.nonsys.data.AppDataListener;
import com.tormerio.device.clean.junk.cache.app.nonsys.data.HSAppDataCache;

final class AppDataItemRunnable implements Runnable {
    final HSAppDataCache item;
    final AppDataListener listener;
    final int count;
    final AppDataScanTask task;

    AppDataItemRunnable(AppDataScanTask task, AppDataListener listener, int count, HSAppDataCache item) {
        this.task = task;
        this.listener = listener;
        this.count = count;
        this.item = item;
    }

    @Override
    public final void run() {
        if (listener != null) {
            try {
                // The count is a primitive copied at posting time, so each runnable keeps its own
                // snapshot even as later progress reports change the callback's count.
                listener.onItemScanned(count, item);
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder("exception:");
                sb.append(e.getMessage());
            }
        }
    }
}
