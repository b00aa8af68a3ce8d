/*
 * Tracks a Handler for each callback of a cache scan and ends the scan at most once. addCallback
 * pairs each PathFileScanner with a Handler from FileUtils.ensureHandler. dispatch and
 * ScanCallback.onResult each flip running from true to false before posting onError or onFinished
 * to every registered Handler, so only one of them reports. release then cancels and clears the
 * Handler map.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan;

import android.os.Handler;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileScanner;
import com.tormerio.device.common.utils.FileUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 缓存扫描管理类
 */
public final class CacheScanner {

    /**
     * Keyed by callback, so registering the same scanner twice keeps one Handler. It is a
     * ConcurrentHashMap, so it can be read and cleared from different threads without locking.
     */
    final Map<PathFileScanner, Handler> handlers = new ConcurrentHashMap<PathFileScanner, Handler>();

    public PathFileQueryTask listener;
    /**
     * Only a true-to-false compareAndSet, here or in ScanCallback.onResult, sends a terminal
     * event, so each run reports once.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * 取消扫描
     */
    public final void cancel() {
        // Reports status 1 to callbacks only while a scan is running. Through dispatch it ends in
        // release, which calls cancel again, but the second dispatch finds running false and stops
        // there.
        dispatch(1, "Canceled");

        if(listener != null) {
            listener.cancel(true);
        }
    }


    /**
     * 分发事件回调
     */
    final void dispatch(final int elementType, final String message) {
        // Maps the event type to a status: 0, 1 and 2 pass through, 3 and 4 both become 4, and
        // anything else becomes 0. For example, dispatch(3, "x") delivers onError(4, "x").
        int code;
        switch(elementType) {
            case 0:
                code = 0;
                break;
            case 1:
                code = 1;
                break;
            case 2:
                code = 2;
                break;
            case 3:
            case 4:
                code = 4;
                break;
            default:
                code = 0;
                break;
        }
        if(running.compareAndSet(true, false)) {
            for(PathFileScanner scanner : handlers.keySet()) {
                // Copied into finals so the anonymous Runnable can capture them.
                final int status = code;
                final PathFileScanner finalScanner = scanner;
                handlers.get(scanner).post(new Runnable() {
                    @Override
                    public final void run() {
                        if(finalScanner != null) {
                            try {
                                finalScanner.onError(status, message);
                            } catch(Exception e) {
                                StringBuilder builder = new StringBuilder();
                                builder.append("exception:");
                                builder.append(e.getMessage());
                            }
                        }
                    }
                });
            }

            // Runs after every post is queued, so clearing the map does not affect Runnables
            // already posted.
            release();
        }
    }

    /**
     * 添加回调接口
     */
    public final void addCallback(PathFileScanner scanner) {
        if(scanner != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("4444-----:");
            builder.append(scanner);
            handlers.put(scanner, FileUtils.ensureHandler((Handler) null));
        }
    }


    public final void release() {
        cancel();
        handlers.clear();
    }
}
