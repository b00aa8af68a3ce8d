/*
 * Receives BackgroundTask events for a cache scan and relays them to the CacheScanner's callbacks
 * on their Handlers. The start goes out via CancelNotifier, errors through CacheScanner.dispatch,
 * and the sorted result with its total size via ResultNotifier.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileScanner;
import com.tormerio.device.common.task.BackgroundTask;

import java.util.Collections;
import java.util.List;

public final class ScanCallback implements BackgroundTask.Callback {

    final CacheScanner scanner;

    /**
     * 扫描到的缓存总大小
     */
    private long total;

    public ScanCallback(CacheScanner scanner) {
        this.scanner = scanner;
        total = 0L;
    }

    /**
     * 扫描进行中时，在各回调的Handler上通知
     */
    @Override
    public final void onPreExecute() {
        CacheScanner scanner = this.scanner;

        // Skips the start notice when the scanner is not running, for example after a cancel.
        if(scanner.running.get()) {
            for(PathFileScanner f : scanner.handlers.keySet()) {
                scanner.handlers.get(f).post(new CancelNotifier(scanner, f));
            }
        }
    }

    @Override
    public final void onProgress(Object result) {
        // nop
    }

    @Override
    public final void onError(final int type, final Exception exception) {
        // Goes through dispatch, so it competes with onResult for the same compareAndSet on
        // running.
        scanner.dispatch(type, exception.getMessage());
    }

    @Override
    public final void onResult(Object result) {
        List<HSPathFileCache> list = (List<HSPathFileCache>) result;
        // Sorts the list in place, largest size first.
        Collections.sort(list, new SizeComparator(this));
        for(final HSPathFileCache pathFileCache : list) {
            // Adds to the field, which starts at 0 in the constructor; sizes 10, 20 and 30 give
            // 60.
            total += pathFileCache.size;
        }
        CacheScanner scanner = this.scanner;
        long totalSize = total;
        // If cancel or onError already cleared running, the result is dropped without notifying
        // anyone.
        if(scanner.running.compareAndSet(true, false)) {
            for(PathFileScanner f : scanner.handlers.keySet()) {
                scanner.handlers.get(f).post(new ResultNotifier(scanner, f, list, totalSize));
            }
            scanner.release();
        }

    }

}
