package com.tormerio.device.clean.junk.cache.app.nonsys.junk.task;

/**
 * Delivers the error, then clears handler and callback so that nothing later reaches the callback.
 */
final class ServiceSession$5 implements Runnable {
    final ServiceSession session;
    final int code;
    final String message;

    ServiceSession$5(ServiceSession session, int code, String message) {
        this.session = session;
        this.code = code;
        this.message = message;
    }

    @Override
    public final void run() {
        if (session.callback != null) {
            session.callback.onCleanError(code, message);
            session.handler = null;
            session.callback = null;
        }
    }
}
