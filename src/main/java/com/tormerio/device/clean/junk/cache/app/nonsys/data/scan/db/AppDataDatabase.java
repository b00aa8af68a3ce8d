/*
 * Looks up which apps own a given storage path and returns one HSAppDataCache per matching
 * database row. The path is made relative to external storage, hashed with FileUtils.md5 and
 * matched against PATH_CODE. Every package linked to that path is returned once for each of its
 * linked paths, with that row's type. A missing file or a query failure yields an empty or partial
 * list, never null.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.data.scan.db;

import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.tormerio.device.clean.junk.cache.app.nonsys.data.HSAppDataCache;
import com.tormerio.device.clean.junk.database.DatabaseUpgrader;
import com.tormerio.device.common.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class AppDataDatabase extends DatabaseUpgrader {

    public static final class InstanceHolder {
        private static final AppDataDatabase INSTANCE = new AppDataDatabase();

        public static AppDataDatabase getInstance() {
            return INSTANCE;
        }
    }

    private AppDataDatabase() {
        super("AppData");
    }

    public final List<HSAppDataCache> queryAppData(File file) {
        List<HSAppDataCache> cacheList = new ArrayList<HSAppDataCache>();
        if (file.exists()) {
            String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
            String userFullPath = file.getAbsolutePath();
            // With root /storage/emulated/0/, the path /storage/emulated/0/Android/data/x becomes
            // Android/data/x before hashing. String.replace removes every occurrence of the root,
            // not only a leading one.
            String userRelativePath = userFullPath.replace(rootPath, "");
            Cursor cursor = null;
            try {
                String pathCode = FileUtils.md5(userRelativePath);
                cursor = getDatabase().rawQuery(
                        "select PACKAGE_NAME,APP_NAME,PATH_TYPE from PACKAGE_INFO A,PACKAGE_TO_PATH_INFO B,PATH_INFO C LEFT JOIN " +
                                "PATH_TYPE_INFO  D ON C.PATH_TYPE_INFO_ID=D.PATH_TYPE_INFO_ID where A.PACKAGE_INFO_ID= B.PACKAGE_INFO_ID and " +
                                "B.PATH_INFO_ID=C.PATH_INFO_ID and C.PATH_TYPE_INFO_ID=D.PATH_TYPE_INFO_ID and A.PACKAGE_INFO_ID in (select PACKAGE_INFO_ID from PACKAGE_TO_PATH_INFO where PATH_INFO_ID = (select PATH_INFO_ID from PATH_INFO where PATH_CODE = ?))",
                        new String[]{pathCode});
                while (cursor.moveToNext()) {
                    String pkgName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
                    String appName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                    String pathType = cursor.getString(cursor.getColumnIndex("PATH_TYPE"));
                    // A blank app name falls back to the package name so each entry has a label.
                    if (TextUtils.isEmpty(appName)) {
                        appName = pkgName;
                    }
                    // Each entry takes the queried file's size and absolute path, not the row's
                    // own path, and the size is measured again for every row.
                    HSAppDataCache appDataDesc = new HSAppDataCache(pkgName, appName, FileUtils.getFileSize(file), file.getAbsolutePath(), pathType);
                    cacheList.add(appDataDesc);
                }
            } catch (Exception e) {
                // The cursor is closed in the finally block.
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }

                }
            }
        }
        return cacheList;
    }
}
