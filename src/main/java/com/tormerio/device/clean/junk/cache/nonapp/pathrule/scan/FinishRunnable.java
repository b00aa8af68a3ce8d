/*
 * Passes the delete run's final list and size to the notifier listener on its handler, then drops
 * the handler and listener.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan;

import java.util.List;

final class FinishRunnable implements Runnable {
    final PathFileResultNotifier notifier;
    final List files;
    final long size;

    FinishRunnable(PathFileResultNotifier pathFileResultNotifier, List files, long size) {
        this.notifier = pathFileResultNotifier;
        this.files = files;
        this.size = size;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (notifier.listener != null) {
            // If onFinished throws, the exception is caught and the handler and listener stay set.
            try {
                notifier.listener.onFinished(files, size);
                notifier.handler = null;
                notifier.listener = null;
            } catch (Exception e) {
                new StringBuilder("exception:").append(e.getMessage());
            }
        }
    }
}
