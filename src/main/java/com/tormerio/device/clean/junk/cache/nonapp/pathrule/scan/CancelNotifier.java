/*
 * Runnable that ScanCallback.onPreExecute posts on each callback's Handler. It calls onStart on
 * that PathFileScanner and catches any exception, so one failing callback cannot throw out of the
 * Handler's looper thread.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileScanner;

/**
 * Posted on a scanner's Handler to call onStart.
 */
final class CancelNotifier implements Runnable {

    final CacheScanner scanner;
    final PathFileScanner pathScanner;

    CancelNotifier(CacheScanner scanner, PathFileScanner pathScanner) {
        this.scanner = scanner;
        this.pathScanner = pathScanner;
    }

    @Override
    public final void run() {
        if(pathScanner != null) {
            try {
                pathScanner.onStart();
            } catch(Exception e) {
                StringBuilder builder = new StringBuilder();
                builder.append("exception:");
                builder.append(e.getMessage());
            }
        }
    }
}
