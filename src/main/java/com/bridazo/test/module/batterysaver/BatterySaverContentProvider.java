package com.bridazo.test.module.batterysaver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.storage.LocalStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the battery saver's state in the "optimizer_battery_saver" preference file and serves it
 * only through call(), so every process of the app sees the same values: the ignore list (apps
 * recommended to keep awake), the apps the user ticked, the session flags and the last clean's
 * time, saved time and count.
 */
public class BatterySaverContentProvider extends ContentProvider {

    private static final String PREF_FILE = "optimizer_battery_saver";

    private static final String PREF_KEY_IGNORE_LIST = "PREF_KEY_IGNORE_LIST";
    private static final String PREF_KEY_SELECTED_PACKAGES = "PREF_KEY_SELECTED_PACKAGES";
    private static final String PREF_KEY_REAL_CLEAN_IN_CURRENT_SESSION = "PREF_KEY_REAL_CLEAN_IN_CURRENT_SESSION";
    private static final String PREF_KEY_CLEAN_VALID_IN_CURRENT_SESSION = "PREF_KEY_CLEAN_VALID_IN_CURRENT_SESSION";
    private static final String PREF_KEY_REAL_CLEAN_TIME = "PREF_KEY_REAL_CLEAN_TIME";
    private static final String PREF_KEY_CLEAN_COUNT = "PREF_KEY_CLEAN_COUNT";
    private static final String PREF_KEY_CLEAN_SAVE_TIME = "PREF_KEY_CLEAN_SAVE_TIME";
    private static final String PREF_KEY_DETAIL_DISAPPEAR_TIME = "PREF_KEY_DETAIL_DISAPPEAR_TIME";

    private static final String METHOD_GET_IGNORE_LIST = "METHOD_GET_IGNORE_LIST";
    private static final String METHOD_ADD_IGNORE_LIST = "METHOD_ADD_IGNORE_LIST";
    private static final String METHOD_REMOVE_FROM_IGNORE_LIST = "METHOD_REMOVE_FROM_IGNORE_LIST";
    private static final String METHOD_ADD_SELECTED_PACKAGE = "METHOD_ADD_SELECTED_PACKAGE";
    private static final String METHOD_REMOVE_SELECTED_PACKAGE = "METHOD_REMOVE_SELECTED_PACKAGE";
    private static final String METHOD_SET_REAL_CLEAN_IN_CURRENT_SESSION = "METHOD_SET_REAL_CLEAN_IN_CURRENT_SESSION";
    private static final String METHOD_GET_REAL_CLEAN_IN_CURRENT_SESSION = "METHOD_GET_REAL_CLEAN_IN_CURRENT_SESSION";
    private static final String METHOD_SET_CLEAN_VALID_IN_CURRENT_SESSION = "METHOD_SET_CLEAN_VALID_IN_CURRENT_SESSION";
    private static final String METHOD_GET_CLEAN_VALID_IN_CURRENT_SESSION = "METHOD_GET_CLEAN_VALID_IN_CURRENT_SESSION";
    private static final String METHOD_SET_REAL_CLEAN_TIME = "METHOD_SET_REAL_CLEAN_TIME";
    private static final String METHOD_GET_REAL_CLEAN_TIME = "METHOD_GET_REAL_CLEAN_TIME";
    private static final String METHOD_GET_CLEAN_COUNT = "METHOD_GET_CLEAN_COUNT";
    private static final String METHOD_SET_CLEAN_SAVE_TIME = "METHOD_SET_CLEAN_SAVE_TIME";
    private static final String METHOD_GET_CLEAN_SAVE_TIME = "METHOD_GET_CLEAN_SAVE_TIME";
    private static final String METHOD_SET_DETAIL_DISAPPEAR_TIME = "METHOD_SET_DETAIL_DISAPPEAR_TIME";
    private static final String METHOD_GET_DETAIL_DISAPPEAR_TIME = "METHOD_GET_DETAIL_DISAPPEAR_TIME";

    private static final String EXTRA_KEY_PACKAGES = "EXTRA_KEY_PACKAGES";
    private static final String EXTRA_KEY_PACKAGE = "EXTRA_KEY_PACKAGE";
    private static final String EXTRA_KEY_VALUE = "EXTRA_KEY_VALUE";

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The table operations do nothing; this provider serves only call().
     */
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
     * Setters read EXTRA_KEY_VALUE (or the package extras) and return null; getters return the
     * value under EXTRA_KEY_VALUE. An unknown method returns null.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        LocalStorage storage = LocalStorage.getInstance(getContext(), PREF_FILE);
        Bundle result = null;
        if (method == null) {
            return null;
        }
        switch (method) {
            case METHOD_GET_IGNORE_LIST:
                result = new Bundle();
                result.putStringArrayList(EXTRA_KEY_VALUE, readList(storage, PREF_KEY_IGNORE_LIST));
                break;
            case METHOD_ADD_IGNORE_LIST: {
                ArrayList<String> list = readList(storage, PREF_KEY_IGNORE_LIST);
                addAbsent(list, extras.getStringArrayList(EXTRA_KEY_PACKAGES));
                writeList(storage, PREF_KEY_IGNORE_LIST, list);
                break;
            }
            case METHOD_REMOVE_FROM_IGNORE_LIST: {
                ArrayList<String> list = readList(storage, PREF_KEY_IGNORE_LIST);
                list.remove(extras.getString(EXTRA_KEY_PACKAGE));
                writeList(storage, PREF_KEY_IGNORE_LIST, list);
                break;
            }
            case METHOD_ADD_SELECTED_PACKAGE: {
                ArrayList<String> list = readList(storage, PREF_KEY_SELECTED_PACKAGES);
                ArrayList<String> added = new ArrayList<>();
                added.add(extras.getString(EXTRA_KEY_PACKAGE));
                addAbsent(list, added);
                writeList(storage, PREF_KEY_SELECTED_PACKAGES, list);
                break;
            }
            case METHOD_REMOVE_SELECTED_PACKAGE: {
                ArrayList<String> list = readList(storage, PREF_KEY_SELECTED_PACKAGES);
                list.remove(extras.getString(EXTRA_KEY_PACKAGE));
                writeList(storage, PREF_KEY_SELECTED_PACKAGES, list);
                break;
            }
            case METHOD_SET_REAL_CLEAN_IN_CURRENT_SESSION:
                storage.putBoolean(PREF_KEY_REAL_CLEAN_IN_CURRENT_SESSION, extras.getBoolean(EXTRA_KEY_VALUE));
                break;
            case METHOD_GET_REAL_CLEAN_IN_CURRENT_SESSION:
                result = new Bundle();
                result.putBoolean(EXTRA_KEY_VALUE, storage.getBoolean(PREF_KEY_REAL_CLEAN_IN_CURRENT_SESSION, false));
                break;
            case METHOD_SET_CLEAN_VALID_IN_CURRENT_SESSION:
                storage.putBoolean(PREF_KEY_CLEAN_VALID_IN_CURRENT_SESSION, extras.getBoolean(EXTRA_KEY_VALUE));
                break;
            case METHOD_GET_CLEAN_VALID_IN_CURRENT_SESSION:
                result = new Bundle();
                result.putBoolean(EXTRA_KEY_VALUE, storage.getBoolean(PREF_KEY_CLEAN_VALID_IN_CURRENT_SESSION, false));
                break;
            case METHOD_SET_REAL_CLEAN_TIME:
                storage.putLong(PREF_KEY_REAL_CLEAN_TIME, extras.getLong(EXTRA_KEY_VALUE));
                break;
            case METHOD_GET_REAL_CLEAN_TIME:
                result = new Bundle();
                result.putLong(EXTRA_KEY_VALUE, storage.getLong(PREF_KEY_REAL_CLEAN_TIME, 0L));
                break;
            case METHOD_GET_CLEAN_COUNT:
                result = new Bundle();
                result.putInt(EXTRA_KEY_VALUE, storage.getInt(PREF_KEY_CLEAN_COUNT, 0));
                break;
            case METHOD_SET_CLEAN_SAVE_TIME:
                // One clean done: its saved time is kept and it is counted.
                storage.putString(PREF_KEY_CLEAN_SAVE_TIME, extras.getString(EXTRA_KEY_VALUE));
                storage.putInt(PREF_KEY_CLEAN_COUNT, storage.getInt(PREF_KEY_CLEAN_COUNT, 0) + 1);
                break;
            case METHOD_GET_CLEAN_SAVE_TIME:
                result = new Bundle();
                result.putString(EXTRA_KEY_VALUE, storage.getString(PREF_KEY_CLEAN_SAVE_TIME, ""));
                break;
            case METHOD_SET_DETAIL_DISAPPEAR_TIME:
                storage.putLong(PREF_KEY_DETAIL_DISAPPEAR_TIME, extras.getLong(EXTRA_KEY_VALUE));
                break;
            case METHOD_GET_DETAIL_DISAPPEAR_TIME:
                result = new Bundle();
                result.putLong(EXTRA_KEY_VALUE, storage.getLong(PREF_KEY_DETAIL_DISAPPEAR_TIME, 0L));
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Lists are kept as one comma-joined string; an unset list is empty.
     */
    private static ArrayList<String> readList(LocalStorage storage, String key) {
        ArrayList<String> list = new ArrayList<>();
        for (String item : storage.getString(key, "").split(",")) {
            if (!item.isEmpty()) {
                list.add(item);
            }
        }
        return list;
    }

    private static void writeList(LocalStorage storage, String key, List<String> list) {
        storage.putString(key, TextUtils.join(",", list));
    }

    private static void addAbsent(List<String> list, List<String> added) {
        if (added != null) {
            for (String item : added) {
                if (item != null && !list.contains(item)) {
                    list.add(item);
                }
            }
        }
    }

    private static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".battery_saver/");
    }

    private static Bundle call(Context context, String method, Bundle extras) {
        return context.getContentResolver().call(getContentUri(context), method, null, extras);
    }

    private static Bundle call(String method, Bundle extras) {
        return call(AppFramework.getContext(), method, extras);
    }

    private static Bundle value(boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_KEY_VALUE, value);
        return bundle;
    }

    private static Bundle value(long value) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_KEY_VALUE, value);
        return bundle;
    }

    private static Bundle packageExtra(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_KEY_PACKAGE, packageName);
        return bundle;
    }

    /**
     * The apps the user keeps awake: the detail screen lists them apart, unticked.
     */
    public static ArrayList<String> getIgnoreList(Context context) {
        Bundle result = call(context, METHOD_GET_IGNORE_LIST, null);
        return result == null ? new ArrayList<String>() : result.getStringArrayList(EXTRA_KEY_VALUE);
    }

    public static void addIgnoreList(Context context, ArrayList<String> packageNames) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(EXTRA_KEY_PACKAGES, packageNames);
        call(context, METHOD_ADD_IGNORE_LIST, bundle);
    }

    public static void removeAppFromIgnoreList(Context context, String packageName) {
        call(context, METHOD_REMOVE_FROM_IGNORE_LIST, packageExtra(packageName));
    }

    /**
     * Records that the user ticked the app in the detail list.
     */
    public static void addSelectedPackage(Context context, String packageName) {
        call(context, METHOD_ADD_SELECTED_PACKAGE, packageExtra(packageName));
    }

    public static void removeSelectedPackage(Context context, String packageName) {
        call(context, METHOD_REMOVE_SELECTED_PACKAGE, packageExtra(packageName));
    }

    public static void setRealCleanInCurrentSession(boolean cleaned) {
        call(METHOD_SET_REAL_CLEAN_IN_CURRENT_SESSION, value(cleaned));
    }

    public static boolean isRealCleanInCurrentSession() {
        Bundle result = call(METHOD_GET_REAL_CLEAN_IN_CURRENT_SESSION, null);
        return result != null && result.getBoolean(EXTRA_KEY_VALUE);
    }

    /**
     * While the last clean is valid, the scan screen does not scan again.
     */
    public static void setCleanValidInCurrentSession(boolean valid) {
        call(METHOD_SET_CLEAN_VALID_IN_CURRENT_SESSION, value(valid));
    }

    public static boolean isCleanValidInCurrentSession() {
        Bundle result = call(METHOD_GET_CLEAN_VALID_IN_CURRENT_SESSION, null);
        return result != null && result.getBoolean(EXTRA_KEY_VALUE);
    }

    public static void setRealCleanTime(long time) {
        call(METHOD_SET_REAL_CLEAN_TIME, value(time));
    }

    /**
     * 0 before the first clean.
     */
    public static long getRealCleanTime() {
        Bundle result = call(METHOD_GET_REAL_CLEAN_TIME, null);
        return result == null ? 0L : result.getLong(EXTRA_KEY_VALUE);
    }

    /**
     * The cleans that reached the done screen.
     */
    public static int getCleanCount() {
        Bundle result = call(METHOD_GET_CLEAN_COUNT, null);
        return result == null ? 0 : result.getInt(EXTRA_KEY_VALUE);
    }

    /**
     * Keeps the time the finished clean saved, such as "1h 15m", and counts the clean.
     */
    public static void setCleanSaveTime(String saveTime) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_KEY_VALUE, saveTime);
        call(METHOD_SET_CLEAN_SAVE_TIME, bundle);
    }

    /**
     * "" before the first clean.
     */
    public static String getLastCleanSaveTime() {
        Bundle result = call(METHOD_GET_CLEAN_SAVE_TIME, null);
        return result == null ? "" : result.getString(EXTRA_KEY_VALUE);
    }

    /**
     * When the detail screen was last left; the scan screen shows a recent scan again.
     */
    public static void setDetailDisappearTime(long time) {
        call(METHOD_SET_DETAIL_DISAPPEAR_TIME, value(time));
    }

    public static long getDetailDisappearTime() {
        Bundle result = call(METHOD_GET_DETAIL_DISAPPEAR_TIME, null);
        return result == null ? 0L : result.getLong(EXTRA_KEY_VALUE);
    }
}
