/*
 * Runnable that delivers the final list of deleted entries and the summed size to the controller's
 * listener, then detaches the listener and the handler.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk.local;

import java.util.List;

final class CleanTaskController$4 implements Runnable {
    final CleanTaskController controller;
    final List list;
    final long size;

    CleanTaskController$4(CleanTaskController controller, List list, long size) {
        this.controller = controller;
        this.list = list;
        this.size = size;
    }

    @Override
    public final void run() {
        if (this.controller.listener != null) {
            try {
                this.controller.listener.onFinished(this.list, this.size);
                // The handler and listener are cleared only after onFinished returns normally; if
                // it throws, both stay set.
                this.controller.handler = null;
                this.controller.listener = null;
            } catch (Exception e) {
                new StringBuilder("exception:").append(e.getMessage());
            }
        }
    }
}
