/*
 * Finds cached junk files by reading every file path MediaStore knows on external storage and
 * looking those paths up, in batches, in the path info database. Each path is made relative to the
 * storage root before lookup, and the matches from all batches are concatenated into the task's
 * result. The loop checks running on each row, so a cancel stops reading but still looks up the
 * partial batch.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan.database.PathInfoDatabase;
import com.tormerio.device.common.task.BackgroundTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PathFileQueryTask extends BackgroundTask {
    public PathFileQueryTask(Callback callback) {
        super(callback);
    }

    private List<HSPathFileCache> queryFiles() {
        List<HSPathFileCache> resultList = new ArrayList<>();
        ContentResolver resolver = AppFramework.getInstance().getContentResolver();

        Cursor cursor = null;
        try {
            // Skip everything under the "libs" and "system" folders of external storage
            cursor = resolver.query(MediaStore.Files.getContentUri("external"), new String[]{ MediaStore.Files.FileColumns.DATA },
                    MediaStore.Files.FileColumns.DATA + " NOT LIKE ? AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ?" , new String[] {
                            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "libs%",
                            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "system%"
                    }, null);
            // A null cursor leaves the result empty.
            if (null != cursor) {
                new StringBuilder("PathFileCacheScanProcessor cursor:").append(cursor.getCount());
                // Batch size for database lookups. For example, 12000 rows give two lookups of
                // 5000 inside the loop and one of 2000 after it.
                final int size = 5000;
                List<String> batchList = new ArrayList<>();
                // The projection holds only DATA, so this index points to that single column.
                int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                while (cursor.moveToNext() && running.get()) {
                    // For example, with a storage root of /sdcard, /sdcard/Download/a.tmp becomes
                    // Download/a.tmp, the relative form passed to queryPaths.
                    String path = cursor.
                            getString(columnIndex).
                            replace(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator, "");
                    batchList.add(path);
                    if (batchList.size() == size) {
                        List<HSPathFileCache> resultBatchList = PathInfoDatabase.PathInfoDatabaseHolder.getInstance().queryPaths(batchList);
                        batchList.clear();
                        if (resultBatchList.size() > 0) {
                            resultList.addAll(resultBatchList);
                        }
                    }
                }
                new StringBuilder("Scan Files Size:").append(batchList.size());
                // Rows left over after the last full batch are looked up here. If running went
                // false, this is whatever partial batch had been collected when reading stopped.
                if (!batchList.isEmpty()) {
                    List<HSPathFileCache> resultBatchList = PathInfoDatabase.PathInfoDatabaseHolder.getInstance().queryPaths(batchList);
                    batchList.clear();
                    if (resultBatchList.size() > 0) {
                        resultList.addAll(resultBatchList);
                    }
                }
                new StringBuilder("Result Apps Size:").append(resultList.size());
            }
        } finally {
            // The cursor is closed in finally, so an exception from a lookup still releases it.
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultList;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return queryFiles();
    }
}
