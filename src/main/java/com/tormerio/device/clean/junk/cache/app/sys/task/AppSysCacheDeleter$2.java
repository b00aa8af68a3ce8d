package com.tormerio.device.clean.junk.cache.app.sys.task;

/**
 * Tells the deleter's listener, on its handler, that the deletion started.
 */
public final class AppSysCacheDeleter$2 implements Runnable {
    final AppSysCacheDeleter deleter;

    public AppSysCacheDeleter$2(AppSysCacheDeleter deleter) {
        this.deleter = deleter;
    }

    @Override
    public final void run() {
        try {
            deleter.listener.onStarted();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
