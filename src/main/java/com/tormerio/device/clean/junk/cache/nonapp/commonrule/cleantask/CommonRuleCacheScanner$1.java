package com.tormerio.device.clean.junk.cache.nonapp.commonrule.cleantask;

import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.common.task.BackgroundTask;

import java.util.List;

/**
 * Relays the deletion to the scanner's listener: the start, each file (count of total), then the
 * end. A task error becomes code 1 for a cancel and 4 otherwise.
 */
public final class CommonRuleCacheScanner$1 implements BackgroundTask.Callback<CleanProgress, List<HSCommonFileCache>> {
    final CommonRuleCacheScanner scanner;

    public CommonRuleCacheScanner$1(CommonRuleCacheScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onPreExecute() {
        if (scanner.running.get()) {
            scanner.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        scanner.listener.onStarted();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public final void onProgress(final CleanProgress progress) {
        if (scanner.running.get()) {
            scanner.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        scanner.listener.onProgressUpdated(progress.index, progress.total);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public final void onResult(List<HSCommonFileCache> files) {
        if (scanner.running.compareAndSet(true, false)) {
            scanner.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        scanner.listener.onSucceeded();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public final void onError(int type, Exception e) {
        scanner.fail(type == 1 ? 1 : 4, e.getMessage());
    }
}
