/*
 * Singleton that starts two kinds of sessions against the junk service. A dispatcher session can
 * have several listeners, each paired with a handler. A path-clean session reports to a single
 * callback. Each start builds a new session, marks it running with compareAndSet, and registers a
 * service listener through a ListenerRef token that holds that listener. Rejections are delivered
 * as status codes posted to a handler from FileUtils.ensureHandler rather than called inline.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule;

import android.os.Handler;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.client.CleanServiceListener;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.client.DispatcherServiceListener;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.client.PathFileCacheDispatcher;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.client.PathFileCacheSession;
import com.tormerio.device.clean.junk.service.JunkServiceManager;
import com.tormerio.device.common.utils.FileUtils;

import java.util.List;

public final class PathFileCacheManager {

    /**
     * Current dispatcher session, replaced on each restartWithListener call.
     */
    private PathFileCacheDispatcher cleanSession;
    /**
     * Current path-clean session; while its running flag is set, new clean requests are rejected.
     */
    private PathFileCacheSession pathCleanTask;

    public interface CleanListener {

        /**
         * Codes sent by this class: 2 when a clean is already running, 3 when the clean list is
         * empty.
         */
        void onStatus(int status, String paramsDesc);

        void onFinished(List<HSPathFileCache> cleanList, long cleanSize);
    }

    public interface CleanCallback extends CleanListener {

    }

    public interface ScanListener extends CleanListener {

        void onFileFound(HSPathFileCache file);
    }


    private PathFileCacheManager(){}


    /**
     * The instance is created when the holder class is first loaded.
     */
    public final static class InstanceHolder {

        private static final PathFileCacheManager instance = new PathFileCacheManager();

        public static PathFileCacheManager getInstance() {
            return instance;
        }
    }

    /**************************************
     * 移除指定监听;没有监听时停止任务
     *
     * @param cleanListener
     */
    public synchronized void removeListener(CleanListener cleanListener) {
        // Nothing happens without a session or with a null listener; removing the last listener
        // cancels the dispatcher.
        if (cleanSession != null) {
            if (cleanListener != null) {
                cleanSession.listeners.remove(cleanListener);
                if (cleanSession.listeners.isEmpty()) {
                    cleanSession.cancel();
                }
            }
        }
    }

    /**************************************
     * 开始任务
     *
     * @param cleanList
     * @param cleanCallback
     */
    public void clean(final List<HSPathFileCache> cleanList, final CleanCallback cleanCallback) {
        // An empty list starts no session and only posts status 3.
        if (cleanList.isEmpty()) {
            // Passing null leaves the choice of handler to ensureHandler, and the callback runs
            // later through that handler.
            FileUtils.ensureHandler((Handler) null).post(new Runnable() {
                @Override
                public void run() {
                    if (cleanCallback != null) {
                        cleanCallback.onStatus(3, "CleanList is empty");
                    }
                }
            });
        } else {
            startPathClean(cleanList, cleanCallback);
        }
    }

    private synchronized void startPathClean(final List<HSPathFileCache> cleanList, final CleanCallback cleanCallback) {
        // A running session is left untouched and the new caller gets status 2 instead.
        if (pathCleanTask != null && pathCleanTask.running.get()) {
            FileUtils.ensureHandler((Handler) null).post(new Runnable() {
                @Override
                public void run() {
                    if (cleanCallback != null) {
                        cleanCallback.onStatus(2, "PathFileCache is Cleaning");
                    }
                }
            });
        } else {
            pathCleanTask = new PathFileCacheSession();
            // Listener and handler are attached only when this call is the one that sets running
            // to true.
            if (pathCleanTask.running.compareAndSet(false, true)) {
                pathCleanTask.listener = cleanCallback;
                pathCleanTask.handler = FileUtils.ensureHandler((Handler) null);
                JunkServiceManager.ListenerRef token = new JunkServiceManager.ListenerRef();
                // token.listener is set before addListener, so the token refers to the listener
                // from the start.
                JunkServiceManager.JunkServiceManagerHolder.getInstance()
                        .addListener(token.listener = new CleanServiceListener(pathCleanTask, cleanList, token));
            }
        }
    }

    /**************************************
     * 停止正在运行的任务,并以指定监听重新开始
     *
     * @param listener
     */
    public synchronized void restartWithListener(CleanListener listener) {
        // Any running dispatcher is cancelled before being replaced, and its listeners are not
        // carried over to the new session.
        if (cleanSession != null && cleanSession.running.get()) {
            cleanSession.cancel();
        }
        cleanSession = new PathFileCacheDispatcher();
        // A null listener still starts a session, just with no listeners registered.
        if (listener != null) {
            cleanSession.listeners.put(listener, FileUtils.ensureHandler((Handler) null));
        }
        if (cleanSession.running.compareAndSet(false, true)) {
            JunkServiceManager.ListenerRef token = new JunkServiceManager.ListenerRef();
            JunkServiceManager.JunkServiceManagerHolder.getInstance()
                    .addListener(token.listener = new DispatcherServiceListener(cleanSession, token));
        }
    }
}
