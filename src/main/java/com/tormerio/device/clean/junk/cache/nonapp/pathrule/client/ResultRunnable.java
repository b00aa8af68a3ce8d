/*
 * Delivers a clean run's final files and size to the session listener on the session's handler.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.client;

import java.util.List;

final class ResultRunnable implements Runnable {

    final PathFileCacheSession session;
    final List files;
    final long size;

    ResultRunnable(PathFileCacheSession session, List files, long size) {
        this.session = session;
        this.files = files;
        this.size = size;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (session.listener != null) {
            session.listener.onFinished(this.files, this.size);
            // Clearing both fields after delivery means any later post finds no listener and does
            // nothing.
            session.handler = null;
            session.listener = null;
        }
    }
}
