/*
 * Launches ChargingScreenActivity while the device charges and the charging-screen setting is on,
 * and shows toast notices around it. A content observer on the setting's URI keeps
 * isChargingScreenOpened in step with the stored switch and registers or unregisters a screen
 * on/off receiver to match. A delayed task at construction also registers that receiver if
 * charging is already under way. Each screen-off relaunches the activity and, at most once per
 * remote-configured interval, starts a background memory clean whose result count is shown as a
 * toast on the next screen-on. A full-charge state, whether reported to chargeListener or found
 * when the switch turns on, schedules fullyChargedRunnable ten minutes later to wake the screen,
 * show a toast and play a sound in daytime hours.
 */
package com.bridazo.test.module.batterymonitor.chargingscreen;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.battery.BatteryStateMonitor;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.MemoryCleanManager;
import com.bridazo.test.R;
import com.bridazo.test.module.setting.SettingProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class ChargingScreenController {
    /**
     * Both checks run again on every broadcast, because being registered does not by itself mean
     * the setting is still on or that charging continues.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!SettingProvider.isChargingScreenOpened2(AppFramework.getContext())) {
                return;
            }
            if (!BatteryStateMonitor.getInstance().isCharging()) {
                return;
            }
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    showChargingScreen();
                    new StringBuilder("ACTION_SCREEN_ON : cleanedBackgroundAppsCount = ").append(cleanedBackgroundAppsCount);
                    // The count comes from the clean started on an earlier screen-off. A positive
                    // count produces one toast and is then reset to 0, so the same result is not
                    // announced again on the next screen-on.
                    if (cleanedBackgroundAppsCount > 0) {
                        Analytics.logEvent("Charge_CleanRAM_Viewed");

                        // The toast uses a custom layout inflated with no parent, and its text is
                        // formatted from the count; for example, 5 is placed into the cleaned-apps
                        // string.
                        LayoutInflater inflate = LayoutInflater.from(AppFramework.getContext());
                        View customToastView = inflate.inflate(R.layout.charging_screen_custom_toast, null);
                        TextView toastTextView = (TextView) customToastView.findViewById(R.id.charging_screen_custom_toast_content);
                        String toastText = AppFramework.getContext().getString(R.string.charging_screen_cleaned_backstage_apps_notification, cleanedBackgroundAppsCount);
                        toastTextView.setText(toastText);

                        Toast toast = new Toast(AppFramework.getContext());
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(customToastView);
                        toast.show();

                        cleanedBackgroundAppsCount = 0;
                    }
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    // Screen-off launches the activity as well. If screen-on follows less than 200
                    // ms later, the guard in showChargingScreen drops the second launch.
                    showChargingScreen();
                    LocalStorage cyberLocalStorage = LocalStorage.get(context, "optimizer_battery_monitor");
                    // The last clean time lives in the optimizer_battery_monitor storage and
                    // starts at 0, so the first screen-off while charging passes the interval
                    // check.
                    long lastCleanedBackgroundAppsTime = cyberLocalStorage.getLong("PREF_KEY_LAST_CLEANED_BACKGROUND_APPS_TIME", 0L);
                    // The remote value is treated as hours and converted to milliseconds. A value
                    // of 6 gives 6 × 3600 × 1000 = 21,600,000 ms, so cleans run at most every six
                    // hours.
                    long cleanToastMinInterval = RemoteConfig.getInt(6, new String[]{"Application", "Modules", "BatteryMonitor", "Charge", "CleanToastIntervalTime"}) * 3600 * 1000;
                    if (System.currentTimeMillis() - lastCleanedBackgroundAppsTime > cleanToastMinInterval) {
                        // The time is saved before the clean starts, so a clean that reports an
                        // error still counts toward the interval.
                        cyberLocalStorage.putLong("PREF_KEY_LAST_CLEANED_BACKGROUND_APPS_TIME", System.currentTimeMillis());
                        MemoryCleanManager.InstanceHolder.getInstance().startListClean(null, new MemoryCleanManager.ItemCleanCallback() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onError(int code, String s) {
                            }

                            @Override
                            public void onItemCleaned(HSAppMemory hsAppMemory) {
                            }

                            @Override
                            public void onFinished(List<HSAppMemory> list, long l) {
                                // Only the final list size is kept, and the next ACTION_SCREEN_ON
                                // reads and clears it. The other callbacks leave the count
                                // unchanged, so after an error the previous value stays.
                                cleanedBackgroundAppsCount = list.size();
                            }
                        }, null);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Only charging-state changes act here; the temperature, remaining-time and level callbacks
     * are empty.
     */
    public BatteryStateMonitor.BatteryStateListener chargeListener = new BatteryStateMonitor.BatteryStateListener() {
        @Override
        public void onBatteryTemperatureChanged(float v, float v1) {
        }

        @Override
        public void onChargingRemainingTimeChanged(int i) {
        }

        @Override
        public void onBatteryLevelChanged(int i, int i1) {
        }

        @Override
        public void onChargingStateChanged(BatteryStateMonitor.ChargingState oldState, BatteryStateMonitor.ChargingState newState) {
            if (!SettingProvider.isChargingScreenOpened2(AppFramework.getContext())) {
                return;
            }
            // Calling removeCallbacks before postDelayed keeps a single pending run. A second
            // full-charge report restarts the 10 × 60 × 1000 = 600,000 ms wait instead of queueing
            // a second alert.
            if (newState == BatteryStateMonitor.ChargingState.STATE_CHARGING_FULL) {
                handler.removeCallbacks(fullyChargedRunnable);
                handler.postDelayed(fullyChargedRunnable, 10 * 60 * 1000);
            }
        }
    };
    /**
     * Holds the last switch value the observer acted on. It starts false, so the first "on" it
     * sees registers the receiver.
     */
    private boolean isChargingScreenOpened;
    /**
     * Guards registerReceiver and unregisterReceiver so each happens once per state, since
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered;
    public Handler handler = new Handler();
    /**
     * Runs ten minutes after a full-charge report. Every condition is checked again because the
     * setting, the full-power notice setting or the plug may have changed during the wait.
     */
    public Runnable fullyChargedRunnable = new Runnable() {
        @Override
        public void run() {
            if (!SettingProvider.isChargingScreenOpened2(AppFramework.getContext())) {
                return;
            }

            if (!SettingProvider.isChargingFullPowerNoticeOpened2(AppFramework.getContext())) {
                return;
            }

            if (!BatteryStateMonitor.getInstance().isCharging()) {
                return;
            }

            if (BatteryStateMonitor.getInstance().getChargingState() != BatteryStateMonitor.ChargingState.STATE_CHARGING_FULL) {
                return;
            }

            Context context = AppFramework.getContext();

            LayoutInflater inflate = LayoutInflater.from(context);
            View customToastView = inflate.inflate(R.layout.charging_screen_custom_toast, null);
            TextView toastTextView = (TextView) customToastView.findViewById(R.id.charging_screen_custom_toast_content);
            String toastText = context.getString(R.string.charging_screen_fully_charged_notification);
            toastTextView.setText(toastText);

            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(customToastView);
            toast.show();

            // A dim-screen wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired.
            // Releasing it at once means it only wakes the display and does not hold it on.
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            @SuppressWarnings("deprecation")
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, context.getPackageName());
            wl.acquire();
            wl.release();
            
            int hourNow = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // The sound plays only when the hour is 8 through 22, that is from 08:00 to 22:59. At
            // 23:30 the hour is 23, so only the toast and the wake-up happen.
            if (hourNow >= 8 && hourNow <= 22) {
                final MediaPlayer mp = MediaPlayer.create(AppFramework.getContext(), R.raw.charging_power_full_alerm);
                // The player releases itself when playback completes, since no reference to it is
                // kept after run returns.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                mp.start();
            }

            // The logged time is local time, written as month/day/year with a 24-hour clock.
            Analytics.logEventWithKeyValues("Charge_FullyCharged_Viewed", "time", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis())));
        }
    };
    public boolean screenIsOnNow;
    public long lastCleanTime;
    /**
     * Number of apps cleaned by the latest screen-off clean and not yet announced; 0 means there
     * is nothing to show.
     */
    int cleanedBackgroundAppsCount;
    /**
     * Time of the last activity launch, which showChargingScreen uses to drop launches less than
     * 200 ms apart.
     */
    private long lastStartTime;
    /**
     * Any intent with a non-empty action turns the charging screen on with module value 2, cancels
     * notification 14303 and closes system dialogs such as the notification shade.
     */
    public BroadcastReceiver bannerClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    SettingProvider.setChargingScreenSwitch(AppFramework.getContext(), true, 2);

                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {
                        manager.cancel(14303);
                    }

                    AppFramework.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                    LocalStorage cyberLocalStorage = LocalStorage.get(AppFramework.getContext(),
                            "optimizer_battery_monitor");
                    // The promoted count is read only so that count + 1 can be logged as Times,
                    // and it is not written back here; a stored 2 logs 3.
                    int count = cyberLocalStorage.getInt("PREF_KEY_PROMOTED_CHARGING_SCREEN_COUNT", 0);

                    Analytics.logEventWithKeyValues("Charge_Enable", "EnableWay", "Banner");
                    Analytics.logEventWithKeyValues("Charge_SwitchBanner_Clicked", "Times", String.valueOf(count + 1));
                }
            }
        }
    };

    /**
     * Registers the switch observer and, one second later, the screen receiver if the device is
     * already charging.
     */
    public ChargingScreenController() {
        ContentObserver mSettingObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Both branches sync isChargingScreenOpened with the stored switch. Modules 2 and
                // 3 also launch the charging screen at once when charging. Any other module only
                // registers the receiver and schedules the full-charge alert.
                switch (SettingProvider.getChargingScreenSwitchLastSettingModule2(AppFramework.getContext())) {
                    case 2:
                    case 3:
                        boolean isEnable = SettingProvider.isChargingScreenOpened2(AppFramework.getContext());
                        new StringBuilder("enableChargingScreen(), isEnable = ").append(isEnable).append(", isChargingScreenOpened = ").append(isChargingScreenOpened);
                        // Acting only on a change stops repeated notifications of the same value
                        // from registering again or resetting state again.
                        if (isEnable != isChargingScreenOpened) {
                            isChargingScreenOpened = isEnable;
                            if (!isChargingScreenOpened) {
                                unregisterScreenReceiver();

                            } else {
                                NotificationManager notificationManager = (NotificationManager) AppFramework.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                if (notificationManager != null) {
                                    notificationManager.cancel(14303);
                                }
                                // Enabling resets to 0 the promoted count that bannerClickReceiver
                                // reads.
                                LocalStorage cyberLocalStorage = LocalStorage.get(AppFramework.getContext(), "optimizer_battery_monitor");
                                int count = 0;
                                cyberLocalStorage.putInt("PREF_KEY_PROMOTED_CHARGING_SCREEN_COUNT", count);

                                if (BatteryStateMonitor.getInstance().isCharging()) {
                                    registerScreenReceiver();

                                    showChargingScreen();

                                    // When the switch turns on while the battery is already full,
                                    // the alert is scheduled here, because chargeListener reacts
                                    // only to a change of charging state.
                                    if (BatteryStateMonitor.getInstance().getChargingState() == BatteryStateMonitor.ChargingState.STATE_CHARGING_FULL) {
                                        handler.removeCallbacks(fullyChargedRunnable);
                                        handler.postDelayed(fullyChargedRunnable, 10 * 60 * 1000);
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        isEnable = SettingProvider.isChargingScreenOpened2(AppFramework.getContext());
                        new StringBuilder("enableChargingScreen(), isEnable = ").append(isEnable).append(", isChargingScreenOpened = ").append(isChargingScreenOpened);
                        if (isEnable != isChargingScreenOpened) {
                            isChargingScreenOpened = isEnable;
                            if (!isChargingScreenOpened) {
                                unregisterScreenReceiver();

                            } else {
                                NotificationManager notificationManager = (NotificationManager) AppFramework.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                if (notificationManager != null) {
                                    notificationManager.cancel(14303);
                                }
                                LocalStorage cyberLocalStorage = LocalStorage.get(AppFramework.getContext(), "optimizer_battery_monitor");
                                int count = 0;
                                cyberLocalStorage.putInt("PREF_KEY_PROMOTED_CHARGING_SCREEN_COUNT", count);

                                if (BatteryStateMonitor.getInstance().isCharging()) {
                                    registerScreenReceiver();

                                    if (BatteryStateMonitor.getInstance().getChargingState() == BatteryStateMonitor.ChargingState.STATE_CHARGING_FULL) {
                                        handler.removeCallbacks(fullyChargedRunnable);
                                        handler.postDelayed(fullyChargedRunnable, 10 * 60 * 1000);
                                    }
                                }
                            }
                        }
                        break;
                }
            }
        };
        // The observer watches the switch path with its descendants included, and its callbacks
        // run on a Handler created on the constructing thread.
        AppFramework.getContext().getContentResolver().registerContentObserver(SettingProvider.buildPathUri(AppFramework.getContext(), "PATH_CHARGING_SCREEN_SWITCH"), true, mSettingObserver);
        // This registration neither checks the switch nor updates isChargingScreenOpened; the
        // setting check inside screenReceiver covers the switch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BatteryStateMonitor.getInstance().isCharging()) {
                    registerScreenReceiver();
                }
            }
        }, 1000);
    }

    /**
     * Launches ChargingScreenActivity with a snapshot of battery state in its extras: the charging
     * flag, the level percent, whether charging is full, and the minutes left.
     */
    public final void showChargingScreen() {
        long time = System.currentTimeMillis();
        // Ignore repeated launches within 200 ms
        if (time - lastStartTime < 200) {
            return;
        }
        // lastStartTime starts at 0, so the first call launches. Calls at 1000 and 1150 ms launch
        // once, and a third call at 1250 ms launches again, because the gap is measured from the
        // last launch at 1000.
        lastStartTime = time;
        Intent intent = new Intent(AppFramework.getContext(), ChargingScreenActivity.class);
        intent.putExtra("EXTRA_BOOLEAN_IS_CHARGING", BatteryStateMonitor.getInstance().isCharging());
        intent.putExtra("EXTRA_INT_BATTERY_LEVEL_PERCENT", BatteryStateMonitor.getInstance().batteryLevel);
        intent.putExtra("EXTRA_BOOLEAN_IS_CHARGING_FULL", BatteryStateMonitor.getInstance().getChargingState() == BatteryStateMonitor.ChargingState.STATE_CHARGING_FULL);
        intent.putExtra("EXTRA_INT_CHARGING_LEFT_MINUTES", BatteryStateMonitor.getInstance().getChargingLeftMinutes());


        // NEW_TASK is needed to start an activity from the application context. CLEAR_TOP with
        // SINGLE_TOP reuses an instance already on top and hands it the new extras instead of
        // stacking a copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        AppFramework.getContext().startActivity(intent);
    }

    public final void registerScreenReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            // Screen on and off broadcasts reach only receivers registered at run time, so this
            // registration is what feeds screenReceiver.
            AppFramework.getContext().registerReceiver(screenReceiver, filter);
            receiverRegistered = true;
        }
    }

    public final void unregisterScreenReceiver() {
        if (receiverRegistered) {
            AppFramework.getContext().unregisterReceiver(screenReceiver);
            receiverRegistered = false;
        }
    }
}
