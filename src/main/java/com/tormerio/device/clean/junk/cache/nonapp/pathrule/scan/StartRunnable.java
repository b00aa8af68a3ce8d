/*
 * Tells the notifier listener that deletion has started, if a listener is still set, catching
 * anything it throws.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan;

final class StartRunnable implements Runnable {
    final PathFileResultNotifier notifier;

    StartRunnable(PathFileResultNotifier pathFileResultNotifier) {
        notifier = pathFileResultNotifier;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (notifier.listener != null) {
            try {
                notifier.listener.onStart();
            } catch (Exception e) {
                new StringBuilder("exception:").append(e.getMessage());
            }
        }
    }
}
