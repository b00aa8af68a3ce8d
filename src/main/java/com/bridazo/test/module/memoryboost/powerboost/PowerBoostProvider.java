package com.bridazo.test.module.memoryboost.powerboost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.storage.LocalStorage;

/**
 * Holds the power boost state (the session's clean flags, clean and scan times, memory sizes) in
 * the "optimizer_power_boost" preference file, like MemoryBoostProvider does for memory boost. The
 * static helpers go through the ContentResolver, so every process reads and writes it here, in
 * the main process.
 */
public class PowerBoostProvider extends ContentProvider {
    private static final String PREF_FILE_POWER_BOOST = "optimizer_power_boost";

    private static final String METHOD_GET_BOOLEAN = "METHOD_GET_BOOLEAN";
    private static final String METHOD_SET_BOOLEAN = "METHOD_SET_BOOLEAN";
    private static final String METHOD_GET_LONG = "METHOD_GET_LONG";
    private static final String METHOD_SET_LONG = "METHOD_SET_LONG";
    private static final String EXTRA_VALUE = "EXTRA_VALUE";

    private static final String PREF_REAL_CLEAN_IN_CURRENT_SESSION = "PREF_REAL_CLEAN_IN_CURRENT_SESSION";
    private static final String PREF_CLEAN_VALID_IN_CURRENT_SESSION = "PREF_CLEAN_VALID_IN_CURRENT_SESSION";
    private static final String PREF_REAL_CLEAN_TIME = "PREF_REAL_CLEAN_TIME";
    private static final String PREF_REAL_CLEAN_SESSION_END_TIME = "PREF_REAL_CLEAN_SESSION_END_TIME";
    private static final String PREF_BEFORE_CLEAN_MEMORY_USED_SIZE = "PREF_BEFORE_CLEAN_MEMORY_USED_SIZE";
    private static final String PREF_CLEAN_MEMORY_SIZE = "PREF_CLEAN_MEMORY_SIZE";
    private static final String PREF_LAST_SCAN_TIME = "PREF_LAST_SCAN_TIME";

    @Override
    public boolean onCreate() {
        return true;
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

    /**
     * arg is the preference key. Getters answer under EXTRA_VALUE, with false or 0 when the key
     * was never set; setters read EXTRA_VALUE and return null.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        LocalStorage storage = LocalStorage.getInstance(getContext(), PREF_FILE_POWER_BOOST);
        Bundle result = null;
        if (TextUtils.equals(method, METHOD_GET_BOOLEAN)) {
            result = new Bundle();
            result.putBoolean(EXTRA_VALUE, storage.getBoolean(arg, false));
        } else if (TextUtils.equals(method, METHOD_SET_BOOLEAN)) {
            storage.putBoolean(arg, extras.getBoolean(EXTRA_VALUE));
        } else if (TextUtils.equals(method, METHOD_GET_LONG)) {
            result = new Bundle();
            result.putLong(EXTRA_VALUE, storage.getLong(arg, 0L));
        } else if (TextUtils.equals(method, METHOD_SET_LONG)) {
            storage.putLong(arg, extras.getLong(EXTRA_VALUE));
        }
        return result;
    }

    /**
     * Whether a power boost really cleaned in this session.
     */
    public static boolean isRealCleanInCurrentSession() {
        return getBoolean(PREF_REAL_CLEAN_IN_CURRENT_SESSION);
    }

    public static void setRealCleanInCurrentSession(boolean cleaned) {
        setBoolean(PREF_REAL_CLEAN_IN_CURRENT_SESSION, cleaned);
    }

    /**
     * Whether the last power boost still counts for this session: cleaned in it, or in a session
     * that ended less than PowerBoostManager.cleanExpireTime before it began.
     */
    public static boolean isCleanValidInCurrentSession() {
        return getBoolean(PREF_CLEAN_VALID_IN_CURRENT_SESSION);
    }

    public static void setCleanValidInCurrentSession(boolean valid) {
        setBoolean(PREF_CLEAN_VALID_IN_CURRENT_SESSION, valid);
    }

    public static long getRealCleanTime() {
        return getLong(PREF_REAL_CLEAN_TIME);
    }

    public static void setRealCleanTime(long time) {
        setLong(PREF_REAL_CLEAN_TIME, time);
    }

    public static long getRealCleanSessionEndTime() {
        return getLong(PREF_REAL_CLEAN_SESSION_END_TIME);
    }

    public static void setRealCleanSessionEndTime(long time) {
        setLong(PREF_REAL_CLEAN_SESSION_END_TIME, time);
    }

    /**
     * Memory in use (bytes) when the last power boost started.
     */
    public static long getBeforeCleanMemoryUsedSize() {
        return getLong(PREF_BEFORE_CLEAN_MEMORY_USED_SIZE);
    }

    public static void setBeforeCleanMemoryUsedSize(long size) {
        setLong(PREF_BEFORE_CLEAN_MEMORY_USED_SIZE, size);
    }

    /**
     * Memory (bytes) the last power boost freed.
     */
    public static long getCleanMemorySize() {
        return getLong(PREF_CLEAN_MEMORY_SIZE);
    }

    public static void setCleanMemorySize(long size) {
        setLong(PREF_CLEAN_MEMORY_SIZE, size);
    }

    /**
     * When the last power boost scan finished.
     */
    public static long getLastScanTime() {
        return getLong(PREF_LAST_SCAN_TIME);
    }

    public static void setLastScanTime(long time) {
        setLong(PREF_LAST_SCAN_TIME, time);
    }

    private static boolean getBoolean(String key) {
        Bundle result = callProvider(METHOD_GET_BOOLEAN, key, null);
        return result != null && result.getBoolean(EXTRA_VALUE);
    }

    private static void setBoolean(String key, boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_VALUE, value);
        callProvider(METHOD_SET_BOOLEAN, key, bundle);
    }

    private static long getLong(String key) {
        Bundle result = callProvider(METHOD_GET_LONG, key, null);
        return result == null ? 0 : result.getLong(EXTRA_VALUE);
    }

    private static void setLong(String key, long value) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_VALUE, value);
        callProvider(METHOD_SET_LONG, key, bundle);
    }

    private static Bundle callProvider(String method, String key, Bundle extras) {
        Context context = AppFramework.getContext();
        // The manifest registers the provider under the package name plus ".power_boost".
        return context.getContentResolver().call(Uri.parse("content://" + context.getPackageName() + ".power_boost/"),
                method, key, extras);
    }
}
