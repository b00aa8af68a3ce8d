/*
 * Static helpers for the security module. They define the four state codes, blend colors, map a
 * state to its theme color, open the module's preference store and format elapsed time.
 * recordScanCompleted writes the last scan time, the ever-scanned flag and the virus engine update
 * time. getSecurityState later reads these values, with the issue counts and the clock, to pick a
 * state.
 */
package com.bridazo.test.module.security;

import android.content.Context;
import android.graphics.Color;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.device.clean.security.SecurityConfig;
import com.bridazo.test.R;

public final class SecurityUtils {

    /**
     * State codes are compared only by equality and in switches here, so their numeric order has
     * no effect.
     */
    public final static int SECURITY_STATE_SAFE = 0;
    public final static int SECURITY_STATE_NEEDUPDATE = 10;
    public final static int SECURITY_STATE_DANGER = 20;
    public final static int SECURITY_STATE_NEVERSCAN = 100;

    /**
     * Composites color1 over color2 using color1's alpha, and the result is fully opaque. Alpha
     * 255 returns color1's RGB and alpha 0 returns color2's; values in between mix each channel
     * and truncate toward zero.
     */
    public static int blendColor(int color1, int color2) {
        float alpha = (float) Color.alpha(color1) / 255.0F;
        int red = (int) ((float) Color.red(color1) * alpha + ((float) Color.red(color2) * (1.0F - alpha)));
        int green = (int) ((float) Color.green(color1) * alpha + ((float) Color.green(color2) * (1.0F - alpha)));
        int blue = (int) ((float) Color.blue(color1) * alpha + ((float) Color.blue(color2) * (1.0F - alpha)));
        return Color.rgb(red, green, blue);
    }

    /**
     * Replaces color1's own alpha with the given 0-255 value before blending it over color2.
     */
    public static int blendColor(int color1, int alpha, int color2) {
        int color = Color.argb(alpha, Color.red(color1), Color.green(color1), Color.blue(color1));
        return blendColor(color, color2);
    }

    public static int getSecurityColor(int state, Context context) {
        int color;
        switch (state) {
            case SecurityUtils.SECURITY_STATE_SAFE:
                color = context.getResources().getColor(R.color.primary_blue);
                break;
            case SecurityUtils.SECURITY_STATE_NEEDUPDATE:
                color = context.getResources().getColor(R.color.primary_yellow);
                break;
            case SecurityUtils.SECURITY_STATE_DANGER:
                color = context.getResources().getColor(R.color.primary_red);
                break;
            // Never scanned shares the danger red, and any unknown state falls back to the safe
            // blue.
            case SecurityUtils.SECURITY_STATE_NEVERSCAN:
                color = context.getResources().getColor(R.color.primary_red);
                break;
            default:
                color = context.getResources().getColor(R.color.primary_blue);
        }
        return color;
    }

    public static LocalStorage getPrefs() {
        // Each call looks up the module's named store through LocalStorage using the application
        // context.
        return LocalStorage.getInstance(AppFramework.getContext(), "optimizer_security_util");
    }

    /**
     * Picks a singular or plural phrase by the size of the elapsed milliseconds and floors the
     * count by integer division. For example, 90,000 ms gives 1 minute and 7,200,000 ms gives 2
     * hours (plural). Up to 1,000 ms uses the singular seconds phrase, and a negative value also
     * lands there with a count of zero or below.
     */
    public static String getTimeAgoText(long elapsed, final Context context) {
        String text;
        if (elapsed <= 1000L) {
            text = context.getString(R.string.state_main_hint_second_ago, elapsed / 1000L);
        } else if (elapsed < 60000L) {
            text = context.getString(R.string.state_main_hint_second_ago_plural, elapsed / 1000L);
        } else if (elapsed < 2L * 60L * 1000L) {
            text = context.getString(R.string.state_main_hint_minute_ago, elapsed / 60L / 1000L);
        } else if (elapsed < 60L * 60L * 1000L) {
            text = context.getString(R.string.state_main_hint_minute_ago_plural, elapsed / 60L / 1000L);
        } else if (elapsed < 2L * 60L * 60L * 1000L) {
            text = context.getString(R.string.state_main_hint_hour_ago, elapsed / 3600L / 1000L);
        } else if (elapsed < 24L * 60L * 60L * 1000L) {
            text = context.getString(R.string.state_main_hint_hour_ago_plural, elapsed / 3600L / 1000L);
        } else if (elapsed < 2L * 24L * 60L * 60L * 1000L) {
            text = context.getString(R.string.state_main_hint_day_ago, elapsed / 24L / 3600L / 1000L);
        } else {
            text = context.getString(R.string.state_main_hint_day_ago_plural, elapsed / 24L / 3600L / 1000L);
        }

        return text;
    }

    /**
     * Must run after each finished scan: getSecurityState compares the engine update time saved
     * here with the engine's current one.
     */
    public static void recordScanCompleted(long scanTime) {
        SecurityProvider.setLastScanTime(AppFramework.getContext(), scanTime);
        SecurityProvider.setHasEverScanned(AppFramework.getContext());
        SecurityProvider.setLastCheckedVirusDbUpdateTime(AppFramework.getContext(), SecurityConfig.getEngineLastUpdatedTime());
    }

    /**
     * Checks run in this order: never scanned, then any issue, then a scan more than 3 days old,
     * then a changed engine together with a scan more than 1 day old. Anything else is safe. For
     * example, a scan 2 days ago followed by an engine update gives need-update, while a scan 12
     * hours ago gives safe.
     */
    public static int getSecurityState() {
        int state = SecurityUtils.SECURITY_STATE_NEVERSCAN;
        // If never scanned, state is NeverScanned
        if (!SecurityProvider.hasEverScanned(AppFramework.getContext())) {
            state = SecurityUtils.SECURITY_STATE_NEVERSCAN;
        } else {
            // If there are any danger or tempPrivacy issue, state is Danger;
            if (getDangerCount() > 0) {
                state = SecurityUtils.SECURITY_STATE_DANGER;
            } else {
                long lastCheckedVirusDbUpdateTime = SecurityProvider.getLastCheckedVirusDbUpdateTime(AppFramework.getContext());
                long lastScanTime = SecurityProvider.getLastScanTime(AppFramework.getContext());

                long timeInterval = System.currentTimeMillis() - lastScanTime;
                // Three days is 259,200,000 ms; the long multiplier keeps the product out of int
                // range.
                long criticalPeriod = 3L * 24 * 60 * 60 * 1000;
                // If last scan is over 3 days ago
                if (timeInterval > criticalPeriod) {
                    state = SecurityUtils.SECURITY_STATE_NEEDUPDATE;
                } else {
                    // If the security db has not been updated since last scan
                    // or last scan is within one day, state should be safe
                    long oneDayInterval = System.currentTimeMillis() - lastScanTime;
                    // One day is 86,400,000 ms, which still fits in an int before it is widened to
                    // long.
                    long oneDay = 24 * 60 * 60 * 1000;
                    // Need-update here requires both a changed engine and a scan older than a day.
                    if (SecurityConfig.getEngineLastUpdatedTime() != lastCheckedVirusDbUpdateTime && oneDayInterval > oneDay) {
                        state = SecurityUtils.SECURITY_STATE_NEEDUPDATE;
                    } else {
                        state = SecurityUtils.SECURITY_STATE_SAFE;
                    }
                }
            }
        }

        return state;
    }

    /**
     * Adds the stored virus issue count and one more for a temporary privacy issue, so no virus
     * issues plus a privacy issue gives 1.
     */
    public static int getDangerCount() {
        int danger = SecurityProvider.getVirusIssuesCount(AppFramework.getContext());
        if (SecurityProvider.hasTempPrivacyIssue(AppFramework.getContext())) {
            danger++;
        }
        return danger;
    }
}
