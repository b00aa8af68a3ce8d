/*
 * Runnable posted on a listener's own handler to announce that the media scan has started. It
 * checks the listener for null and catches any exception the listener throws, so the exception
 * does not propagate out of run.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk.local;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.CacheCleanListener;

final class CleanTaskManager$2 implements Runnable {
    final CleanTaskManager manager;
    final CacheCleanListener listener;

    CleanTaskManager$2(CleanTaskManager manager, CacheCleanListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (this.listener != null) {
            try {
                this.listener.onStarted();
            } catch (Exception e) {
                new StringBuilder("exception:").append(e.getMessage());
            }
        }
    }
}
