package com.tormerio.commons.config;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Lets any of the app's processes ask the main process to read the settings again
 * ("METHOD_REFRESH_CONFIG"); {@link RemoteConfig} then announces the change to every process.
 */
public class RemoteConfigProvider extends ContentProvider {

    public static final String METHOD_REFRESH_CONFIG = "METHOD_REFRESH_CONFIG";

    /** The authority is the package name, a dot and this class's full name, as the manifest has it. */
    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + "." + RemoteConfigProvider.class.getName());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (METHOD_REFRESH_CONFIG.equals(method)) {
            RemoteConfig.reload(getContext());
        }
        return new Bundle();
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
