/*
 * Runnable posted to the controller's handler that tells its listener the clean has started; any
 * exception from the listener is caught so it does not propagate out of run.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk.local;

final class CleanTaskController$2 implements Runnable {
    final CleanTaskController controller;

    CleanTaskController$2(CleanTaskController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        if (this.controller.listener != null) {
            try {
                this.controller.listener.onStarted();
            } catch (Exception e) {
                new StringBuilder("exception:").append(e.getMessage());
            }
        }
    }
}
