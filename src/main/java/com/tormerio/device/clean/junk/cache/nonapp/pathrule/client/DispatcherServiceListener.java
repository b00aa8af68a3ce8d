/*
 * Runs a path rule scan through the junk service for a PathFileCacheDispatcher and fans each scan
 * event out to every registered clean listener, posting to the Handler stored with that listener.
 * The dispatcher's running flag decides what is forwarded: start goes only to CleanCallback
 * listeners, found files go only to ScanListener listeners, and both are skipped once running is
 * false. Finishing flips running with compareAndSet, posts a FinishedRunnable to every listener,
 * then resets the dispatcher. Errors, disconnects and exceptions go through dispatcher.finish
 * instead. Every terminal path ends by unregistering ref.listener.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.client;

import com.tormerio.device.clean.junk.CleanBinder;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileCacheManager;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileScanner;
import com.tormerio.device.clean.junk.service.JunkServiceManager;

import java.util.List;

public final class DispatcherServiceListener implements JunkServiceManager.ServiceListener {

    final PathFileCacheDispatcher dispatcher;
    final JunkServiceManager.ListenerRef ref;
    /**
     * Set to true by the only constructor and passed to scanPathRule unchanged.
     */
    final boolean fullScan;

    public DispatcherServiceListener(PathFileCacheDispatcher dispatcher, JunkServiceManager.ListenerRef ref) {
        this.dispatcher = dispatcher;
        this.ref = ref;
        this.fullScan = true;
    }

    @Override
    public final void onDisconnected() {
        // Service Error
        dispatcher.finish(5, "Service Disconnected");
        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(ref.listener);
    }

    @Override
    public final void onConnected(CleanBinder binder) {
        if (dispatcher.running.get()) {
            try {
                // The callback is stored on the dispatcher before scanPathRule is called, so it is
                // in place before the service can report anything.
                dispatcher.listener = new PathFileScanner.ScanCallback() {
                    @Override
                    public final void onStart() {
                        if (dispatcher.running.get()) {
                            // A listener may implement both interfaces, and the instanceof tests
                            // choose which events it gets. A plain CleanListener sees only the
                            // final result and status.
                            for (PathFileCacheManager.CleanListener cleanListener : dispatcher.listeners.keySet()) {
                                if (cleanListener != null && (cleanListener instanceof PathFileCacheManager.CleanCallback)) {
                                    dispatcher.listeners.get(cleanListener).post(new CleanStartRunnable(dispatcher, (PathFileCacheManager.CleanCallback) cleanListener));
                                }
                            }
                        }
                    }

                    @Override
                    public final void onFileFound(int id, HSPathFileCache file) {
                        if (dispatcher.running.get()) {
                            for (PathFileCacheManager.CleanListener cleanListener : dispatcher.listeners.keySet()) {
                                if (cleanListener != null && (cleanListener instanceof PathFileCacheManager.ScanListener)) {
                                    dispatcher.listeners.get(cleanListener).post(new FileFoundRunnable(dispatcher, (PathFileCacheManager.ScanListener) cleanListener, id, file));
                                }
                            }
                        }
                    }

                    @Override
                    public final void onError(int error, String message) {
                        // finish does nothing if running is already false, so an error after
                        // completion sends no status.
                        dispatcher.finish(error, message);
                        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(DispatcherServiceListener.this.ref.listener);
                    }

                    @Override
                    public final void onFinished(List<HSPathFileCache> files, long size) {
                        if (dispatcher.running.compareAndSet(true, false)) {
                            for (PathFileCacheManager.CleanListener cleanListener : dispatcher.listeners.keySet()) {
                                dispatcher.listeners.get(cleanListener).post(new FinishedRunnable(dispatcher, cleanListener, files, size));
                            }
                            // Runs only for the call that won compareAndSet. The posted runnables
                            // hold their own listener references, so clearing the map in reset
                            // does not lose them.
                            dispatcher.reset();
                        }
                        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(DispatcherServiceListener.this.ref.listener);
                    }
                };
                binder.scanPathRule(fullScan, dispatcher.listener);
            } catch (Exception e) {
                // Scan Error
                dispatcher.finish(4, e.getMessage());
                JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(ref.listener);
            }
        } else {
            JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(ref.listener);
        }
    }
}
