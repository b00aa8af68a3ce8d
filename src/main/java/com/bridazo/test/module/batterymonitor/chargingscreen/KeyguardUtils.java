/*
 * Reads KeyguardManager.isKeyguardSecure through reflection and returns the caller's default when
 * the lookup or the invocation throws.
 */
package com.bridazo.test.module.batterymonitor.chargingscreen;

import android.app.KeyguardManager;
import android.content.Context;

import java.lang.reflect.Method;

public final class KeyguardUtils {
    static volatile long lastKeyguardCheck;

    // Falls back to defaultValue when the reflective call fails
    @SuppressWarnings(value = "all")
    public static boolean isKeyguardSecure(Context context, boolean defaultValue) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean lockScreenEnabled = defaultValue;
        try {
            // getDeclaredMethod finds only methods declared on KeyguardManager itself, not methods
            // it inherits.
            Method method = KeyguardManager.class.getDeclaredMethod("isKeyguardSecure");
            method.setAccessible(true);
            lockScreenEnabled = (Boolean) method.invoke(keyguardManager);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return lockScreenEnabled;
    }
}
