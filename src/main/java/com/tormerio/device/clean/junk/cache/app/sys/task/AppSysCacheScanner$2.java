package com.tormerio.device.clean.junk.cache.app.sys.task;

import com.tormerio.device.clean.junk.cache.app.sys.AppSysScanListener;

/**
 * Tells one listener, on its handler, that the scan started.
 */
public final class AppSysCacheScanner$2 implements Runnable {
    final AppSysCacheScanner scanner;
    final AppSysScanListener listener;

    public AppSysCacheScanner$2(AppSysCacheScanner scanner, AppSysScanListener listener) {
        this.scanner = scanner;
        this.listener = listener;
    }

    @Override
    public final void run() {
        try {
            listener.onStarted();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
