package com.tormerio.device.clean.junk.app.task;

import com.tormerio.device.clean.junk.app.AppScanListener;

/**
 * Tells one listener, on its handler, that the scan started.
 */
public final class AppJunkScanner$2 implements Runnable {
    final AppJunkScanner scanner;
    final AppScanListener listener;

    public AppJunkScanner$2(AppJunkScanner scanner, AppScanListener listener) {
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
