/*
 * Keeps CPU cooler state behind a ContentProvider reached through ContentResolver.call: last scan
 * and clean times, the end time of the last cleaned session, two per-session flags, a clean
 * counter and a cooldown temperature. Each static helper builds a URI from the package name, sends
 * a method name with any value in a Bundle, and reads the reply. On the provider side, call maps
 * each known method to a CpuPrefs preference under a matching key. The query, insert, update and
 * delete entry points do no work, so call is the only route to this data through this provider.
 */
package com.bridazo.test.module.cpucooler;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;

public class CpuContentProvider extends ContentProvider {

    /**
     * Returns 0 when the call gives back no bundle or the bundle lacks the key.
     */
    public static long getLastScanTime() {
        final Bundle call = AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()), "METHOD_GET_LAST_SCAN_TIME", null, null);
        long result = 0L;
        if (call != null) {
            result = call.getLong("EXTRA_KEY_LAST_SCAN_TIME", 0L);
        }
        return result;
    }

    private static Uri getContentUri(final Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".cpu_cooler/");
    }

    /**
     * The value travels in the extras bundle; the arg string is null for every call in this class.
     */
    public static void setCooldownTemperature(final int temperature) {
        final Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_KEY_COOLDOWN_TEMPERATURE", temperature);
        AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()), "METHOD_SET_COOLDOWN_TEMPERATURE", null, bundle);
    }

    /**
     * Stores the value exactly as given; nothing here checks its unit or range.
     */
    public static void setLastScanTime(final long time) {
        final Bundle bundle = new Bundle();
        bundle.putLong("EXTRA_KEY_LAST_SCAN_TIME", time);
        AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()), "METHOD_SET_LAST_SCAN_TIME", null, bundle);
    }

    /**
     * The flag goes in the extras under the same key the provider reads back.
     */
    public static void setHasCleanedInSession(final boolean hasCleaned) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_KEY_HAS_CLEANED_IN_SESSION", hasCleaned);
        AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()), "METHOD_SET_HAS_CLEANED_IN_SESSION", null, bundle);
    }

    /**
     * Like the other long getters, gives 0 when no bundle comes back.
     */
    public static long getLastCleanedTime() {
        final Bundle call = AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()), "METHOD_GET_LAST_CLEANED_TIME", null, null);
        long result = 0L;
        if (call != null) {
            result = call.getLong("EXTRA_KEY_LAST_CLEANED_TIME", 0L);
        }
        return result;
    }

    /**
     * The time is sent as a long extra and stored unchanged.
     */
    public static void setLastCleanedTime(final long time) {
        final Bundle bundle = new Bundle();
        bundle.putLong("EXTRA_KEY_LAST_CLEANED_TIME", time);
        AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()), "METHOD_SET_LAST_CLEANED_TIME", null, bundle);
    }

    /**
     * Stored as sent; a later getCleanResultValidInSession reads it back.
     */
    public static void setCleanResultValidInSession(final boolean valid) {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_KEY_CLEAN_RESULT_VALID_IN_SESSION", valid);
        AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()), "METHOD_SET_CLEAN_RESULT_VALID_IN_SESSION", null, bundle);
    }

    /**
     * Returns 0 both when no end time has been stored and when the call returns no bundle.
     */
    public static long getLastCleanedSessionEndTime() {
        final Bundle call = AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()), "METHOD_GET_LAST_CLEANED_SESSION_END_TIME", null, null);
        long result = 0L;
        if (call != null) {
            result = call.getLong("EXTRA_KEY_LAST_CLEANED_SESSION_END_TIME", 0L);
        }
        return result;
    }

    /**
     * Written through the provider, like every setter here.
     */
    public static void setLastCleanedSessionEndTime(final long time) {
        final Bundle bundle = new Bundle();
        bundle.putLong("EXTRA_KEY_LAST_CLEANED_SESSION_END_TIME", time);
        AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()), "METHOD_SET_LAST_CLEANED_SESSION_END_TIME", null, bundle);
    }

    /**
     * False both when the stored flag is false and when the call returns no bundle, so callers
     * cannot tell the two cases apart.
     */
    public static boolean getHasCleanedInSession() {
        final Bundle call = AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()), "METHOD_GET_HAS_CLEANED_IN_SESSION", null, null);
        boolean result = false;
        if (call != null) {
            result = call.getBoolean("EXTRA_KEY_HAS_CLEANED_IN_SESSION", false);
        }
        return result;
    }

    /**
     * Same defaults as getHasCleanedInSession: a missing bundle reads as false.
     */
    public static boolean getCleanResultValidInSession() {
        final Bundle call = AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()), "METHOD_GET_CLEAN_RESULT_VALID_IN_SESSION", null, null);
        boolean result = false;
        if (call != null) {
            result = call.getBoolean("EXTRA_KEY_CLEAN_RESULT_VALID_IN_SESSION", false);
        }
        return result;
    }

    /**
     * Gives 0 when nothing has been stored yet, since both the preference read and the bundle read
     * default to 0.
     */
    public static int getCleanCount() {
        final Bundle call = AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()), "METHOD_GET_CLEAN_COUNT", null, null);
        int result = 0;
        if (call != null) {
            result = call.getInt("EXTRA_KEY_CLEAN_COUNT", 0);
        }
        return result;
    }

    public static void incrementCleanCount() {
        // Read-then-write through two provider calls: with a stored count of 3, getCleanCount
        // returns 3 and 4 is written back.
        final int count = 1 + getCleanCount();
        final Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_KEY_CLEAN_COUNT", count);
        AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()), "METHOD_SET_CLEAN_COUNT", null, bundle);
    }

    /**
     * Returns 0 both when no temperature has been stored and when 0 was stored.
     */
    public static int getCooldownTemperature() {
        final Bundle call = AppFramework.getContext().getContentResolver().call(getContentUri(AppFramework.getContext()), "METHOD_GET_COOLDOWN_TEMPERATURE", null, null);
        int result = 0;
        if (call != null) {
            result = call.getInt("EXTRA_KEY_COOLDOWN_TEMPERATURE", 0);
        }
        return result;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        return null;
    }

    /**
     * Returns true without opening anything; the preferences are reached only when call runs.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        return null;
    }

    @Override
    public int update(final Uri uri, final ContentValues contentValues, final String selection, final String[] selectionArgs) {
        return 0;
    }

    // Getter methods return a bundle with the stored value; setter methods store it and return null
    @Override
    public Bundle call(final String method, final String arg, final Bundle bundle) {
        // Also stays null for unknown method names and for an empty or null method name.
        Bundle result = null;
        if (!TextUtils.isEmpty(method)) {
            switch (method) {
                case "METHOD_GET_LAST_SCAN_TIME": {
                    result = new Bundle();
                    // Each getter reads its PREF_KEY value with a default of 0 or false and puts
                    // it under the EXTRA_KEY name that the static helpers read.
                    result.putLong("EXTRA_KEY_LAST_SCAN_TIME", CpuPrefs.getPreferences().getLong("PREF_KEY_LAST_SCAN_TIME", 0L));
                    break;
                }
                case "METHOD_SET_LAST_SCAN_TIME": {
                    // Setters read the incoming bundle with the same defaults, so a bundle that
                    // lacks the key stores 0 or false.
                    CpuPrefs.getPreferences().putLong("PREF_KEY_LAST_SCAN_TIME", bundle.getLong("EXTRA_KEY_LAST_SCAN_TIME", 0L));
                    break;
                }
                case "METHOD_GET_LAST_CLEANED_TIME": {
                    result = new Bundle();
                    result.putLong("EXTRA_KEY_LAST_CLEANED_TIME", CpuPrefs.getPreferences().getLong("PREF_KEY_LAST_CLEANED_TIME", 0L));
                    break;
                }
                case "METHOD_SET_LAST_CLEANED_TIME": {
                    CpuPrefs.getPreferences().putLong("PREF_KEY_LAST_CLEANED_TIME", bundle.getLong("EXTRA_KEY_LAST_CLEANED_TIME", 0L));
                    break;
                }
                case "METHOD_GET_LAST_CLEANED_SESSION_END_TIME": {
                    result = new Bundle();
                    result.putLong("EXTRA_KEY_LAST_CLEANED_SESSION_END_TIME", CpuPrefs.getPreferences().getLong("PREF_KEY_LAST_CLEANED_SESSION_END_TIME", 0L));
                    break;
                }
                case "METHOD_SET_LAST_CLEANED_SESSION_END_TIME": {
                    CpuPrefs.getPreferences().putLong("PREF_KEY_LAST_CLEANED_SESSION_END_TIME", bundle.getLong("EXTRA_KEY_LAST_CLEANED_SESSION_END_TIME", 0L));
                    break;
                }
                case "METHOD_GET_HAS_CLEANED_IN_SESSION": {
                    result = new Bundle();
                    result.putBoolean("EXTRA_KEY_HAS_CLEANED_IN_SESSION", CpuPrefs.getPreferences().getBoolean("PREF_KEY_HAS_CLEANED_IN_SESSION", false));
                    break;
                }
                case "METHOD_SET_HAS_CLEANED_IN_SESSION": {
                    CpuPrefs.getPreferences().putBoolean("PREF_KEY_HAS_CLEANED_IN_SESSION", bundle.getBoolean("EXTRA_KEY_HAS_CLEANED_IN_SESSION", false));
                    break;
                }
                case "METHOD_GET_CLEAN_RESULT_VALID_IN_SESSION": {
                    result = new Bundle();
                    result.putBoolean("EXTRA_KEY_CLEAN_RESULT_VALID_IN_SESSION", CpuPrefs.getPreferences().getBoolean("PREF_KEY_CLEAN_RESULT_VALID_IN_SESSION", false));
                    break;
                }
                case "METHOD_SET_CLEAN_RESULT_VALID_IN_SESSION": {
                    CpuPrefs.getPreferences().putBoolean("PREF_KEY_CLEAN_RESULT_VALID_IN_SESSION", bundle.getBoolean("EXTRA_KEY_CLEAN_RESULT_VALID_IN_SESSION", false));
                    break;
                }
                case "METHOD_GET_CLEAN_COUNT": {
                    result = new Bundle();
                    result.putInt("EXTRA_KEY_CLEAN_COUNT", CpuPrefs.getPreferences().getInt("PREF_KEY_CLEAN_COUNT", 0));
                    break;
                }
                case "METHOD_SET_CLEAN_COUNT": {
                    // The count is stored as sent; the increment happens in incrementCleanCount,
                    // before the value is sent.
                    CpuPrefs.getPreferences().putInt("PREF_KEY_CLEAN_COUNT", bundle.getInt("EXTRA_KEY_CLEAN_COUNT", 0));
                    break;
                }
                case "METHOD_GET_COOLDOWN_TEMPERATURE": {
                    result = new Bundle();
                    result.putInt("EXTRA_KEY_COOLDOWN_TEMPERATURE", CpuPrefs.getPreferences().getInt("PREF_KEY_COOLDOWN_TEMPERATURE", 0));
                    break;
                }
                case "METHOD_SET_COOLDOWN_TEMPERATURE": {
                    CpuPrefs.getPreferences().putInt("PREF_KEY_COOLDOWN_TEMPERATURE", bundle.getInt("EXTRA_KEY_COOLDOWN_TEMPERATURE", 0));
                    break;
                }
                // Unknown methods change nothing and leave result null.
                default: {
                    break;
                }
            }
        }
        return result;
    }
}
