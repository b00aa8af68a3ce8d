/*
 * Maps the battery temperature held by the CpuCoolerManager singleton to a hint string and a
 * colour, and hands out this module's named local storage. Both mapping methods use the same three
 * bands: below 30, from 30 up to below 40, and 40 or above.
 */
package com.bridazo.test.module.cpucooler;

import android.content.Context;

import com.tormerio.commons.storage.LocalStorage;
import com.bridazo.test.OptimizerApplication;
import com.bridazo.test.R;

public final class CpuPrefs {

    /**
     * ARGB colours, one per temperature band, indexed 0 to 2 in the order the bands are checked.
     */
    private static final int[] stateColors = {0xff4285f4, 0xffffbe00, 0xfff44336};

    public static LocalStorage getPreferences() {
        return LocalStorage.getInstance(OptimizerApplication.getContext(), "optimizer_cpu_cooler");
    }

    /**
     * Example: a reading of 35 fails the first test and passes the second, so the overheated word
     * fills the hint's format argument.
     */
    public static String getStateHint(Context context ) {
        float batteryTemperature = CpuCoolerManager.getInstance().batteryTemperature;
        if (batteryTemperature < 30) {
            return context.getString(R.string.cpu_state_hint, context.getString(R.string.cpu_state_cool));
        } else if (batteryTemperature < 40) {
            return context.getString(R.string.cpu_state_hint, context.getString(R.string.cpu_state_overheated));
        } else {
            return context.getString(R.string.cpu_state_hint, context.getString(R.string.cpu_state_extremely_heated));
        }
    }

    public static int getStateColor() {
        float batteryTemperature = CpuCoolerManager.getInstance().batteryTemperature;
        if (batteryTemperature < 30) {
            return stateColors[0];
        } else if (batteryTemperature < 40) {
            return stateColors[1];
        } else {
            return stateColors[2];
        }
    }
}
