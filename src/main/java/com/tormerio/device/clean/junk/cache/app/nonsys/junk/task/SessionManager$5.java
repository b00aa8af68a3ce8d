package com.tormerio.device.clean.junk.cache.app.nonsys.junk.task;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.AppJunkCleaner;

import java.util.List;

/**
 * Delivers the scan's list and total size to one listener. It keeps its own listener, since the
 * manager drops its listeners right after posting.
 */
final class SessionManager$5 implements Runnable {
    final SessionManager manager;
    final AppJunkCleaner.CleanListener listener;
    final List list;
    final long total;

    SessionManager$5(SessionManager manager, AppJunkCleaner.CleanListener listener, List list, long total) {
        this.manager = manager;
        this.listener = listener;
        this.list = list;
        this.total = total;
    }

    @Override
    public final void run() {
        if (listener != null) {
            listener.onCleanFinished(list, total);
        }
    }
}
