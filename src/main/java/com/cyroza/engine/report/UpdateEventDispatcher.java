package com.cyroza.engine.report;

import com.cyroza.engine.listener.update.UpdateListener;

/**
 * Where DefaultUpdateHost sends its update reports: the one listener set here, if any.
 */
public final class UpdateEventDispatcher {

    public static volatile UpdateListener listener;

    private UpdateEventDispatcher() {
    }

    /**
     * Lets the listener reset its state after an update round.
     */
    public static void reset() {
        UpdateListener current = listener;
        if (current != null) {
            current.resetState();
        }
    }
}
