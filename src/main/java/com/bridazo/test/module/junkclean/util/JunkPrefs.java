/*
 * Reads and writes typed values in the LocalStorage store named optimizer_junk_clean, fetching it
 * for the app context on every call. JunkDataManager keeps all persisted junk-clean state through
 * these methods.
 */
package com.bridazo.test.module.junkclean.util;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.storage.LocalStorage;

public final class JunkPrefs {
    public static void putInt(String key, int value) {
        LocalStorage.getInstance(AppFramework.getContext(), "optimizer_junk_clean").putInt(key, value);
    }

    public static void putLong(String key, long value) {
        LocalStorage.getInstance(AppFramework.getContext(), "optimizer_junk_clean").putLong(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        LocalStorage.getInstance(AppFramework.getContext(), "optimizer_junk_clean").putBoolean(key, value);
    }

    /**
     * Missing keys read as false, 0L or 0, which callers treat as never set; a last memory clean
     * time that was never written reads as 0 and makes the memory clean due.
     */
    public static boolean getBoolean(String key) {
        return LocalStorage.getInstance(AppFramework.getContext(), "optimizer_junk_clean").getBoolean(key, false);
    }

    public static long getLong(String key) {
        return LocalStorage.getInstance(AppFramework.getContext(), "optimizer_junk_clean").getLong(key, 0L);
    }

    public static int getInt(String key) {
        return LocalStorage.getInstance(AppFramework.getContext(), "optimizer_junk_clean").getInt(key, 0);
    }
}
