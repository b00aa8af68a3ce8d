package com.bridazo.test.module.cpucooler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.tormerio.app.framework.AppFramework;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The CPU temperature for the cooler screens, the notification toggle and the notification checks,
 * and the apps of the last scan.
 * <p>
 * The temperature is read from the first readable thermal file; where there is none (most devices
 * keep them from apps) it is the battery's, from the sticky ACTION_BATTERY_CHANGED broadcast. While
 * any caller monitors, a battery receiver keeps {@link #batteryTemperature} current.
 */
public final class CpuCoolerManager {

    /**
     * Scan results at least this old are scanned again.
     */
    private static final long SCAN_EXPIRE_TIME = 2 * 60 * 1000L;

    /**
     * The thermal files tried, in order. Drivers give whole degrees or thousandths of a degree.
     */
    static String[] thermalFiles = {
            "/sys/class/thermal/thermal_zone0/temp",
            "/sys/devices/virtual/thermal/thermal_zone0/temp",
            "/sys/class/hwmon/hwmon0/temp1_input"};

    /**
     * The apps the last scan listed, which the detail screen is reopened with. An ArrayList, since
     * callers pass it on as an intent extra.
     */
    public final List<String> appList = new ArrayList<>();

    /**
     * Degrees Celsius, from the last battery broadcast read.
     */
    float batteryTemperature;

    /**
     * Degrees Celsius, the last reading getCpuTemperature gave: what the user saw before a
     * cool-down.
     */
    private float temperature;

    private int monitorCount;
    private Context monitorContext;
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBatteryTemperature(intent);
        }
    };

    private CpuCoolerManager() {
    }

    public static CpuCoolerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final CpuCoolerManager INSTANCE = new CpuCoolerManager();
    }

    /**
     * Each call needs its stopMonitoring. The first one registers the battery receiver; every one
     * takes a fresh reading.
     */
    public synchronized void startMonitoring() {
        if (monitorCount++ == 0) {
            monitorContext = AppFramework.getContext();
            monitorContext.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        refresh();
        getCpuTemperature();
    }

    public synchronized void stopMonitoring() {
        if (monitorCount > 0 && --monitorCount == 0) {
            monitorContext.unregisterReceiver(batteryReceiver);
            monitorContext = null;
        }
    }

    /**
     * Degrees Celsius, read now. The reading is kept as the one a later cool-down is measured from.
     */
    public float getCpuTemperature() {
        float value = readThermalFiles();
        if (value <= 0) {
            refresh();
            value = batteryTemperature;
        }
        temperature = value;
        return value;
    }

    /**
     * Reads the battery temperature now, from the sticky battery broadcast, for callers that do
     * not monitor.
     */
    public static void refresh() {
        getInstance().updateBatteryTemperature(AppFramework.getContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    /**
     * The battery broadcast gives tenths of a degree; a broadcast without it changes nothing.
     */
    void updateBatteryTemperature(Intent intent) {
        if (intent != null && intent.hasExtra(BatteryManager.EXTRA_TEMPERATURE)) {
            batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
        }
    }

    /**
     * 0 when no file gives a positive value.
     */
    private static float readThermalFiles() {
        for (String path : thermalFiles) {
            File file = new File(path);
            if (!file.canRead()) {
                continue;
            }
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line = reader.readLine();
                if (line != null) {
                    float value = Float.parseFloat(line.trim());
                    // 45000 is 45 degrees.
                    if (value > 1000) {
                        value /= 1000f;
                    }
                    if (value > 0) {
                        return value;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Whole degrees the last clean cooled. With measure, the drop from the temperature last shown to
     * the one now (0 when it did not drop), kept in CpuContentProvider; without, the kept value.
     */
    public static int getCooldownTemperature(boolean measure) {
        if (!measure) {
            return CpuContentProvider.getCooldownTemperature();
        }
        CpuCoolerManager manager = getInstance();
        float before = manager.temperature;
        int cooled = Math.max(0, Math.round(before - manager.getCpuTemperature()));
        CpuContentProvider.setCooldownTemperature(cooled);
        return cooled;
    }

    public static float celsiusToFahrenheit(float celsius) {
        return celsius * 9f / 5f + 32f;
    }

    /**
     * False while the last clean's result is still valid in this session.
     */
    public static boolean needsCooling() {
        return !CpuContentProvider.getCleanResultValidInSession();
    }

    /**
     * The last scan time is set when the detail screen is left.
     */
    public static boolean isScanResultExpired() {
        return System.currentTimeMillis() - CpuContentProvider.getLastScanTime() >= SCAN_EXPIRE_TIME;
    }

    /**
     * True when the kept app list cannot be shown again and a new scan is due.
     */
    public boolean shouldRescan() {
        return isScanResultExpired() || appList.isEmpty();
    }
}
