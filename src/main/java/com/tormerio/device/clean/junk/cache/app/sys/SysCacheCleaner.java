/*
 * Starts and tracks three kinds of cache work through JunkServiceManager: cleaning a given list of
 * external caches, collecting internal cache, and scanning app caches. Each job has a task or
 * session object with an atomic running flag. A service listener registered with the manager
 * starts the binder call once the service connects, and results are posted back through a Handler.
 * The external and internal jobs turn away a second start with code 2, while a running app scan is
 * shared by later cleanAppCache callers.
 */
package com.tormerio.device.clean.junk.cache.app.sys;

import com.tormerio.device.clean.junk.cache.app.sys.task.AppCleanServiceListener;
import com.tormerio.device.clean.junk.cache.app.sys.task.CleanSession;
import com.tormerio.device.clean.junk.cache.app.sys.task.ExternalCleanServiceListener;
import com.tormerio.device.clean.junk.cache.app.sys.task.ExternalCleanTask;
import com.tormerio.device.clean.junk.cache.app.sys.task.InternalCleanServiceListener;
import com.tormerio.device.clean.junk.cache.app.sys.task.InternalCleanTask;
import com.tormerio.device.clean.junk.service.JunkServiceManager;
import com.tormerio.device.common.AppFilter;
import com.tormerio.device.common.utils.FileUtils;

import java.util.List;

public final class SysCacheCleaner {
    private ExternalCleanTask externalCleanTask;
    private InternalCleanTask internalCleanTask;
    /**
     * The current app scan session; startAppClean replaces it, and cleanAppCache joins it while it
     * runs.
     */
    private CleanSession appCleanTask;
    /**
     * The same filter instance is handed to every app scan.
     */
    private AppFilter filter = new AppFilter();

    /**
     * Results and errors arrive on the handler captured for the caller. Codes used here: 1
     * canceled, 2 already running, 3 empty list, 4 exception from the binder call, 5 service
     * disconnected.
     */
    public interface ResultCallback {
        void onSuccess(List<HSAppSysCache> list, long size);
        void onError(int errorCode, String errorMsg);
    }

    public interface StatusCallback{
        void onError(int errorCode,String errorMsg);
    }

    public interface ItemCallback extends ResultCallback {
        void onItem(HSAppSysCache sysCache);
    }

    private SysCacheCleaner() {}

    /**
     * A second external clean while one runs is rejected with code 2, posted to the handler rather
     * than reported synchronously.
     */
    private synchronized void cleanExternalCache(final List<HSAppSysCache> list,final ItemCallback callback){
        if(externalCleanTask != null && externalCleanTask.running.get()){
            FileUtils.ensureHandler(null).post(new Runnable() {
                @Override
                public void run() {
                    if(callback != null){
                        callback.onError(2,"ExternalCacheClean is Cleaning");
                    }
                }
            });
            return;
        }
        // Each call builds a fresh task, so its running flag starts false and the compareAndSet
        // below succeeds; an earlier task keeps its own state.
        externalCleanTask = new ExternalCleanTask();
        ExternalCleanTask task = externalCleanTask;
        if(task.running.compareAndSet(false, true)){
            // The listener and handler must be set before the service listener is registered,
            // because its callbacks post through task.handler.
            task.listener = callback;
            task.handler = FileUtils.ensureHandler(null);
            // The holder lets the service listener unregister itself once it is done.
            JunkServiceManager.ListenerRef holder = new JunkServiceManager.ListenerRef();
            JunkServiceManager.JunkServiceManagerHolder.getInstance().addListener(holder.listener = new ExternalCleanServiceListener(task, list, holder));
        }
    }

    /**
     * Follows the same pattern as the external clean, but the service collects internal cache and
     * reports only start, failure and total size.
     */
    public synchronized void cleanInternalCache(final StatusCallback callback){
        if(internalCleanTask != null && internalCleanTask.running.get()){
            FileUtils.ensureHandler(null).post(new Runnable() {
                @Override
                public void run() {
                    if(callback != null){
                        callback.onError(2,"InternalCacheClean is Cleaning");
                    }
                }
            });
            return;
        }
        internalCleanTask = new InternalCleanTask();
        InternalCleanTask task = internalCleanTask;
        if(task.running.compareAndSet(false, true)){
            task.listener = callback;
            task.handler = FileUtils.ensureHandler(null);
            JunkServiceManager.ListenerRef holder = new JunkServiceManager.ListenerRef();
            JunkServiceManager.JunkServiceManagerHolder.getInstance().addListener(holder.listener = new InternalCleanServiceListener(task, holder));
        }
    }

    public synchronized void cleanAppCache(final ResultCallback callback){
        // While a scan runs, a new caller joins it and gets the same results. Otherwise a scan
        // that leaves out system apps is started.
        if(appCleanTask != null && appCleanTask.running.get()){
            appCleanTask.addCallback(callback);
            return;
        }
        startAppClean(false,callback);
    }

    public void cleanList(final List<HSAppSysCache> list,final ItemCallback callback){
        // An empty list is rejected with code 3 before any task is built.
        if(list.isEmpty()){
            FileUtils.ensureHandler(null).post(new Runnable() {
                @Override
                public void run() {
                    if(callback != null){
                        callback.onError(3,"CleanList is empty");
                    }
                }
            });
            return;
        }
        cleanExternalCache(list,callback);
    }

    /**
     * Unlike cleanAppCache, this always starts over. A running session is canceled, so its
     * callbacks get code 1 and are dropped. The new session holds only this callback, or none if
     * it is null.
     */
    public synchronized void startAppClean(boolean includeSysApp, final ResultCallback callback) {
        CleanSession cleanSession;
        if(appCleanTask != null && appCleanTask.running.get()) {
            appCleanTask.cancel();
        }
        cleanSession = new CleanSession();
        appCleanTask = cleanSession;
        cleanSession.addCallback(callback);
        CleanSession session = appCleanTask;
        AppFilter appFilter = filter;
        if(session.running.compareAndSet(false, true)){
            JunkServiceManager.ListenerRef holder = new JunkServiceManager.ListenerRef();
            JunkServiceManager.JunkServiceManagerHolder.getInstance().addListener(holder.listener = new AppCleanServiceListener(session, holder, includeSysApp, appFilter));
        }
    }

    /**
     * Removing the last callback cancels the scan, and since the map is empty by then, nobody
     * receives the code 1 error. A null callback changes nothing.
     */
    public synchronized void removeCallback(ResultCallback callback){
        if(appCleanTask == null){
            return;
        }
        CleanSession session = appCleanTask;
        if(callback != null){
            session.callbacks.remove(callback);
            if(session.callbacks.isEmpty()){
                session.cancel();
            }
        }
    }

    /**
     * With the holder idiom, the instance is created when InstanceHolder is first initialized.
     */
    public static final class InstanceHolder{
        private static final SysCacheCleaner instance = new SysCacheCleaner();

        public static SysCacheCleaner getInstance(){
            return instance;
        }
    }
}
