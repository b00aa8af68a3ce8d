/*
 * Base type for download tasks: cancel, progress and error go straight to Task, and finish drops
 * the observer and request tag references so a finished task keeps neither.
 */
package com.tormerio.libcommon.download;

import com.tormerio.commons.utils.HttpError;
import com.tormerio.libcommon.task.Task;
import com.tormerio.libcommon.task.TaskGroup;

public class BaseDownloadTask extends Task {
    private TaskObserver fileTask;

    protected BaseDownloadTask(TaskGroup group) {
        super(group);
    }

    @Override
    protected void cancel() {
        super.cancel();
    }

    @Override
    protected final void onProgress(float progress) {
        super.onProgress(progress);
    }

    @Override
    protected void onError(HttpError error) {
        super.onError(error);
    }

    @Override
    public void finish() {
        super.finish();
        fileTask = null;
        callback = null;
    }

    /**
     * Opaque tag that ImageLoader.loadImage sets from its caller; finish clears it.
     */
    public RequestTag callback;

    public static interface TaskObserver {}

    public static interface RequestTag {}
}
