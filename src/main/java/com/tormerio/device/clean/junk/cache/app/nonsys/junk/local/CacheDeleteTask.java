/*
 * Deletes, on a background task, the file of each junk cache entry in the list passed as the first
 * argument, one entry at a time. After each attempt it publishes a ProgressInfo with a count
 * starting at 1 and the total. It returns the entries whose deletion threw no exception.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk.local;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.common.task.BackgroundTask;
import com.tormerio.device.common.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public final class CacheDeleteTask extends BackgroundTask {
    public CacheDeleteTask(BackgroundTask.Callback callback) {
        super(callback);
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        List<HSAppJunkCache>[] listArr = (List[]) objects;
        List<HSAppJunkCache> paths = new ArrayList<>();
        // A missing or empty argument array leaves the list empty, so the task returns an empty
        // result.
        if (listArr != null && listArr.length > 0) {
            paths.addAll(listArr[0]);
        }
        List<HSAppJunkCache> result = new ArrayList<>();
        int total = paths.size();
        int index = 0;
        for (HSAppJunkCache cache : paths) {
            // Checked before each entry, so clearing running stops the loop and returns only the
            // entries handled so far.
            if (this.running.get()) {
                String path = cache.path;
                try {
                    FileUtils.deleteFileAtPath(path);
                    result.add(cache);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The count also advances when deletion fails, so for 3 entries the last event
                // reports 3/3 even if one failed.
                index++;
                publishProgress(new ProgressInfo[]{new ProgressInfo(index, total, cache)});
            } else {
                break;
            }
        }
        return result;
    }
}
