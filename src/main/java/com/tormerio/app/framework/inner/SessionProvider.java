package com.tormerio.app.framework.inner;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Keeps the user's sessions for all of the app's processes: the current session id (counted from
 * 1), whether it is active, and which sessions were the first since installation and since the
 * last upgrade. Used through call(); the data methods do nothing.
 */
public class SessionProvider extends ContentProvider {

    public static final String METHOD_START_SESSION = "METHOD_START_SESSION";
    public static final String METHOD_END_SESSION = "METHOD_END_SESSION";
    public static final String METHOD_GET_SESSION = "METHOD_GET_SESSION";
    public static final String METHOD_IS_FIRST_SESSION_SINCE_INSTALLATION = "METHOD_IS_FIRST_SESSION_SINCE_INSTALLATION";
    public static final String METHOD_IS_FIRST_SESSION_SINCE_UPGRADE = "METHOD_IS_FIRST_SESSION_SINCE_UPGRADE";
    public static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
    public static final String EXTRA_SESSION_ACTIVE = "EXTRA_SESSION_ACTIVE";
    public static final String EXTRA_IS_FIRST_SESSION = "EXTRA_IS_FIRST_SESSION";

    private static final String KEY_SESSION_ID = "SessionId";
    private static final String KEY_ACTIVE = "SessionActive";
    private static final String KEY_VERSION_CODE = "VersionCode";
    private static final String KEY_UPGRADE_SESSION_ID = "UpgradeSessionId";

    /** The authority is the package name, a dot and this class's full name, as the manifest has it. */
    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + "." + SessionProvider.class.getName());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        SharedPreferences preferences = getContext().getSharedPreferences("framework_session", Context.MODE_PRIVATE);
        int sessionId = preferences.getInt(KEY_SESSION_ID, 0);
        Bundle result = new Bundle();
        if (METHOD_START_SESSION.equals(method)) {
            sessionId++;
            SharedPreferences.Editor editor = preferences.edit().putInt(KEY_SESSION_ID, sessionId).putBoolean(KEY_ACTIVE, true);
            int versionCode = getVersionCode();
            int lastVersionCode = preferences.getInt(KEY_VERSION_CODE, -1);
            if (lastVersionCode != versionCode) {
                editor.putInt(KEY_VERSION_CODE, versionCode);
                if (lastVersionCode >= 0) {
                    editor.putInt(KEY_UPGRADE_SESSION_ID, sessionId);
                }
            }
            editor.commit();
            getContext().getContentResolver().notifyChange(SessionUriHelper.getSessionStartUri(getContext()), null);
        } else if (METHOD_END_SESSION.equals(method)) {
            preferences.edit().putBoolean(KEY_ACTIVE, false).commit();
            getContext().getContentResolver().notifyChange(SessionUriHelper.getSessionEndUri(getContext()), null);
        } else if (METHOD_IS_FIRST_SESSION_SINCE_INSTALLATION.equals(method)) {
            result.putBoolean(EXTRA_IS_FIRST_SESSION, sessionId == 1);
        } else if (METHOD_IS_FIRST_SESSION_SINCE_UPGRADE.equals(method)) {
            result.putBoolean(EXTRA_IS_FIRST_SESSION, sessionId > 0 && preferences.getInt(KEY_UPGRADE_SESSION_ID, 0) == sessionId);
        }
        result.putInt(EXTRA_SESSION_ID, sessionId);
        result.putBoolean(EXTRA_SESSION_ACTIVE, preferences.getBoolean(KEY_ACTIVE, false));
        return result;
    }

    private int getVersionCode() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
