/*
 * Queries the external MediaStore Files table for file paths outside two top-level folders of
 * external storage and makes each path relative to the storage root. The paths go in batches to
 * AppJunkCacheScanner, which matches them against known app junk caches. The matches from all
 * batches are joined and returned.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk.local;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.appcache.AppJunkCacheScanner;
import com.tormerio.device.common.task.BackgroundTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MediaQueryTask extends BackgroundTask {
    public MediaQueryTask(BackgroundTask.Callback callback) {
        super(callback);
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        String sel = "_data NOT LIKE ? AND _data NOT LIKE ?";
        // The trailing % makes each argument a prefix match, so paths beginning with the root plus
        // libs or system are excluded, including names that only start with those letters.
        String[] selArgs = new String[]{Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "libs%", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "system%"};
        Cursor cursor = AppFramework.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_data"}, sel, selArgs, null);
        List<HSAppJunkCache> result = new ArrayList();
        // A null cursor skips the scan and returns an empty list.
        if (cursor != null) {
            try {
                List<String> searchPaths = new ArrayList();
                int columnIndex = cursor.getColumnIndex("_data");

                // running is checked for each row, so stopping the task ends the scan, but the
                // partial batch is still sent to the scanner below.
                while (cursor.moveToNext() && this.running.get()) {
                    // replace strips every occurrence of the root plus a separator, so for root R,
                    // R/Android/data/x becomes Android/data/x.
                    String path = cursor.getString(columnIndex).replace(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator, "");
                    searchPaths.add(path);
                    // Look up the collected relative paths in batches
                    if (searchPaths.size() == 5000) {
                        List<HSAppJunkCache> caches = AppJunkCacheScanner.InstanceHolder.getInstance().queryJunkCaches(searchPaths);
                        // Clearing after each full batch means 12000 rows produce calls of 5000
                        // and 5000, then one of 2000 after the loop.
                        searchPaths.clear();
                        if (caches.size() > 0) {
                            result.addAll(caches);
                        }
                    }
                }
                new StringBuilder("Scan Files Size:").append(searchPaths.size());
                if (!searchPaths.isEmpty()) {
                    List<HSAppJunkCache> caches = AppJunkCacheScanner.InstanceHolder.getInstance().queryJunkCaches(searchPaths);
                    searchPaths.clear();
                    if (caches.size() > 0) {
                        result.addAll(caches);
                    }
                }
                new StringBuilder("Result Apps Size:").append(result.size());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }
}
