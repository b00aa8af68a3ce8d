package com.tormerio.device.clean.junk.cache.app.nonsys.data.scan;

import android.os.Environment;

import com.tormerio.device.clean.junk.cache.app.nonsys.data.HSAppDataCache;
import com.tormerio.device.clean.junk.cache.app.nonsys.data.scan.db.AppDataDatabase;
import com.tormerio.device.common.task.BackgroundTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks up each folder of the first two levels of external storage (such as "tencent" and
 * "tencent/MicroMsg") in the AppData rule database, and reports each folder that an app owns with
 * the count of such folders so far. A cancel stops before the next folder.
 */
public final class AppDataQueryTask extends BackgroundTask<Void, ScanResult, List<HSAppDataCache>> {

    public AppDataQueryTask(Callback<ScanResult, List<HSAppDataCache>> callback) {
        super(callback);
    }

    @Override
    protected List<HSAppDataCache> doInBackground(Void... params) {
        List<File> folders = new ArrayList<>();
        File[] top = Environment.getExternalStorageDirectory().listFiles();
        if (top != null) {
            for (File folder : top) {
                if (folder.isDirectory()) {
                    folders.add(folder);
                    File[] inner = folder.listFiles();
                    if (inner != null) {
                        for (File child : inner) {
                            if (child.isDirectory()) {
                                folders.add(child);
                            }
                        }
                    }
                }
            }
        }
        List<HSAppDataCache> result = new ArrayList<>();
        int count = 0;
        for (File folder : folders) {
            if (!running.get()) {
                break;
            }
            List<HSAppDataCache> owners = AppDataDatabase.InstanceHolder.getInstance().queryAppData(folder);
            if (!owners.isEmpty()) {
                result.addAll(owners);
                publishProgress(new ScanResult(++count, owners));
            }
        }
        return result;
    }
}
