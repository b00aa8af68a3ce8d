/*
 * Download task that wraps a FileDownloadTask as its group and forwards outcomes to one
 * DownloadListener. cancel reports onComplete and onError reports the error, each after the Task
 * handling. Once listener is null, as finish leaves it, no further callbacks are made.
 */
package com.tormerio.libcommon.download;

import android.text.TextUtils;

import com.tormerio.commons.utils.HttpError;
import com.tormerio.libcommon.task.Task;

public final class DownloadTask extends BaseDownloadTask {
    public DownloadTask(String url, String path) {
        super(new FileDownloadTask(url, path));
    }

    @Override
    protected final void cancel() {
        super.cancel();
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    protected final void onError(HttpError error) {
        super.onError(error);
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public final boolean isCompatibleWith(Task task) {
        // Tasks are compatible only when they have the same class, url and path; TextUtils.equals
        // counts two nulls as equal, and a task given a custom path differs from one for the same
        // url that uses the cache path.
        if (getClass() == task.getClass()) {
            FileDownloadTask fileTask = (FileDownloadTask) group;
            FileDownloadTask fileTask2 = (FileDownloadTask) ((DownloadTask) task).group;
            if (TextUtils.equals(fileTask.url, fileTask2.url)) {
                if (TextUtils.equals(fileTask.path, fileTask2.path)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void finish() {
        super.finish();
        listener = null;
    }

    public DownloadListener listener;

    public static interface DownloadListener {
        void onComplete();
        void onError(HttpError error);
    }
}
