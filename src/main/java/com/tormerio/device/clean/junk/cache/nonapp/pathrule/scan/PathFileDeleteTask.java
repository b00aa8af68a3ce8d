/*
 * Deletes, inside a background task, every cache file in the list passed as the first argument. It
 * stops as soon as running is false and returns the files it reached.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.common.task.BackgroundTask;
import com.tormerio.device.common.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public final class PathFileDeleteTask extends BackgroundTask {

    public PathFileDeleteTask(Callback callback) {
        super(callback);
    }

    @SafeVarargs
    @Override
    protected final Object doInBackground(Object... objects) {
        List<HSPathFileCache>[] params = (List<HSPathFileCache>[]) objects;
        List<HSPathFileCache> scanList = new ArrayList<HSPathFileCache>();

        // Without arguments the list stays empty, so no progress is published and an empty list is
        // returned.
        if (params != null && params.length > 0) {
            scanList.addAll(params[0]);
        }

        int index = 0;
        int total = scanList.size();
        List<HSPathFileCache> cleanList = new ArrayList<>();
        for (HSPathFileCache file : scanList) {
            if (running.get()) {
                FileUtils.deleteFileAtPath(file.path);
                cleanList.add(file);
                // index is incremented first, so progress is 1-based: for three files the updates
                // read 1/3, 2/3 and 3/3.
                publishProgress(new PathFileProgress[]{new PathFileProgress(++index, total, file)});
            } else {
                break;
            }
        }
        return cleanList;
    }
}
