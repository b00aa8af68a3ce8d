package com.tormerio.device.clean.junk.cache.app.nonsys.junk.task;

/**
 * Posted when the service starts the clean. CleanCallback has no start hook, so the start is not
 * passed on.
 */
final class ServiceSession$2 implements Runnable {
    final ServiceSession session;

    ServiceSession$2(ServiceSession session) {
        this.session = session;
    }

    @Override
    public final void run() {
    }
}
