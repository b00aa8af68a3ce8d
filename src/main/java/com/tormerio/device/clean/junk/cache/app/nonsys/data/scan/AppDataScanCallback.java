/*
 * Turns BackgroundTask callbacks into listener notifications for an AppDataScanTask, each posted
 * to every listener's own Handler. onPreExecute announces the start. Each onProgress adds its
 * first item's getUsageTime to a running total and forwards that item. onResult sorts the list
 * largest first and sends it with the total. onError ends the scan through finish.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.data.scan;

import com.tormerio.device.clean.junk.cache.app.nonsys.data.AppDataListener;
import com.tormerio.device.clean.junk.cache.app.nonsys.data.HSAppDataCache;
import com.tormerio.device.common.task.BackgroundTask;

import java.util.Collections;
import java.util.List;

public final class AppDataScanCallback implements BackgroundTask.Callback {
    final AppDataScanTask task;
    private long cacheSize;
    private int count;

    public AppDataScanCallback(AppDataScanTask task) {
        this.task = task;
        cacheSize = 0;
        count = 0;
    }

    @Override
    public final void onPreExecute() {
        AppDataScanTask scanTask = task;
        if (scanTask.running.get()) {
            for (AppDataListener listener : scanTask.listeners.keySet()) {
                scanTask.listeners.get(listener).post(new AppDataStartRunnable(scanTask, listener));
            }
        }
    }

    @Override
    public final void onError(int errorCode, Exception e) {
        task.finish(errorCode, e.getMessage());
    }

    @Override
    public final void onResult(Object result) {
        List appCacheList = (List) result;
        // The sort reorders the result list in place, and that same list object is the one handed
        // to every listener.
        Collections.sort(appCacheList, new SizeComparator(this));
        AppDataScanTask scanTask = task;
        long cacheSize = this.cacheSize;
        // compareAndSet lets only one of onResult or finish report the end of a run; if an error
        // already cleared the flag, no finish is posted.
        if (scanTask.running.compareAndSet(true, false)) {
            for (AppDataListener listener : scanTask.listeners.keySet()) {
                scanTask.listeners.get(listener).post(new AppDataFinishRunnable(scanTask, listener, appCacheList, cacheSize));
            }
            // The flag is already false here, so the cancel inside reset posts no error. It stops
            // the query task and empties the listener map, while the runnables posted above keep
            // their own listener references.
            scanTask.reset();
        }
    }

    @Override
    public final void onProgress(Object progress) {
        ScanResult scanResult = (ScanResult) progress;
        List<HSAppDataCache> hsCacheList = scanResult.items;
        // Only element 0 of each batch is counted and forwarded, so an empty items list would
        // throw IndexOutOfBoundsException here.
        cacheSize += hsCacheList.get(0).getUsageTime();
        count = scanResult.count;
        AppDataScanTask scanTask = task;
        int i = count;
        HSAppDataCache hsCache = hsCacheList.get(0);
        if (scanTask.running.get()) {
            for (AppDataListener listener : scanTask.listeners.keySet()) {
                scanTask.listeners.get(listener).post(new AppDataItemRunnable(scanTask, listener, i, hsCache));
            }
        }
        StringBuilder sb = new StringBuilder("AppDataScan: ");
        sb.append(count);
        sb.append(" pkg:");
        sb.append(hsCacheList.get(0).packageName);
        sb.append(" size:");
        sb.append(cacheSize);
    }
}
