package com.tormerio.device.clean.security.scan2.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.security.HSSecurityInfo;

/**
 * Verdicts of earlier scans (table APP_INFO), by package and APK hash, so an unchanged app is not
 * scanned again. Rows older than a month are purged after each scan; an engine update clears them
 * all, since new signatures can change any verdict.
 */
public final class AppInfoDatabase extends SQLiteOpenHelper {
    private static AppInfoDatabase instance;

    private final Context context;

    private AppInfoDatabase(Context context) {
        super(context, "security_app_info.db", null, 1);
        this.context = context;
    }

    /**
     * The database of the current application.
     */
    public static synchronized AppInfoDatabase getInstance() {
        Context context = AppFramework.getContext();
        if (instance == null || instance.context != context) {
            if (instance != null) {
                instance.close();
            }
            instance = new AppInfoDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE APP_INFO (PACKAGE_NAME TEXT, APK_CODE TEXT, DANGER_LEVEL INTEGER, VIRUS_NAME TEXT, DATE_TIME INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * True when the app with this APK hash has a verdict; it is then copied into the info.
     */
    public boolean isRecorded(HSSecurityInfo info) {
        Cursor cursor = getReadableDatabase().query("APP_INFO", new String[] {"DANGER_LEVEL", "VIRUS_NAME"},
                "PACKAGE_NAME = ? AND APK_CODE = ?", new String[] {info.packageName, info.getApkHash()},
                null, null, "DATE_TIME DESC", "1");
        try {
            if (cursor.moveToFirst()) {
                info.dangerLevel = cursor.getInt(0);
                info.virusName = cursor.isNull(1) ? "" : cursor.getString(1);
                return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    public void clear() {
        getWritableDatabase().delete("APP_INFO", null, null);
    }
}
