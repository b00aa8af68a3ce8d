package com.bridazo.test.module.notificationtoggle;

import android.os.SystemClock;

public final class RapidClickGuard {

    private static volatile long lastCallTime = 0;

    // True when called again less than 200 ms after the last accepted call.
    public static boolean isRapidClick() {
        long currentTime = SystemClock.elapsedRealtime();
        // A repeat in the same millisecond gives a zero gap and counts as accepted. Rejected calls
        // leave lastCallTime unchanged.
        if (0 < currentTime - lastCallTime && currentTime - lastCallTime < 200) {
            return true;
        }
        lastCallTime = currentTime;
        return false;
    }
}
