package com.tormerio.device.clean.junk.cache.app.sys.task;

import com.tormerio.device.clean.junk.cache.app.sys.AppSysScanListener;

/**
 * Tells one listener, on its handler, that the size scan started.
 */
public final class AppSysSizeScanner$2 implements Runnable {
    final AppSysSizeScanner scanner;
    final AppSysScanListener listener;

    public AppSysSizeScanner$2(AppSysSizeScanner scanner, AppSysScanListener listener) {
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
