/*
 * Runnable that ScanCallback.onResult posts on each callback's Handler to deliver onFinished with
 * the sorted list and its total size. The same list object goes to every callback. Exceptions from
 * onFinished are caught so they stay out of that Handler's looper.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileScanner;

import java.util.List;

final class ResultNotifier implements Runnable {

    final CacheScanner scanner;
    final PathFileScanner pathScanner;
    final List list;
    final long totalSize;

    ResultNotifier(CacheScanner scanner, PathFileScanner scanner1, List list, long totalSize) {
        this.scanner = scanner;
        this.pathScanner = scanner1;
        this.list = list;
        this.totalSize = totalSize;
    }

    @Override
    public final void run() {

        if(pathScanner != null) {
            try {
                pathScanner.onFinished(list, totalSize);
            } catch(Exception e) {
                StringBuilder builder = new StringBuilder();
                builder.append("exception:");
                builder.append(e.getMessage());
            }
        }
    }
}
