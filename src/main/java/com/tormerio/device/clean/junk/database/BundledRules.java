package com.tormerio.device.clean.junk.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.common.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a rule database that is not on the device yet from the rules shipped in the assets,
 * junk/NAME.csv: one path a line, relative to external storage, with its type and, for the app
 * databases (AppJunk, AppData), the package and app name it belongs to; the header line names the
 * columns. Paths are stored as their codes (FileUtils.md5), as the queries look them up. The
 * database gets the shipped version, so an upgrade replaces it only with a later one.
 */
final class BundledRules {

    /**
     * Schema 1 (version / 10000), first data.
     */
    static final int VERSION = 10001;

    private BundledRules() {
    }

    static void createIfMissing(String schemaName, File databaseFile) {
        if (databaseFile.exists()) {
            return;
        }
        databaseFile.getParentFile().mkdirs();
        // Built beside the database and moved in place at the end, so no half-built file is read.
        File building = new File(databaseFile.getPath() + ".building");
        FileUtils.deleteDatabase(building);
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(building, null);
            db.beginTransaction();
            try {
                db.execSQL("CREATE TABLE PATH_TYPE_INFO (PATH_TYPE_INFO_ID INTEGER PRIMARY KEY, PATH_TYPE TEXT)");
                db.execSQL("CREATE TABLE PATH_INFO (PATH_INFO_ID INTEGER PRIMARY KEY, PATH_CODE TEXT, PATH_TYPE_INFO_ID INTEGER)");
                db.execSQL("CREATE TABLE PACKAGE_INFO (PACKAGE_INFO_ID INTEGER PRIMARY KEY, PACKAGE_NAME TEXT, APP_NAME TEXT)");
                db.execSQL("CREATE TABLE PACKAGE_TO_PATH_INFO (PACKAGE_INFO_ID INTEGER, PATH_INFO_ID INTEGER)");
                db.execSQL("CREATE INDEX PATH_CODE_INDEX ON PATH_INFO (PATH_CODE)");
                insertRules(db, "junk/" + schemaName + ".csv");
                db.setVersion(VERSION);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.close();
            db = null;
            building.renameTo(databaseFile);
        } catch (Exception e) {
            e.printStackTrace();
            if (db != null) {
                db.close();
            }
            FileUtils.deleteDatabase(building);
        }
    }

    private static void insertRules(SQLiteDatabase db, String asset) throws Exception {
        Map<String, Long> typeIds = new HashMap<>();
        Map<String, Long> packageIds = new HashMap<>();
        Map<String, Long> pathIds = new HashMap<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                AppFramework.getContext().getAssets().open(asset), "UTF-8"));
        try {
            List<String> columns = Arrays.asList(reader.readLine().trim().split(","));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] fields = line.split(",");
                String type = fields[columns.indexOf("type")].trim();
                String path = fields[columns.indexOf("path")].trim();

                Long typeId = typeIds.get(type);
                if (typeId == null) {
                    ContentValues values = new ContentValues();
                    values.put("PATH_TYPE", type);
                    typeId = db.insertOrThrow("PATH_TYPE_INFO", null, values);
                    typeIds.put(type, typeId);
                }
                String code = FileUtils.md5(path);
                Long pathId = pathIds.get(code);
                if (pathId == null) {
                    ContentValues values = new ContentValues();
                    values.put("PATH_CODE", code);
                    values.put("PATH_TYPE_INFO_ID", typeId);
                    pathId = db.insertOrThrow("PATH_INFO", null, values);
                    pathIds.put(code, pathId);
                }
                if (columns.contains("package")) {
                    String packageName = fields[columns.indexOf("package")].trim();
                    Long packageId = packageIds.get(packageName);
                    if (packageId == null) {
                        ContentValues values = new ContentValues();
                        values.put("PACKAGE_NAME", packageName);
                        values.put("APP_NAME", fields[columns.indexOf("app")].trim());
                        packageId = db.insertOrThrow("PACKAGE_INFO", null, values);
                        packageIds.put(packageName, packageId);
                    }
                    ContentValues link = new ContentValues();
                    link.put("PACKAGE_INFO_ID", packageId);
                    link.put("PATH_INFO_ID", pathId);
                    db.insertOrThrow("PACKAGE_TO_PATH_INFO", null, link);
                }
            }
        } finally {
            reader.close();
        }
    }
}
