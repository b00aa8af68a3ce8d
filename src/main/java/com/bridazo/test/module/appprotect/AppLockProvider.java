/*
 * Keeps app-lock state in one LocalStorage file and serves it to the rest of the app through
 * ContentProvider.call. That state is the locked packages with the time each was locked, the lock
 * style, the gesture and PIN strings, relock and hint flags, intruder-selfie settings and
 * password-recovery data. Each static helper puts its argument into a Bundle under an EXTRA_ key,
 * calls the ".app_lock" authority with a METHOD_ name, and reads the reply Bundle under the same
 * EXTRA_ key. call() switches on that name, reads or writes one storage key and builds a reply
 * only for queries. The locked-app list is stored as JSON array text that readLockedAppMap and
 * saveLockedApps turn into and back from a package-to-timestamp map, and each save is followed by
 * a change notification on the protected_path URI. Some methods change AppLockManager state
 * instead of storage, and the query/insert/delete/update/getType hooks do nothing.
 */
package com.bridazo.test.module.appprotect;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.storage.LocalStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One provider instance answers every call() made to the ".app_lock" authority. Its static helpers
 * are the client side of the same protocol, so a new METHOD_ constant needs both a helper and a
 * matching case in call().
 */
public class AppLockProvider extends ContentProvider {

    /**
     * Name of the single LocalStorage file used by every handler. The locked-app JSON, the
     * passwords, the flags and the intruder settings all share it under different PREF_KEY_ keys.
     */
    private final static String FILE_NAME_APP_LOCK_SETTINGS = "optimizer_app_lock";

    /**
     * Method names passed to ContentResolver.call. Each one is matched as a string by a case in
     * call(), and a name with no case falls through to default and gets a null reply.
     */
    public static final String METHOD_IS_APP_LOCKED = "METHOD_IS_APP_LOCKED";
    public static final String METHOD_ADD_LOCKED_APP = "METHOD_ADD_LOCKED_APP";
    public static final String METHOD_ADD_LOCKED_APP_LIST = "METHOD_ADD_LOCKED_APP_LIST";
    public static final String METHOD_REMOVE_LOCKED_APP = "METHOD_REMOVE_LOCKED_APP";
    public static final String METHOD_REMOVE_ALL_LOCKED_APP = "METHOD_REMOVE_ALL_LOCKED_APP";
    public static final String METHOD_GET_ALL_LOCKED_APP_COUNT = "METHOD_GET_ALL_LOCKED_APP_COUNT";
    public static final String METHOD_GET_ALL_LOCKED_APP_LIST = "METHOD_GET_ALL_LOCKED_APP_LIST";
    public static final String METHOD_GET_ALL_LOCKED_APP_MAP = "METHOD_GET_ALL_LOCKED_APP_MAP";
    public static final String METHOD_IS_PASSWORD_ALREADY_SET = "METHOD_IS_PASSWORD_ALREADY_SET";
    public static final String METHOD_IS_ANY_PASSWORD_NOT_SET = "METHOD_IS_ANY_PASSWORD_NOT_SET";
    public static final String METHOD_SET_LOCK_STYLE = "METHOD_SET_LOCK_STYLE";
    public static final String METHOD_GET_LOCK_STYLE = "METHOD_GET_LOCK_STYLE";
    public static final String METHOD_SET_UNLOCK_GESTURE = "METHOD_SET_UNLOCK_GESTURE";
    public static final String METHOD_GET_UNLOCK_GESTURE = "METHOD_GET_UNLOCK_GESTURE";
    public static final String METHOD_SET_UNLOCK_PIN = "METHOD_SET_UNLOCK_PIN";
    public static final String METHOD_GET_UNLOCK_PIN = "METHOD_GET_UNLOCK_PIN";
    public static final String METHOD_SET_UNLOCK_LINE_HIDE_VALUE = "METHOD_SET_UNLOCK_LINE_HIDE_VALUE";
    public static final String METHOD_IS_UNLOCK_LINE_HIDE = "METHOD_IS_UNLOCK_LINE_HIDE";

    public static final String METHOD_SET_RELOCK_TYPE = "METHOD_SET_RELOCK_TYPE";
    public static final String METHOD_GET_RELOCK_TYPE = "METHOD_GET_RELOCK_TYPE";
    
    public static final String METHOD_SET_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE = "METHOD_SET_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE";
    public static final String METHOD_GET_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE = "METHOD_GET_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE";

    public static final String METHOD_SET_POP_LOCK_SETTING_ALERT_VALUE = "METHOD_SET_POP_LOCK_SETTING_ALERT_VALUE";
    public static final String METHOD_HAVE_POP_LOCK_SETTING_ALERT = "METHOD_HAVE_POP_LOCK_SETTING_ALERT";
    
    /**
     * Unlike most methods, the ignore, last-unlock and top-app-listening methods write nothing to
     * storage. call() hands them to AppLockManager.getInstance() instead.
     */
    public static final String METHOD_SET_ONCE_IGNORE_APP_PACKAGE_NAME = "METHOD_SET_ONCE_IGNORE_APP_PACKAGE_NAME";
    public static final String METHOD_START_IGNORE_LOCK_ON_APP = "METHOD_START_IGNORE_LOCK_ON_APP";
    public static final String METHOD_STOP_IGNORE_LOCK_ON_APP = "METHOD_STOP_IGNORE_LOCK_ON_APP";
    public static final String METHOD_STOP_ALL_IGNORE_LOCK_ON_APP = "METHOD_STOP_ALL_IGNORE_LOCK_ON_APP";
    public static final String METHOD_SET_IGNORE_GAME_TOAST_HINT_PACKAGE_NAME = "METHOD_SET_IGNORE_GAME_TOAST_HINT_PACKAGE_NAME";
    
    public static final String METHOD_SET_LAST_UNLOCK_SUCCESS_PACKAGE_NAME = "METHOD_SET_LAST_UNLOCK_SUCCESS_PACKAGE_NAME";
    
    public static final String METHOD_START_TOP_APP_CHANGE_LISTENING = "METHOD_START_TOP_APP_CHANGE_LISTENING";
    public static final String METHOD_STOP_TOP_APP_CHANGE_LISTENING = "METHOD_STOP_TOP_APP_CHANGE_LISTENING";
    
    public static final String METHOD_SET_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE = "METHOD_SET_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE";
    public static final String METHOD_GET_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE = "METHOD_GET_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE";
    
    public static final String METHOD_SET_INTRUDER_SELFIE_ENABLED_VALUE = "METHOD_SET_INTRUDER_SELFIE_ENABLED_VALUE";
    public static final String METHOD_GET_INTRUDER_SELFIE_ENABLED_VALUE = "METHOD_GET_INTRUDER_SELFIE_ENABLED_VALUE";
    
    public static final String METHOD_SET_NEED_HINT_INTRUDER_VALUE = "METHOD_SET_NEED_HINT_INTRUDER_VALUE";
    public static final String METHOD_NEED_HINT_INTRUDER_VALUE = "METHOD_NEED_HINT_INTRUDER_VALUE";
    
    public static final String METHOD_SET_NEW_INTRUDER_PHOTO = "METHOD_SET_NEW_INTRUDER_PHOTO";
    public static final String METHOD_HAVE_NEW_INTRUDER_PHOTO = "METHOD_HAVE_NEW_INTRUDER_PHOTO";
    
    public static final String METHOD_SET_INTRUDER_SELFIE_TRIGGER_COUNT = "METHOD_SET_INTRUDER_SELFIE_TRIGGER_COUNT";
    public static final String METHOD_GET_INTRUDER_SELFIE_TRIGGER_COUNT = "METHOD_GET_INTRUDER_SELFIE_TRIGGER_COUNT";    
    
    public static final String METHOD_SET_FORGET_PASSWORD_VERIFY_TYPE = "METHOD_SET_FORGET_PASSWORD_VERIFY_TYPE";  
    public static final String METHOD_GET_FORGET_PASSWORD_VERIFY_TYPE = "METHOD_GET_FORGET_PASSWORD_VERIFY_TYPE";  
 
    public static final String METHOD_SET_FORGET_PASSWORD_USER_EMAIL = "METHOD_SET_FORGET_PASSWORD_USER_EMAIL";  
    public static final String METHOD_GET_FORGET_PASSWORD_USER_EMAIL = "METHOD_GET_FORGET_PASSWORD_USER_EMAIL";
    
    /**
     * Bundle keys used in both directions. For example, EXTRA_LOCK_STYLE carries the new style in
     * a SET_LOCK_STYLE request and the stored style in a GET_LOCK_STYLE reply.
     */
    public static final String EXTRA_APP_PACKAGE_NAME = "EXTRA_APP_PACKAGE_NAME";
    public static final String EXTRA_APP_PACKAGE_NAME_LIST = "EXTRA_APP_PACKAGE_NAME_LIST";
    public static final String EXTRA_LOCKED_APP_COUNT = "EXTRA_LOCKED_APP_COUNT";
    public static final String EXTRA_APP_LOCKED_MAP = "EXTRA_APP_LOCKED_MAP";
    public static final String EXTRA_APP_IS_LOCKED = "EXTRA_APP_IS_LOCKED";
    public static final String EXTRA_IS_PASSWORD_ALREADY_SET = "EXTRA_IS_PASSWORD_ALREADY_SET";
    public static final String EXTRA_IS_ANY_PASSWORD_NOT_SET = "EXTRA_IS_ANY_PASSWORD_NOT_SET";
    public static final String EXTRA_LOCK_STYLE = "EXTRA_LOCK_STYLE";
    public static final String EXTRA_UNLOCK_GESTURE = "EXTRA_UNLOCK_GESTURE";
    public static final String EXTRA_UNLOCK_PIN = "EXTRA_UNLOCK_PIN";
    public static final String EXTRA_UNLOCK_LINE_HIDE_VALUE = "EXTRA_UNLOCK_LINE_HIDE_VALUE";
    
    public static final String EXTRA_RELOCK_TYPE = "EXTRA_RELOCK_TYPE";
    
    public static final String EXTRA_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE = "EXTRA_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE";

    public static final String EXTRA_HAVE_POP_LOCK_SETTING_ALERT = "EXTRA_HAVE_POP_LOCK_SETTING_ALERT";
    
    public static final String EXTRA_ONCE_IGNORE_APP_PACKAGE_NAME = "EXTRA_ONCE_IGNORE_APP_PACKAGE_NAME";
    public static final String EXTRA_IGNORE_LOCK_ON_APP_PACKAGE_NAME = "EXTRA_IGNORE_LOCK_ON_APP_PACKAGE_NAME";
    public static final String EXTRA_LAST_UNLOCK_SUCCESS_PACKAGE_NAME = "EXTRA_LAST_UNLOCK_SUCCESS_PACKAGE_NAME";
    
    public static final String EXTRA_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE = "EXTRA_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE";
    
    public static final String EXTRA_INTRUDER_SELFIE_ENABLED_VALUE = "EXTRA_INTRUDER_SELFIE_ENABLED_VALUE";

    public static final String EXTRA_NEED_HINT_INTRUDER_VALUE = "EXTRA_NEED_HINT_INTRUDER_VALUE";
    
    public static final String EXTRA_HAVE_NEW_INTRUDER_PHOTO = "EXTRA_HAVE_NEW_INTRUDER_PHOTO";
    
    public static final String EXTRA_INTRUDER_SELFIE_TRIGGER_COUNT = "EXTRA_INTRUDER_SELFIE_TRIGGER_COUNT";

    public static final String EXTRA_FORGET_PASSWORD_VERIFY_TYPE_VALUE = "EXTRA_FORGET_PASSWORD_VERIFY_TYPE_VALUE";
    
    public static final String EXTRA_FORGET_PASSWORD_USER_EMAIL = "EXTRA_FORGET_PASSWORD_USER_EMAIL";
    
    /**
     * Field names inside each element of the stored locked-app array. An element looks like
     * {"JSON_KEY_APP_PACKAGE_NAME":"com.x","JSON_KEY_APP_LOCK_TIME_STAMP":1000}.
     */
    private static final String JSON_KEY_APP_PACKAGE_NAME = "JSON_KEY_APP_PACKAGE_NAME";

    private static final String JSON_KEY_APP_LOCK_TIME_STAMP = "JSON_KEY_APP_LOCK_TIME_STAMP";

    /**
     * Keys of the stored gesture and PIN strings. An empty string under either key is what the
     * password-state checks in call() treat as not set.
     */
    public static final String PREF_KEY_GESTURE_PASSWORD = "PREF_KEY_GESTURE_PASSWORD";
    public static final String PREF_KEY_PIN_PASSWORD = "PREF_KEY_PIN_PASSWORD";
    private static final String PREF_KEY_PASSWORD_STYLE = "PREF_KEY_PASSWORD_STYLE";
    private static final String PREF_KEY_ENABLE_GESTURE_HIDING = "PREF_KEY_ENABLE_GESTURE_HIDING";
    /**
     * Holds the whole locked-app list as JSON array text, read and written only through
     * readLockedAppMap and saveLockedApps, apart from the substring check in METHOD_IS_APP_LOCKED.
     */
    private static final String PREF_KEY_LOCKED_APP = "PREF_KEY_LOCKED_APP";
    private static final String PREF_KEY_RE_LOCK_TYPE = "PREF_KEY_RE_LOCK_TYPE";
    private static final String PREF_KEY_NEED_HINT_RELOCK_AFTER_SCREEN_OFF = "PREF_KEY_NEED_HINT_RELOCK_AFTER_SCREEN_OFF";
    private static final String PREF_KEY_HAVE_POP_LOCK_SETTING_ALERT = "PREF_KEY_HAVE_POP_LOCK_SETTING_ALERT";
    private static final String PREF_KEY_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION = "PREF_KEY_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION";
    private static final String PREF_KEY_INTRUDER_SELFIE_ENABLED = "PREF_KEY_INTRUDER_SELFIE_ENABLED";
    private static final String PREF_KEY_NEED_HINT_INTRUDER = "PREF_KEY_NEED_HINT_INTRUDER";
    private static final String PREF_KEY_HAVE_NEW_INTRUDER_PHOTO = "PREF_KEY_HAVE_NEW_INTRUDER_PHOTO";
    private static final String PREF_KEY_INTRUDER_SELFIE_TRIGGER_COUNT = "PREF_KEY_INTRUDER_SELFIE_TRIGGER_COUNT";
    private static final String PREF_KEY_FORGET_PASSWORD_VERIFY_TYPE = "PREF_KEY_FORGET_PASSWORD_VERIFY_TYPE";
    private static final String PREF_KEY_FORGET_PASSWORD_USER_EMAIL = "PREF_KEY_FORGET_PASSWORD_USER_EMAIL";

    /**
     * The count is the number of keys in the parsed map, so a package that appears twice in the
     * stored JSON counts once.
     */
    public static int getLockedAppCount() {
        return AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_GET_ALL_LOCKED_APP_COUNT, null, null).getInt(AppLockProvider.EXTRA_LOCKED_APP_COUNT);
    }

    /**
     * The list comes from the key set of a HashMap, so its order follows hashing and not lock
     * time. Use getLockedAppMap when timestamps matter.
     */
    public static List<String> getLockedAppList() {
        return AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_GET_ALL_LOCKED_APP_LIST, null, null).getStringArrayList(AppLockProvider.EXTRA_APP_PACKAGE_NAME_LIST);
    }

    /**
     * The reply carries the provider's HashMap through Bundle serialization, and the unchecked
     * cast restores its generic type. Values are lock times in milliseconds from
     * System.currentTimeMillis, or 0 for entries stored without a timestamp.
     */
    public static Map<String, Long> getLockedAppMap() {
        return (Map<String, Long>) AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_GET_ALL_LOCKED_APP_MAP, null, null).getSerializable(AppLockProvider.EXTRA_APP_LOCKED_MAP);
    }

    /**
     * A null or empty name returns false at once without a provider call. Otherwise the provider
     * answers with a substring test on the stored JSON text rather than a parse.
     */
    public static boolean isAppLocked(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString(AppLockProvider.EXTRA_APP_PACKAGE_NAME, packageName);
        return AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_IS_APP_LOCKED, null, bundle).getBoolean(AppLockProvider.EXTRA_APP_IS_LOCKED);
    }

    /**
     * True only when a lock style has been stored and the secret belonging to that style is
     * non-empty. See METHOD_IS_PASSWORD_ALREADY_SET in call().
     */
    public static boolean isPasswordAlreadySet() {
        return AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_IS_PASSWORD_ALREADY_SET, null, null).getBoolean(AppLockProvider.EXTRA_IS_PASSWORD_ALREADY_SET);
    }

    /**
     * No range check is done here or in the provider's setter. The raw int is stored, and the
     * getters read back 101 for any value other than 102.
     */
    public static void setLockStyle(int lockStyle) {
        Bundle bundle = new Bundle();
        bundle.putInt(AppLockProvider.EXTRA_LOCK_STYLE, lockStyle);
        AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_SET_LOCK_STYLE, null, bundle);
    }

    /**
     * The provider already limits the reply to 101 or 102. This switch repeats that mapping, so
     * any other value yields 101, including the 0 that Bundle.getInt returns for an absent key.
     */
    public static int getLockStyle() {
        Bundle bundle = AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_GET_LOCK_STYLE, null, null);
        switch (bundle.getInt(AppLockProvider.EXTRA_LOCK_STYLE)) {
            case 101:
                return 101;
            case 102:
                return 102;
            default:
                return 101;
        }
    }

    /**
     * Null or empty strings are dropped without a provider call, so this helper cannot be used to
     * clear the stored gesture.
     */
    public static void setUnlockGesture(String gestureString) {
        if (!TextUtils.isEmpty(gestureString)) {
            Bundle bundle = new Bundle();
            bundle.putString(AppLockProvider.EXTRA_UNLOCK_GESTURE, gestureString);
            AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_SET_UNLOCK_GESTURE, null, bundle);
        }
    }

    /**
     * The provider reads the gesture with "" as the storage default and always puts the result in
     * its reply.
     */
    public static String getUnlockGesture() {
        Bundle bundle = AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_GET_UNLOCK_GESTURE, null, null);
        return bundle.getString(AppLockProvider.EXTRA_UNLOCK_GESTURE);
    }

    /**
     * Same guard as setUnlockGesture: an empty PIN is never sent, so the stored PIN cannot be
     * cleared through this helper.
     */
    public static void setUnlockPin(String pin) {
        if (!TextUtils.isEmpty(pin)) {
            Bundle bundle = new Bundle();
            bundle.putString(AppLockProvider.EXTRA_UNLOCK_PIN, pin);
            AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_SET_UNLOCK_PIN, null, bundle);
        }
    }

    public static String getUnlockPin() {
        Bundle bundle = AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_GET_UNLOCK_PIN, null, null);
        return bundle.getString(AppLockProvider.EXTRA_UNLOCK_PIN);
    }

    public static void setUnlockLineHide(boolean hide) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(AppLockProvider.EXTRA_UNLOCK_LINE_HIDE_VALUE, hide);
        AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_SET_UNLOCK_LINE_HIDE_VALUE, null, bundle);
    }

    /**
     * The provider reads the flag with false as the storage default.
     */
    public static boolean isUnlockLineHide() {
        Bundle bundle = AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_IS_UNLOCK_LINE_HIDE, null, null);
        return bundle.getBoolean(AppLockProvider.EXTRA_UNLOCK_LINE_HIDE_VALUE);
    }

    /**
     * The provider stores the int as given. For 1 or 2 it also calls AppLockManager.setLockMode
     * with that value at once, and other values are stored without a mode change.
     */
    public static void setRelockType(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(AppLockProvider.EXTRA_RELOCK_TYPE, type);
        AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_SET_RELOCK_TYPE, null, bundle);
    }

    /**
     * Resolves the relock type to 1 or 2. For example, stored 2 gives 2. Nothing stored with a
     * remote RelockType of 2 gives 2. Stored 7 with a remote 3 leaves type at 3 after the first
     * switch, and the second switch then gives 1.
     */
    public static int getRelockType() {
        int type = RemoteConfig.getInteger(1, "Application", "Modules", "RelockType");
        
        Bundle bundle = AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_GET_RELOCK_TYPE, null, null);
        // an unknown stored type falls back to the remote default
        switch (bundle.getInt(AppLockProvider.EXTRA_RELOCK_TYPE, type)) {
        case 1:
            type = 1;
            break;
        case 2:
            type = 2;
            break;
        default:
            break;
        }
        
        // The second switch keeps the result within {1, 2} even when the remote value itself is
        // outside that range.
        int finalType = 1;
        
        switch (type) {
        case 1:
            finalType = 1;
            break;
        case 2:
            finalType = 2;
            break;
        default:
            finalType = 1;
            break;
        }
        return finalType;
    }
    
    /**
     * Only false is ever written here. A true result from the getter comes from the provider's
     * default when nothing is stored, and that default depends on the relock type.
     */
    public static void resetNeedHintRelockAfterScreenOff() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(AppLockProvider.EXTRA_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE, false);
        AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_SET_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE, null, bundle);
    }
    
    /**
     * Until resetNeedHintRelockAfterScreenOff writes false, the answer equals "relock type is 1",
     * using the stored relock type or else the remote RelockType value.
     */
    public static boolean isNeedHintRelockAfterScreenOff() {
        Bundle bundle = AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_GET_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE, null, null);
        return bundle.getBoolean(AppLockProvider.EXTRA_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE);
    }

    /**
     * An empty name sends nothing. Locking a package that is already locked replaces its timestamp
     * with the current time.
     */
    public static void addLockedApp(String appPackageName) {
        if (!TextUtils.isEmpty(appPackageName)) {
            Bundle bundle = new Bundle();
            bundle.putString(AppLockProvider.EXTRA_APP_PACKAGE_NAME, appPackageName);
            AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_ADD_LOCKED_APP, null, bundle);
        }
    }

    /**
     * The list must not be null because isEmpty is called on it directly. An empty list sends
     * nothing, and packages already locked get fresh timestamps.
     */
    public static void addLockedApps(ArrayList<String> appPackageNameList) {
        if (!appPackageNameList.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(AppLockProvider.EXTRA_APP_PACKAGE_NAME_LIST, appPackageNameList);
            AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_ADD_LOCKED_APP_LIST, null, bundle);
        }
    }

    /**
     * Removing a package that is not in the map leaves storage untouched and raises no change
     * notification.
     */
    public static void removeLockedApp(String appPackageName) {
        if (!TextUtils.isEmpty(appPackageName)) {
            Bundle bundle = new Bundle();
            bundle.putString(AppLockProvider.EXTRA_APP_PACKAGE_NAME, appPackageName);
            AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_REMOVE_LOCKED_APP, null, bundle);
        }
    }

    /**
     * Always saves an empty array and notifies, even if nothing was locked.
     */
    public static void removeAllLockedApps() {
        AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_REMOVE_ALL_LOCKED_APP, null, null);
    }

    /**
     * The name replaces AppLockManager.mSkippedPackage in memory, and null is passed through
     * unchanged. A NullPointerException thrown by the call is printed and swallowed, so callers
     * see no exception.
     */
    public static void setOnceIgnoreAppPackageName(String appPackageName) {
        Bundle bundle = new Bundle();
        bundle.putString(AppLockProvider.EXTRA_ONCE_IGNORE_APP_PACKAGE_NAME, appPackageName);
        try {
            AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_SET_ONCE_IGNORE_APP_PACKAGE_NAME, null, bundle);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Adds the name to AppLockManager.mIgnoredPackages. It stays there until stopIgnoreLockOnApp
     * removes it or METHOD_STOP_ALL_IGNORE_LOCK_ON_APP clears the collection, and nothing is
     * persisted.
     */
    public static void startIgnoreLockOnApp(String appPackageName) {
        Bundle bundle = new Bundle();
        bundle.putString(AppLockProvider.EXTRA_IGNORE_LOCK_ON_APP_PACKAGE_NAME, appPackageName);
        try {
            AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_START_IGNORE_LOCK_ON_APP, null, bundle);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Removes one name from AppLockManager.mIgnoredPackages, with the same NullPointerException
     * handling as startIgnoreLockOnApp.
     */
    public static void stopIgnoreLockOnApp(String appPackageName) {
        Bundle bundle = new Bundle();
        bundle.putString(AppLockProvider.EXTRA_IGNORE_LOCK_ON_APP_PACKAGE_NAME, appPackageName);
        try {
            AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_STOP_IGNORE_LOCK_ON_APP, null, bundle);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The provider passes the name to AppLockManager.resetToastCount and stores nothing.
     */
    public static void setLastUnlockSuccessPackageName(String appPackageName) {
        Bundle bundle = new Bundle();
        bundle.putString(AppLockProvider.EXTRA_LAST_UNLOCK_SUCCESS_PACKAGE_NAME, appPackageName);
        AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_SET_LAST_UNLOCK_SUCCESS_PACKAGE_NAME, null, bundle);
    }

    /**
     * Both listening helpers run AppLockManager.startMonitoring or stopMonitoring under
     * settingsLock, so a start and a stop never overlap.
     */
    public static void startTopAppChangeListening() {
        AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_START_TOP_APP_CHANGE_LISTENING, null, null);
    }
    
    public static void stopTopAppChangeListening() {
        AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_STOP_TOP_APP_CHANGE_LISTENING, null, null);
    }
    
    /**
     * Only true is ever written through this helper. The getter reads false until it has been
     * called.
     */
    public static void markUsageAccessPermissionGiven() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(AppLockProvider.EXTRA_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE, true);
        AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_SET_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE, null, bundle);
    }
    
    public static boolean hasBeenGivenUsageAccessPermission() {
        Bundle bundle = AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_GET_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE, null, null);
        return bundle.getBoolean(AppLockProvider.EXTRA_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE);
    }
    
    /**
     * When nothing is stored, the provider falls back to the RemoteConfig value at
     * Application/Modules/AppLock/SwitchIntruderOn.
     */
    public static boolean isIntruderSelfieEnabled() {
        Bundle bundle = AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_GET_INTRUDER_SELFIE_ENABLED_VALUE, null, null);
        return bundle.getBoolean(AppLockProvider.EXTRA_INTRUDER_SELFIE_ENABLED_VALUE);
    }
    
    public static void setIntruderSelfieEnabled(boolean enabled) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(AppLockProvider.EXTRA_INTRUDER_SELFIE_ENABLED_VALUE, enabled);
        AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_SET_INTRUDER_SELFIE_ENABLED_VALUE, null, bundle);
    }

    /**
     * The provider's getter for this flag reads true until a value has been stored.
     */
    public static void setNeedHintIntruder(boolean need) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(AppLockProvider.EXTRA_NEED_HINT_INTRUDER_VALUE, need);
        AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_SET_NEED_HINT_INTRUDER_VALUE, null, bundle);
    }
    
    /**
     * Reads false until setNewIntruderPhoto(true) has stored a value.
     */
    public static boolean hasNewIntruderPhoto() {
        Bundle bundle = AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_HAVE_NEW_INTRUDER_PHOTO, null, null);
        return bundle.getBoolean(AppLockProvider.EXTRA_HAVE_NEW_INTRUDER_PHOTO);
    }
    
    public static void setNewIntruderPhoto(boolean hasNew) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(AppLockProvider.EXTRA_HAVE_NEW_INTRUDER_PHOTO, hasNew);
        AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_SET_NEW_INTRUDER_PHOTO, null, bundle);
    }

    /**
     * The provider reads the count with 3 as the storage default.
     */
    public static int getIntruderSelfieTriggerCount() {
        Bundle bundle = AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_GET_INTRUDER_SELFIE_TRIGGER_COUNT, null, null);
        return bundle.getInt(AppLockProvider.EXTRA_INTRUDER_SELFIE_TRIGGER_COUNT);
    }
    
    public static void setIntruderSelfieTriggerCount(int count) {
        Bundle bundle = new Bundle();
        bundle.putInt(AppLockProvider.EXTRA_INTRUDER_SELFIE_TRIGGER_COUNT, count);
        AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_SET_INTRUDER_SELFIE_TRIGGER_COUNT, null, bundle);
    }

    /**
     * The provider reads with -1 as the storage default, so -1 means no verify type has been
     * chosen.
     */
    public static int getForgetPasswordVerifyType() {
        Bundle bundle = AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_GET_FORGET_PASSWORD_VERIFY_TYPE, null, null);
        return bundle.getInt(AppLockProvider.EXTRA_FORGET_PASSWORD_VERIFY_TYPE_VALUE);
    }
    
    public static void setForgetPasswordVerifyType(int verifyType) {
        Bundle bundle = new Bundle();
        bundle.putInt(AppLockProvider.EXTRA_FORGET_PASSWORD_VERIFY_TYPE_VALUE, verifyType);
        AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_SET_FORGET_PASSWORD_VERIFY_TYPE, null, bundle);
    }
    
    /**
     * The provider reads with "" as the storage default, so an empty string means no email has
     * been stored.
     */
    public static String getForgetPasswordUserEmail() {
        Bundle bundle = AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_GET_FORGET_PASSWORD_USER_EMAIL, null, null);
        return bundle.getString(AppLockProvider.EXTRA_FORGET_PASSWORD_USER_EMAIL);
    }
    
    public static void setForgetPasswordUserEmail(String userEmail) {
        Bundle bundle = new Bundle();
        bundle.putString(AppLockProvider.EXTRA_FORGET_PASSWORD_USER_EMAIL, userEmail);
        AppFramework.getContext().getContentResolver().call(getAppLockUri(), AppLockProvider.METHOD_SET_FORGET_PASSWORD_USER_EMAIL, null, bundle);
    }
    
    /**
     * No setup is needed. Each handler obtains its LocalStorage instance through getContext() when
     * it runs.
     */
    @Override
    public boolean onCreate() {

        return true;
    }

    /**
     * Data is exchanged only through call(). The standard CRUD hooks below return null or 0 and
     * touch nothing.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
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
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The authority is the host package name plus ".app_lock". The provider must be registered
     * under that authority for ContentResolver.call to reach it.
     */
    private static Uri getAppLockUri() {
        return Uri.parse("content://" + AppFramework.getContext().getPackageName() + ".app_lock/");
    }

    /**
     * Used only as the target of notifyChange after the locked-app list is saved, so observers
     * registered on this URI learn that the list changed.
     */
    private static Uri getProtectedPathUri() {
        return Uri.parse("content://" + AppFramework.getContext().getPackageName() + ".app_lock/protected_path");
    }

    /**
     * Three monitors serialize the handlers in groups. appListLock covers the read-modify-write of
     * the locked-app JSON. Without it, two concurrent adds could each read the same old map, and
     * the later save would drop the other's entry.
     */
    private final Object appListLock = new Object();
    private final Object settingsLock = new Object();
    private final Object intruderLock = new Object();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = null;
        String packageName = null;
        switch (method) {
            // Trace: stored {b:100}, add "a" → {b:100, a:now}, then the whole map is saved and a
            // change notification is raised. Adding "b" again instead would replace 100 with now.
            case METHOD_ADD_LOCKED_APP:
                synchronized (appListLock) {
                    Map<String, Long> allApps = readLockedAppMap();
                    packageName = extras.getString(EXTRA_APP_PACKAGE_NAME);
                    allApps.put(packageName, System.currentTimeMillis());
                    saveLockedApps(allApps);
                    getContext().getContentResolver().notifyChange(getProtectedPathUri(), null);
                }
                break;
            // Each package gets its own System.currentTimeMillis reading, so timestamps in one
            // batch may differ slightly. A missing list saves nothing and raises no notification.
            case METHOD_ADD_LOCKED_APP_LIST:
                synchronized (appListLock) {
                    Map<String, Long> allApps = readLockedAppMap();
                    ArrayList<String> packageNameList = extras.getStringArrayList(EXTRA_APP_PACKAGE_NAME_LIST);

                    if (packageNameList != null) {
                        for (String tempPackageName : packageNameList) {
                            allApps.put(tempPackageName, System.currentTimeMillis());
                        }
                        saveLockedApps(allApps);
                        getContext().getContentResolver().notifyChange(getProtectedPathUri(), null);
                    }
                }
                break;
            // Map.remove returns null when the package was absent, so storage is rewritten and
            // observers are notified only when something was actually removed.
            case METHOD_REMOVE_LOCKED_APP:
                synchronized (appListLock) {
                    Map<String, Long> allApps = readLockedAppMap();
                    packageName = extras.getString(EXTRA_APP_PACKAGE_NAME);
                    if (allApps.remove(packageName) != null) {
                        saveLockedApps(allApps);
                        getContext().getContentResolver().notifyChange(getProtectedPathUri(), null);
                    }
                }
                break;
            // Skips reading the old map and saves an empty array straight away.
            case METHOD_REMOVE_ALL_LOCKED_APP:
                synchronized (appListLock) {
                    Map<String, Long> allApps = new HashMap<>();
                    saveLockedApps(allApps);
                    getContext().getContentResolver().notifyChange(getProtectedPathUri(), null);
                }
                break;
            // Tests the raw JSON text for the package name wrapped in quotes instead of parsing
            // it. With text containing "com.x", asking for com.x matches. The quotes stop com.x
            // from matching a stored "com.xy".
            case METHOD_IS_APP_LOCKED:
                synchronized (appListLock) {
                    bundle = new Bundle();
                    packageName = extras.getString(EXTRA_APP_PACKAGE_NAME);
                    String jsonString = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getString(PREF_KEY_LOCKED_APP, "");
                    bundle.putBoolean(EXTRA_APP_IS_LOCKED, !TextUtils.isEmpty(jsonString) && jsonString.contains("\"" + packageName + "\""));
                }
                break;
            // The count is the number of map keys, so duplicate entries in the stored array count
            // once.
            case METHOD_GET_ALL_LOCKED_APP_COUNT:
                synchronized (appListLock) {
                    bundle = new Bundle();
                    bundle.putInt(EXTRA_LOCKED_APP_COUNT, readLockedAppMap().keySet().size());
                }
                break;
            case METHOD_GET_ALL_LOCKED_APP_MAP:
                synchronized (appListLock) {
                    bundle = new Bundle();
                    bundle.putSerializable(EXTRA_APP_LOCKED_MAP, readLockedAppMap());
                }
                break;
            // The keys are copied into an ArrayList because Bundle.putStringArrayList requires
            // that type.
            case METHOD_GET_ALL_LOCKED_APP_LIST:
                synchronized (appListLock) {
                    ArrayList<String> packageNameList = new ArrayList<>();
                    for (String s : readLockedAppMap().keySet()) {
                        packageNameList.add(s);
                    }
                    bundle = new Bundle();
                    bundle.putStringArrayList(EXTRA_APP_PACKAGE_NAME_LIST, packageNameList);
                }
                break;
            // Stores the raw int without validation. The getter below maps unexpected values to
            // 101.
            case METHOD_SET_LOCK_STYLE:
                synchronized (settingsLock) {
                    LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).putInt(PREF_KEY_PASSWORD_STYLE, extras.getInt(EXTRA_LOCK_STYLE));
                }
                break;
            // Reads with 101 as the storage default. Any stored value other than 101 or 102 is
            // reported as 101.
            case METHOD_GET_LOCK_STYLE:
                synchronized (settingsLock) {
                    bundle = new Bundle();
                    int style = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getInt(PREF_KEY_PASSWORD_STYLE, 101);
                    switch (style) {
                        case 101:
                            bundle.putInt(EXTRA_LOCK_STYLE, 101);
                            break;
                        case 102:
                            bundle.putInt(EXTRA_LOCK_STYLE, 102);
                            break;
                        default:
                            bundle.putInt(EXTRA_LOCK_STYLE, 101);
                    }
                }
                break;
            // Reading with -1 as the storage default tells "never chosen" apart from the two
            // styles. Only the secret for the current style is checked: style 102 with an empty
            // PIN gives false, and style 102 with a non-empty PIN gives true, whatever the gesture
            // holds.
            case METHOD_IS_PASSWORD_ALREADY_SET:
                synchronized (settingsLock) {
                    bundle = new Bundle();
                    int style = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getInt(PREF_KEY_PASSWORD_STYLE, -1);
                    if(style >= 0) {
                        switch (style) {
                            case 101:
                                bundle.putBoolean(EXTRA_IS_PASSWORD_ALREADY_SET, !"".equals(LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getString(PREF_KEY_GESTURE_PASSWORD, "")));
                                break;
                            case 102:
                                bundle.putBoolean(EXTRA_IS_PASSWORD_ALREADY_SET, !"".equals(LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getString(PREF_KEY_PIN_PASSWORD, "")));
                                break;
                            default:
                                bundle.putBoolean(EXTRA_IS_PASSWORD_ALREADY_SET, false);
                        }
                    } else {
                        bundle.putBoolean(EXTRA_IS_PASSWORD_ALREADY_SET, false);
                    }
                    
                }
                break;
            // Unlike METHOD_IS_PASSWORD_ALREADY_SET, this ignores the current style and looks at
            // both stored secrets.
            case METHOD_IS_ANY_PASSWORD_NOT_SET:
                synchronized (settingsLock) {
                    bundle = new Bundle();
                    String gestureString = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getString(PREF_KEY_GESTURE_PASSWORD, "");
                    String pinString = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getString(PREF_KEY_PIN_PASSWORD, "");
                    // true when either the gesture or the PIN is not set
                    boolean isAnyPasswordNotSet = "".equals(gestureString) || "".equals(pinString);
                    bundle.putBoolean(EXTRA_IS_ANY_PASSWORD_NOT_SET, isAnyPasswordNotSet);
                }
                break;
            // Whatever string arrives is stored, including null from a direct call. Only the
            // static helper filters out empty values.
            case METHOD_SET_UNLOCK_GESTURE:
                synchronized (settingsLock) {
                    LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).putString(PREF_KEY_GESTURE_PASSWORD, extras.getString(EXTRA_UNLOCK_GESTURE));
                }
                break;
            case METHOD_GET_UNLOCK_GESTURE:
                synchronized (settingsLock) {
                    bundle = new Bundle();
                    String value = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getString(PREF_KEY_GESTURE_PASSWORD, "");
                    bundle.putString(EXTRA_UNLOCK_GESTURE, value);
                }
                break;
            case METHOD_SET_UNLOCK_PIN:
                synchronized (settingsLock) {
                    LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).putString(PREF_KEY_PIN_PASSWORD, extras.getString(EXTRA_UNLOCK_PIN));
                }
                break;
            case METHOD_GET_UNLOCK_PIN:
                synchronized (settingsLock) {
                    bundle = new Bundle();
                    String value = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getString(PREF_KEY_PIN_PASSWORD, "");
                    bundle.putString(EXTRA_UNLOCK_PIN, value);
                }
                break;
            case METHOD_SET_UNLOCK_LINE_HIDE_VALUE:
                synchronized (settingsLock) {
                    LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).putBoolean(PREF_KEY_ENABLE_GESTURE_HIDING, extras.getBoolean(EXTRA_UNLOCK_LINE_HIDE_VALUE));
                }
                break;
            case METHOD_IS_UNLOCK_LINE_HIDE:
                synchronized (settingsLock) {
                    bundle = new Bundle();
                    boolean value = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getBoolean(PREF_KEY_ENABLE_GESTURE_HIDING, false);
                    bundle.putBoolean(EXTRA_UNLOCK_LINE_HIDE_VALUE, value);
                }
                break;
            // The int is stored first, and only 1 or 2 also changes AppLockManager's lock mode.
            // Any other value is stored but leaves the mode as it was.
            case METHOD_SET_RELOCK_TYPE:
                synchronized (settingsLock) {
                    LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).putInt(PREF_KEY_RE_LOCK_TYPE, extras.getInt(EXTRA_RELOCK_TYPE));
                    
                    switch (extras.getInt(EXTRA_RELOCK_TYPE)) {
                    case 1:
                        AppLockManager.getInstance().setLockMode(1);
                        break;
                    case 2:
                        AppLockManager.getInstance().setLockMode(2);
                        break;
                    }
                }
                break;
                
            // The stored value is sent back unclamped, and the remote RelockType value is used
            // when nothing is stored. getRelockType then narrows the result to 1 or 2.
            case METHOD_GET_RELOCK_TYPE:
                synchronized (settingsLock) {
                    bundle = new Bundle();
                    int defaultType = RemoteConfig.getInteger(1, "Application", "Modules", "RelockType");
                    int value = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getInt(PREF_KEY_RE_LOCK_TYPE, defaultType);
                    bundle.putInt(EXTRA_RELOCK_TYPE, value);
                }
                break;
            case METHOD_SET_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE:
                synchronized (settingsLock) {
                    LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).putBoolean(PREF_KEY_NEED_HINT_RELOCK_AFTER_SCREEN_OFF, extras.getBoolean(EXTRA_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE));
                }
                break;
                
            // The flag's default follows the relock type. For example, with nothing stored and a
            // remote RelockType of 1, type is 1 and the flag reads true. With a stored type of 2
            // it reads false until a value is written.
            case METHOD_GET_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE:
                synchronized (settingsLock) {
                    bundle = new Bundle();
                    int defaultType = RemoteConfig.getInteger(1, "Application", "Modules", "RelockType");
                    int type = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getInt(PREF_KEY_RE_LOCK_TYPE, defaultType);
                    boolean value = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getBoolean(PREF_KEY_NEED_HINT_RELOCK_AFTER_SCREEN_OFF, type == 1);
                    bundle.putBoolean(EXTRA_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE, value);
                }
                break;
                
            case METHOD_SET_POP_LOCK_SETTING_ALERT_VALUE:
                synchronized (settingsLock) {
                    LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).putBoolean(PREF_KEY_HAVE_POP_LOCK_SETTING_ALERT, extras.getBoolean(EXTRA_HAVE_POP_LOCK_SETTING_ALERT));
                }
                break;
            // Reads false until METHOD_SET_POP_LOCK_SETTING_ALERT_VALUE has stored a value.
            case METHOD_HAVE_POP_LOCK_SETTING_ALERT:
                synchronized (settingsLock) {
                    bundle = new Bundle();
                    boolean value = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getBoolean(PREF_KEY_HAVE_POP_LOCK_SETTING_ALERT, false);
                    bundle.putBoolean(EXTRA_HAVE_POP_LOCK_SETTING_ALERT, value);
                }
                break;
                
            // Replaces AppLockManager's single mSkippedPackage field, so a newer name overwrites
            // the previous one. Nothing is written to storage.
            case METHOD_SET_ONCE_IGNORE_APP_PACKAGE_NAME:
                synchronized (settingsLock) {
                    AppLockManager.getInstance().mSkippedPackage = extras.getString(EXTRA_ONCE_IGNORE_APP_PACKAGE_NAME);
                }
                break;
            // These cases change AppLockManager's in-memory mIgnoredPackages collection under
            // settingsLock. Nothing reaches LocalStorage.
            case METHOD_START_IGNORE_LOCK_ON_APP:
                synchronized (settingsLock) {
                    AppLockManager.getInstance().mIgnoredPackages.add(extras.getString(EXTRA_IGNORE_LOCK_ON_APP_PACKAGE_NAME));
                }
                break;
            case METHOD_STOP_IGNORE_LOCK_ON_APP:
                synchronized (settingsLock) {
                    AppLockManager.getInstance().mIgnoredPackages.remove(extras.getString(EXTRA_IGNORE_LOCK_ON_APP_PACKAGE_NAME));
                }
                break;
            case METHOD_STOP_ALL_IGNORE_LOCK_ON_APP:
                synchronized (settingsLock) {
                    AppLockManager.getInstance().mIgnoredPackages.clear();
                }
                break;
                
           case METHOD_SET_IGNORE_GAME_TOAST_HINT_PACKAGE_NAME:
               synchronized (settingsLock) {
               }
               break;
               
           // Hands the package name to AppLockManager.resetToastCount. No storage key is involved.
           case METHOD_SET_LAST_UNLOCK_SUCCESS_PACKAGE_NAME:
               synchronized (settingsLock) {
                   AppLockManager.getInstance().resetToastCount(extras.getString(EXTRA_LAST_UNLOCK_SUCCESS_PACKAGE_NAME));
               }
               break;
               
           // Both monitoring cases share settingsLock, so a start and a stop arriving together run
           // one after the other.
           case METHOD_START_TOP_APP_CHANGE_LISTENING:
               synchronized (settingsLock) {
                   AppLockManager.getInstance().startMonitoring();
               }
               break;
           case METHOD_STOP_TOP_APP_CHANGE_LISTENING:
               synchronized (settingsLock) {
                   AppLockManager.getInstance().stopMonitoring();
               }
               break;
               
           case METHOD_SET_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE:
               synchronized (settingsLock) {
                   LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).putBoolean(PREF_KEY_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION, extras.getBoolean(EXTRA_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE));
               }
               break;
           case METHOD_GET_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE:
               synchronized (settingsLock) {
                   bundle = new Bundle();
                   boolean value = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getBoolean(PREF_KEY_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION, false);
                   bundle.putBoolean(EXTRA_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE, value);
               }
               break;
               
           // Intruder settings use their own monitor, so they never wait on app-list or
           // general-settings handlers.
           case METHOD_SET_INTRUDER_SELFIE_ENABLED_VALUE:
               synchronized (intruderLock) {
                   LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).putBoolean(PREF_KEY_INTRUDER_SELFIE_ENABLED, extras.getBoolean(EXTRA_INTRUDER_SELFIE_ENABLED_VALUE));
               }
               break;
           // A stored value wins. Otherwise the default comes from RemoteConfig at
           // Application/Modules/AppLock/SwitchIntruderOn.
           case METHOD_GET_INTRUDER_SELFIE_ENABLED_VALUE:
               synchronized (intruderLock) {
                   bundle = new Bundle();
                   boolean defaultSetting = RemoteConfig.getBoolean(false, "Application", "Modules", "AppLock", "SwitchIntruderOn");
                   boolean value = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getBoolean(PREF_KEY_INTRUDER_SELFIE_ENABLED, defaultSetting);
                   bundle.putBoolean(EXTRA_INTRUDER_SELFIE_ENABLED_VALUE, value);
               }
               break;

           case METHOD_SET_NEED_HINT_INTRUDER_VALUE:
               synchronized (intruderLock) {
                   LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).putBoolean(PREF_KEY_NEED_HINT_INTRUDER, extras.getBoolean(EXTRA_NEED_HINT_INTRUDER_VALUE));
               }
               break;
           // Reads true until a value has been stored through METHOD_SET_NEED_HINT_INTRUDER_VALUE.
           case METHOD_NEED_HINT_INTRUDER_VALUE:
               synchronized (intruderLock) {
                   bundle = new Bundle();
                   boolean value = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getBoolean(PREF_KEY_NEED_HINT_INTRUDER, true);
                   bundle.putBoolean(EXTRA_NEED_HINT_INTRUDER_VALUE, value);
               }
               break;
               
           case METHOD_SET_NEW_INTRUDER_PHOTO:
               synchronized (intruderLock) {
                   LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).putBoolean(PREF_KEY_HAVE_NEW_INTRUDER_PHOTO, extras.getBoolean(EXTRA_HAVE_NEW_INTRUDER_PHOTO));
               }
               break;
           case METHOD_HAVE_NEW_INTRUDER_PHOTO:
               synchronized (intruderLock) {
                   bundle = new Bundle();
                   boolean value = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getBoolean(PREF_KEY_HAVE_NEW_INTRUDER_PHOTO, false);
                   bundle.putBoolean(EXTRA_HAVE_NEW_INTRUDER_PHOTO, value);
               }
               break;
               
           case METHOD_SET_INTRUDER_SELFIE_TRIGGER_COUNT:
               synchronized (intruderLock) {
                   LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).putInt(PREF_KEY_INTRUDER_SELFIE_TRIGGER_COUNT, extras.getInt(EXTRA_INTRUDER_SELFIE_TRIGGER_COUNT));
               }
               break;
           // With nothing stored, the trigger count reads as 3.
           case METHOD_GET_INTRUDER_SELFIE_TRIGGER_COUNT:
               synchronized (settingsLock) {
                   bundle = new Bundle();
                   int defaultSetting = 3;
                   int value = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getInt(PREF_KEY_INTRUDER_SELFIE_TRIGGER_COUNT, defaultSetting);
                   bundle.putInt(EXTRA_INTRUDER_SELFIE_TRIGGER_COUNT, value);
               }
               break;
               
           // The forget-password cases run without taking any of the three monitors.
           case METHOD_SET_FORGET_PASSWORD_VERIFY_TYPE:
                   LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).putInt(PREF_KEY_FORGET_PASSWORD_VERIFY_TYPE, extras.getInt(EXTRA_FORGET_PASSWORD_VERIFY_TYPE_VALUE));
               break;
           // A reply of -1 means no verify type has been stored.
           case METHOD_GET_FORGET_PASSWORD_VERIFY_TYPE:
                   bundle = new Bundle();
                   int defaultSetting = -1;
                   int value = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getInt(PREF_KEY_FORGET_PASSWORD_VERIFY_TYPE, defaultSetting);
                   bundle.putInt(EXTRA_FORGET_PASSWORD_VERIFY_TYPE_VALUE, value);
               break;
               
           case METHOD_SET_FORGET_PASSWORD_USER_EMAIL:
               LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).putString(PREF_KEY_FORGET_PASSWORD_USER_EMAIL, extras.getString(EXTRA_FORGET_PASSWORD_USER_EMAIL));
               break;
           // A reply of "" means no email has been stored.
           case METHOD_GET_FORGET_PASSWORD_USER_EMAIL:
               bundle = new Bundle();
               String userEmail = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getString(PREF_KEY_FORGET_PASSWORD_USER_EMAIL, "");
               bundle.putString(EXTRA_FORGET_PASSWORD_USER_EMAIL, userEmail);
           break;

           // Unknown method names return null. Static helpers that read a reply would then throw a
           // NullPointerException, so any new name needs a case here.
           default:
                break;
        }
        return bundle;
    }

    /**
     * Parses the stored array into a package-to-timestamp map. Entries that are not JSON objects
     * are skipped. A missing name becomes "" and a missing timestamp 0 through optString and
     * optLong, and a later duplicate name overwrites an earlier one. Text that fails to parse
     * yields an empty map, so a following add saves only the new entry.
     */
    private HashMap<String, Long> readLockedAppMap() {
        HashMap<String, Long> lockedAppMap = new HashMap<>();

        String jsonString = LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).getString(PREF_KEY_LOCKED_APP, "");

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                final JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        final String packageName = jsonObject.optString(JSON_KEY_APP_PACKAGE_NAME);
                        final long timeStamp = jsonObject.optLong(JSON_KEY_APP_LOCK_TIME_STAMP);
                        lockedAppMap.put(packageName, timeStamp);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lockedAppMap;
    }

    /**
     * Rebuilds the whole array from the map and replaces the stored text in one write. Element
     * order follows HashMap iteration, which is why readers must not rely on position.
     */
    private void saveLockedApps(Map<String, Long> lockedAppMap) {
        final JSONArray jsonArray = new JSONArray();
        Set<String> keys = lockedAppMap.keySet();
        for (String key : keys) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(JSON_KEY_APP_PACKAGE_NAME, key);
                jsonObject.put(JSON_KEY_APP_LOCK_TIME_STAMP, lockedAppMap.get(key));
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LocalStorage.getInstance(getContext(), FILE_NAME_APP_LOCK_SETTINGS).putString(PREF_KEY_LOCKED_APP, jsonArray.toString());
    }
}
