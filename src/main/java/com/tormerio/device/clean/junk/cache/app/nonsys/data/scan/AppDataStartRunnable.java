/*
 * Calls onStart on one listener from the Handler it was registered with. onPreExecute posts one
 * per listener while the scan is running, and run catches any exception the listener throws.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.data.scan;

import com.tormerio.device.clean.junk.cache.app.nonsys.data.AppDataListener;

final class AppDataStartRunnable implements Runnable {
    final AppDataListener listener;
    final AppDataScanTask task;

    AppDataStartRunnable(AppDataScanTask task, AppDataListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (listener != null) {
            try {
                listener.onStart();
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder("exception:");
                sb.append(e.getMessage());
            }

        }
    }
}
