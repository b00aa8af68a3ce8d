package com.tormerio.device.clean.junk.cache.app.nonsys.data.scan;

import com.tormerio.device.clean.junk.cache.app.nonsys.data.HSAppDataCache;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.local.ProgressInfo;
import com.tormerio.device.common.task.BackgroundTask;
import com.tormerio.device.common.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes each given app data folder, reporting each as it goes; a cancel stops before the next
 * one. The result lists the folders done.
 */
public final class AppDataCleaner extends BackgroundTask<List<HSAppDataCache>, ProgressInfo, List<HSAppDataCache>> {

    public AppDataCleaner(Callback<ProgressInfo, List<HSAppDataCache>> callback) {
        super(callback);
    }

    @Override
    protected List<HSAppDataCache> doInBackground(List<HSAppDataCache>... params) {
        List<HSAppDataCache> caches = new ArrayList<>();
        if (params != null && params.length > 0) {
            caches.addAll(params[0]);
        }
        List<HSAppDataCache> result = new ArrayList<>();
        int index = 0;
        for (HSAppDataCache cache : caches) {
            if (!running.get()) {
                break;
            }
            FileUtils.deleteFileAtPath(cache.path);
            result.add(cache);
            publishProgress(new ProgressInfo(++index, caches.size(), cache));
        }
        return result;
    }
}
