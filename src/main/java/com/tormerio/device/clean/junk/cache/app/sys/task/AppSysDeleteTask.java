package com.tormerio.device.clean.junk.cache.app.sys.task;

import android.os.Environment;

import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.common.task.BackgroundTask;
import com.tormerio.device.common.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes the external cache folder (Android/data/package/cache) of each given app, reporting each
 * app as it goes; a cancel stops before the next app. The result lists the apps done.
 */
public final class AppSysDeleteTask extends BackgroundTask<List<HSAppSysCache>, AppSysProgress, List<HSAppSysCache>> {

    public AppSysDeleteTask(Callback<AppSysProgress, List<HSAppSysCache>> callback) {
        super(callback);
    }

    @Override
    protected List<HSAppSysCache> doInBackground(List<HSAppSysCache>... params) {
        List<HSAppSysCache> caches = new ArrayList<>();
        if (params != null && params.length > 0) {
            caches.addAll(params[0]);
        }
        File dataDir = new File(Environment.getExternalStorageDirectory(), "Android" + File.separator + "data");
        List<HSAppSysCache> result = new ArrayList<>();
        int index = 0;
        for (HSAppSysCache cache : caches) {
            if (!running.get()) {
                break;
            }
            FileUtils.deleteFile(new File(new File(dataDir, cache.packageName), "cache"));
            result.add(cache);
            publishProgress(new AppSysProgress(++index, caches.size(), cache));
        }
        return result;
    }
}
