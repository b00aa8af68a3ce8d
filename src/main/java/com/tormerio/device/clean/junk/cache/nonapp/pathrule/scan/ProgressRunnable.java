/*
 * Forwards one delete progress step to the notifier listener on its handler, leaving the listener
 * in place for later steps.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;

final class ProgressRunnable implements Runnable {
    final PathFileResultNotifier notifier;
    final int index;
    final int total;
    final HSPathFileCache cache;

    ProgressRunnable(PathFileResultNotifier pathFileResultNotifier, int index, int total, HSPathFileCache cache) {
        this.notifier = pathFileResultNotifier;
        this.index = index;
        this.total = total;
        this.cache = cache;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (notifier.listener != null) {
            // Exceptions from the listener are caught so they do not escape into the handler's
            // thread; that step is simply dropped.
            try {
                notifier.listener.onProgress(index, total, cache);
            } catch (Exception e) {
                new StringBuilder("exception:").append(e.getMessage());
            }
        }
    }
}
