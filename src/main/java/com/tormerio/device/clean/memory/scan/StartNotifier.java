/*
 * Calls onStarted on one listener, skipping a null listener and catching anything it throws, so
 * the exception does not reach the thread that runs this.
 */
package com.tormerio.device.clean.memory.scan;

import com.tormerio.device.clean.memory.CleanCallbacks;

public final class StartNotifier implements Runnable {
    final CleanCallbacks callbacks;
    final MemoryScanner scanner;

    public StartNotifier(MemoryScanner obj, CleanCallbacks listener) {
        scanner = obj;
        callbacks = listener;
    }

    public final void run() {
        if (null != callbacks) {
            try {
                callbacks.onStarted();
            } catch (Exception e) {
                new StringBuilder("exception:").append(e.getMessage());
            }
        }
    }
}
