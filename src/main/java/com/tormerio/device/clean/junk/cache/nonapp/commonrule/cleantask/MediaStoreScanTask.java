/*
 * Queries the external MediaStore files table for paths ending in the given extensions and at
 * least a minimum size, then groups the files that still exist by their type. Each found file is
 * wrapped as a cache entry, given apk details when it is an apk, and reported through a progress
 * update. Missing files trigger a media-scanner broadcast instead of an entry. The loop stops
 * early once the task's running flag is cleared.
 */
package com.tormerio.device.clean.junk.cache.nonapp.commonrule.cleantask;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSApkInfo;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.common.task.BackgroundTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**************************************
 * 根据文件扩展名扫描Media Provider.
 * 
 */
public final class MediaStoreScanTask extends BackgroundTask<List<String>, CleanProgress, Map<String, List<HSCommonFileCache>>> {

    /**
     * Lower bound in bytes for the size column; files below it are excluded by the query itself.
     */
    private long minSize = 0;

    public MediaStoreScanTask(long minSize, Callback<CleanProgress, Map<String, List<HSCommonFileCache>>> callback) {
        super(callback);
        this.minSize = minSize;
    }

    @Override
    protected Map<String, List<HSCommonFileCache>> doInBackground(List<String>... params) {
        // key:type, value:fileList
        Map<String, List<HSCommonFileCache>> ret = new HashMap<String, List<HSCommonFileCache>>();
        if (params != null && params.length > 0) {
            List<String> blackDir = params[0];
            // The "1=2" seed is always false, so each appended "or" clause is the only thing that
            // can match. For minSize 1024 and extensions ["log","tmp"], the selection becomes
            // "_size >= 1024 and (1=2 or _data like ? or _data like ? )" with args "%.log" and
            // "%.tmp".
            String selection = MediaStore.Files.FileColumns.SIZE + " >= " + minSize + " and (" + "1=2 ";
            List<String> args = new ArrayList<String>();
            for (String extensionName : blackDir) {
                selection += " or " + MediaStore.Files.FileColumns.DATA + " like ? ";
                args.add("%." + extensionName);
            }
            selection += ")";
            String[] ags = new String[args.size()];
            args.toArray(ags);
            // With no extensions the query is skipped, since "(1=2 )" would match nothing, and an
            // empty map is returned.
            if (args.size() > 0) {
                // All file paths
                Cursor cursor = null;
                try {
                    final String[] fileProjection = {
                        MediaStore.Files.FileColumns.DATA
                    };
                    Uri FileUri = MediaStore.Files.getContentUri("external");
                    cursor = AppFramework.getContext().getContentResolver().query(FileUri, fileProjection, selection, ags, null);
                    if (cursor != null) {
                        // totalCount counts every matching row, including missing files that are
                        // skipped, so the last progress count can be lower than totalCount.
                        int totalCount = cursor.getCount();
                        int positionPathName = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                        int processCount = 0;
                        // Checking running after each move lets cancellation end the scan between
                        // rows while keeping the partial map.
                        while (cursor.moveToNext() && running.get()) {
                            String pathName = cursor.getString(positionPathName);
                            File file = new File(pathName);
                            if (!file.exists()) {
                                // A row whose file is gone makes the media scanner rescan that
                                // path, and the loop skips it without building an entry.
                                AppFramework.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                continue;
                            }
                            HSCommonFileCache fileCache = null;
                            try {
                                fileCache = new HSCommonFileCache(file);
                                // Only apk entries get an HSApkInfo built from the same path.
                                if (fileCache.hasType("apk")) {
                                    fileCache.apkInfo = new HSApkInfo(new File(fileCache.path));
                                }
                                String type = fileCache.type;
                                // A list is created the first time a type appears; later files of
                                // that type are appended to the same list.
                                List<HSCommonFileCache> typeList = ret.get(type);
                                if (typeList == null) {
                                    typeList = new ArrayList<HSCommonFileCache>();
                                }
                                typeList.add(fileCache);
                                ret.put(type, typeList);
                                publishProgress(new CleanProgress(++processCount, totalCount, fileCache));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    new StringBuilder("err:").append(e.getMessage());
                } finally {
                    // The cursor is closed on every exit path, including cancellation and query
                    // errors.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return ret;
    }

}
