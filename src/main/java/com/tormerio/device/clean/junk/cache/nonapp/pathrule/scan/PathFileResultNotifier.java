/*
 * Holds the delete run's listener, handler and running flag, and reports a failure at most once.
 * finish maps the task's error type to the code the listener sees. Only if it switches running off
 * does it post onError, and it clears handler and listener after that call returns.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan;

import android.os.Handler;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileCleanListener;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PathFileResultNotifier {

    public PathFileDeleteTask task = null;
    public PathFileCleanListener listener;
    public Handler handler;
    public final AtomicBoolean running = new AtomicBoolean(false);

    public final void finish(int errorType, final String message) {
        final int type;
        // Types 1 and 2 pass through, 3 and 4 both become 4, and any other value becomes 0. For
        // example, errorType 3 reaches the listener as 4.
        switch (errorType) {
            case 1: {
                type = 1;
                break;
            }
            case 2: {
                type = 2;
                break;
            }
            case 3:
            case 4: {
                type = 4;
                break;
            }
            default: {
                type = 0;
                break;
            }
        }
        if (running.compareAndSet(true, false)) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listener != null) {
                        try {
                            listener.onError(type, message);
                            handler = null;
                            listener = null;
                        } catch (Exception e) {
                            new StringBuilder("exception:").append(e.getMessage());
                        }
                    }
                }
            });
        }
    }
}
