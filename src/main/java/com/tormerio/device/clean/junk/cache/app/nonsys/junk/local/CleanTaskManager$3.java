/*
 * Runnable that hands one listener the sorted list of found cache entries and their summed size,
 * on that listener's handler. The same list instance is passed to the runnable posted for every
 * listener.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk.local;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.CacheCleanListener;

import java.util.List;

final class CleanTaskManager$3 implements Runnable {
    final CleanTaskManager manager;
    final CacheCleanListener listener;
    final List list;
    final long size;

    CleanTaskManager$3(CleanTaskManager manager, CacheCleanListener listener, List list, long size) {
        this.manager = manager;
        this.listener = listener;
        this.list = list;
        this.size = size;
    }

    @Override
    public final void run() {
        if (this.listener != null) {
            try {
                this.listener.onFinished(this.list, this.size);
            } catch (Exception e) {
                new StringBuilder("exception:").append(e.getMessage());
            }
        }
    }
}
