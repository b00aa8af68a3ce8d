/*
 * Looks up which apps own a set of storage paths. Each relative path is hashed with FileUtils.md5,
 * and all hashes go into one SQL IN list that joins the package, package-to-path, path and
 * path-type tables. Each matching row becomes an HSAppJunkCache whose size is measured from the
 * file under the external storage root. A map from hash back to path lets each row rebuild its
 * file. The single instance comes from InstanceHolder and reads through the inherited getDatabase.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk.appcache;

import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.clean.junk.database.DatabaseUpgrader;
import com.tormerio.device.common.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppJunkCacheScanner extends DatabaseUpgrader {
    private AppJunkCacheScanner(){
        super("AppJunk");
    }

    /**
     * Paths are relative to the external storage root. The method returns one entry per matching
     * row, so a path linked to two packages gives two entries for the same file. Any exception is
     * caught, and the rows read before it are still returned.
     */
    public final List<HSAppJunkCache> queryJunkCaches(List<String> paths){
        ArrayList<HSAppJunkCache> list = new ArrayList<>();
        Map<String,String> pathsMap = new HashMap<>();
        // The LEFT JOIN keeps paths that have no type row, so PATH_TYPE can come back null; the
        // other three tables use inner joins, so a path without an owning package yields no row.
        StringBuilder builder = new StringBuilder("SELECT PACKAGE_NAME,APP_NAME,PATH_TYPE,PATH_CODE FROM PACKAGE_INFO A,PACKAGE_TO_PATH_INFO B,PATH_INFO C " +
                "LEFT JOIN PATH_TYPE_INFO D ON C.PATH_TYPE_INFO_ID = D.PATH_TYPE_INFO_ID " +
                "WHERE A.PACKAGE_INFO_ID = B.PACKAGE_INFO_ID AND B.PATH_INFO_ID = C.PATH_INFO_ID AND C.PATH_CODE IN (");
        // Example: for paths a/cache and b/tmp the clause ends IN ('<hash of a/cache>','<hash of
        // b/tmp>'); only the last entry closes the parenthesis.
        for (int i = 0; i < paths.size(); i++) {
            String code = FileUtils.md5(paths.get(i));
            if(i == paths.size() - 1){
                builder.append("'").append(code).append("')");
            }else{
                builder.append("'").append(code).append("',");
            }
            // A duplicate path hashes to the same key and overwrites it with the same value.
            pathsMap.put(code,paths.get(i));
        }
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(builder.toString(), null);
            while (cursor.moveToNext()) {
                String packageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
                String appName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                String pathType = cursor.getString(cursor.getColumnIndex("PATH_TYPE"));
                String pathCode = cursor.getString(cursor.getColumnIndex("PATH_CODE"));
                // A missing app name falls back to the package name, so every result carries a
                // display name.
                if(TextUtils.isEmpty(appName)){
                    appName = packageName;
                }
                // PATH_CODE is one of the hashes sent in the IN list, so the map turns it back
                // into the caller's relative path.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + pathsMap.get(pathCode));
                HSAppJunkCache cache = new HSAppJunkCache(packageName,appName, FileUtils.getFileSize(file),file.getAbsolutePath(), pathType);
                new StringBuilder("path：").append(pathsMap.get(pathCode));
                list.add(cache);
            }
        } catch (Exception exception) {
            new StringBuilder("Exception：").append(exception.toString());
        } finally {
            // Runs after success or an exception, so the cursor is closed on both paths.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public static final class InstanceHolder {
        private static final AppJunkCacheScanner instance = new AppJunkCacheScanner();

        public static AppJunkCacheScanner getInstance() {
            return instance;
        }
    }
}
