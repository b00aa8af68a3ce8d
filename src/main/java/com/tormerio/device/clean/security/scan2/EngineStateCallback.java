package com.tormerio.device.clean.security.scan2;

import com.cyroza.engine.update.ProgressListener;
import com.tormerio.device.clean.security.SecuritySwitchListener;

/**
 * Follows the download of a new ability's engine files during a switch: progress goes to the
 * switch's listeners as onState in percent while the switch runs.
 */
public final class EngineStateCallback implements ProgressListener {

    final SecurityEngineManager manager;

    public EngineStateCallback(final SecurityEngineManager manager) {
        this.manager = manager;
    }

    @Override
    public void onProgress(int current, int total) {
        final int percent = total <= 0 ? 0 : current * 100 / total;
        if (manager.running.get()) {
            for (final SecuritySwitchListener listener : manager.listeners.keySet()) {
                manager.listeners.get(listener).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onState(percent);
                        } catch (Exception e) {
                            new StringBuilder("exception:").append(e.getMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * The switch reports its end itself once the download returns.
     */
    @Override
    public void onFinish(int result) {
    }
}
