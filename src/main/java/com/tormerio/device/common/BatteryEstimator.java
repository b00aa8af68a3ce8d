/*
 * Estimates remaining battery time. A receiver registered in the private constructor keeps the
 * level fields and batteryPercent current, and the design capacity is read once at construction.
 * getEstimatedRemainingMillis multiplies a percent-dependent minutes-per-percent curve by ratios
 * for measured full charge, screen pixel area and design capacity, then by the percent. The hour
 * and minute getters split that result.
 */
package com.tormerio.device.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tormerio.app.framework.AppFramework;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public final class BatteryEstimator {

    /**
     * The holder class loads only on the first getInstance() call, so the capacity read and
     * receiver registration happen then, and only once.
     */
    public static final class InstanceHolder {
        private static final BatteryEstimator instance = new BatteryEstimator();

        public static BatteryEstimator getInstance() {
            return instance;
        }
    }

    /**
     * Starts at 100, so estimates made before the first broadcast assume a full battery.
     */
    float batteryPercent;
    int level;
    int scale;
    int voltage ;
    int temperature ;
    String technology;
    private int designCapacity;

    private BatteryEstimator() {
        designCapacity = readDesignCapacity();
        batteryPercent = 100.0f;
        level = -1;
        scale = -1;
        voltage = -1;
        temperature = -1;
        technology = "Unknown";

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering normally delivers the
        // current state right away. The receiver is never unregistered and lives as long as the
        // singleton.
        AppFramework.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                        technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

                        // The percent keeps its previous value unless both level and scale are
                        // usable; level 45 with scale 50 gives 90.0.
                        if (level >= 0 && scale > 0) {
                            batteryPercent = (float) (level * 100) / scale;
                        }
                    }
                }
            }
        }, filter);
    }

    static private int readDesignCapacity() {
        double value = 0.0;
        try {
            // Reads the platform's internal PowerProfile by reflection. Any failure, including a
            // missing class or method, is printed and leaves value at 0.0, so designCapacity
            // becomes 0.
            Object powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(AppFramework.getContext());
            value = (double) Class.forName("com.android.internal.os.PowerProfile").getMethod("getAveragePower", java.lang.String.class).invoke(powerProfile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Double.valueOf(value).intValue();
    }

    private float getChargeRatio()
    {
        float chargeRatio = 1;
        // Reads the first line of the sysfs charge_full value. A missing file, a read failure or
        // unparsable text keeps the ratio at 1.
        File chargeFullFile = new File("/sys/class/power_supply/battery/charge_full");
        if (chargeFullFile.exists()) {
            String value = null;
            FileInputStream fis = null;
            DataInputStream dis = null;
            try {
                fis = new FileInputStream(chargeFullFile);
                dis = new DataInputStream(fis);
                value = dis.readLine();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (dis != null) {
                        dis.close();
                    }
                } catch (Exception e) {
                }
            }
            if (value != null) {
                long chargeFull = 0;
                try {
                    // Divided by 1000 before it is compared with designCapacity; for example
                    // 2800000 gives 2800, and against a design capacity of 3200 the ratio is
                    // 0.875.
                    chargeFull = Long.parseLong(value) / 1000;
                } catch(NumberFormatException e) {
                }
                if (chargeFull > 0 && designCapacity > 0) {
                    chargeRatio = (float) chargeFull / designCapacity;
                }
            }
        }

        return chargeRatio <= 0f ? 1.0f : chargeRatio;
    }

    public final long getEstimatedRemainingMillis() {
        // (1) chargeRatio
        float chargeRatio = getChargeRatio();

        // (2) batteryPercent, mapped onto an arctan curve
        float batteryHours = 11.7f;
        if (batteryPercent > 0f) {
            // Minutes per percent follow 6.5 + 2.925·atan(p/25): 25% gives about 8.80, 50% about
            // 9.74 and 100% about 10.38. At 0% the 11.7 default stays.
            batteryHours = Double.valueOf(6.5f + Math.atan(batteryPercent / 25f) * 2.925f).floatValue();
        }
        batteryHours = batteryHours <= 0f ? 1f : batteryHours;

        // (3) screenResolution
        WindowManager wManager = (WindowManager)AppFramework.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(metrics);
        final float screenSize = 2560f * 1440f;
        // Compares the pixel area with 2560x1440, and the cube root then damps it: 1920x1080 gives
        // 1.778, which becomes about 1.211.
        float screenResolutionRatio = (screenSize / (metrics.widthPixels * metrics.heightPixels));
        screenResolutionRatio = (float) Math.cbrt(screenResolutionRatio);
        screenResolutionRatio *= 1.0f;

        // (4) device capacity
        final float defaultDeviceCapacity = 3220f;
        // A capacity of 3220 gives 1. A failed capacity read gives 0, which makes the combined
        // factor below fall back to 1.
        float deviceCapacityRatio = (float)designCapacity / defaultDeviceCapacity;

        // screen and capacity factors fall back to 1 together when their product is not positive
        float ratio = chargeRatio * batteryHours * (screenResolutionRatio * deviceCapacityRatio <= 0f ? 1.0f : screenResolutionRatio * deviceCapacityRatio);

        // The ratio is minutes per percent, times the percent: at 50% with all other factors at 1
        // that is about 487 minutes, roughly 29.2 million ms. At 0% it returns ratio minutes.
        return  batteryPercent == 0f ? Float.valueOf(60f * 1000f * ratio).longValue() : Float.valueOf(ratio * (batteryPercent * 60f * 1000f)).longValue();
    }

    public final long getEstimatedRemainingHours()
    {
        long remainingMills = getEstimatedRemainingMillis();
        // Gives whole hours only, truncated: the 487-minute example gives 8.
        return remainingMills / (1000 * 60 * 60);
    }

    public final long getEstimatedRemainingMinutes()
    {
        long remainingMills = getEstimatedRemainingMillis();
        // Gives the minutes left after the whole hours: the 487-minute example gives 6.
        return (remainingMills % (1000 * 60 * 60))  / (1000 * 60);
    }
}
