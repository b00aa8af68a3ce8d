/*
 * Calls the listener's onFinished when run. It does nothing for a null listener, and it catches
 * any exception the listener throws, so the exception does not propagate out of run.
 */
package com.tormerio.device.clean.security.scan2;

import com.tormerio.device.clean.security.SecuritySwitchListener;

public final class FinishedNotifier implements Runnable {

    final SecurityEngineManager manager;
    final SecuritySwitchListener listener;

    public FinishedNotifier(final SecurityEngineManager manager, final SecuritySwitchListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener != null) {
            try {
                listener.onFinished();
            } catch (Exception e) {
                new StringBuilder("exception:").append(e.getMessage());
            }
        }
    }
}
