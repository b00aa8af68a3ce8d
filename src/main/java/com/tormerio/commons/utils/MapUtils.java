package com.tormerio.commons.utils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads a value from nested maps (as parsed from the settings file) by its path of keys. A path
 * that is absent, or leads to a value of another type, gives the caller's default, or for the
 * forms without one: "", 0, false, an empty list or an empty map.
 */
public final class MapUtils {

    public static Object get(Map<String, ?> map, String... path) {
        Object value = map;
        for (String key : path) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    public static String getString(Map<String, ?> map, String... path) {
        return getString(map, "", path);
    }

    public static String getString(Map<String, ?> map, String defaultValue, String[] path) {
        Object value = get(map, path);
        return value instanceof String || value instanceof Number || value instanceof Boolean
                ? String.valueOf(value) : defaultValue;
    }

    public static int getInt(Map<String, ?> map, int defaultValue, String... path) {
        Number value = toNumber(get(map, path));
        return value != null ? value.intValue() : defaultValue;
    }

    public static int getInteger(Map<String, ?> map, int defaultValue, String[] path) {
        return getInt(map, defaultValue, path);
    }

    public static float getFloat(Map<String, ?> map, float defaultValue, String[] path) {
        Number value = toNumber(get(map, path));
        return value != null ? value.floatValue() : defaultValue;
    }

    public static boolean getBoolean(Map<String, ?> map, boolean defaultValue, String... path) {
        Object value = get(map, path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String && ("true".equalsIgnoreCase((String) value) || "false".equalsIgnoreCase((String) value))) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getList(Map<String, ?> map, String... path) {
        Object value = get(map, path);
        return value instanceof List ? (List<T>) value : Collections.<T>emptyList();
    }

    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> getMap(Map<String, ?> map, String... path) {
        Object value = get(map, path);
        return value instanceof Map ? (Map<String, V>) value : Collections.<String, V>emptyMap();
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
