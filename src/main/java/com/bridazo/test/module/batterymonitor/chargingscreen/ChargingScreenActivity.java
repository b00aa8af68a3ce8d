package com.bridazo.test.module.batterymonitor.chargingscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormerio.battery.BatteryStateMonitor;
import com.bridazo.test.R;

/**
 * The charging screen, shown over the lock screen while the phone charges: the battery level and
 * the time left until full. ChargingScreenController opens it with a snapshot of the charging
 * state in its extras; from then on it follows BatteryStateMonitor, and it closes itself when the
 * charger is unplugged. Unlock dismisses the keyguard and closes it.
 */
public class ChargingScreenActivity extends Activity {
    static final String EXTRA_BOOLEAN_IS_CHARGING = "EXTRA_BOOLEAN_IS_CHARGING";
    static final String EXTRA_INT_BATTERY_LEVEL_PERCENT = "EXTRA_INT_BATTERY_LEVEL_PERCENT";
    static final String EXTRA_BOOLEAN_IS_CHARGING_FULL = "EXTRA_BOOLEAN_IS_CHARGING_FULL";
    static final String EXTRA_INT_CHARGING_LEFT_MINUTES = "EXTRA_INT_CHARGING_LEFT_MINUTES";

    private TextView levelView;
    private TextView leftTimeView;
    private ProgressBar levelBar;

    private int batteryLevel;
    private boolean chargingFull;
    /**
     * -1 while not yet known.
     */
    private int chargingLeftMinutes;

    private final BatteryStateMonitor.BatteryStateListener batteryListener = new BatteryStateMonitor.BatteryStateListener() {
        @Override
        public void onBatteryLevelChanged(int preLevel, int batteryPercent) {
            batteryLevel = batteryPercent;
            showChargingState();
        }

        @Override
        public void onBatteryTemperatureChanged(float preBatteryTemperature, float batteryTemperature) {
        }

        @Override
        public void onChargingStateChanged(BatteryStateMonitor.ChargingState preChargingState, BatteryStateMonitor.ChargingState curChargingState) {
            if (curChargingState == BatteryStateMonitor.ChargingState.STATE_DISCHARGING) {
                // Unplugged: the charging screen has nothing more to show.
                finish();
                return;
            }
            chargingFull = curChargingState == BatteryStateMonitor.ChargingState.STATE_CHARGING_FULL;
            showChargingState();
        }

        @Override
        public void onChargingRemainingTimeChanged(int leftMinutes) {
            chargingLeftMinutes = leftMinutes;
            showChargingState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Shown above the keyguard, with the screen kept on while it is in front.
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_charging_screen);

        levelView = (TextView) findViewById(R.id.charging_screen_battery_level);
        leftTimeView = (TextView) findViewById(R.id.charging_screen_left_time);
        levelBar = (ProgressBar) findViewById(R.id.charging_screen_battery_progress);
        findViewById(R.id.charging_screen_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DismissKeyguradActivity.launchIfLocked(ChargingScreenActivity.this);
                finish();
            }
        });

        BatteryStateMonitor.getInstance().addListener(batteryListener);
        readExtras(getIntent());
    }

    /**
     * The controller starts this screen single-top, so a running one gets the newer snapshot here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readExtras(intent);
    }

    @Override
    protected void onDestroy() {
        BatteryStateMonitor.getInstance().removeListener(batteryListener);
        super.onDestroy();
    }

    private void readExtras(Intent intent) {
        // Opened while not charging (the charger was pulled before it came up): nothing to show.
        if (!intent.getBooleanExtra(EXTRA_BOOLEAN_IS_CHARGING, false)) {
            finish();
            return;
        }
        batteryLevel = intent.getIntExtra(EXTRA_INT_BATTERY_LEVEL_PERCENT, 0);
        chargingFull = intent.getBooleanExtra(EXTRA_BOOLEAN_IS_CHARGING_FULL, false);
        chargingLeftMinutes = intent.getIntExtra(EXTRA_INT_CHARGING_LEFT_MINUTES, -1);
        showChargingState();
    }

    private void showChargingState() {
        levelView.setText(getString(R.string.charging_screen_battery_level, batteryLevel));
        levelBar.setProgress(batteryLevel);
        if (chargingFull) {
            leftTimeView.setText(R.string.charging_screen_fully_charged);
        } else if (chargingLeftMinutes < 0) {
            leftTimeView.setText(R.string.charging_screen_left_time_estimating);
        } else if (chargingLeftMinutes >= 60) {
            leftTimeView.setText(getString(R.string.charging_screen_left_time_hours,
                    chargingLeftMinutes / 60, chargingLeftMinutes % 60));
        } else {
            leftTimeView.setText(getString(R.string.charging_screen_left_time_minutes, chargingLeftMinutes));
        }
    }
}
