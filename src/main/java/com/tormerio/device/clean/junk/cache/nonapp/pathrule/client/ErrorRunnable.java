package com.tormerio.device.clean.junk.cache.nonapp.pathrule.client;

/**
 * Delivers the status of a failed clean, then clears handler and listener so that nothing later
 * reaches the listener.
 */
final class ErrorRunnable implements Runnable {
    final PathFileCacheSession session;
    final int code;
    final String message;

    ErrorRunnable(PathFileCacheSession session, int code, String message) {
        this.session = session;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        if (session.listener != null) {
            session.listener.onStatus(code, message);
            session.handler = null;
            session.listener = null;
        }
    }
}
