package com.cyroza.engine.common.status;

import android.content.Context;

import com.cyroza.engine.common.util.Preferences;

/**
 * The updater's state as stored in the engine's settings: STATUS_IDLE or STATUS_UPDATING.
 */
public final class StatusUtils {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_UPDATING = 1;

    private static final String KEY_STATUS = "avl_update_status";

    private StatusUtils() {
    }

    public static int getStatus(Context context) {
        return new Preferences(context).prefs.getInt(KEY_STATUS, STATUS_IDLE);
    }

    public static void setStatus(Context context, int status) {
        new Preferences(context).prefs.edit().putInt(KEY_STATUS, status).commit();
    }
}
