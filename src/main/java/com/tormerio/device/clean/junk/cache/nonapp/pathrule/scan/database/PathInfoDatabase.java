/*
 * Looks up which known cache paths exist in the PATH_INFO table of the database opened through
 * DatabaseUpgrader. queryPaths hashes each relative path with FileUtils.md5 and selects matching
 * rows joined to PATH_TYPE_INFO. Each hit is turned back into an absolute file under external
 * storage, with its current size and type. A single shared instance comes from
 * PathInfoDatabaseHolder.
 */
package com.tormerio.device.clean.junk.cache.nonapp.pathrule.scan.database;

import android.database.Cursor;
import android.os.Environment;

import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.clean.junk.database.DatabaseUpgrader;
import com.tormerio.device.common.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从数据库获取匹配的缓存路径
 */
public final class PathInfoDatabase extends DatabaseUpgrader {

    private PathInfoDatabase() {
        super("ADCache");
    }

    public static final class PathInfoDatabaseHolder {
        /**
         * Created when the holder class is first loaded, which gives one lazily built instance.
         */
        private static final PathInfoDatabase instance = new PathInfoDatabase();

        public static PathInfoDatabase getInstance() {
            return instance;
        }
    }

    /**
     * 根据多个路径查询PATH_TYPE
     * @param paths  路径集合
     */
    public final synchronized List<HSPathFileCache> queryPaths(List<String> paths) {
        Cursor cursor = null;
        ArrayList<HSPathFileCache> pathFileCaches = new ArrayList<HSPathFileCache>();
        StringBuilder sb = new StringBuilder();
        // Maps each hash back to the path it came from, since rows carry only PATH_CODE; duplicate
        // paths share one entry.
        Map<String, String> pathMapping = new HashMap<String, String>();
        String prefix = "SELECT PATH_TYPE,PATH_CODE FROM PATH_INFO A LEFT JOIN PATH_TYPE_INFO  B ON A.PATH_TYPE_INFO_ID=B.PATH_TYPE_INFO_ID ";
        sb.append(prefix);
        sb.append("WHERE A.PATH_CODE IN (");
        // The last element closes the IN list, so paths a and b end the clause as IN
        // ('md5(a)','md5(b)'). With an empty list the clause stays open, rawQuery throws, and the
        // catch path returns an empty list.
        for (int i = 0; i < paths.size(); i++) {
            String path = FileUtils.md5(paths.get(i));
            if(i == paths.size() -1) {
                sb.append("'").append(path).append("')");
            } else {
                sb.append("'").append(path).append("',");
            }
            pathMapping.put(path, paths.get(i));
        }

        try {
            cursor = getDatabase().rawQuery(sb.toString(), null);

            while (cursor.moveToNext()) {
                String pathType = cursor.getString(cursor.getColumnIndex("PATH_TYPE"));
                String pathCode = cursor.getString(cursor.getColumnIndex("PATH_CODE"));
                // Stored paths are taken as relative to external storage: a path x becomes the
                // storage root, a separator, then x.
                File file = new File((Environment.getExternalStorageDirectory().getAbsolutePath())
                        +File.separator + pathMapping.get(pathCode));
                // The size is read from disk at query time, not from the database.
                HSPathFileCache pathFileCache = new HSPathFileCache(FileUtils.getFileSize(file), file.getAbsolutePath(),
                        pathType);
                StringBuilder builder = new StringBuilder();
                builder.append("path：");
                builder.append(pathMapping.get(pathCode));
                pathFileCaches.add(pathFileCache);
            }
            // The finally block still closes the cursor before this returns.
            return pathFileCaches;
        } catch(Exception e) {
        	StringBuilder builder = new StringBuilder();
        	builder.append("Exception：");
        	builder.append(e.toString());
        } finally {
            if(cursor != null) {
                try {
                    cursor.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception, and returns the rows gathered before it.
        return pathFileCaches;
    }
}
