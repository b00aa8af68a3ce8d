/*
 * Maps a used-memory percentage to display colors using two thresholds read from remote config,
 * which default to 50 and 60. Below the safe threshold gives blue, from safe up to danger gives
 * amber, and at or above danger gives red. The gradient and palette methods return arrays built
 * from the same three colors.
 */
package com.bridazo.test.module.memoryboost;

import com.tormerio.commons.config.RemoteConfig;

public final class MemoryBoostColors {
    public static final int safePercent = RemoteConfig.getInt(50, new String[] {"Application", "Modules",
            "MemoryBoost", "SafePercent"});
    public static final int dangerPercent = RemoteConfig.getInt(60, new String[] {"Application", "Modules",
            "MemoryBoost", "DangerPercent"});

    /**
     * Example with the defaults: 55 is below 60 but at least 50, so amber 0xffffbe00 is returned.
     */
    public static int getColor(final float usedPercent) {
        return usedPercent >= dangerPercent ? 0xfff44336 :
                (usedPercent >= safePercent && usedPercent < dangerPercent ? 0xffffbe00 : 0xff4285f4);
    }

    public static Integer[] getGradientColors(final float usedPercent) {
        return usedPercent >= dangerPercent ? new Integer[] {0xff4285f4, 0xffffbe00, 0xfff44336} :
                (usedPercent >= safePercent ? new Integer[] {0xff4285f4, 0xffffbe00} :
                        new Integer[] {0xff4285f4, 0xff4285f4} );
    }

    public static Integer[] getColorPalette(final float usedPercent) {
        Integer[] colors = new Integer[] {
                getColor(0xff4285f4), 0xff4285f4 };
        // Below safePercent, neither branch runs and the initial two-entry array is returned.
        if (usedPercent >= dangerPercent) {
            colors = new Integer[] {0xfff44336, 0xffffbe00, 0xff4285f4};
        } else if (usedPercent >= safePercent) {
            colors = new Integer[] { 0xffffbe00, 0xff4285f4 };
        }
        return colors;
    }
}
