package com.tormerio.device.clean.security;

import android.os.Bundle;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.storage.LocalStorage;

/**
 * Security settings that both processes read: whether the engine updates itself on Wi-Fi, and
 * when it last updated (kept by the ":work" process, read through HSSecurityProvider).
 */
public final class SecurityConfig {
    private static final String PREFS = "LIB_CLEAN_PREFS";
    private static final String KEY_AUTO_UPDATE = "KEY_SECURITY_AUTO_UPDATE";

    private SecurityConfig() {
    }

    /**
     * On unless it was turned off.
     */
    public static boolean isAutoUpdateEnabled() {
        return LocalStorage.getInstance(AppFramework.getContext(), PREFS).getBooleanInterProcess(KEY_AUTO_UPDATE, true);
    }

    public static void setAutoUpdateEnabled(boolean enabled) {
        LocalStorage.getInstance(AppFramework.getContext(), PREFS).putBooleanInterProcess(KEY_AUTO_UPDATE, enabled);
    }

    /**
     * Time of the last successful engine update in milliseconds, 0 if none.
     */
    public static long getEngineLastUpdatedTime() {
        try {
            Bundle result = AppFramework.getContext().getContentResolver().call(HSSecurityProvider.getContentUri(),
                    "GET_ENGINE_LAST_UPDATED_TIME", null, null);
            return result == null ? 0L : result.getLong("GET_ENGINE_LAST_UPDATED_TIME", 0L);
        } catch (Exception e) {
            return 0L;
        }
    }
}
