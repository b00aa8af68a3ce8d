/*
 * Adapts the delete task's background callbacks to a PathFileResultNotifier, posting start,
 * progress and finish runnables to its handler and routing errors through finish. It also sums
 * file sizes from progress updates to report the total deleted.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.common.task.BackgroundTask;

import java.util.List;

public final class DeleteTaskCallback implements BackgroundTask.Callback {

    final PathFileResultNotifier notifier;
    /**
     * Running total of the sizes seen in onProgress. This total, not a value taken from the task
     * result, is what onResult reports; for example, progress for files of 10, 20 and 30 bytes
     * gives 60.
     */
    private long totalSize = 0L;
    private int currentIndex = 0;

    public DeleteTaskCallback(PathFileResultNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public final void onPreExecute() {
        if (notifier.running.get()) {
            notifier.handler.post(new StartRunnable(notifier));
        }
    }

    @Override
    public final void onError(int errorType, Exception e) {
        notifier.finish(errorType, e.getMessage());
    }

    @Override
    public final void onResult(Object o) {
        List<HSPathFileCache> resultList = (List<HSPathFileCache>) o;
        // Only the first terminal event wins. After an error goes through finish, running is false
        // and no result is posted.
        if (notifier.running.compareAndSet(true, false)) {
            notifier.handler.post(new FinishRunnable(notifier, resultList, totalSize));
        }
    }

    @Override
    public final void onProgress(Object o) {
        PathFileProgress progress = (PathFileProgress) o;
        HSPathFileCache file = progress.file;
        totalSize += file.size;
        this.currentIndex = progress.index;
        if (notifier.running.get()) {
            notifier.handler.post(new ProgressRunnable(notifier, this.currentIndex, progress.total, file));
        }
        new StringBuilder("PathFileClean: ").append(this.currentIndex).append("/").append(progress.total).append(" size:").append(file.size);
    }
}
