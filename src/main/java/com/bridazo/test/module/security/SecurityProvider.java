package com.bridazo.test.module.security;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerio.app.framework.inner.SessionProvider;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.commons.utils.ServiceMessenger;
import com.tormerio.device.clean.security.SecurityConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the security screens' state in the "optimizer_security" preference file and serves it
 * only through call(), so every process of the app reads and writes the same values: the last
 * scan (time, issues found, temporary privacy issue), the user's switches (real-time protection,
 * the large virus engine) and the apps the user chose to ignore. Automatic virus database updates
 * are the engine's own setting (SecurityConfig).
 */
public class SecurityProvider extends ContentProvider {
    private static final String PREF_FILE_SECURITY = "optimizer_security";

    private static final String METHOD_GET_BOOLEAN = "METHOD_GET_BOOLEAN";
    private static final String METHOD_SET_BOOLEAN = "METHOD_SET_BOOLEAN";
    private static final String METHOD_GET_INT = "METHOD_GET_INT";
    private static final String METHOD_SET_INT = "METHOD_SET_INT";
    private static final String METHOD_GET_LONG = "METHOD_GET_LONG";
    private static final String METHOD_SET_LONG = "METHOD_SET_LONG";
    private static final String METHOD_GET_IGNORE_LIST = "METHOD_GET_IGNORE_LIST";
    private static final String METHOD_ADD_TO_IGNORE_LIST = "METHOD_ADD_TO_IGNORE_LIST";
    private static final String METHOD_REMOVE_FROM_IGNORE_LIST = "METHOD_REMOVE_FROM_IGNORE_LIST";

    /**
     * Carries the value of a get or set; a get sends the default under the same key.
     */
    private static final String EXTRA_VALUE = "EXTRA_VALUE";
    private static final String EXTRA_IGNORE_LIST = "EXTRA_IGNORE_LIST";

    private static final String PREF_KEY_REAL_TIME_PROTECTION = "PREF_KEY_REAL_TIME_PROTECTION";
    private static final String PREF_KEY_HUGE_VIRUS_ENGINE = "PREF_KEY_HUGE_VIRUS_ENGINE";
    private static final String PREF_KEY_IGNORE_LIST = "PREF_KEY_IGNORE_LIST";
    private static final String PREF_KEY_HAS_EVER_SCANNED = "PREF_KEY_HAS_EVER_SCANNED";
    private static final String PREF_KEY_LAST_SCAN_TIME = "PREF_KEY_LAST_SCAN_TIME";
    private static final String PREF_KEY_SCAN_START_TIME = "PREF_KEY_SCAN_START_TIME";
    private static final String PREF_KEY_LAST_CHECKED_VIRUS_DB_UPDATE_TIME = "PREF_KEY_LAST_CHECKED_VIRUS_DB_UPDATE_TIME";
    private static final String PREF_KEY_VIRUS_ISSUES_COUNT = "PREF_KEY_VIRUS_ISSUES_COUNT";
    private static final String PREF_KEY_TEMP_PRIVACY_ISSUE = "PREF_KEY_TEMP_PRIVACY_ISSUE";
    private static final String PREF_KEY_ISSUE_HANDLING_PENDING = "PREF_KEY_ISSUE_HANDLING_PENDING";
    private static final String PREF_KEY_APP_LOCK_RECOMMENDED = "PREF_KEY_APP_LOCK_RECOMMENDED";
    private static final String PREF_KEY_APP_LOCK_AUTHORITY_IGNORED = "PREF_KEY_APP_LOCK_AUTHORITY_IGNORED";
    /**
     * The two "in session" flags are kept as the id of the session they were set in, so they read
     * false again once a new session has started.
     */
    private static final String PREF_KEY_APP_SCANNED_SESSION = "PREF_KEY_APP_SCANNED_SESSION";
    private static final String PREF_KEY_APK_SCANNED_SESSION = "PREF_KEY_APK_SCANNED_SESSION";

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
     * arg is the preference key of a get or set. The ignore list changes here, in one place, so
     * two callers adding at once cannot lose each other's entry.
     */
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        LocalStorage storage = LocalStorage.getInstance(getContext(), PREF_FILE_SECURITY);
        Bundle result = new Bundle();
        switch (method) {
            case METHOD_GET_BOOLEAN:
                result.putBoolean(EXTRA_VALUE, storage.getBoolean(arg, extras.getBoolean(EXTRA_VALUE)));
                return result;
            case METHOD_SET_BOOLEAN:
                storage.putBoolean(arg, extras.getBoolean(EXTRA_VALUE));
                return null;
            case METHOD_GET_INT:
                result.putInt(EXTRA_VALUE, storage.getInt(arg, extras.getInt(EXTRA_VALUE)));
                return result;
            case METHOD_SET_INT:
                storage.putInt(arg, extras.getInt(EXTRA_VALUE));
                return null;
            case METHOD_GET_LONG:
                result.putLong(EXTRA_VALUE, storage.getLong(arg, extras.getLong(EXTRA_VALUE)));
                return result;
            case METHOD_SET_LONG:
                storage.putLong(arg, extras.getLong(EXTRA_VALUE));
                return null;
            case METHOD_GET_IGNORE_LIST:
                result.putStringArrayList(EXTRA_IGNORE_LIST, readIgnoreList(storage));
                return result;
            case METHOD_ADD_TO_IGNORE_LIST: {
                ArrayList<String> ignoreList = readIgnoreList(storage);
                if (!ignoreList.contains(arg)) {
                    ignoreList.add(arg);
                    storage.putString(PREF_KEY_IGNORE_LIST, TextUtils.join(",", ignoreList));
                }
                return null;
            }
            case METHOD_REMOVE_FROM_IGNORE_LIST: {
                ArrayList<String> ignoreList = readIgnoreList(storage);
                if (ignoreList.remove(arg)) {
                    storage.putString(PREF_KEY_IGNORE_LIST, TextUtils.join(",", ignoreList));
                }
                return null;
            }
            default:
                return null;
        }
    }

    /**
     * The list is stored as one comma-joined string of package names.
     */
    private static ArrayList<String> readIgnoreList(LocalStorage storage) {
        ArrayList<String> ignoreList = new ArrayList<>();
        for (String packageName : storage.getString(PREF_KEY_IGNORE_LIST, "").split(",")) {
            if (!packageName.isEmpty()) {
                ignoreList.add(packageName);
            }
        }
        return ignoreList;
    }

    private static Uri getContentUri(Context context) {
        // The manifest registers this provider under the package name plus ".security".
        return Uri.parse("content://" + context.getPackageName() + ".security/");
    }

    private static Bundle call(Context context, String method, String key, Bundle extras) {
        return context.getContentResolver().call(getContentUri(context), method, key, extras);
    }

    private static boolean getBoolean(Context context, String key, boolean defaultValue) {
        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_VALUE, defaultValue);
        Bundle result = call(context, METHOD_GET_BOOLEAN, key, extras);
        return result == null ? defaultValue : result.getBoolean(EXTRA_VALUE, defaultValue);
    }

    private static void setBoolean(Context context, String key, boolean value) {
        Bundle extras = new Bundle();
        extras.putBoolean(EXTRA_VALUE, value);
        call(context, METHOD_SET_BOOLEAN, key, extras);
    }

    private static int getInt(Context context, String key, int defaultValue) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_VALUE, defaultValue);
        Bundle result = call(context, METHOD_GET_INT, key, extras);
        return result == null ? defaultValue : result.getInt(EXTRA_VALUE, defaultValue);
    }

    private static void setInt(Context context, String key, int value) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_VALUE, value);
        call(context, METHOD_SET_INT, key, extras);
    }

    private static long getLong(Context context, String key, long defaultValue) {
        Bundle extras = new Bundle();
        extras.putLong(EXTRA_VALUE, defaultValue);
        Bundle result = call(context, METHOD_GET_LONG, key, extras);
        return result == null ? defaultValue : result.getLong(EXTRA_VALUE, defaultValue);
    }

    private static void setLong(Context context, String key, long value) {
        Bundle extras = new Bundle();
        extras.putLong(EXTRA_VALUE, value);
        call(context, METHOD_SET_LONG, key, extras);
    }

    /**
     * The id of the user's current session (SessionProvider), 0 before the first one.
     */
    private static int getSessionId(Context context) {
        Bundle session = ServiceMessenger.call(SessionProvider.getContentUri(context), SessionProvider.METHOD_GET_SESSION, null);
        return session == null ? 0 : session.getInt(SessionProvider.EXTRA_SESSION_ID);
    }

    private static void setInSession(Context context, String key, boolean value) {
        setInt(context, key, value ? getSessionId(context) : -1);
    }

    private static boolean isInSession(Context context, String key) {
        return getInt(context, key, -1) == getSessionId(context);
    }

    /**
     * Real-time protection (new apps are scanned when installed) is on unless the user turned it
     * off.
     */
    public static boolean isRealTimeProtectionOpened2(Context context) {
        return getBoolean(context, PREF_KEY_REAL_TIME_PROTECTION, true);
    }

    public static void setRealTimeProtectionOpen(Context context, boolean open) {
        setBoolean(context, PREF_KEY_REAL_TIME_PROTECTION, open);
    }

    public static boolean isAutoUpdateVirusDatabaseOpened2(Context context) {
        return SecurityConfig.isAutoUpdateEnabled();
    }

    /**
     * The engine's own switch, which the Wi-Fi update (SecurityBroadcastReceiver) reads.
     */
    public static void setAutoUpdateVirusDatabaseOpen(Context context, boolean open) {
        SecurityConfig.setAutoUpdateEnabled(open);
    }

    public static boolean isHugeVirusEngineOpened2(Context context) {
        return getBoolean(context, PREF_KEY_HUGE_VIRUS_ENGINE, false);
    }

    public static void setHugeVirusEngineOpen(Context context, boolean open) {
        setBoolean(context, PREF_KEY_HUGE_VIRUS_ENGINE, open);
    }

    /**
     * Package names the app scan skips.
     */
    public static List<String> getAppIgnoreList2(Context context) {
        Bundle result = call(context, METHOD_GET_IGNORE_LIST, null, null);
        ArrayList<String> ignoreList = result == null ? null : result.getStringArrayList(EXTRA_IGNORE_LIST);
        return ignoreList == null ? new ArrayList<String>() : ignoreList;
    }

    public static void addAppToIgnoreList(Context context, String packageName) {
        call(context, METHOD_ADD_TO_IGNORE_LIST, packageName, null);
    }

    public static void removeAppFromIgnoreList(Context context, String packageName) {
        call(context, METHOD_REMOVE_FROM_IGNORE_LIST, packageName, null);
    }

    public static boolean hasEverScanned(Context context) {
        return getBoolean(context, PREF_KEY_HAS_EVER_SCANNED, false);
    }

    public static void setHasEverScanned(Context context) {
        setBoolean(context, PREF_KEY_HAS_EVER_SCANNED, true);
    }

    /**
     * Time of the last app scan in milliseconds, 0 if none.
     */
    public static long getLastScanTime(Context context) {
        return getLong(context, PREF_KEY_LAST_SCAN_TIME, 0L);
    }

    public static void setLastScanTime(Context context, long time) {
        setLong(context, PREF_KEY_LAST_SCAN_TIME, time);
    }

    public static void setScanStartTime(Context context, long time) {
        setLong(context, PREF_KEY_SCAN_START_TIME, time);
    }

    /**
     * The engine's last update time as it was at the last scan.
     */
    public static long getLastCheckedVirusDbUpdateTime(Context context) {
        return getLong(context, PREF_KEY_LAST_CHECKED_VIRUS_DB_UPDATE_TIME, 0L);
    }

    public static void setLastCheckedVirusDbUpdateTime(Context context, long time) {
        setLong(context, PREF_KEY_LAST_CHECKED_VIRUS_DB_UPDATE_TIME, time);
    }

    /**
     * Virus issues still open from the last app scan (threats and real-time protection off).
     */
    public static int getVirusIssuesCount(Context context) {
        return getInt(context, PREF_KEY_VIRUS_ISSUES_COUNT, 0);
    }

    public static void setVirusIssuesCount(Context context, int count) {
        setInt(context, PREF_KEY_VIRUS_ISSUES_COUNT, count);
    }

    public static boolean hasTempPrivacyIssue(Context context) {
        return getBoolean(context, PREF_KEY_TEMP_PRIVACY_ISSUE, false);
    }

    public static void setHasTempPrivacyIssue(Context context, boolean hasIssue) {
        setBoolean(context, PREF_KEY_TEMP_PRIVACY_ISSUE, hasIssue);
    }

    public static void setIssueHandlingPending(Context context, boolean pending) {
        setBoolean(context, PREF_KEY_ISSUE_HANDLING_PENDING, pending);
    }

    public static boolean isAppLockAlreadyRecommended(Context context) {
        return getBoolean(context, PREF_KEY_APP_LOCK_RECOMMENDED, false);
    }

    public static void setAppLockAlreadyRecommended(Context context) {
        setBoolean(context, PREF_KEY_APP_LOCK_RECOMMENDED, true);
    }

    public static void setAppLockAuthorityAlreadyIgnored(Context context) {
        setBoolean(context, PREF_KEY_APP_LOCK_AUTHORITY_IGNORED, true);
    }

    public static boolean hasScannedAppInSession(Context context) {
        return isInSession(context, PREF_KEY_APP_SCANNED_SESSION);
    }

    public static void setHasScannedAppInSession(Context context, boolean scanned) {
        setInSession(context, PREF_KEY_APP_SCANNED_SESSION, scanned);
    }

    public static boolean hasScannedApkInSession(Context context) {
        return isInSession(context, PREF_KEY_APK_SCANNED_SESSION);
    }

    public static void setHasScannedApkInSession(Context context, boolean scanned) {
        setInSession(context, PREF_KEY_APK_SCANNED_SESSION, scanned);
    }
}
