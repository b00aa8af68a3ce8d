/*
 * Runs the device's junk scanning and cleaning jobs from one process-wide instance. Each kind of
 * job is owned by one worker field and runs on one of six thread pools, or on a new thread for two
 * of the scans. The start methods cancel the previous worker of their kind and begin a fresh one
 * with the passed list. The force-flag methods either cancel and restart, or attach the new
 * listener to an active run of that kind and return. Each worker's running flag is set by
 * compareAndSet before its listener, handler and task are wired up, and the matching cancel method
 * checks that flag first.
 */
package com.tormerio.device.clean.junk.service;

import android.os.Handler;
import android.os.IBinder;

import com.tormerio.device.clean.junk.app.AppScanListener;
import com.tormerio.device.clean.junk.app.task.AppJunkScanner;
import com.tormerio.device.clean.junk.app.task.AppJunkScanner$1;
import com.tormerio.device.clean.junk.app.task.AppJunkScanner$2;
import com.tormerio.device.clean.junk.base.JunkServiceBase;
import com.tormerio.device.clean.junk.cache.app.nonsys.data.AppDataListener;
import com.tormerio.device.clean.junk.cache.app.nonsys.data.AppDataScanListener;
import com.tormerio.device.clean.junk.cache.app.nonsys.data.HSAppDataCache;
import com.tormerio.device.clean.junk.cache.app.nonsys.data.scan.AppDataCleaner;
import com.tormerio.device.clean.junk.cache.app.nonsys.data.scan.AppDataQueryTask;
import com.tormerio.device.clean.junk.cache.app.nonsys.data.scan.AppDataScanTask;
import com.tormerio.device.clean.junk.cache.app.nonsys.data.scan.AppDataScanCallback;
import com.tormerio.device.clean.junk.cache.app.nonsys.data.scan.AppDataScanner;
import com.tormerio.device.clean.junk.cache.app.nonsys.data.scan.AppDataScanner$1;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.CacheCleanListener;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.CacheCleanCallback;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.local.CacheDeleteTask;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.local.CleanTaskController;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.local.CleanTaskController$1;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.local.CleanTaskManager;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.local.CleanTaskManager$1;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.local.MediaQueryTask;
import com.tormerio.device.clean.junk.cache.app.sys.AppSysScanListener;
import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.clean.junk.cache.app.sys.InternalCacheCleanListener;
import com.tormerio.device.clean.junk.cache.app.sys.task.AppSysCacheCollector;
import com.tormerio.device.clean.junk.cache.app.sys.task.AppSysCacheCollector$1;
import com.tormerio.device.clean.junk.cache.app.sys.task.AppSysCacheCollector$3;
import com.tormerio.device.clean.junk.cache.app.sys.task.AppSysCacheDeleter;
import com.tormerio.device.clean.junk.cache.app.sys.task.AppSysCacheDeleter$1;
import com.tormerio.device.clean.junk.cache.app.sys.task.AppSysCacheDeleter$2;
import com.tormerio.device.clean.junk.cache.app.sys.task.AppSysCacheScanner;
import com.tormerio.device.clean.junk.cache.app.sys.task.AppSysCacheScanner$1;
import com.tormerio.device.clean.junk.cache.app.sys.task.AppSysCacheScanner$2;
import com.tormerio.device.clean.junk.cache.app.sys.task.AppSysCollectTask;
import com.tormerio.device.clean.junk.cache.app.sys.task.AppSysDeleteTask;
import com.tormerio.device.clean.junk.cache.app.sys.task.AppSysSizeScanner;
import com.tormerio.device.clean.junk.cache.app.sys.task.AppSysSizeScanner$1;
import com.tormerio.device.clean.junk.cache.app.sys.task.AppSysSizeScanner$2;
import com.tormerio.device.clean.junk.cache.app.sys.task.AppSysSizeTask;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.CommonRuleCacheListener;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.CommonRuleScanListener;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.cleantask.CacheCleanTask;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.cleantask.CommonRuleCacheCleaner;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.cleantask.CommonRuleCacheCleaner$1;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.cleantask.CommonRuleCacheScanner;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.cleantask.CommonRuleCacheScanner$1;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.cleantask.MediaStoreScanTask;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileCleanListener;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileScanner;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan.CacheScanner;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan.DeleteTaskCallback;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan.PathFileDeleteTask;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan.PathFileQueryTask;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan.PathFileResultNotifier;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan.ScanCallback;
import com.tormerio.device.common.AppFilter;
import com.tormerio.device.common.task.ExecutorFactory;
import com.tormerio.device.common.utils.FileUtils;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public final class JunkCleanService extends JunkServiceBase {

    /**
     * Worker for scanAppJunk; it is replaced whenever a new scan starts and is the object
     * cancelAppJunkScanner stops.
     */
    private AppJunkScanner appJunkScanner;

    public final ThreadPoolExecutor appScanPool;

    /**
     * Worker for scanSysCacheSize, stopped by cancelSysSizeScan.
     */
    private AppSysSizeScanner appSysSizeScanner;
    /**
     * Worker for scanSysCache, stopped by cancelSysCacheScan.
     */
    private AppSysCacheScanner appSysCacheScanner;

    /**
     * Shared by three job kinds: the collector from startSysCacheCollect, the deleter from
     * startSysCacheScan and the size task from scanSysCacheSize, so these compete for the same
     * threads.
     */
    public final ThreadPoolExecutor sysCachePool;


    /**
     * Worker for startCommonRuleScan, stopped by cancelCommonRuleScan.
     */
    private CommonRuleCacheScanner commonRuleScanner;

    /**
     * Worker for startPathRuleScan, stopped by cancelPathRuleScan.
     */
    private PathFileResultNotifier pathRuleScanner;

    /**
     * Runs both the common-rule scan task and the common-rule cache task from scanCommonRuleCache.
     */
    public final ThreadPoolExecutor commonRulePool;

    /**
     * Worker for startSysCacheCollect, stopped by cancelSysCollect.
     */
    private AppSysCacheCollector appSysCollector;
    /**
     * Worker created by startSysCacheScan and stopped by cancelSysCacheClean.
     */
    private AppSysCacheDeleter appSysCacheCleaner;
    /**
     * Runs the CacheDeleteTask from startAppJunkScan and the MediaQueryTask from cleanAppJunk.
     */
    public final ThreadPoolExecutor junkPool;

    /**
     * Worker for startAppDataScan, stopped by cancelAppDataScan.
     */
    private AppDataScanner appDataScanner;
    /**
     * Worker for cleanAppData, stopped by cancelAppDataClean.
     */
    private AppDataScanTask appDataCleaner;

    /**
     * Runs the tasks from startAppDataScan and cleanAppData.
     */
    public final ThreadPoolExecutor dataPool;

    /**
     * Runs the tasks from startPathRuleScan and scanPathRule.
     */
    public final ThreadPoolExecutor pathRulePool;

    /**
     * Worker for startAppJunkScan, stopped by cancelAppJunkScan.
     */
    private CleanTaskController appJunkScanTask;
    /**
     * Worker for cleanAppJunk, stopped by cancelAppJunkClean.
     */
    private CleanTaskManager appJunkCleaner;

    /**
     * Worker for scanCommonRuleCache, stopped by cancelCommonRuleClean.
     */
    private CommonRuleCacheCleaner commonRuleCleaner;

    /**
     * Worker for scanPathRule, stopped by cancelPathRuleClean.
     */
    private CacheScanner pathRuleCleaner;

    /**
     * The JVM initializes SingletonHolder only on its first use, so the instance and its six pools
     * are built on the first call, and class initialization runs that construction once even when
     * threads race.
     */
    public static JunkCleanService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so SingletonHolder.INSTANCE is the only object; because of that, the workers' tasks
     * below can reach the pools through SingletonHolder.INSTANCE and get this same object.
     */
    private JunkCleanService() {

        // Each pool gets availableProcessors() + 1 as its argument, for example 9 on an 8-core
        // device; the six pools are created separately, so one job kind cannot exhaust another
        // kind's pool.
        appScanPool = ExecutorFactory.createPool(Runtime.getRuntime().availableProcessors() + 1);
        sysCachePool = ExecutorFactory.createPool(Runtime.getRuntime().availableProcessors() + 1);
        commonRulePool = ExecutorFactory.createPool(Runtime.getRuntime().availableProcessors() + 1);
        junkPool = ExecutorFactory.createPool(Runtime.getRuntime().availableProcessors() + 1);
        dataPool = ExecutorFactory.createPool(Runtime.getRuntime().availableProcessors() + 1);
        pathRulePool = ExecutorFactory.createPool(Runtime.getRuntime().availableProcessors() + 1);


    }

    @Override
    public final void cancelAppJunkScanner() {
        // Checking the flag first means a missing or already finished scanner is left alone, so
        // calling this when nothing runs does nothing.
        if (appJunkScanner != null && appJunkScanner.running.get()) {
            appJunkScanner.cancel();
        }
    }

    @Override
    public final void watchBinderDeath(final IBinder binder) {
        try {
            // The flags argument is 0. The recipient keeps no reference to this service.
            binder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    // nothing to do when the client dies
                }
            }, 0);
        } catch (Exception e) {
            // linkToDeath throws RemoteException when the binder is already dead; that and any
            // other exception is only printed, so the caller never sees a failure.
            e.printStackTrace();
        }
    }

    @Override
    public final void startSysCacheCollect(final InternalCacheCleanListener appSysCacheListener) {
        // The previous collector is cancelled before the field is overwritten; otherwise a running
        // collector would become unreachable and could no longer be cancelled.
        cancelSysCollect();

        this.appSysCollector = new AppSysCacheCollector();
        AppSysCacheCollector collector = this.appSysCollector;
        // The fresh worker is only wired up if its flag moves from false to true; otherwise no
        // listener, handler or task is set.
        if (collector.running.compareAndSet(false, true)) {
            collector.listener = appSysCacheListener;
            collector.handler = FileUtils.ensureHandler((Handler) null);
            if (collector.running.get()) {
                // This runnable is posted before the background task even exists, so it is queued
                // on the handler ahead of anything the task might post there later.
                collector.handler.post(new AppSysCacheCollector$3(collector));
            }
            collector.task = new AppSysCollectTask(new AppSysCacheCollector$1(collector));
            // The collect task takes no input, hence the empty Void array.
            collector.task.executeOn(SingletonHolder.INSTANCE.sysCachePool, new Void[0]);
        }
    }

    @Override
    public final void startAppDataScan(final List<HSAppDataCache> fileCache, final AppDataScanListener listener) {
        // Cancelling first reports failure on the old scan, if it is running, before its field is
        // replaced.
        cancelAppDataScan();

        this.appDataScanner = new AppDataScanner();
        AppDataScanner scanner = this.appDataScanner;
        if (scanner.running.compareAndSet(false, true)) {
            scanner.listener = listener;
            scanner.handler = FileUtils.ensureHandler((Handler) null);
            scanner.task = new AppDataCleaner(new AppDataScanner$1(scanner));
            // The list is passed as the task's single parameter, wrapped in a one-element array.
            scanner.task.executeOn(SingletonHolder.INSTANCE.dataPool, new List[]{fileCache});
        }

    }

    @Override
    public final void startAppJunkScan(final List<HSAppJunkCache> fileCache, final CacheCleanCallback listener) {
        // This cancels the previous CleanTaskController, not the appJunkScanner worker that
        // cancelAppJunkScanner handles.
        cancelAppJunkScan();

        this.appJunkScanTask = new CleanTaskController();
        CleanTaskController controller = this.appJunkScanTask;
        if (controller.running.compareAndSet(false, true)) {
            controller.listener = listener;
            controller.handler = FileUtils.ensureHandler((Handler) null);
            controller.task = new CacheDeleteTask(new CleanTaskController$1(controller));
            controller.task.executeOn(SingletonHolder.INSTANCE.junkPool, new List[]{fileCache});
        }

    }

    @Override
    public final void startSysCacheScan(final List<HSAppSysCache> sysCacheList, final AppSysScanListener sysScanListener) {
        // Pairs with cancelSysCacheClean, which targets the same appSysCacheCleaner field that is
        // reassigned below.
        cancelSysCacheClean();

        this.appSysCacheCleaner = new AppSysCacheDeleter();
        AppSysCacheDeleter deleter = this.appSysCacheCleaner;
        if (deleter.running.compareAndSet(false, true)) {
            deleter.listener = sysScanListener;
            deleter.handler = FileUtils.ensureHandler((Handler) null);
            if (deleter.running.get()) {
                // As with the collector, this runnable is queued before the delete task is
                // created.
                deleter.handler.post(new AppSysCacheDeleter$2(deleter));
            }
            deleter.task = new AppSysDeleteTask(new AppSysCacheDeleter$1(deleter));
            deleter.task.executeOn(SingletonHolder.INSTANCE.sysCachePool, new List[]{sysCacheList});
        }

    }

    @Override
    public final void cleanAppData(final boolean force, final AppDataListener appDataCleanListener) {
        // With force, a running cleaner is cancelled and a new one always follows; without force,
        // only an active run is joined, and a finished worker is simply replaced.
        if (force) {
            cancelAppDataClean();
        } else if (this.appDataCleaner != null && this.appDataCleaner.running.get()) {
            // join the run already in progress
            this.appDataCleaner.addListener(appDataCleanListener);
            return;
        }
        // The listener is added before running is set. Because this worker gets no single listener
        // or handler field, listeners arrive only through addListener.
        this.appDataCleaner = new AppDataScanTask();
        this.appDataCleaner.addListener(appDataCleanListener);
        AppDataScanTask cleaner = this.appDataCleaner;
        if (cleaner.running.compareAndSet(false, true)) {
            // The query task takes no input; its callback object wraps the cleaner it reports to.
            cleaner.task = new AppDataQueryTask(new AppDataScanCallback(cleaner));
            cleaner.task.executeOn(SingletonHolder.INSTANCE.dataPool, new Void[0]);
        }
    }

    @Override
    public final void cleanAppJunk(final boolean force, final CacheCleanListener cacheCleanListener) {
        // Same force-or-join rule as cleanAppData. A forced call cancels only if the current
        // cleaner is running, then always builds a new one.
        if (force) {
            cancelAppJunkClean();
        } else if (this.appJunkCleaner != null && this.appJunkCleaner.running.get()) {
            // join the run already in progress
            this.appJunkCleaner.addListener(cacheCleanListener);
            return;
        }
        this.appJunkCleaner = new CleanTaskManager();
        this.appJunkCleaner.addListener(cacheCleanListener);
        CleanTaskManager manager = this.appJunkCleaner;
        if (manager.running.compareAndSet(false, true)) {
            // MediaQueryTask runs on junkPool, the pool that also carries startAppJunkScan's
            // delete task.
            manager.task = new MediaQueryTask(new CleanTaskManager$1(manager));
            manager.task.executeOn(SingletonHolder.INSTANCE.junkPool, new Void[0]);
        }
    }

    @Override
    public final void startCommonRuleScan(final List<HSCommonFileCache> commonRuleCacheList, final CommonRuleScanListener commonRuleScanListener) {
        // Cancelling reports code 1 with "Canceled" on the old scanner and cancels its task before
        // the new scanner is assigned.
        cancelCommonRuleScan();

        this.commonRuleScanner = new CommonRuleCacheScanner();
        CommonRuleCacheScanner scanner = this.commonRuleScanner;
        if (scanner.running.compareAndSet(false, true)) {
            scanner.listener = commonRuleScanListener;
            scanner.handler = FileUtils.ensureHandler((Handler) null);
            scanner.task = new CacheCleanTask(new CommonRuleCacheScanner$1(scanner));
            scanner.task.executeOn(SingletonHolder.INSTANCE.commonRulePool, new List[]{commonRuleCacheList});
        }

    }

    @Override
    public final void scanCommonRuleCache(final boolean force, final List<String> excludeDirs, final long minFileSize, final CommonRuleCacheListener commonRuleCacheListener) {

        // Same force-or-join rule. A joining caller's excludeDirs and minFileSize are ignored,
        // because the active run keeps the values it started with.
        if (force) {
            cancelCommonRuleClean();
        } else if (this.commonRuleCleaner != null && this.commonRuleCleaner.running.get()) {
            // join the run already in progress
            this.commonRuleCleaner.addListener(commonRuleCacheListener);
            return;
        }
        this.commonRuleCleaner = new CommonRuleCacheCleaner();
        this.commonRuleCleaner.addListener(commonRuleCacheListener);
        CommonRuleCacheCleaner cleaner = this.commonRuleCleaner;
        if (cleaner.running.compareAndSet(false, true)) {
            // minFileSize goes into the task's constructor, while excludeDirs is handed over as
            // the execution parameter.
            cleaner.task = new MediaStoreScanTask(minFileSize, new CommonRuleCacheCleaner$1(cleaner));
            cleaner.task.executeOn(SingletonHolder.INSTANCE.commonRulePool, new List[]{excludeDirs});
        }
    }

    @Override
    public final void startPathRuleScan(final List<HSPathFileCache> pathRuleCacheList, final PathFileCleanListener pathRuleCleanListener) {
        // The previous notifier is finished with code 1 and "Canceled" before being replaced.
        cancelPathRuleScan();

        this.pathRuleScanner = new PathFileResultNotifier();
        PathFileResultNotifier notifier = this.pathRuleScanner;
        if (notifier.running.compareAndSet(false, true)) {
            notifier.listener = pathRuleCleanListener;
            notifier.handler = FileUtils.ensureHandler((Handler) null);
            // The delete task reports back through a DeleteTaskCallback that wraps this notifier.
            notifier.task = new PathFileDeleteTask(new DeleteTaskCallback(notifier));
            notifier.task.executeOn(SingletonHolder.INSTANCE.pathRulePool, new List[]{pathRuleCacheList});
        }

    }

    @Override
    public final void scanPathRule(final boolean force, final PathFileScanner pathFileScanner) {
        // Same force-or-join rule. Joining here uses addCallback, and the PathFileScanner is
        // registered on the active CacheScanner.
        if (force) {
            cancelPathRuleClean();
        } else if (this.pathRuleCleaner != null && this.pathRuleCleaner.running.get()) {
            // join the run already in progress
            this.pathRuleCleaner.addCallback(pathFileScanner);
            return;
        }
        this.pathRuleCleaner = new CacheScanner();
        this.pathRuleCleaner.addCallback(pathFileScanner);
        CacheScanner scanner = this.pathRuleCleaner;
        if (scanner.running.compareAndSet(false, true)) {
            // The query task is stored in the worker's listener field and started from there on
            // pathRulePool with no input.
            scanner.listener = new PathFileQueryTask(new ScanCallback(scanner));
            scanner.listener.executeOn(SingletonHolder.INSTANCE.pathRulePool, new Void[0]);
        }
    }

    @Override
    public final void scanAppJunk(final boolean force, final AppFilter appFilter, final AppScanListener appScanListener) {
        // Same force-or-join rule. A joining caller's appFilter is ignored, since the running scan
        // keeps the filter it was started with.
        if (force) {
            cancelAppJunkScanner();
        } else if (this.appJunkScanner != null && this.appJunkScanner.running.get()) {
            // join the run already in progress
            this.appJunkScanner.addListener(appScanListener);
            return;
        }
        this.appJunkScanner = new AppJunkScanner();
        this.appJunkScanner.addListener(appScanListener);
        AppJunkScanner scanner = this.appJunkScanner;
        if (scanner.running.compareAndSet(false, true)) {
            // Results left over on the worker are cleared before the start notifications go out.
            scanner.results.clear();
            if (scanner.running.get()) {
                // tell every registered listener on its own handler that the scan started
                for (AppScanListener listener : scanner.listenerHandlers.keySet()) {
                    scanner.listenerHandlers.get(listener).post(new AppJunkScanner$2(scanner, listener));
                }
            }
            // This scan runs on a newly created thread rather than on any of the pools, with the
            // filter passed into its runnable.
            new Thread(new AppJunkScanner$1(scanner, appFilter)).start();
        }
    }

    @Override
    public final void scanSysCache(final boolean force, final AppFilter appFilter, final AppSysScanListener appSysScanListener) {
        // Mirrors scanAppJunk: force cancels a running scanner, and otherwise an active scan is
        // joined.
        if (force) {
            cancelSysCacheScan();
        } else if (this.appSysCacheScanner != null && this.appSysCacheScanner.running.get()) {
            // join the run already in progress
            this.appSysCacheScanner.addListener(appSysScanListener);
            return;
        }
        this.appSysCacheScanner = new AppSysCacheScanner();
        this.appSysCacheScanner.addListener(appSysScanListener);
        AppSysCacheScanner scanner = this.appSysCacheScanner;
        if (scanner.running.compareAndSet(false, true)) {
            // Results are cleared first, so listeners notified below start from an empty set.
            scanner.results.clear();
            if (scanner.running.get()) {
                // tell every registered listener on its own handler that the scan started
                for (AppSysScanListener listener : scanner.listenerHandlers.keySet()) {
                    scanner.listenerHandlers.get(listener).post(new AppSysCacheScanner$2(scanner, listener));
                }
            }
            // Like the app junk scan, this one runs on a dedicated new thread, not on
            // sysCachePool.
            new Thread(new AppSysCacheScanner$1(scanner, appFilter)).start();
        }
    }

    @Override
    public final void cancelSysCacheScan() {
        // Only this scanner's cancel is called; the size scanner, collector and deleter that share
        // the system-cache area each have their own cancel method.
        if (this.appSysCacheScanner != null && this.appSysCacheScanner.running.get()) {
            this.appSysCacheScanner.cancel();
        }
    }

    @Override
    public final void scanSysCacheSize(final boolean force, final AppFilter appFilter, final AppSysScanListener appSysScanListener) {
        // Same force-or-join rule, applied to the size scanner.
        if (force) {
            cancelSysSizeScan();
        } else if (this.appSysSizeScanner != null && this.appSysSizeScanner.running.get()) {
            // join the run already in progress
            this.appSysSizeScanner.addListener(appSysScanListener);
            return;
        }
        this.appSysSizeScanner = new AppSysSizeScanner();
        this.appSysSizeScanner.addListener(appSysScanListener);
        AppSysSizeScanner scanner = this.appSysSizeScanner;
        if (scanner.running.compareAndSet(false, true)) {
            // Unlike the other two scanners, this one has no results to clear before the start
            // notifications.
            if (scanner.running.get()) {
                // tell every registered listener on its own handler that the scan started
                for (AppSysScanListener listener : scanner.listenerHandlers.keySet()) {
                    scanner.listenerHandlers.get(listener).post(new AppSysSizeScanner$2(scanner, listener));
                }
            }
            scanner.task = new AppSysSizeTask(new AppSysSizeScanner$1(scanner));
            // The size task takes no input and runs on sysCachePool alongside the collector and
            // deleter.
            scanner.task.executeOn(SingletonHolder.INSTANCE.sysCachePool, new Void[0]);
        }
    }

    @Override
    public final void cancelSysSizeScan() {
        if (this.appSysSizeScanner != null && this.appSysSizeScanner.running.get()) {
            this.appSysSizeScanner.cancel();
        }
    }

    @Override
    public final void cancelSysCollect() {
        // The flag check makes this a no-op when no collector exists or it has already stopped.
        if (this.appSysCollector != null && this.appSysCollector.running.get()) {
            this.appSysCollector.cancel();
        }
    }

    @Override
    public final void cancelSysCacheClean() {
        if (this.appSysCacheCleaner != null && this.appSysCacheCleaner.running.get()) {
            AppSysCacheDeleter deleter = this.appSysCacheCleaner;
            // The failure with code 1 and "Canceled" is reported before the task is cancelled.
            // Setting the task to null afterwards makes the null check skip the cancel if this
            // runs again.
            deleter.fail(1, "Canceled");
            if (deleter.task != null) {
                deleter.task.cancel(true);
                deleter.task = null;
            }
        }
    }

    @Override
    public final void cancelAppDataClean() {
        // This cleaner stops through its own cancel, unlike the scanners below that report failure
        // and cancel their task here.
        if (this.appDataCleaner != null && this.appDataCleaner.running.get()) {
            this.appDataCleaner.cancel();
        }
    }

    @Override
    public final void cancelAppDataScan() {
        if (this.appDataScanner != null && this.appDataScanner.running.get()) {
            AppDataScanner scanner = this.appDataScanner;
            // Same order as cancelSysCacheClean: report failure with code 1 and "Canceled", then
            // cancel the task with true and drop it.
            scanner.fail(1, "Canceled");
            if (scanner.task != null) {
                scanner.task.cancel(true);
                scanner.task = null;
            }
        }
    }

    @Override
    public final void cancelAppJunkClean() {
        if (this.appJunkCleaner != null && this.appJunkCleaner.running.get()) {
            // Stops only the cleanAppJunk worker; a delete run from startAppJunkScan is handled by
            // cancelAppJunkScan.
            this.appJunkCleaner.cancel();
        }
    }

    @Override
    public final void cancelAppJunkScan() {
        if (this.appJunkScanTask != null && this.appJunkScanTask.running.get()) {
            CleanTaskController controller = this.appJunkScanTask;
            // This controller is stopped through finish rather than fail, still with code 1 and
            // "Canceled", before its task is cancelled and cleared.
            controller.finish(1, "Canceled");
            if (controller.task != null) {
                controller.task.cancel(true);
                controller.task = null;
            }
        }
    }

    @Override
    public final void cancelCommonRuleClean() {
        // No-op unless a common-rule cache run from scanCommonRuleCache is active.
        if (this.commonRuleCleaner != null && this.commonRuleCleaner.running.get()) {
            this.commonRuleCleaner.cancel();
        }
    }

    @Override
    public final void cancelCommonRuleScan() {
        if (this.commonRuleScanner != null && this.commonRuleScanner.running.get()) {
            CommonRuleCacheScanner scanner = this.commonRuleScanner;
            // Reports code 1 and "Canceled", then cancels and clears the scan task.
            scanner.fail(1, "Canceled");
            if (scanner.task != null) {
                scanner.task.cancel(true);
                scanner.task = null;
            }
        }
    }

    @Override
    public final void cancelPathRuleClean() {
        // No-op unless a path-rule run from scanPathRule is active.
        if (this.pathRuleCleaner != null && this.pathRuleCleaner.running.get()) {
            this.pathRuleCleaner.cancel();
        }
    }

    @Override
    public final void cancelPathRuleScan() {
        if (this.pathRuleScanner != null && this.pathRuleScanner.running.get()) {
            PathFileResultNotifier notifier = this.pathRuleScanner;
            // Like cancelAppJunkScan, this uses finish with code 1 and "Canceled" before
            // cancelling and dropping the delete task.
            notifier.finish(1, "Canceled");
            if (notifier.task != null) {
                notifier.task.cancel(true);
                notifier.task = null;
            }
        }
    }


    /**
     * Holder class for lazy creation: INSTANCE is built only when getInstance first touches this
     * class.
     */
    private static final class SingletonHolder {
        private static final JunkCleanService INSTANCE = new JunkCleanService();
    }
}
