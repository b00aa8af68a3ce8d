/*
 * Combines the results of four junk scanners (system cache, app junk, common-rule files and
 * path-rule files) into one total size. Each listener field counts one event per terminal callback
 * and adds the size when that callback carries one. The fourth event reports the sum to callback
 * and detaches all four listeners from their singleton managers. eventCount and totalBytes are
 * never reset, so the count reaches exactly 4 at most once per instance.
 */
package com.bridazo.test.module.junkcleanup;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.AppJunkCleaner;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.clean.junk.cache.app.sys.SysCacheCleaner;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.CommonFileCacheManager;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileCacheManager;

import java.util.List;

public final class CacheScanTracker {
    /**
     * May stay null; the total is then dropped, but the listeners are still removed.
     */
    ScanCallback callback;
    // Number of the four cache listeners that have reported back
    int eventCount;
    /**
     * Sum of the sizes passed to success callbacks; error, completion and status callbacks add
     * nothing.
     */
    long totalBytes;

    public interface ScanCallback {
        void onFinished(long size);
    }

    public CacheScanTracker() {
    }

    /**
     * Success adds size and counts. onError counts without a size, so a failed scanner still lets
     * the round finish. Example: sys 100, app junk error, common 50 and path 25 give 175 on the
     * fourth event.
     */
    SysCacheCleaner.ResultCallback sysCacheListener = new SysCacheCleaner.ResultCallback() {
        @Override
        public void onSuccess(List<HSAppSysCache> list, long size) {
            eventCount++;
            totalBytes = totalBytes + size;
            // Only exactly 4 finishes the round; later events push the count past 4 and never
            // report again.
            if (eventCount == 4) {
                if (callback != null) {
                    callback.onFinished(totalBytes);
                }
                // Every listener is removed, not just this one, so no manager calls this tracker
                // again once the total is out.
                SysCacheCleaner.InstanceHolder.getInstance().removeCallback(sysCacheListener);
                AppJunkCleaner.InstanceHolder.getInstance().removeListener(appJunkListener);
                CommonFileCacheManager.InstanceHolder.getInstance().removeListener(commonRuleListener);
                PathFileCacheManager.InstanceHolder.getInstance().removeListener(pathRuleListener);
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            eventCount++;
            if (eventCount == 4) {
                if (callback != null) {
                    callback.onFinished(totalBytes);
                }
                SysCacheCleaner.InstanceHolder.getInstance().removeCallback(sysCacheListener);
                AppJunkCleaner.InstanceHolder.getInstance().removeListener(appJunkListener);
                CommonFileCacheManager.InstanceHolder.getInstance().removeListener(commonRuleListener);
                PathFileCacheManager.InstanceHolder.getInstance().removeListener(pathRuleListener);
            }
        }
    };

    /**
     * Counts like the system-cache listener: the finished call adds its size, and the error call
     * only counts.
     */
    AppJunkCleaner.CleanListener appJunkListener = new AppJunkCleaner.CleanListener() {
        @Override
        public void onCleanFinished(List<HSAppJunkCache> list, long size) {
            eventCount++;
            totalBytes = totalBytes + size;
            if (eventCount == 4) {
                if (callback != null) {
                    callback.onFinished(totalBytes);
                }
                SysCacheCleaner.InstanceHolder.getInstance().removeCallback(sysCacheListener);
                AppJunkCleaner.InstanceHolder.getInstance().removeListener(appJunkListener);
                CommonFileCacheManager.InstanceHolder.getInstance().removeListener(commonRuleListener);
                PathFileCacheManager.InstanceHolder.getInstance().removeListener(pathRuleListener);
            }
        }

        @Override
        public void onCleanError(int errorCode, String errorMsg) {
            eventCount++;
            if (eventCount == 4) {
                if (callback != null) {
                    callback.onFinished(totalBytes);
                }
                SysCacheCleaner.InstanceHolder.getInstance().removeCallback(sysCacheListener);
                AppJunkCleaner.InstanceHolder.getInstance().removeListener(appJunkListener);
                CommonFileCacheManager.InstanceHolder.getInstance().removeListener(commonRuleListener);
                PathFileCacheManager.InstanceHolder.getInstance().removeListener(pathRuleListener);
            }
        }
    };

    /**
     * onFileFound is ignored, so single files never count. onFinished adds totalSize, while
     * onComplete counts without a size. If the manager calls both for one scan, that scan counts
     * twice toward 4.
     */
    CommonFileCacheManager.ScanListener commonRuleListener = new CommonFileCacheManager.ScanListener() {
        @Override
        public void onFileFound(HSCommonFileCache hsCommonFileCache) {
        }

        @Override
        public void onFinished(long totalSize) {
            eventCount++;
            totalBytes = totalBytes + totalSize;
            if (eventCount == 4) {
                if (callback != null) {
                    callback.onFinished(totalBytes);
                }
                SysCacheCleaner.InstanceHolder.getInstance().removeCallback(sysCacheListener);
                AppJunkCleaner.InstanceHolder.getInstance().removeListener(appJunkListener);
                CommonFileCacheManager.InstanceHolder.getInstance().removeListener(commonRuleListener);
                PathFileCacheManager.InstanceHolder.getInstance().removeListener(pathRuleListener);
            }
        }

        @Override
        public void onComplete() {
            eventCount++;
            if (eventCount == 4) {
                if (callback != null) {
                    callback.onFinished(totalBytes);
                }
                SysCacheCleaner.InstanceHolder.getInstance().removeCallback(sysCacheListener);
                AppJunkCleaner.InstanceHolder.getInstance().removeListener(appJunkListener);
                CommonFileCacheManager.InstanceHolder.getInstance().removeListener(commonRuleListener);
                PathFileCacheManager.InstanceHolder.getInstance().removeListener(pathRuleListener);
            }
        }
    };

    /**
     * onStatus is counted as a terminal event, once per call, with no size. onFinished adds
     * totalSize, so each status call also moves the count toward 4.
     */
    PathFileCacheManager.ScanListener pathRuleListener = new PathFileCacheManager.ScanListener() {
        @Override
        public void onFileFound(HSPathFileCache hsPathFileCache) {
        }

        @Override
        public void onFinished(List<HSPathFileCache> list, long totalSize) {
            eventCount++;
            totalBytes = totalBytes + totalSize;
            if (eventCount == 4) {
                if (callback != null) {
                    callback.onFinished(totalBytes);
                }
                SysCacheCleaner.InstanceHolder.getInstance().removeCallback(sysCacheListener);
                AppJunkCleaner.InstanceHolder.getInstance().removeListener(appJunkListener);
                CommonFileCacheManager.InstanceHolder.getInstance().removeListener(commonRuleListener);
                PathFileCacheManager.InstanceHolder.getInstance().removeListener(pathRuleListener);
            }
        }

        @Override
        public void onStatus(int status, String message) {
            eventCount++;
            if (eventCount == 4) {
                if (callback != null) {
                    callback.onFinished(totalBytes);
                }
                SysCacheCleaner.InstanceHolder.getInstance().removeCallback(sysCacheListener);
                AppJunkCleaner.InstanceHolder.getInstance().removeListener(appJunkListener);
                CommonFileCacheManager.InstanceHolder.getInstance().removeListener(commonRuleListener);
                PathFileCacheManager.InstanceHolder.getInstance().removeListener(pathRuleListener);
            }
        }
    };
}
