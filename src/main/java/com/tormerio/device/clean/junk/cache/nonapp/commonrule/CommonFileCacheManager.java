package com.tormerio.device.clean.junk.cache.nonapp.commonrule;

import android.os.Handler;

import com.tormerio.device.clean.junk.CleanBinder;
import com.tormerio.device.clean.junk.service.JunkServiceManager;
import com.tormerio.device.common.utils.FileUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the common-rule jobs through the junk service: the scan for files of given extensions
 * (such as APK files), which a caller may join, and the deletion of chosen files, one deletion at
 * a time. Every listener is called on the handler of the thread it was passed on. Error codes sent
 * from here are 2 (a deletion is already running), 3 (empty list), 4 (the service call failed) and
 * 5 (the service disconnected).
 */
public final class CommonFileCacheManager {

    public interface ScanListener {
        void onFileFound(HSCommonFileCache file);

        void onFinished(long totalSize);

        /**
         * The scan ended without a result: it was cancelled or failed.
         */
        void onComplete();
    }

    public interface CleanListener {
        void onStarted();

        void onProgressUpdated(int processedCount, int totalCount);

        void onSucceeded();

        void onFailed(int code, String message);
    }

    public static final class InstanceHolder {
        private static final CommonFileCacheManager instance = new CommonFileCacheManager();

        public static CommonFileCacheManager getInstance() {
            return instance;
        }
    }

    private Scan scan;
    private AtomicBoolean cleaning;

    private CommonFileCacheManager() {
    }

    /**
     * Scans for files with these extensions (without the dot). Without force a caller arriving
     * while a scan runs joins it; with force the running scan is cancelled (its listeners get
     * onComplete) and a new one starts.
     */
    public synchronized void startScan(boolean force, final List<String> extensions, ScanListener listener) {
        if (scan != null && scan.running.get()) {
            if (!force) {
                synchronized (scan) {
                    if (scan.running.get()) {
                        scan.add(listener);
                        return;
                    }
                }
            } else {
                cancel(scan);
            }
        }
        final Scan current = new Scan();
        scan = current;
        current.add(listener);
        current.running.set(true);
        final long minFileSize = 0;
        final boolean restart = force;
        final JunkServiceManager.ListenerRef ref = new JunkServiceManager.ListenerRef();
        JunkServiceManager.JunkServiceManagerHolder.getInstance().addListener(ref.listener = new JunkServiceManager.ServiceListener() {
            @Override
            public void onConnected(CleanBinder binder) {
                if (!current.running.get()) {
                    done(ref);
                    return;
                }
                try {
                    binder.scanCommonRuleCache(restart, extensions, minFileSize, new CommonRuleCacheListener.Stub() {
                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onProgressUpdated(int processedCount, int totalCount, HSCommonFileCache cache) {
                            current.found(cache);
                        }

                        @Override
                        public void onSucceeded(List<HSCommonFileCache> caches, long size) {
                            current.finish(size);
                            done(ref);
                        }

                        @Override
                        public void onFailed(int errorCode, String message) {
                            current.end();
                            done(ref);
                        }
                    });
                } catch (Exception e) {
                    current.end();
                    done(ref);
                }
            }

            @Override
            public void onDisconnected() {
                current.end();
                done(ref);
            }
        });
    }

    /**
     * A null listener is ignored. Removing the last listener cancels the scan.
     */
    public synchronized void removeListener(ScanListener listener) {
        if (scan != null && listener != null) {
            scan.listeners.remove(listener);
            if (scan.listeners.isEmpty() && scan.running.get()) {
                cancel(scan);
            }
        }
    }

    /**
     * Deletes the files. An empty list, or a call while a deletion runs, gets its error (3 or 2)
     * and starts nothing.
     */
    public synchronized void clean(final List<HSCommonFileCache> files, final CleanListener listener) {
        final Handler handler = FileUtils.ensureHandler(null);
        if (files == null || files.isEmpty()) {
            failed(handler, listener, 3, "CleanList is empty");
            return;
        }
        if (cleaning != null && cleaning.get()) {
            failed(handler, listener, 2, "CommonFileCache is Cleaning");
            return;
        }
        final AtomicBoolean running = new AtomicBoolean(true);
        cleaning = running;
        final JunkServiceManager.ListenerRef ref = new JunkServiceManager.ListenerRef();
        JunkServiceManager.JunkServiceManagerHolder.getInstance().addListener(ref.listener = new JunkServiceManager.ServiceListener() {
            @Override
            public void onConnected(CleanBinder binder) {
                if (!running.get()) {
                    done(ref);
                    return;
                }
                try {
                    binder.startCommonRuleScan(files, new CommonRuleScanListener.Stub() {
                        @Override
                        public void onStarted() {
                            if (running.get() && listener != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onStarted();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onProgressUpdated(final int processedCount, final int totalCount) {
                            if (running.get() && listener != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onProgressUpdated(processedCount, totalCount);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSucceeded() {
                            if (running.compareAndSet(true, false) && listener != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSucceeded();
                                    }
                                });
                            }
                            done(ref);
                        }

                        @Override
                        public void onFailed(int errorCode, String message) {
                            if (running.compareAndSet(true, false)) {
                                failed(handler, listener, errorCode, message);
                            }
                            done(ref);
                        }
                    });
                } catch (Exception e) {
                    if (running.compareAndSet(true, false)) {
                        failed(handler, listener, 4, e.getMessage());
                    }
                    done(ref);
                }
            }

            @Override
            public void onDisconnected() {
                if (running.compareAndSet(true, false)) {
                    failed(handler, listener, 5, "Service Disconnected");
                }
                done(ref);
            }
        });
    }

    /**
     * Ends the scan for its listeners, then asks the service to stop it once a binder is at hand.
     */
    private static void cancel(Scan scan) {
        scan.end();
        JunkServiceManager.JunkServiceManagerHolder.getInstance().addListener(new JunkServiceManager.ServiceListener() {
            @Override
            public void onConnected(CleanBinder binder) {
                try {
                    binder.cancelCommonRuleClean();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(this);
            }

            @Override
            public void onDisconnected() {
                JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(this);
            }
        });
    }

    private static void done(JunkServiceManager.ListenerRef ref) {
        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(ref.listener);
    }

    private static void failed(Handler handler, final CleanListener listener, final int code, final String message) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed(code, message);
                }
            });
        }
    }

    /**
     * One scan's listeners, each with its handler; only the first end reaches them, and then they
     * are dropped.
     */
    private static final class Scan {
        final Map<ScanListener, Handler> listeners = new ConcurrentHashMap<>();
        final AtomicBoolean running = new AtomicBoolean(false);

        void add(ScanListener listener) {
            if (listener != null) {
                listeners.put(listener, FileUtils.ensureHandler(null));
            }
        }

        void found(final HSCommonFileCache file) {
            if (running.get()) {
                for (final Map.Entry<ScanListener, Handler> entry : listeners.entrySet()) {
                    entry.getValue().post(new Runnable() {
                        @Override
                        public void run() {
                            entry.getKey().onFileFound(file);
                        }
                    });
                }
            }
        }

        synchronized void finish(final long size) {
            if (running.compareAndSet(true, false)) {
                for (final Map.Entry<ScanListener, Handler> entry : listeners.entrySet()) {
                    entry.getValue().post(new Runnable() {
                        @Override
                        public void run() {
                            entry.getKey().onFinished(size);
                        }
                    });
                }
                listeners.clear();
            }
        }

        synchronized void end() {
            if (running.compareAndSet(true, false)) {
                for (final Map.Entry<ScanListener, Handler> entry : listeners.entrySet()) {
                    entry.getValue().post(new Runnable() {
                        @Override
                        public void run() {
                            entry.getKey().onComplete();
                        }
                    });
                }
                listeners.clear();
            }
        }
    }
}
