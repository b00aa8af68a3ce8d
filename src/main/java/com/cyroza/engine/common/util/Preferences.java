package com.cyroza.engine.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The engine's own settings store ("avl_prefs"): the chosen ability, the last update time and
 * the ability switch results.
 */
public final class Preferences {

    public final SharedPreferences prefs;

    public Preferences(Context context) {
        this.prefs = context.getSharedPreferences("avl_prefs", Context.MODE_PRIVATE);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /**
     * Stores Long, Integer, Boolean and String values in one commit; other types are skipped.
     */
    public void putAll(Map<String, ?> values) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Long) {
                editor.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Integer) {
                editor.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            }
        }
        editor.commit();
    }
}
