package com.tormerio.device.clean.junk.cache.app.nonsys.junk.task;

import java.util.List;

/**
 * Delivers the deleted list and its size, then clears handler and callback so that nothing later
 * reaches the callback.
 */
final class ServiceSession$4 implements Runnable {
    final ServiceSession session;
    final List list;
    final long total;

    ServiceSession$4(ServiceSession session, List list, long total) {
        this.session = session;
        this.list = list;
        this.total = total;
    }

    @Override
    public final void run() {
        if (session.callback != null) {
            session.callback.onCleanFinished(list, total);
            session.handler = null;
            session.callback = null;
        }
    }
}
