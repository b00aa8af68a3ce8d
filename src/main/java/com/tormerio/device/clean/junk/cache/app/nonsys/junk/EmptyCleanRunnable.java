package com.tormerio.device.clean.junk.cache.app.nonsys.junk;

/**
 * Answers a clean of no caches with error 3, as the other cleaners do for an empty list.
 */
final class EmptyCleanRunnable implements Runnable {
    final AppJunkCleaner cleaner;
    final AppJunkCleaner.CleanCallback callback;

    EmptyCleanRunnable(AppJunkCleaner cleaner, AppJunkCleaner.CleanCallback callback) {
        this.cleaner = cleaner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (callback != null) {
            callback.onCleanError(3, "CleanList is empty");
        }
    }
}
