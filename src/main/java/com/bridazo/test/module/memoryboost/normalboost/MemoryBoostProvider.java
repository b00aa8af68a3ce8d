/*
 * Stores memory-boost state in the optimizer_memory_boost LocalStorage file and exposes it through
 * ContentProvider.call, so callers reach one store through the ContentResolver rather than opening
 * the file themselves. The static helpers put a value into a Bundle under an EXTRA_ key and call
 * this provider by method name. call() matches that name, copies the value between the Bundle and
 * a PREF_ key, and returns a Bundle for getters or null for setters. The ignore list is kept as
 * one comma-joined string; to change it, the provider reads the whole list back through itself,
 * edits it and rewrites it. hasBoostedRecently combines the session-validity flag with the stored
 * session end time.
 */
package com.bridazo.test.module.memoryboost.normalboost;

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

public class MemoryBoostProvider extends ContentProvider {
    /**
     * Bundle keys shared by the static helpers and call(); a setter's request and a getter's reply
     * use the same key for a value, so both sides must agree on it.
     */
    private static final String EXTRA_MEMORY_REAL_CLEAN_TIME = "EXTRA_MEMORY_REAL_CLEAN_TIME";
    private static final String EXTRA_MEMORY_REAL_CLEAN_RESULT_PERCENT = "EXTRA_MEMORY_REAL_CLEAN_RESULT_PERCENT";
    private static final String EXTRA_MEMORY_REAL_CLEAN_SESSION_END_TIME = "EXTRA_MEMORY_REAL_CLEAN_SESSION_END_TIME";
    private static final String EXTRA_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION = "EXTRA_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION";
    private static final String EXTRA_MEMORY_CLEAN_COUNT = "EXTRA_MEMORY_CLEAN_COUNT";
    private static final String EXTRA_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION = "EXTRA_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION";
    private static final String EXTRA_LAST_CLEAN_SIZE = "EXTRA_LAST_CLEAN_SIZE";
    private static final String EXTRA_MEMORY_SIZE_BEFORE_CLEAN = "EXTRA_MEMORY_SIZE_BEFORE_CLEAN";
    private static final String EXTRA_APP_ADD_TO_IGNORE_LIST = "EXTRA_APP_ADD_TO_IGNORE_LIST";
    private static final String EXTRA_APP_REMOVE_FROM_IGNORE_LIST = "EXTRA_APP_REMOVE_FROM_IGNORE_LIST";

    /**
     * Name of the LocalStorage file that every branch of call() reads and writes; the PREF_ keys
     * below are entries in that file.
     */
    private static final String PREF_FILE_MEMORY_BOOST = "optimizer_memory_boost";
    private static final String PREF_KEY_IGNORE_LIST = "PREF_KEY_IGNORE_LIST";
    private static final String PREF_REAL_CLEAN_TIME = "PREF_REAL_CLEAN_TIME";
    private static final String PREF_REAL_CLEAN_IN_CURRENT_SESSION = "PREF_REAL_CLEAN_IN_CURRENT_SESSION";
    private static final String PREF_REAL_CLEAN_COUNT = "PREF_REAL_CLEAN_COUNT";
    private static final String PREF_LAST_CLEAN_SIZE = "PREF_LAST_CLEAN_SIZE";
    private static final String PREF_MEMORY_SIZE_BEFORE_CLEAN = "PREF_MEMORY_SIZE_BEFORE_CLEAN";
    private static final String PREF_CLEAN_VALID_IN_CURRENT_SESSION = "PREF_CLEAN_VALID_IN_CURRENT_SESSION";
    private static final String PREF_REAL_CLEAN_RESULT_PERCENT = "PREF_REAL_CLEAN_RESULT_PERCENT";
    private static final String PREF_REAL_CLEAN_SESSION_END_TIME = "PREF_REAL_CLEAN_SESSION_END_TIME";

    /**
     * Method names matched by call(); a name with no matching branch falls through to return null,
     * which the getters turn into their default.
     */
    private static final String METHOD_SET_MEMORY_REAL_CLEAN_TIME = "METHOD_SET_MEMORY_REAL_CLEAN_TIME";
    private static final String METHOD_GET_MEMORY_REAL_CLEAN_TIME = "METHOD_GET_MEMORY_REAL_CLEAN_TIME";

    private static final String METHOD_GET_MEMORY_REAL_CLEAN_RESULT_PERCENT = "METHOD_GET_MEMORY_REAL_CLEAN_RESULT_PERCENT";
    private static final String METHOD_SET_MEMORY_REAL_CLEAN_RESULT_PERCENT = "METHOD_SET_MEMORY_REAL_CLEAN_RESULT_PERCENT";

    private static final String METHOD_GET_MEMORY_REAL_CLEAN_SESSION_END_TIME = "METHOD_GET_MEMORY_REAL_CLEAN_SESSION_END_TIME";
    private static final String METHOD_SET_MEMORY_REAL_CLEAN_SESSION_END_TIME = "METHOD_SET_MEMORY_REAL_CLEAN_SESSION_END_TIME";

    /**
     * These three are the only methods that work on a list rather than a single value; add and
     * remove read, edit and rewrite the whole stored string.
     */
    private static final String METHOD_GET_MEMORY_BOOST_IGNORE_LIST = "METHOD_GET_MEMORY_BOOST_IGNORE_LIST";
    private static final String METHOD_ADD_MEMORY_BOOST_IGNORE_LIST = "METHOD_ADD_MEMORY_BOOST_IGNORE_LIST";
    private static final String METHOD_REMOVE_APP_FROM_BOOST_IGNORE_LIST = "METHOD_REMOVE_APP_FROM_BOOST_IGNORE_LIST";

    private static final String METHOD_SET_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION = "METHOD_SET_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION";
    private static final String METHOD_GET_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION = "METHOD_GET_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION";

    private static final String METHOD_SET_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION = "METHOD_SET_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION";
    private static final String METHOD_GET_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION = "METHOD_GET_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION";

    private static final String METHOD_SET_MEMORY_REAL_CLEAN_COUNT = "METHOD_SET_MEMORY_REAL_CLEAN_COUNT";
    private static final String METHOD_GET_MEMORY_REAL_CLEAN_COUNT = "METHOD_GET_MEMORY_REAL_CLEAN_COUNT";

    private static final String METHOD_SET_LAST_CLEANED_SIZE = "METHOD_SET_LAST_CLEANED_SIZE";
    private static final String METHOD_GET_LAST_CLEANED_SIZE = "METHOD_GET_LAST_CLEANED_SIZE";

    private static final String METHOD_SET_MEMORY_SIZE_BEFORE_CLEAN = "METHOD_SET_MEMORY_SIZE_BEFORE_CLEAN";
    private static final String METHOD_GET_MEMORY_SIZE_BEFORE_CLEAN = "METHOD_GET_MEMORY_SIZE_BEFORE_CLEAN";

    /**
     * Returning true lets the provider load; nothing needs setting up because every branch of
     * call() fetches LocalStorage afresh.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The table operations do nothing: insert, query and getType give null, and update and delete
     * report zero rows, so all data moves through call().
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Branches are tried in order and each one returns, so at most one runs per call; setters read
     * the request Bundle and return null, getters ignore it and return a new Bundle.
     */
    @Override
    public Bundle call(String method, String args, Bundle bundle) {
        if (TextUtils.equals(method, METHOD_SET_MEMORY_REAL_CLEAN_TIME)) {
            // A missing key stores 0, the same value the getter reports when nothing has ever been
            // stored.
            long memoryRealCleanTime = bundle.getLong(EXTRA_MEMORY_REAL_CLEAN_TIME, 0);
            LocalStorage.getInstance(getContext(), PREF_FILE_MEMORY_BOOST).putLong(PREF_REAL_CLEAN_TIME, memoryRealCleanTime);
            return null;
        }

        if (TextUtils.equals(method, METHOD_GET_MEMORY_REAL_CLEAN_TIME)) {
            Bundle b = new Bundle();
            b.putLong(EXTRA_MEMORY_REAL_CLEAN_TIME, LocalStorage.getInstance(getContext(), PREF_FILE_MEMORY_BOOST).getLong(PREF_REAL_CLEAN_TIME, 0L));
            return b;
        }

        if (TextUtils.equals(method, METHOD_GET_MEMORY_REAL_CLEAN_RESULT_PERCENT)) {
            Bundle b = new Bundle();
            // 30 is the reply when no percent has been stored yet; unlike the other numeric
            // getters, this default is not zero.
            b.putInt(EXTRA_MEMORY_REAL_CLEAN_RESULT_PERCENT,
                LocalStorage.getInstance(getContext(), PREF_FILE_MEMORY_BOOST).getInt(PREF_REAL_CLEAN_RESULT_PERCENT, 30));
            return b;
        }

        if (TextUtils.equals(method, METHOD_SET_MEMORY_REAL_CLEAN_RESULT_PERCENT)) {
            // getInt without a default stores 0 if the key is absent from the request.
            LocalStorage.getInstance(getContext(), PREF_FILE_MEMORY_BOOST).putInt(PREF_REAL_CLEAN_RESULT_PERCENT,
                bundle.getInt(EXTRA_MEMORY_REAL_CLEAN_RESULT_PERCENT));
            return null;
        }

        if (TextUtils.equals(method, METHOD_GET_MEMORY_REAL_CLEAN_SESSION_END_TIME)) {
            Bundle b = new Bundle();
            b.putLong(EXTRA_MEMORY_REAL_CLEAN_SESSION_END_TIME,
                    LocalStorage.getInstance(getContext(), PREF_FILE_MEMORY_BOOST).getLong(PREF_REAL_CLEAN_SESSION_END_TIME, 0L));
            return b;
        }

        if (TextUtils.equals(method, METHOD_SET_MEMORY_REAL_CLEAN_SESSION_END_TIME)) {
            long memoryRealCleanSessionEndTime = bundle.getLong(EXTRA_MEMORY_REAL_CLEAN_SESSION_END_TIME, 0);
            LocalStorage.getInstance(getContext(), PREF_FILE_MEMORY_BOOST).putLong(PREF_REAL_CLEAN_SESSION_END_TIME, memoryRealCleanSessionEndTime);
            return null;
        }

        if (TextUtils.equals(method, METHOD_GET_MEMORY_BOOST_IGNORE_LIST)) {
            Bundle b = new Bundle();
            // The empty default splits into a single empty piece, which the loop below discards.
            String ignoreListString = LocalStorage.getInstance(getContext(), PREF_FILE_MEMORY_BOOST).getString(PREF_KEY_IGNORE_LIST, "");
            String[] ignoreList = ignoreListString.split(",");
            ArrayList<String> callResult = new ArrayList<>();
            // Dropping empty pieces turns "" into an empty list and "a,,b" into [a, b]; a name
            // containing a comma would come back as two entries.
            for (String ignore : ignoreList) {
                if (!ignore.equals("")) {
                    callResult.add(ignore);
                }
            }
            // The reply uses PREF_KEY_IGNORE_LIST as its Bundle key, and that is the key
            // getIgnoreList reads.
            b.putStringArrayList(PREF_KEY_IGNORE_LIST, callResult);
            return b;
        }

        if (TextUtils.equals(method, METHOD_ADD_MEMORY_BOOST_IGNORE_LIST)) {
            ArrayList<String> addApps = bundle.getStringArrayList(EXTRA_APP_ADD_TO_IGNORE_LIST);
            // Reads the current list by calling back into this provider's own get branch through
            // the ContentResolver, then merges into it and writes the whole string back.
            ArrayList<String> currentIgnoreList = getIgnoreList(getContext());
            // contains() keeps each name once and preserves order: adding [a, b] to a stored [b]
            // gives [b, a], stored as "b,a".
            for (String addApp : addApps) {
                if (!currentIgnoreList.contains(addApp)) {
                    currentIgnoreList.add(addApp);
                }
            }
            LocalStorage.getInstance(getContext(), PREF_FILE_MEMORY_BOOST).putString(PREF_KEY_IGNORE_LIST, TextUtils.join(",", currentIgnoreList));
            return null;
        }

        if (TextUtils.equals(method, METHOD_REMOVE_APP_FROM_BOOST_IGNORE_LIST)) {
            String removeApp = bundle.getString(EXTRA_APP_REMOVE_FROM_IGNORE_LIST);
            ArrayList<String> currentIgnoreList = getIgnoreList(getContext());
            // remove(Object) drops the first equal entry, which is the only one because adds never
            // duplicate; an absent name leaves the list unchanged, but it is still rewritten.
            currentIgnoreList.remove(removeApp);
            LocalStorage.getInstance(getContext(), PREF_FILE_MEMORY_BOOST).putString(PREF_KEY_IGNORE_LIST, TextUtils.join(",", currentIgnoreList));
            return null;
        }

        // Validity flag: hasBoostedRecently counts a true value as recent whatever the time, and
        // the receiver clears it at session end.
        if (TextUtils.equals(method, METHOD_SET_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION)) {
            // getBoolean without a default reads an absent key as false.
            boolean cleanValid = bundle.getBoolean(EXTRA_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION);
            LocalStorage.getInstance(getContext(), PREF_FILE_MEMORY_BOOST).putBoolean(PREF_CLEAN_VALID_IN_CURRENT_SESSION, cleanValid);
            return null;
        }

        if (TextUtils.equals(method, METHOD_GET_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION)) {
            Bundle b = new Bundle();
            b.putBoolean(EXTRA_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION,
                    LocalStorage.getInstance(getContext(), PREF_FILE_MEMORY_BOOST).getBoolean(PREF_CLEAN_VALID_IN_CURRENT_SESSION, false));
            return b;
        }

        // Real-clean flag: the receiver reads it at session end to decide whether to stamp the
        // session end time, and clears it at both session start and session end.
        if (TextUtils.equals(method, METHOD_SET_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION)) {
            boolean cleanValid = bundle.getBoolean(EXTRA_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION, false);
            LocalStorage.getInstance(getContext(), PREF_FILE_MEMORY_BOOST).putBoolean(PREF_REAL_CLEAN_IN_CURRENT_SESSION, cleanValid);
            return null;
        }

        if (TextUtils.equals(method, METHOD_GET_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION)) {
            Bundle b = new Bundle();
            b.putBoolean(EXTRA_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION,
                    LocalStorage.getInstance(getContext(), PREF_FILE_MEMORY_BOOST).getBoolean(PREF_REAL_CLEAN_IN_CURRENT_SESSION, false));
            return b;
        }

        if (TextUtils.equals(method, METHOD_SET_MEMORY_REAL_CLEAN_COUNT)) {
            // A missing count stores 0, which is also the getter's default.
            int count = bundle.getInt(EXTRA_MEMORY_CLEAN_COUNT, 0);
            LocalStorage.getInstance(getContext(), PREF_FILE_MEMORY_BOOST).putInt(PREF_REAL_CLEAN_COUNT, count);
            return null;
        }

        if (TextUtils.equals(method, METHOD_GET_MEMORY_REAL_CLEAN_COUNT)) {
            Bundle b = new Bundle();
            b.putInt(EXTRA_MEMORY_CLEAN_COUNT, LocalStorage.getInstance(getContext(), PREF_FILE_MEMORY_BOOST).getInt(PREF_REAL_CLEAN_COUNT, 0));
            return b;
        }

        if (TextUtils.equals(method, METHOD_SET_LAST_CLEANED_SIZE)) {
            // No default is given, so an absent key stores 0.
            long size = bundle.getLong(EXTRA_LAST_CLEAN_SIZE);
            LocalStorage.getInstance(getContext(), PREF_FILE_MEMORY_BOOST).putLong(PREF_LAST_CLEAN_SIZE, size);
            return null;
        }

        if (TextUtils.equals(method, METHOD_GET_LAST_CLEANED_SIZE)) {
            Bundle b = new Bundle();
            b.putLong(EXTRA_LAST_CLEAN_SIZE, LocalStorage.getInstance(getContext(), PREF_FILE_MEMORY_BOOST).getLong(PREF_LAST_CLEAN_SIZE, 0L));
            return b;
        }

        if (TextUtils.equals(method, METHOD_SET_MEMORY_SIZE_BEFORE_CLEAN)) {
            long size = bundle.getLong(EXTRA_MEMORY_SIZE_BEFORE_CLEAN);
            LocalStorage.getInstance(getContext(), PREF_FILE_MEMORY_BOOST).putLong(PREF_MEMORY_SIZE_BEFORE_CLEAN, size);
            return null;
        }

        if (TextUtils.equals(method, METHOD_GET_MEMORY_SIZE_BEFORE_CLEAN)) {
            Bundle b = new Bundle();
            b.putLong(EXTRA_MEMORY_SIZE_BEFORE_CLEAN,
                    LocalStorage.getInstance(getContext(), PREF_FILE_MEMORY_BOOST).getLong(PREF_MEMORY_SIZE_BEFORE_CLEAN, 0L));
            return b;
        }

        // Unknown method names reach here, including null, because TextUtils.equals(null, name) is
        // false.
        return null;
    }

    /**
     * Gets the moment when last memory clean is performed
     */
    public static long getMemoryRealCleanTime() {
        // A null reply from the resolver maps to 0, the same as never having stored a time; a
        // Bundle missing the key also reads as 0.
        Bundle result = AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()),
                                                                   METHOD_GET_MEMORY_REAL_CLEAN_TIME,
                                                                   null,
                                                                   null);
        return result == null ? 0 : result.getLong(EXTRA_MEMORY_REAL_CLEAN_TIME);
    }

    /**
     * The time comes from the caller's clock as epoch milliseconds at the moment of the call; the
     * provider only stores it.
     */
    public static void setMemoryRealCleanTime() {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_MEMORY_REAL_CLEAN_TIME, System.currentTimeMillis());
        AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()),
                                                   METHOD_SET_MEMORY_REAL_CLEAN_TIME,
                                                   null,
                                                   bundle);
    }

    public static void setMemoryRealCleanResultPercent(int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_MEMORY_REAL_CLEAN_RESULT_PERCENT, value);
        AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()),
                                                   METHOD_SET_MEMORY_REAL_CLEAN_RESULT_PERCENT,
                                                   null,
                                                   bundle);
    }

    /**
     * Stamps the session end as now; the receiver calls this only when a real clean happened in
     * the session, and hasBoostedRecently measures elapsed time from it.
     */
    public static void setMemoryRealCleanSessionEndTime() {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_MEMORY_REAL_CLEAN_SESSION_END_TIME, System.currentTimeMillis());
        AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()),
                                                   METHOD_SET_MEMORY_REAL_CLEAN_SESSION_END_TIME,
                                                   null,
                                                   bundle);
    }

    public static long getMemoryRealCleanSessionEndTime() {
        Bundle result = AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()),
                                                                   METHOD_GET_MEMORY_REAL_CLEAN_SESSION_END_TIME,
                                                                   null,
                                                                   null);
        return result == null ? 0 : result.getLong(EXTRA_MEMORY_REAL_CLEAN_SESSION_END_TIME);
    }

    /**
     * Gets the list of apps that need to be ignored in memory clean
     */
    public static ArrayList<String> getIgnoreList(Context context) {
        // Takes the caller's Context rather than AppFramework's; the provider's get branch always
        // answers with a Bundle holding a list, which is empty when nothing is stored.
        Bundle callResult = context.getContentResolver().call(getContentUri(context),
                METHOD_GET_MEMORY_BOOST_IGNORE_LIST,
                null,
                null);
        return callResult.getStringArrayList(PREF_KEY_IGNORE_LIST);
    }

    /**
     * The provider skips names already present, so repeated names are stored only once.
     */
    public static void addToIgnoreList(Context context, ArrayList<String> list) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(EXTRA_APP_ADD_TO_IGNORE_LIST, list);
        context.getContentResolver().call(getContentUri(context),
                METHOD_ADD_MEMORY_BOOST_IGNORE_LIST,
                null,
                bundle);
    }

    /**
     * Removes one package name; a name that is not in the list leaves it as it was.
     */
    public static void removeAppFromIgnoreList(Context context, String appPackageName) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_APP_REMOVE_FROM_IGNORE_LIST, appPackageName);
        context.getContentResolver().call(getContentUri(context),
                METHOD_REMOVE_APP_FROM_BOOST_IGNORE_LIST,
                null,
                bundle);
    }

    /**
     * Sets whether memory clean in current session is valid
     */
    public static void setMemoryCleanValidInCurrentSession(boolean isValid) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION, isValid);
        AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()),
                METHOD_SET_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION,
                null,
                bundle);
    }

    public static boolean isMemoryCleanValidInCurrentSession() {
        Bundle result = AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()),
                METHOD_GET_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION,
                null,
                null);
        // A null reply, or a reply without the key, counts as false.
        return result != null && result.getBoolean(EXTRA_MEMORY_CLEAN_VALID_IN_CURRENT_SESSION);
    }

    /**
     * Sets whether memory clean is performed in current session
     */
    public static void setMemoryRealCleanInCurrentSession(boolean isValid) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION, isValid);
        AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()),
                METHOD_SET_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION,
                null,
                bundle);
    }

    public static boolean isMemoryRealCleanInCurrentSession() {
        Bundle result = AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()),
                METHOD_GET_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION,
                null,
                null);
        return result != null && result.getBoolean(EXTRA_MEMORY_REAL_CLEAN_IN_CURRENT_SESSION);
    }

    /**
     * Whether a memory boost is recent: it still counts in this session, or the session it was
     * done in ended less than MemoryBoostManager.cleanExpireTime ago.
     */
    public static boolean hasBoostedRecently() {
        // Short-circuits, so while the validity flag is true the end time is never fetched;
        // otherwise, with an end time of 1,000,000 ms and now at 1,600,000 ms, the elapsed 600,000
        // ms is compared against MemoryBoostManager.cleanExpireTime.
        return isMemoryCleanValidInCurrentSession()
                || System.currentTimeMillis() - getMemoryRealCleanSessionEndTime() < MemoryBoostManager.cleanExpireTime;
    }

    /**
     * Overwrites the stored count with the given value; the provider does no incrementing, so any
     * increase is computed by the caller from getMemoryRealCleanCount.
     */
    public static void setMemoryRealCleanCount(int count) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_MEMORY_CLEAN_COUNT, count);
        AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()),
                METHOD_SET_MEMORY_REAL_CLEAN_COUNT,
                null,
                bundle);
    }

    public static int getMemoryRealCleanCount() {
        Bundle result = AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()),
                METHOD_GET_MEMORY_REAL_CLEAN_COUNT,
                null,
                null);
        return result == null ? 0 : result.getInt(EXTRA_MEMORY_CLEAN_COUNT);
    }

    public static void setLastCleanedSize(long size) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_LAST_CLEAN_SIZE, size);
        AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()),
                METHOD_SET_LAST_CLEANED_SIZE,
                null,
                bundle);
    }

    /**
     * Sizes are stored exactly as given, with no unit conversion; 0 comes back when none was
     * stored or the provider gives no reply.
     */
    public static long getLastCleanedSize() {
        Bundle result = AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()),
                METHOD_GET_LAST_CLEANED_SIZE,
                null,
                null);
        return result == null ? 0 : result.getLong(EXTRA_LAST_CLEAN_SIZE);
    }

    /**
     * The receiver writes this at each session start, using the value from
     * MemoryBoostManager.getMemorySize().
     */
    public static void setMemorySizeBeforeClean(long size) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_MEMORY_SIZE_BEFORE_CLEAN, size);
        AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()),
                METHOD_SET_MEMORY_SIZE_BEFORE_CLEAN,
                null,
                bundle);
    }

    public static long getMemorySizeBeforeClean() {
        Bundle result = AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()),
                METHOD_GET_MEMORY_SIZE_BEFORE_CLEAN,
                null,
                null);
        return result == null ? 0 : result.getLong(EXTRA_MEMORY_SIZE_BEFORE_CLEAN);
    }

    private static Uri getContentUri(Context context) {
        // The authority is the running app's package name plus .memory_boost; call() dispatches on
        // the method name alone, so the trailing path has no effect.
        return Uri.parse("content://" + context.getPackageName() + ".memory_boost/");
    }
}
