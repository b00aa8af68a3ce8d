package com.tormerio.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.tormerio.app.framework.AppFramework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the system's battery broadcasts: level, temperature and charging state, and while
 * charging an estimate of the minutes left until full. Listeners are called on the main thread,
 * for each change from start() on (the first reading counts as a change from "unknown").
 */
public final class BatteryStateMonitor {

    /**
     * Not charging, or charging below 80% (speed), from 80% (continuous), at 100% before the
     * battery reports full (trickle), or full.
     */
    public enum ChargingState {
        STATE_DISCHARGING,
        STATE_CHARGING_SPEED,
        STATE_CHARGING_CONTINUOUS,
        STATE_CHARGING_TRICKLE,
        STATE_CHARGING_FULL
    }

    public interface BatteryStateListener {
        /**
         * Every battery broadcast, changed or not.
         */
        default void onBatteryLevelUpdated(int batteryPercent) {
        }

        void onBatteryLevelChanged(int preLevel, int batteryPercent);

        /**
         * In degrees Celsius.
         */
        void onBatteryTemperatureChanged(float preBatteryTemperature, float batteryTemperature);

        void onChargingStateChanged(ChargingState preChargingState, ChargingState curChargingState);

        default void onChargingRemainingTimeChanged(int chargingLeftMinutes) {
        }
    }

    /**
     * Percent, -1 until the first broadcast.
     */
    public volatile int batteryLevel = -1;
    private float temperature = -1f;
    private volatile ChargingState chargingState = ChargingState.STATE_DISCHARGING;
    private volatile int chargingLeftMinutes = -1;
    /**
     * Time of the last one-percent rise while charging, and the time one percent took.
     */
    private long lastRiseTime = -1;
    private long millisPerPercent = -1;

    private final List<BatteryStateListener> listeners = new CopyOnWriteArrayList<>();
    private Context receiverContext;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                update(intent);
            }
        }
    };

    private BatteryStateMonitor() {
    }

    public static BatteryStateMonitor getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Starts following the broadcasts; the sticky one brings the current state at once. Again for
     * a new application context, once per context otherwise.
     */
    public synchronized void start() {
        Context context = AppFramework.getContext();
        if (receiverContext != context) {
            receiverContext = context;
            context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    public void addListener(BatteryStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BatteryStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Plugged in, whether charging or already full.
     */
    public boolean isCharging() {
        return chargingState != ChargingState.STATE_DISCHARGING;
    }

    public ChargingState getChargingState() {
        return chargingState;
    }

    /**
     * Minutes until full at the pace of the last percent, 0 when full, -1 when not charging or not
     * yet known (before the level has risen twice).
     */
    public int getChargingLeftMinutes() {
        return chargingLeftMinutes;
    }

    final void update(Intent intent) {
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int level = rawLevel < 0 || scale <= 0 ? batteryLevel : rawLevel * 100 / scale;
        // The broadcast gives tenths of a degree.
        float newTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, (int) (temperature * 10)) / 10f;
        boolean plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

        ChargingState newState;
        if (!plugged) {
            newState = ChargingState.STATE_DISCHARGING;
        } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
            newState = ChargingState.STATE_CHARGING_FULL;
        } else if (level < 80) {
            newState = ChargingState.STATE_CHARGING_SPEED;
        } else if (level < 100) {
            newState = ChargingState.STATE_CHARGING_CONTINUOUS;
        } else {
            newState = ChargingState.STATE_CHARGING_TRICKLE;
        }

        int preLevel = batteryLevel;
        float preTemperature = temperature;
        ChargingState preState = chargingState;
        int preLeftMinutes = chargingLeftMinutes;
        updateChargingPace(preState, newState, preLevel, level);
        batteryLevel = level;
        temperature = newTemperature;
        chargingState = newState;

        for (BatteryStateListener listener : listeners) {
            listener.onBatteryLevelUpdated(level);
        }
        if (preLevel != level) {
            for (BatteryStateListener listener : listeners) {
                listener.onBatteryLevelChanged(preLevel, level);
            }
        }
        if (preTemperature != newTemperature) {
            for (BatteryStateListener listener : listeners) {
                listener.onBatteryTemperatureChanged(preTemperature, newTemperature);
            }
        }
        if (preState != newState) {
            for (BatteryStateListener listener : listeners) {
                listener.onChargingStateChanged(preState, newState);
            }
        }
        if (preLeftMinutes != chargingLeftMinutes) {
            for (BatteryStateListener listener : listeners) {
                listener.onChargingRemainingTimeChanged(chargingLeftMinutes);
            }
        }
    }

    private void updateChargingPace(ChargingState preState, ChargingState newState, int preLevel, int level) {
        if (newState == ChargingState.STATE_DISCHARGING) {
            lastRiseTime = -1;
            millisPerPercent = -1;
            chargingLeftMinutes = -1;
            return;
        }
        if (newState == ChargingState.STATE_CHARGING_FULL) {
            chargingLeftMinutes = 0;
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (preState == ChargingState.STATE_DISCHARGING) {
            // A new charge: the pace of an earlier one does not count.
            lastRiseTime = -1;
            millisPerPercent = -1;
        } else if (level > preLevel && preLevel >= 0) {
            if (lastRiseTime >= 0) {
                millisPerPercent = (now - lastRiseTime) / (level - preLevel);
            }
            lastRiseTime = now;
        }
        chargingLeftMinutes = millisPerPercent < 0 ? -1
                : (int) ((100 - level) * millisPerPercent / 60000L);
    }

    private static final class InstanceHolder {
        private static final BatteryStateMonitor instance = new BatteryStateMonitor();
    }
}
