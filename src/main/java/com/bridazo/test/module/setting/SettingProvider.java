/*
 * Stores the settings screen's switches in a local storage named "optimizer_setting" and serves
 * them through one ContentProvider, so each process of the app reads the same values. On the
 * caller side, static helpers pack a value into a Bundle and send a method name through
 * ContentResolver.call to the base URI. On the provider side, call() switches on that name, reads
 * or writes the matching storage key, and answers get requests with a new Bundle. Set requests for
 * the notification toggle, the charging screen and the temperature unit also fire notifyChange on
 * a per-setting path URI; the other set requests notify no one.
 */
package com.bridazo.test.module.setting;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.storage.LocalStorage;

public class SettingProvider extends ContentProvider {
    /**
     * Each method name here must match a case label in call(), since an unknown name falls to the
     * default case and returns null.
     */
    private static final String METHOD_GET_NOTIFICATION_TOGGLE_SWITCH = "METHOD_GET_NOTIFICATION_TOGGLE_SWITCH";
    private static final String METHOD_SET_NOTIFICATION_TOGGLE_SWITCH = "METHOD_SET_NOTIFICATION_TOGGLE_SWITCH";
    /**
     * PATH constants are appended to the authority by buildPathUri to form the URIs passed to
     * notifyChange, and observers must register on that same URI.
     */
    private static final String PATH_NOTIFICATION_TOGGLE_SWITCH       = "PATH_NOTIFICATION_TOGGLE_SWITCH";

    private static final String METHOD_GET_CHARGING_SCREEN_SWITCH = "METHOD_GET_CHARGING_SCREEN_SWITCH";
    private static final String METHOD_SET_CHARGING_SCREEN_SWITCH = "METHOD_SET_CHARGING_SCREEN_SWITCH";
    private static final String PATH_CHARGING_SCREEN_SWITCH       = "PATH_CHARGING_SCREEN_SWITCH";

    private static final String METHOD_GET_CHARGING_SCREEN_SWITCH_LAST_SETTING_MODULE = "METHOD_GET_CHARGING_SCREEN_SWITCH_LAST_SETTING_MODULE";

    private static final String METHOD_GET_CHARGING_FULL_POWER_NOTICE_SWITCH = "METHOD_GET_CHARGING_FULL_POWER_NOTICE_SWITCH";
    private static final String METHOD_SET_CHARGING_FULL_POWER_NOTICE_SWITCH = "METHOD_SET_CHARGING_FULL_POWER_NOTICE_SWITCH";

    private static final String METHOD_GET_CHARGING_SCREEN_USER_CLOSED_BEFORE = "METHOD_GET_CHARGING_SCREEN_USER_CLOSED_BEFORE";
    private static final String METHOD_SET_CHARGING_SCREEN_USER_CLOSED_BEFORE = "METHOD_SET_CHARGING_SCREEN_USER_CLOSED_BEFORE";

    private static final String METHOD_GET_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH = "METHOD_GET_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH";
    private static final String METHOD_SET_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH = "METHOD_SET_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH";

    private static final String METHOD_IS_CELSIUS_TEMPERATURE_UNIT = "METHOD_IS_CELSIUS_TEMPERATURE_UNIT";
    private static final String METHOD_SET_TEMPERATURE_UNIT_FLAG   = "METHOD_SET_TEMPERATURE_UNIT_FLAG";
    private static final String PATH_TEMPERATURE_UNIT_SWITCH       = "PATH_TEMPERATURE_UNIT_SWITCH";

    /**
     * KEY constants name the Bundle entries passed between the helpers and call(); PREF_KEY
     * constants name storage entries and are used only inside call().
     */
    private static final String KEY_IS_OPEN                            = "KEY_IS_OPEN";
    private static final String KEY_IS_CLOSED                          = "KEY_IS_CLOSED";
    private static final String KEY_MODULE_TYPE                        = "KEY_MODULE_TYPE";
    private static final String KEY_IS_CELSIUS                         = "KEY_IS_CELSIUS";
    private static final String PREF_KEY_NOTIFICATION_TOGGLE_SWITCH    = "PREF_KEY_NOTIFICATION_TOGGLE_SWITCH";
    private static final String PREF_KEY_CHARGING_SCREEN_SWITCH        = "PREF_KEY_CHARGING_SCREEN_SWITCH";
    private static final String PREF_KEY_CHARGING_SCREEN_SWITCH_LAST_SETTING_MODULE = "PREF_KEY_CHARGING_SCREEN_SWITCH_LAST_SETTING_MODULE";
    private static final String PREF_KEY_CHARGING_FULL_POWER_NOTICE_SWITCH = "PREF_KEY_CHARGING_FULL_POWER_NOTICE_SWITCH";
    private static final String PREF_KEY_CHARGING_SCREEN_USER_CLOSED_BEFORE = "PREF_KEY_CHARGING_SCREEN_USER_CLOSED_BEFORE";
    private static final String PREF_KEY_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH = "PREF_KEY_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH";
    private static final String PREF_KEY_TEMPERATURE_UNIT_IS_CELSIUS = "PREF_KEY_TEMPERATURE_UNIT_IS_CELSIUS";

    public static Uri buildPathUri(Context context, String path) {
        return Uri.parse("content://" + context.getPackageName() + ".setting/" + path);
    }

    public static void setNotificationToggleSwitch(Context context, boolean isOpen) {
        Bundle extra = new Bundle();
        extra.putBoolean(KEY_IS_OPEN, isOpen);
        context.getContentResolver().call(getSettingBaseUri(context), METHOD_SET_NOTIFICATION_TOGGLE_SWITCH, null, extra);
    }

    /**
     * Sends two calls in order: first the new state with the module type, then, only when
     * switching off, a second call that sets the user-closed-before flag. The flag is sent only as
     * true here, and nothing in this code sends it as false.
     */
    public static void setChargingScreenSwitch(Context context, boolean isOpen, int moduleType) {
        Bundle extra = new Bundle();
        extra.putBoolean(KEY_IS_OPEN, isOpen);
        extra.putInt(KEY_MODULE_TYPE, moduleType);
        context.getContentResolver().call(getSettingBaseUri(context), METHOD_SET_CHARGING_SCREEN_SWITCH, null, extra);

        if (!isOpen) {
            Bundle extra2 = new Bundle();
            extra2.putBoolean(KEY_IS_CLOSED, true);
            context.getContentResolver().call(getSettingBaseUri(context), METHOD_SET_CHARGING_SCREEN_USER_CLOSED_BEFORE, null, extra2);
        }
    }

    /**
     * A null reply gives false, while an unset key gives the provider's default of true.
     */
    public static boolean isNotificationToggleOpened2(Context context) {
        Bundle bundle = context.getContentResolver().call(getSettingBaseUri(context), METHOD_GET_NOTIFICATION_TOGGLE_SWITCH, null, null);
        new StringBuilder("isNotificationToggleOpened(), bundle = ").append(bundle);
        return bundle != null && bundle.getBoolean(KEY_IS_OPEN);
    }

    /**
     * Returns -1 both when no Bundle comes back and when no module type was ever stored, since the
     * provider's default is also -1.
     */
    public static int getChargingScreenSwitchLastSettingModule2(Context context) {
        Bundle bundle = context.getContentResolver().call(getSettingBaseUri(context), METHOD_GET_CHARGING_SCREEN_SWITCH_LAST_SETTING_MODULE, null, null);
        new StringBuilder("getChargingScreenSwitchLastSettingModule(), bundle = ").append(bundle);
        return bundle == null ? -1 : bundle.getInt(KEY_MODULE_TYPE);
    }

    public static void setChargingFullPowerNoticeSwitch(Context context, boolean isOpen) {
        Bundle extra = new Bundle();
        extra.putBoolean(KEY_IS_OPEN, isOpen);
        context.getContentResolver().call(getSettingBaseUri(context), METHOD_SET_CHARGING_FULL_POWER_NOTICE_SWITCH, null, extra);
    }

    public static void setBatteryHighTemperatureNoticeSwitch(Context context, boolean isOpen) {
        Bundle extra = new Bundle();
        extra.putBoolean(KEY_IS_OPEN, isOpen);
        context.getContentResolver().call(getSettingBaseUri(context), METHOD_SET_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH, null, extra);
    }

    /**
     * A null reply gives false, the same as the provider's default for an unset switch.
     */
    public static boolean isChargingScreenOpened2(Context context) {
        Bundle bundle = context.getContentResolver().call(getSettingBaseUri(context), METHOD_GET_CHARGING_SCREEN_SWITCH, null, null);
        new StringBuilder("isChargingScreenOpened(), bundle = ").append(bundle);
        return bundle != null && bundle.getBoolean(KEY_IS_OPEN);
    }

    public static void setTemperatureUnitFlag(Context context, boolean isCelsius) {
        Bundle extra = new Bundle();
        extra.putBoolean(KEY_IS_CELSIUS, isCelsius);
        context.getContentResolver().call(getSettingBaseUri(context), METHOD_SET_TEMPERATURE_UNIT_FLAG, null, extra);
    }

    /**
     * A null reply gives false, while an unset key gives the provider's default of true.
     */
    public static boolean isChargingFullPowerNoticeOpened2(Context context) {
        Bundle bundle = context.getContentResolver().call(getSettingBaseUri(context), METHOD_GET_CHARGING_FULL_POWER_NOTICE_SWITCH, null, null);
        new StringBuilder("isChargingFullPowerNoticeOpened(), bundle = ").append(bundle);
        return bundle != null && bundle.getBoolean(KEY_IS_OPEN);
    }

    /**
     * Reads KEY_IS_CLOSED rather than KEY_IS_OPEN; a null reply and an unset key both give false.
     */
    public static boolean isChargingScreenUserClosedBefore2(Context context) {
        Bundle bundle = context.getContentResolver().call(getSettingBaseUri(context), METHOD_GET_CHARGING_SCREEN_USER_CLOSED_BEFORE, null, null);
        new StringBuilder("isChargingScreenUserClosedBefore(), bundle = ").append(bundle);
        return bundle != null && bundle.getBoolean(KEY_IS_CLOSED);
    }

    /**
     * A null reply gives false, while an unset key gives the provider's default of true.
     */
    public static boolean isBatteryHighTemperatureNoticeOpened2(Context context) {
        Bundle bundle = context.getContentResolver().call(getSettingBaseUri(context), METHOD_GET_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH, null, null);
        new StringBuilder("isBatteryHighTemperatureNoticeOpened(), bundle = ").append(bundle);
        return bundle != null && bundle.getBoolean(KEY_IS_OPEN);
    }

    /**
     * Unlike the other getters, a null reply counts as Celsius, which matches the provider's
     * default of true for an unset key.
     */
    public static boolean isCelsiusTemperatureUnit(Context context) {
        Bundle bundle = context.getContentResolver().call(getSettingBaseUri(context), METHOD_IS_CELSIUS_TEMPERATURE_UNIT, null, null);
        return bundle == null || bundle.getBoolean(KEY_IS_CELSIUS);
    }

    /**
     * Base URI with an empty path; call() receives only the method name, so the path plays no part
     * in routing.
     */
    private static Uri getSettingBaseUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".setting/");
    }

    /**
     * Only call() carries data; the table operations below return null or 0, so a query or insert
     * against this authority yields nothing.
     */
    @Override
    public String getType(Uri arg0) {
        return null;
    }

    @Override
    public Uri insert(Uri arg0, ContentValues arg1) {
        return null;
    }

    /**
     * No storage is opened here; call() fetches LocalStorage on each request.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri arg0, String[] arg1, String arg2, String[] arg3, String arg4) {
        return null;
    }

    @Override
    public int update(Uri arg0, ContentValues arg1, String arg2, String[] arg3) {
        return 0;
    }

    @Override
    public int delete(Uri arg0, String arg1, String[] arg2) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        new StringBuilder("call() start, method = ").append(method).append(", extras = ").append(extras);
        Bundle bundle = null;
        // A null or empty method name skips all work and returns null.
        if (!TextUtils.isEmpty(method)) {
            // getContext() is available here because call() only runs once the provider is
            // attached.
            LocalStorage localStorage = LocalStorage.getInstance(getContext(), "optimizer_setting");
            switch (method) {
                // Set cases read extras directly, so a set request needs a non-null extras Bundle.
                // A missing key is read through Bundle defaults as false or 0.
                case METHOD_SET_NOTIFICATION_TOGGLE_SWITCH: {
                    localStorage.putBoolean(PREF_KEY_NOTIFICATION_TOGGLE_SWITCH, extras.getBoolean(KEY_IS_OPEN));
                    // Observers registered through buildPathUri with this package get this change,
                    // and then read the new value with a get call.
                    AppFramework.getContext().getContentResolver().notifyChange(buildPathUri(getContext(), PATH_NOTIFICATION_TOGGLE_SWITCH), null);
                    break;
                }
                case METHOD_GET_NOTIFICATION_TOGGLE_SWITCH: {
                    bundle = new Bundle();
                    // Default when never written: true.
                    bundle.putBoolean(KEY_IS_OPEN, localStorage.getBoolean(PREF_KEY_NOTIFICATION_TOGGLE_SWITCH, true));
                    break;
                }
                case METHOD_SET_CHARGING_SCREEN_SWITCH: {
                    localStorage.putBoolean(PREF_KEY_CHARGING_SCREEN_SWITCH, extras.getBoolean(KEY_IS_OPEN));
                    // The module type is stored with every write of the switch, on or off, so the
                    // last-setting-module value follows the latest change; an absent
                    // KEY_MODULE_TYPE stores 0.
                    localStorage.putInt(PREF_KEY_CHARGING_SCREEN_SWITCH_LAST_SETTING_MODULE, extras.getInt(KEY_MODULE_TYPE));
                    AppFramework.getContext().getContentResolver().notifyChange(buildPathUri(getContext(), PATH_CHARGING_SCREEN_SWITCH), null);
                    break;
                }
                case METHOD_GET_CHARGING_SCREEN_SWITCH: {
                    bundle = new Bundle();
                    // Default when never written: false, unlike the notification toggle.
                    bundle.putBoolean(KEY_IS_OPEN, localStorage.getBoolean(PREF_KEY_CHARGING_SCREEN_SWITCH, false));
                    break;
                }
                case METHOD_GET_CHARGING_SCREEN_SWITCH_LAST_SETTING_MODULE: {
                    bundle = new Bundle();
                    // Yields -1 when nothing has been stored yet.
                    bundle.putInt(KEY_MODULE_TYPE, localStorage.getInt(PREF_KEY_CHARGING_SCREEN_SWITCH_LAST_SETTING_MODULE, -1));
                    break;
                }
                // No notifyChange for this switch or the two that follow, so readers see a new
                // value only on their next get call.
                case METHOD_SET_CHARGING_FULL_POWER_NOTICE_SWITCH: {
                    localStorage.putBoolean(PREF_KEY_CHARGING_FULL_POWER_NOTICE_SWITCH, extras.getBoolean(KEY_IS_OPEN));
                    break;
                }
                case METHOD_GET_CHARGING_FULL_POWER_NOTICE_SWITCH: {
                    bundle = new Bundle();
                    // Default when never written: true.
                    bundle.putBoolean(KEY_IS_OPEN, localStorage.getBoolean(PREF_KEY_CHARGING_FULL_POWER_NOTICE_SWITCH, true));
                    break;
                }
                case METHOD_SET_CHARGING_SCREEN_USER_CLOSED_BEFORE: {
                    localStorage.putBoolean(PREF_KEY_CHARGING_SCREEN_USER_CLOSED_BEFORE, extras.getBoolean(KEY_IS_CLOSED));
                    break;
                }
                case METHOD_GET_CHARGING_SCREEN_USER_CLOSED_BEFORE: {
                    bundle = new Bundle();
                    // Default when never written: false.
                    bundle.putBoolean(KEY_IS_CLOSED, localStorage.getBoolean(PREF_KEY_CHARGING_SCREEN_USER_CLOSED_BEFORE, false));
                    break;
                }
                case METHOD_SET_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH: {
                    localStorage.putBoolean(PREF_KEY_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH, extras.getBoolean(KEY_IS_OPEN));
                    break;
                }
                case METHOD_GET_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH: {
                    bundle = new Bundle();
                    // Default when never written: true.
                    bundle.putBoolean(KEY_IS_OPEN, localStorage.getBoolean(PREF_KEY_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH, true));
                    break;
                }
                case METHOD_SET_TEMPERATURE_UNIT_FLAG: {
                    localStorage.putBoolean(PREF_KEY_TEMPERATURE_UNIT_IS_CELSIUS, extras.getBoolean(KEY_IS_CELSIUS));
                    AppFramework.getContext().getContentResolver().notifyChange(buildPathUri(getContext(), PATH_TEMPERATURE_UNIT_SWITCH), null);
                    break;
                }
                case METHOD_IS_CELSIUS_TEMPERATURE_UNIT: {
                    bundle = new Bundle();
                    // Celsius is the default unit when the flag was never written.
                    bundle.putBoolean(KEY_IS_CELSIUS, localStorage.getBoolean(PREF_KEY_TEMPERATURE_UNIT_IS_CELSIUS, true));
                    break;
                }
                // Unknown names leave bundle null.
                default: {
                    break;
                }
            }
            new StringBuilder("call(), end, method = ").append(method).append(", bundle = ").append(bundle);
        }
        // Get requests return a fresh Bundle; set requests and unknown names return null, which
        // the helpers turn into their fallback values.
        return bundle;
    }
}
