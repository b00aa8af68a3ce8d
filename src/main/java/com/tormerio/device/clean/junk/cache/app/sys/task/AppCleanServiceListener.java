/*
 * Connects an app cache scan session to the junk service. When the service connects and the
 * session is still running, it builds a scan listener stub, stores it on the session and calls
 * scanSysCache. The stub's events fan out to every callback in the session, each posted on that
 * callback's own handler; start and progress events go only to ItemCallback instances. Every
 * ending path removes this listener from the manager through the holder.
 */
package com.tormerio.device.clean.junk.cache.app.sys.task;

import android.os.Handler;

import com.tormerio.device.clean.junk.CleanBinder;
import com.tormerio.device.clean.junk.cache.app.sys.AppSysScanListener;
import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.clean.junk.cache.app.sys.SysCacheCleaner;
import com.tormerio.device.clean.junk.service.JunkServiceManager;
import com.tormerio.device.common.AppFilter;

import java.util.List;

public final class AppCleanServiceListener implements JunkServiceManager.ServiceListener {
    final CleanSession session;
    /**
     * The holder's listener field is the exact object added to the manager, so each ending path
     * can remove it.
     */
    final JunkServiceManager.ListenerRef listenerHolder;
    final boolean includeSysApp;
    final AppFilter filter;

    public AppCleanServiceListener(CleanSession session, JunkServiceManager.ListenerRef listenerHolder,
            boolean includeSysApp, AppFilter filter) {
        this.session = session;
        this.listenerHolder = listenerHolder;
        this.includeSysApp = includeSysApp;
        this.filter = filter;
    }

    @Override
    public void onDisconnected() {
        // Sends code 5, which notifyFinished reports only if the session was still running.
        session.notifyFinished(5, "Service Disconnected");
        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(listenerHolder.listener);
    }

    @Override
    public void onConnected(CleanBinder binder) {
        // A session canceled before the service connected is never started; the listener only
        // unregisters itself.
        if (session.running.get()) {
            try {
                // The stub is kept on the session while the scan runs.
                session.appCleaner = new AppSysScanListener.Stub() {
                    @Override
                    public void onStarted() {
                        CleanSession cleanSession = AppCleanServiceListener.this.session;
                        if (cleanSession.running.get()) {
                            // Start and progress events go only to ItemCallback instances; plain
                            // ResultCallbacks hear only the final result.
                            for (SysCacheCleaner.ResultCallback callback : cleanSession.callbacks.keySet()) {
                                if (callback != null && callback instanceof SysCacheCleaner.ItemCallback) {
                                    Handler handler = cleanSession.callbacks.get(callback);
                                    SysCacheCleaner.ItemCallback itemCallback = (SysCacheCleaner.ItemCallback) callback;
                                    // The event is posted rather than called, so each callback
                                    // runs on the handler captured when it was added, not on the
                                    // thread that invokes the stub.
                                    handler.post(new AppCleanStartedRunnable(cleanSession, itemCallback));
                                }
                            }
                        }
                    }

                    @Override
                    public void onProgressUpdated(int processedCount, int totalCount, HSAppSysCache cache) {
                        CleanSession cleanSession = AppCleanServiceListener.this.session;
                        if (cleanSession.running.get()) {
                            for (SysCacheCleaner.ResultCallback callback : cleanSession.callbacks.keySet()) {
                                if (callback != null && callback instanceof SysCacheCleaner.ItemCallback) {
                                    Handler handler = cleanSession.callbacks.get(callback);
                                    SysCacheCleaner.ItemCallback itemCallback = (SysCacheCleaner.ItemCallback) callback;
                                    handler.post(new AppCleanItemRunnable(cleanSession, itemCallback, processedCount, totalCount, cache));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        // notifyFinished reports the failure once to every callback and then
                        // releases the session.
                        AppCleanServiceListener.this.session.notifyFinished(code, message);
                        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(AppCleanServiceListener.this.listenerHolder.listener);
                    }

                    @Override
                    public void onSucceeded(List<HSAppSysCache> list, long size) {
                        CleanSession cleanSession = AppCleanServiceListener.this.session;
                        // Only the first ending counts. If a cancel or failure has already cleared
                        // running, this success is dropped; for example, a cancel followed by
                        // success delivers only the code 1 error.
                        if (cleanSession.running.compareAndSet(true, false)) {
                            for (SysCacheCleaner.ResultCallback callback : cleanSession.callbacks.keySet()) {
                                // Each runnable captures its callback, so clearing the map in
                                // release does not stop these posts from being delivered.
                                cleanSession.callbacks.get(callback).post(new AppCleanFinishedRunnable(cleanSession, callback, list, size));
                            }
                            // release goes through cancel. With running already false,
                            // notifyFinished returns at once, but a cancel request still goes to
                            // the service and the callbacks are cleared.
                            cleanSession.release();
                        }
                        // The listener unregisters whether or not this success was reported.
                        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(AppCleanServiceListener.this.listenerHolder.listener);
                    }
                };
                binder.scanSysCache(includeSysApp, filter, session.appCleaner);
            } catch (Exception e) {
                // Code 4 carries the exception message from building or starting the scan.
                session.notifyFinished(4, e.getMessage());
                JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(listenerHolder.listener);
            }
        } else {
            JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(listenerHolder.listener);
        }
    }
}
