/*
 * Content provider whose only working entry point is call. It lets callers open a module screen or
 * read a stored statistic by method name. The query, insert, update, delete and getType methods
 * return null or zero. Each START method launches an activity and, when the arg string is
 * non-empty, logs a "_DetailPage_Viewed" event for that module with the arg as its Source, then
 * returns null. Each GET method reads one value from local storage or the app lock provider and
 * returns it in a new Bundle under its own key. Unknown method names return null.
 */
package com.bridazo.test;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.storage.LocalStorage;
import com.bridazo.test.module.appprotect.AppLockHomeActivity;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.appprotect.guide.GuideAppProtectedActivity;
import com.bridazo.test.module.batterysaver.BatterySaverScanActivity;
import com.bridazo.test.module.cpucooler.CpuScanActivity;
import com.bridazo.test.module.junkclean.JunkScanActivity;
import com.bridazo.test.module.memoryboost.powerboost.PowerBoostScanActivity;

public class OptimizerContentProvider extends ContentProvider {

    private final String logTag = "OptimizerContentProvider";

    public OptimizerContentProvider() {
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String TAG) {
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

    @Override
    public boolean onCreate() {
        // Reports successful creation without setting anything up, so call depends on singletons
        // created elsewhere.
        return true;
    }

    @Override
    public Bundle call(String method, String TAG, Bundle extras) {
        switch (method) {
            case "METHOD_START_BATTERY": {
                Intent intent = new Intent(getContext(), BatterySaverScanActivity.class);
                // NEW_TASK is required because the provider's context is not an activity.
                // SINGLE_TOP together with CLEAR_TOP reuses an instance already in the task
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);

                if (!TextUtils.isEmpty(TAG)) {
                    Analytics.logEventWithKeyValues("Battery_DetailPage_Viewed", "Source", TAG);
                }
            }
                break;

            case "METHOD_START_MEMORY": {
                Intent intent = null;
                // Remote config chooses the screen. A value of 0, which is also the default, opens
                // the power boost scan; a value of 1 opens MainActivity marked as launched from an
                // external app.
                switch (RemoteConfig.optInteger(0,
                        "Application", "Modules", "BoostType", "HomePage")) {
                    case 0:
                        intent = new Intent(getContext(), PowerBoostScanActivity.class);
                        break;
                    case 1:
                        intent = new Intent(getContext(), MainActivity.class);
                        intent.putExtra("INTENT_EXTRA_IS_FROM_EXTERNAL_APP", true);
                        break;
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);

                if (!TextUtils.isEmpty(TAG)) {
                    Analytics.logEventWithKeyValues("Memory_DetailPage_Viewed", "Source", TAG);
                }
            }
                break;

            case "METHOD_START_JUNK": {
                Intent intent = new Intent(getContext(), JunkScanActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);

                if (!TextUtils.isEmpty(TAG)) {
                    Analytics.logEventWithKeyValues("Junk_DetailPage_Viewed", "Source", TAG);
                }
            }
                break;

            case "METHOD_START_CPU": {
                Intent intent = new Intent(getContext(), CpuScanActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);

                if (!TextUtils.isEmpty(TAG)) {
                    Analytics.logEventWithKeyValues("Cpu_DetailPage_Viewed", "Source", TAG);
                }
            }
                break;

            case "METHOD_START_PRIVACY": {
                Intent intent;
                // Until an app lock password has been set, the user is sent to the guide screen
                // instead of the lock home.
                if (AppLockProvider.isPasswordAlreadySet()) {
                    intent = new Intent(getContext(), AppLockHomeActivity.class);
                } else {
                    intent = new Intent(getContext(), GuideAppProtectedActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);

                if (!TextUtils.isEmpty(TAG)) {
                    Analytics.logEventWithKeyValues("Privacy_DetailPage_Viewed", "Source", TAG);
                }
            }
                break;
            case "METHOD_GET_BATTERY_LAST_CLEAN_TIME": {
                Bundle result = new Bundle();
                // Returns 0 when no clean time has been stored yet.
                long lastCleanTime = LocalStorage.getInstance(getContext(), "optimizer_battery_saver").getLong("PREF_KEY_REAL_CLEAN_TIME", 0L);
                result.putLong("EXTRA_KEY_BATTERY_LAST_CLEAN_TIME", lastCleanTime);
                return result;
            }
            case "METHOD_GET_MEMORY_LAST_CLEAN_TIME": {
                Bundle result = new Bundle();
                long lastCleanTime = LocalStorage.getInstance(getContext(), "optimizer_memory_boost").getLong("PREF_REAL_CLEAN_TIME", 0L);
                result.putLong("EXTRA_KEY_MEMORY_LAST_CLEAN_TIME", lastCleanTime);
                return result;
            }
            case "METHOD_GET_MEMORY_LAST_CLEAN_RESULT_PERCENT": {
                Bundle result = new Bundle();
                // Unlike the time lookups, this one defaults to 30 rather than 0, so callers get
                // 30 before any memory clean has stored a percentage.
                int lastCleanPercentage = LocalStorage.getInstance(getContext(), "optimizer_memory_boost").getInt("PREF_REAL_CLEAN_RESULT_PERCENT", 30);
                result.putInt("EXTRA_KEY_MEMORY_LAST_CLEAN_RESULT_PERCENT", lastCleanPercentage);
                return result;
            }
            case "METHOD_GET_JUNK_LAST_CLEAN_TIME": {
                Bundle result = new Bundle();
                long lastCleanTime = LocalStorage.getInstance(getContext(), "optimizer_junk_clean").getLong("PREF_REAL_CLEAN_TIME", 0L);
                result.putLong("EXTRA_KEY_JUNK_LAST_CLEAN_TIME", lastCleanTime);
                return result;
            }
            case "METHOD_GET_CPU_LAST_CLEAN_TIME": {
                Bundle result = new Bundle();
                long lastCleanTime = LocalStorage.getInstance(getContext(), "optimizer_cpu_cooler").getLong("PREF_KEY_LAST_CLEANED_TIME", 0L);
                result.putLong("EXTRA_KEY_CPU_LAST_CLEAN_TIME", lastCleanTime);
                return result;
            }
            case "METHOD_GET_PRIVACY_LOCK_APP_COUNT": {
                Bundle result = new Bundle();
                // This count comes from AppLockProvider instead of local storage.
                int lockedAppCount = AppLockProvider.getLockedAppCount();
                result.putInt("EXTRA_KEY_PRIVACY_LOCK_APP_COUNT", lockedAppCount);
                return result;
            }
            // Unknown methods fall through to the final return of null, the same result the START
            // methods give.
            default:
                break;
        }

        return null;
    }
}
