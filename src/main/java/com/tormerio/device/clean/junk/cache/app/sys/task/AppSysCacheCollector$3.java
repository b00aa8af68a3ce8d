package com.tormerio.device.clean.junk.cache.app.sys.task;

/**
 * Tells the collector's listener, on its handler, that the clean started.
 */
public final class AppSysCacheCollector$3 implements Runnable {
    final AppSysCacheCollector collector;

    public AppSysCacheCollector$3(AppSysCacheCollector collector) {
        this.collector = collector;
    }

    @Override
    public final void run() {
        try {
            collector.listener.onStarted();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
