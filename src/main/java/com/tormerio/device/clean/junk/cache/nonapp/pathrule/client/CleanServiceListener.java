/*
 * Connects a path-rule clean run to the junk service. When the service binds, it starts the
 * service's path rule scan for the given paths and relays each callback to the session's handler
 * as a runnable. The session's running flag gates all of this: start and progress are posted only
 * while it is true. The first terminal event (disconnect, error, finish or a thrown exception)
 * flips the flag to false with compareAndSet, so at most one of error or result reaches the
 * session. Every terminal path, and a connect that arrives after the session stopped, unregisters
 * ref.listener from the service manager.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.client;

import com.tormerio.device.clean.junk.CleanBinder;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileCleanListener;
import com.tormerio.device.clean.junk.service.JunkServiceManager;

import java.util.List;

public final class CleanServiceListener implements JunkServiceManager.ServiceListener {

    final PathFileCacheSession session;

    final List paths;
    /**
     * Removal from the service manager always goes through ref.listener, never through this object
     * directly.
     */
    final JunkServiceManager.ListenerRef ref;

    public CleanServiceListener(PathFileCacheSession session, List paths, JunkServiceManager.ListenerRef ref) {
        this.session = session;
        this.paths = paths;
        this.ref = ref;
    }

    @Override
    public final void onDisconnected() {
        // Service Error
        if (session.running.compareAndSet(true, false)) {
            // Code 5 marks a lost service connection. The listener is removed even when the
            // session had already stopped and nothing is posted.
            session.handler.post(new ErrorRunnable(session, 5, "Service Disconnected"));
        }
        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(ref.listener);
    }

    @Override
    public final void onConnected(CleanBinder binder) {
        if (session.running.get()) {
            try {
                // Callbacks may arrive after the session was stopped elsewhere, so each one
                // rechecks running before posting.
                binder.startPathRuleScan(paths, new PathFileCleanListener.Callback() {
                    @Override
                    public final void onStart() {
                        if (session.running.get()) {
                            session.handler.post(new StartedRunnable(session));
                        }
                    }

                    @Override
                    public final void onProgress(int index, int total, HSPathFileCache file) {
                        if (session.running.get()) {
                            session.handler.post(new ProgressRunnable(session, index, total, file));
                        }
                    }

                    @Override
                    public final void onError(int error, String message) {
                        if (session.running.compareAndSet(true, false)) {
                            session.handler.post(new ErrorRunnable(session, error, message));
                        }
                        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(CleanServiceListener.this.ref.listener);
                    }

                    @Override
                    public final void onFinished(List<HSPathFileCache> files, long size) {
                        if (session.running.compareAndSet(true, false)) {
                            session.handler.post(new ResultRunnable(session, files, size));
                        }
                        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(CleanServiceListener.this.ref.listener);
                    }
                });
            } catch (Exception e) {
                // Clean Error
                if (session.running.compareAndSet(true, false)) {
                    // Code 4 marks a failure thrown while starting the scan.
                    session.handler.post(new ErrorRunnable(session, 4, e.getMessage()));
                }
                JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(ref.listener);
            }
        } else {
            // The session stopped before the service connected, so no scan is started and the
            // registration is simply dropped.
            JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(ref.listener);
        }
    }
}
