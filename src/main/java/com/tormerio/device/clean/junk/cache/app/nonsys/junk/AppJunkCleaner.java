/*
 * Coordinates app junk work through one shared instance. A SessionManager session is started or
 * joined by requestClean and startTask, and a ServiceSession is started by cleanCaches. Both
 * register a listener built around the session with JunkServiceManager, and only one session of
 * each kind is tracked at a time. startTask cancels a running session before replacing it, while a
 * clean requested during a running clean is refused with error 2 posted to its callback.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.task.ServiceSession;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.task.ServiceSession$1;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.task.SessionManager;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.task.SessionManager$1;
import com.tormerio.device.clean.junk.service.JunkServiceManager;
import com.tormerio.device.common.utils.FileUtils;

import java.util.List;

public final class AppJunkCleaner {

    private SessionManager junkTask;
    private ServiceSession cacheTask;

    public final static class InstanceHolder {
        private final static AppJunkCleaner INSTANCE = new AppJunkCleaner();

        public final static AppJunkCleaner getInstance() {
            return INSTANCE;
        }
    }

    private AppJunkCleaner() {
    }

    public interface CleanListener {
        void onCleanFinished(List<HSAppJunkCache> cacheList, long size);

        void onCleanError(int errorCode, String errorInfo);
    }

    public interface CleanCallback extends CleanListener {
    }

    public interface ItemCleanListener extends CleanListener {
        void onItemCleaned(HSAppJunkCache aCache);
    }

    public synchronized void requestClean(final CleanListener listener) {
        // Joins a running session by adding the listener instead of restarting. Otherwise it
        // starts one with isAutoCleanEnable set to false.
        if (junkTask != null && junkTask.running.get()) {
            junkTask.addListener(listener);
        } else {
            startTask(false, listener);
        }
    }

    /**
     * Synchronized so that the running check and the replacement of cacheTask cannot interleave
     * with another call.
     */
    private synchronized void startCleanTask(final List<HSAppJunkCache> cacheList, final CleanCallback callback) {
        if (cacheTask != null && cacheTask.running.get()) {
            FileUtils.ensureHandler(null).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onCleanError(2, "ExternalCacheClean is Cleaning");
                    }
                }
            });
        } else {
            cacheTask = new ServiceSession();
            ServiceSession session = cacheTask;
            // A new session's flag starts false, so this succeeds. Callback and handler are set
            // before the listener that receives cacheList is registered.
            if (session.running.compareAndSet(false, true)) {
                session.callback = callback;
                session.handler = FileUtils.ensureHandler(null);
                JunkServiceManager.ListenerRef ref = new JunkServiceManager.ListenerRef();
                JunkServiceManager.JunkServiceManagerHolder.getInstance().addListener(ref.listener = new ServiceSession$1(session, cacheList, ref));
            }
        }
    }

    public final void cleanCaches(List<HSAppJunkCache> cacheList, CleanCallback callback) {
        if (cacheList != null && !cacheList.isEmpty()) {
            startCleanTask(cacheList, callback);
        } else {
            // A null or empty list never reaches the service; EmptyCleanRunnable is posted to the
            // Handler from FileUtils.ensureHandler(null) instead.
            FileUtils.ensureHandler(null).post(new EmptyCleanRunnable(this, callback));
        }
    }

    public final synchronized void startTask(boolean isAutoCleanEnable, CleanListener listener) {
        if (junkTask != null && junkTask.running.get()) {
            // The old session is cancelled before the field is overwritten, because after that
            // nothing here refers to it.
            junkTask.cancel();
        }
        junkTask = new SessionManager();
        junkTask.addListener(listener);
        SessionManager manager = junkTask;
        if (manager.running.compareAndSet(false, true)) {
            JunkServiceManager.ListenerRef ref = new JunkServiceManager.ListenerRef();
            JunkServiceManager.JunkServiceManagerHolder.getInstance().addListener(ref.listener = new SessionManager$1(manager, ref, isAutoCleanEnable));
        }
    }

    public final synchronized void removeListener(CleanListener listener) {
        if (junkTask != null) {
            SessionManager manager = junkTask;
            if (listener != null) {
                // A null listener leaves the session untouched.
                manager.listeners.remove(listener);
                // Stops the running task once its last listener is gone
                if (manager.listeners.isEmpty()) {
                    manager.cancel();
                }
            }
        }
    }
}
