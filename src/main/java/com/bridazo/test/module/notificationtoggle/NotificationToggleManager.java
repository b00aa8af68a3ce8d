/*
 * Keeps an ongoing toolbar notification in step with the device and acts on taps of its six
 * buttons: home, boost, CPU, flashlight, audio and Wi-Fi. On enable, setEnabled reads memory use,
 * CPU temperature, flashlight, ringer and Wi-Fi state into volatile fields and registers one
 * broadcast receiver that passes each matching intent to handleIntent. handleIntent either starts
 * an activity or updates those fields; most state changes end in updateNotification, which
 * rebuilds the view through buildNotification and reposts it under a fixed id. Icon bitmaps are
 * cached by icon type and dropped one second after the last repost. A settings observer created in
 * the constructor switches the feature on and off.
 */
package com.bridazo.test.module.notificationtoggle;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.device.permanent.PermanentService2;
import com.tormerio.flashlight.core.FlashlightManager;
import com.bridazo.test.MainActivity;
import com.bridazo.test.R;
import com.bridazo.test.module.cpucooler.CpuCoolerManager;
import com.bridazo.test.module.cpucooler.CpuScanActivity;
import com.bridazo.test.module.memoryboost.normalboost.MemoryBoostManager;
import com.bridazo.test.module.memoryboost.normalboost.MemoryBoostProvider;
import com.bridazo.test.module.memoryboost.powerboost.PowerBoostManager;
import com.bridazo.test.module.memoryboost.powerboost.PowerBoostProvider;
import com.bridazo.test.module.memoryboost.powerboost.onetappowerboost.OneTapPowerBoostScanActivity;
import com.bridazo.test.module.setting.SettingProvider;
import com.bridazo.test.common.MemoryUtils;

public class NotificationToggleManager {
    /**
     * The single shared manager. init() always replaces it, and getInstance() creates it only
     * while it is still null.
     */
    private static NotificationToggleManager instance;
    /**
     * Created on the first enable and kept afterwards, so later enable cycles register the same
     * receiver object again.
     */
    private BroadcastReceiver receiver;
    /**
     * The state most recently applied by setEnabled. A call with the same value does nothing, so
     * registration happens only on an off-to-on change and release only on an on-to-off change.
     */
    private boolean enabled;
    /**
     * Keyed by the icon type codes 1 to 7 that createIconBitmap accepts. It is emptied by
     * clearCacheRunnable and when the feature is disabled.
     */
    private SparseArray<Bitmap> iconCache = new SparseArray();
    /**
     * Registered only while the feature is enabled. When the temperature unit setting changes, it
     * reads the temperature again in the new unit and reposts. It reposts even if the value was
     * not read again, so the °C/°F label still switches.
     */
    private ContentObserver temperatureUnitObserver = new ContentObserver(new Handler()) {
        public final void onChange(boolean selfChange) {
            super.onChange(selfChange);
            NotificationToggleManager.this.updateCpuTemperature();
            NotificationToggleManager.this.updateNotification();
        }
    };
    /**
     * The 1x1 overlay that holds the SurfaceView used by the flashlight camera. The toggle sets it
     * when it turns the light on, and removes and nulls it when it turns the light off.
     */
    private RelativeLayout floatWindowLayout;
    /**
     * The flashlight, mute and Wi-Fi flags, temperature and boostPercent hold what the
     * notification shows. buildNotification reads them, and taps may change them before the
     * hardware responds.
     */
    private volatile boolean flashlightOn;
    private volatile boolean muted;
    private volatile int temperature;
    /**
     * True for 5 seconds after a temperature arrives through ACTION_CPU_COOLER_NOTIFY. During that
     * time updateCpuTemperature does not overwrite the pushed value with its own reading.
     */
    private boolean ignoreCpuUpdate;
    private Runnable resetCpuRunnable = new Runnable() {
        public final void run() {
            NotificationToggleManager.this.ignoreCpuUpdate = false;
        }
    };
    private volatile boolean wifiOn;
    private volatile int boostPercent;
    /**
     * True only during the 100 ms after this class changes the ringer mode itself.
     * RINGER_MODE_CHANGED broadcasts caused by that change are then ignored instead of flipping
     * the icon again.
     */
    private boolean audioToggling;
    /**
     * Created with no looper argument, so it is bound to the thread that constructs the manager.
     * All delayed runnables in this class run on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Frees the rendered icons. updateNotification pushes this back on every call, so the cache
     * survives a burst of reposts and is emptied one second after the last one.
     */
    public Runnable clearCacheRunnable = new Runnable() {
        public final void run() {
            NotificationToggleManager.this.iconCache.clear();
        }
    };

    /**
     * The explicit package limits the broadcast to this app, so taps reach the receiver registered
     * in setEnabled; from API 33 that receiver is not exported. Every button uses request code 0.
     * The PendingIntents are still distinct because their actions differ, and Intent matching
     * compares actions.
     */
    private static PendingIntent createBroadcastIntent(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(AppFramework.getContext().getPackageName());
        return PendingIntent.getBroadcast(AppFramework.getContext(), 0, intent, 134217728);
    }

    /**
     * Maps a type code to a vector drawable: 1/2 flashlight on/off, 3 recent, 4/5 muted/normal
     * audio, 6/7 Wi-Fi on/off. The drawable is drawn into an ARGB bitmap sized by the toggle icon
     * dimensions. Unknown codes return null and are not cached. If the drawable cannot be created,
     * the blank bitmap is still cached and returned.
     */
    private Bitmap createIconBitmap(int type) {
        Bitmap bitmap = (Bitmap) this.iconCache.get(type, null);
        if (bitmap == null) {
            int resId;
            switch (type) {
                case 1:
                    resId = R.drawable.ic_notification_toggle_flashlight_open;
                    break;
                case 2:
                    resId = R.drawable.ic_notification_toggle_flashlight_close;
                    break;
                case 3:
                    resId = R.drawable.ic_notification_toggle_recent;
                    break;
                case 4:
                    resId = R.drawable.ic_notification_toggle_audio_mute;
                    break;
                case 5:
                    resId = R.drawable.ic_notification_toggle_audio_normal;
                    break;
                case 6:
                    resId = R.drawable.ic_notification_toggle_wifi_open;
                    break;
                case 7:
                    resId = R.drawable.ic_notification_toggle_wifi_close;
                    break;
                default:
                    return null;
            }
            bitmap = Bitmap.createBitmap(AppFramework.getContext().getResources().getDimensionPixelSize(R.dimen.notification_toggle_icon_width), AppFramework.getContext().getResources().getDimensionPixelSize(R.dimen.notification_toggle_icon_height), Bitmap.Config.ARGB_8888);
            Drawable drawable = VectorDrawableCompat.create(AppFramework.getContext().getResources(), resId, null);
            if (drawable != null) {
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                drawable.draw(new Canvas(bitmap));
            }
            this.iconCache.put(type, bitmap);
        }
        return bitmap;
    }

    /**
     * Always builds a new manager. The constructor runs again, so the settings observer is
     * registered again and the stored switch state is applied again.
     */
    public static void init() {
        instance = new NotificationToggleManager();
    }

    /**
     * Creates the manager on first use if init() has not run yet.
     */
    public static NotificationToggleManager getInstance() {
        if (instance == null) {
            synchronized (NotificationToggleManager.class) {
                instance = new NotificationToggleManager();
            }
        }
        return instance;
    }

    /**
     * Watches the notification-toggle switch setting URI, including its descendant URIs, and
     * applies every change through setEnabled. The final call applies the stored value at once, so
     * a manager whose switch is on starts enabled. The observer's Handler runs on the constructing
     * thread.
     */
    private NotificationToggleManager() {
        AppFramework.getContext().getContentResolver().registerContentObserver(SettingProvider.buildPathUri(AppFramework.getContext(), "PATH_NOTIFICATION_TOGGLE_SWITCH"), true, new ContentObserver(new Handler()) {
            public final void onChange(boolean selfChange) {
                super.onChange(selfChange);
                NotificationToggleManager.this.setEnabled(SettingProvider.isNotificationToggleOpened2(AppFramework.getContext()));
            }
        });
        setEnabled(SettingProvider.isNotificationToggleOpened2(AppFramework.getContext()));
    }

    /**
     * Cancels the pending cache clear before rebuilding, so icons reused in this build are not
     * cleared midway. Any exception from notify is printed and swallowed, and the clear is still
     * scheduled one second later.
     */
    private void updateNotification() {
        this.handler.removeCallbacks(this.clearCacheRunnable);
        NotificationManager notificationManager = (NotificationManager) AppFramework.getContext().getSystemService("notification");
        try {
            notificationManager.notify(103912, buildNotification());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.handler.postDelayed(this.clearCacheRunnable, 1000);
    }

    /**
     * Returns true only when the whole-degree value changed. For example, 41.7 °C is stored as 41,
     * and a later reading of 41.2 returns false with no change. Nothing is read while a pushed
     * value is held by ignoreCpuUpdate.
     */
    private boolean updateCpuTemperature() {
        if (!this.ignoreCpuUpdate) {
            float v = CpuCoolerManager.getInstance().getCpuTemperature();
            float temp;
            // The temperature from CpuCoolerManager is treated as Celsius and converted only when
            // the setting asks for Fahrenheit.
            if (SettingProvider.isCelsiusTemperatureUnit(AppFramework.getContext())) {
                temp = v;
            } else {
                temp = CpuCoolerManager.celsiusToFahrenheit(v);
            }
            if (this.temperature != ((int) temp)) {
                this.temperature = (int) temp;
                return true;
            }
        }
        return false;
    }

    /**
     * Works out the percentage shown on the boost button. It always returns true, because it
     * always assigns boostPercent.
     */
    private boolean updateBoostPercent() {
        long totalMemory;
        long boostSize;
        // Uses the result of a clean if either the normal or the power boost is still valid in
        // this session, or ended less than its expiry time ago. Otherwise it falls back to live
        // memory use.
        if (MemoryBoostProvider.isMemoryCleanValidInCurrentSession() || PowerBoostProvider.isCleanValidInCurrentSession() || System.currentTimeMillis() - MemoryBoostProvider.getMemoryRealCleanSessionEndTime() < MemoryBoostManager.cleanExpireTime || System.currentTimeMillis() - PowerBoostProvider.getRealCleanSessionEndTime() < PowerBoostManager.cleanExpireTime) {
            totalMemory = MemoryBoostManager.getInstance().getTotalMemory();
            // The newer of the two cleans gives the base size, which is memory in use before the
            // clean minus the amount cleaned. If the other clean is also still in effect, the base
            // is capped at 90% of the other clean's remaining size.
            if (MemoryBoostProvider.getMemoryRealCleanTime() >= PowerBoostProvider.getRealCleanTime()) {
                boostSize = MemoryBoostProvider.getMemorySizeBeforeClean() - MemoryBoostProvider.getLastCleanedSize();
                if (PowerBoostProvider.isCleanValidInCurrentSession() || System.currentTimeMillis() - PowerBoostProvider.getRealCleanSessionEndTime() < PowerBoostManager.cleanExpireTime) {
                    long otherSize = PowerBoostProvider.getBeforeCleanMemoryUsedSize() - PowerBoostProvider.getCleanMemorySize();
                    // Example: the normal clean leaves 3000-800=2200 MB, and the power boost
                    // leaves 2000 MB. 0.9×2000=1800 is not above 2200, so 1800 is used.
                    boostSize = ((float) otherSize) * 0.9f <= ((float) boostSize) ? (long) (((float) otherSize) * 0.9f) : boostSize;
                }
            } else {
                boostSize = PowerBoostProvider.getBeforeCleanMemoryUsedSize() - PowerBoostProvider.getCleanMemorySize();
                if (MemoryBoostProvider.isMemoryCleanValidInCurrentSession() || System.currentTimeMillis() - MemoryBoostProvider.getMemoryRealCleanSessionEndTime() < MemoryBoostManager.cleanExpireTime) {
                    long otherSize = MemoryBoostProvider.getMemorySizeBeforeClean() - MemoryBoostProvider.getLastCleanedSize();
                    boostSize = ((float) otherSize) * 0.9f <= ((float) boostSize) ? (long) (((float) otherSize) * 0.9f) : boostSize;
                }
            }
            // Continuing the example, 1800×100/4000 total = 45%. This is float division, so a
            // total of 0 gives Infinity or NaN, which Math.round turns into Integer.MAX_VALUE or
            // 0.
            this.boostPercent = Math.round((((float) boostSize) * 100.0f) / ((float) totalMemory));
        } else {
            totalMemory = MemoryUtils.getTotalMemory();
            // Plain usage. For example, total 4000 and available 1000 give round(3000×100/4000) =
            // 75%.
            this.boostPercent = Math.round((((float) (totalMemory - MemoryUtils.getAvailableMemory())) * 100.0f) / ((float) totalMemory));
        }
        return true;
    }

    public final void handleIntent(Intent intent) {
        // Checks the stored setting itself, not the enabled field, so broadcasts that arrive after
        // the switch is turned off are ignored.
        if (SettingProvider.isNotificationToggleOpened2(AppFramework.getContext())) {
            String action = intent.getAction();
            switch (action) {
                case "notification_toggle.ACTION_HOME":
                    // Each button action is skipped completely, including analytics, when
                    // RapidClickGuard reports a rapid repeat tap.
                    if (!RapidClickGuard.isRapidClick()) {
                        // The close-system-dialogs broadcast collapses the notification shade so
                        // the activity opening next is visible.
                        AppFramework.getContext().sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
                        Intent mainActivity = new Intent(AppFramework.getContext(), MainActivity.class).addFlags(872415232);
                        mainActivity.putExtra("EXTRA_APP_TAB", 2);
                        AppFramework.getContext().startActivity(mainActivity);
                        Analytics.logEventWithKeyValues("NotiToggle_Clicked", "FeatureName", "Home");
                        break;
                    }
                    break;
                case "notification_toggle.ACTION_BOOST":
                    if (!RapidClickGuard.isRapidClick()) {
                        AppFramework.getContext().sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
                        // The remote config integer, default 0, picks the target. 0 opens the
                        // one-tap power boost scan, and 1 opens MainActivity marked as coming from
                        // the memory notification. Any other value opens nothing, but the Boost
                        // event is still logged.
                        switch (RemoteConfig.getInteger(0, new String[]{"Application", "Modules", "BoostType", "NotificationToggle"})) {
                            case 0:
                                Intent powerBoostActivity = new Intent(AppFramework.getContext(), OneTapPowerBoostScanActivity.class);
                                powerBoostActivity.putExtra("FLURRY_FROM", "Toggle");
                                powerBoostActivity.addFlags(872415232);
                                AppFramework.getContext().startActivity(powerBoostActivity);
                                break;
                            case 1:
                                Intent opt1MainActivity = new Intent(AppFramework.getContext(), MainActivity.class);
                                opt1MainActivity.addFlags(872415232);
                                opt1MainActivity.putExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", true);
                                opt1MainActivity.putExtra("INTENT_EXTRA_IS_MEMORY_NOTIFICATION", true);
                                opt1MainActivity.putExtra("EXTRA_APP_TAB", 2);
                                AppFramework.getContext().startActivity(opt1MainActivity);
                                break;
                            default:
                                break;
                        }
                        Analytics.logEventWithKeyValues("NotiToggle_Clicked", "FeatureName", "Boost");
                        break;
                    }
                    break;
                case "notification_toggle.ACTION_CPU":
                    if (!RapidClickGuard.isRapidClick()) {
                        AppFramework.getContext().sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
                        // makeRestartActivityTask puts MainActivity at the root of a fresh task
                        // with CpuScanActivity above it, so leaving the scan returns to the main
                        // screen. A failure to start is printed, and the event is still logged.
                        Intent[] intents = new Intent[]{Intent.makeRestartActivityTask(new ComponentName(AppFramework.getContext(), MainActivity.class)), new Intent(AppFramework.getContext(), CpuScanActivity.class)};
                        intents[1].addFlags(872415232);
                        try {
                            AppFramework.getContext().startActivities(intents);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Analytics.logEventWithKeyValues("NotiToggle_Clicked", "FeatureName", "Cpu");
                        break;
                    }
                    break;
                case "notification_toggle.ACTION_FLASHLIGHT":
                    if (!RapidClickGuard.isRapidClick()) {
                        // Without flash hardware, a tap can only force the icon back to off. The
                        // hardware is never touched.
                        if (!AppFramework.getContext().getPackageManager().hasSystemFeature("android.hardware.camera.flash")) {
                            if (this.flashlightOn) {
                                this.flashlightOn = false;
                                updateNotification();
                            }
                            break;
                        }
                        // The icon flips and reposts before the hardware acts. The check after the
                        // hardware step reverts it if the result differs.
                        this.flashlightOn = !this.flashlightOn;
                        updateNotification();
                        new StringBuilder("ACTION_FLASHLIGHT, change flashlight icon state, isFlashlightOpenInRemoteView = ").append(this.flashlightOn);
                        // The hardware is touched only when the wanted state differs from the flag
                        // FlashlightManager holds.
                        if (this.flashlightOn != FlashlightManager.Holder.getInstance().isFlashlightOn) {
                            if (FlashlightManager.Holder.getInstance().isFlashlightOn) {
                                FlashlightManager.Holder.getInstance().turnOff();
                                // After turnOff, the flag is cleared and the camera released and
                                // nulled again here, with exceptions printed. The overlay is then
                                // removed, and removal errors are ignored.
                                FlashlightManager flashlightManager = FlashlightManager.Holder.getInstance();
                                try {
                                    flashlightManager.isFlashlightOn = false;
                                    if (flashlightManager.camera != null) {
                                        flashlightManager.camera.release();
                                    }
                                    flashlightManager.camera = null;
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                if (this.floatWindowLayout != null) {
                                    WindowManager windowManager = (WindowManager) AppFramework.getContext().getSystemService("window");
                                    if (windowManager != null) {
                                        try {
                                            windowManager.removeView(this.floatWindowLayout);
                                        } catch (Exception e3) {
                                        }
                                        this.floatWindowLayout = null;
                                    }
                                }
                            } else {
                                WindowManager windowManager;
                                // Builds a 1x1 overlay that is not focusable and not touch-modal,
                                // so it takes no input. It gives the camera a live SurfaceView
                                // while no activity is on screen. A SecurityException or
                                // BadTokenException from addView is ignored, and setup goes on.
                                this.floatWindowLayout = new RelativeLayout(AppFramework.getContext());
                                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                                params.type = WindowManager.LayoutParams.TYPE_PHONE;
                                params.format = 1;
                                params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                                params.gravity = 8388659;
                                params.screenOrientation = 1;
                                params.width = 1;
                                params.height = 1;
                                params.x = 0;
                                params.y = 0;
                                this.floatWindowLayout.setLayoutParams(params);
                                windowManager = (WindowManager) AppFramework.getContext().getSystemService("window");
                                if (windowManager != null) {
                                    try {
                                        windowManager.addView(this.floatWindowLayout, params);
                                    } catch (SecurityException | WindowManager.BadTokenException e3) {
                                    }
                                }
                                RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(AppFramework.getContext()).inflate(R.layout.float_window_flashlight, this.floatWindowLayout);
                                SurfaceView surfaceView = new SurfaceView(AppFramework.getContext());
                                contentView.addView(surfaceView, new RelativeLayout.LayoutParams(1, 1));
                                // The flashlight manager uses this SurfaceView, and its ready flag
                                // and on flag are reset before the camera is set up.
                                FlashlightManager.Holder.getInstance().surfaceView = surfaceView;
                                FlashlightManager flashlightManager = FlashlightManager.Holder.getInstance();
                                flashlightManager.ready = false;
                                int sdkInt = Build.VERSION.SDK_INT;
                                String manufacturer = Build.MANUFACTURER;
                                String brand = Build.BRAND;
                                String model = Build.MODEL;
                                flashlightManager.isFlashlightOn = false;
                                // camera mode depends on a few known device models
                                if (!flashlightManager.initCamera("samsung".equalsIgnoreCase(manufacturer)
                                        ? !"GT-S5830".equalsIgnoreCase(model) && !"GT-P1000".equalsIgnoreCase(model)
                                        ? "SCH-I500".equalsIgnoreCase(model) ? 5 : 0 : 4
                                        : "motorola".equalsIgnoreCase(manufacturer) ? "droid".equalsIgnoreCase(model) ? 3 : 0 : 0)
                                        ? false : flashlightManager.camera.open()) {
                                    // Reached only when initCamera accepts the mode and
                                    // camera.open() returns true. The mode is 4 for Samsung
                                    // GT-S5830 or GT-P1000, 5 for SCH-I500, 0 for other Samsung
                                    // models, 3 for a Motorola droid, and 0 for everything else.
                                    FlashlightManager.Holder.getInstance().turnOn();
                                }
                                this.floatWindowLayout.invalidate();
                            }
                        }
                        // Reconciles the optimistic icon with the hardware flag. For example, if
                        // the camera failed to open, the icon flips back to off and is reposted.
                        if (this.flashlightOn != FlashlightManager.Holder.getInstance().isFlashlightOn) {
                            this.flashlightOn = !this.flashlightOn;
                            updateNotification();
                            new StringBuilder("ACTION_FLASHLIGHT, flashlight icon show error, toggleFlashLight fail, change flashlight icon, isFlashlightOpenInRemoteView = ").append(this.flashlightOn);
                        }
                        Analytics.logEventWithKeyValues("NotiToggle_Clicked", "FeatureName", "Flashlight");
                        break;
                    }
                    break;
                case "notification_toggle.ACTION_AUDIO":
                    if (!RapidClickGuard.isRapidClick()) {
                        // The wanted state is the opposite of what the icon shows. Ringer mode 0
                        // is used for mute and 2 for unmute, and 0 is what this class reads back
                        // as muted.
                        boolean mute = !this.muted;
                        AudioManager am = (AudioManager) AppFramework.getContext().getSystemService("audio");
                        new StringBuilder("processNotificationToggle(), ACTION_AUDIO, switch to ").append(mute ? "mute" : "unmute").append(", ringer mode = ").append(am.getRingerMode());
                        this.audioToggling = true;
                        am.setRingerMode(mute ? 0 : 2);
                        final boolean targetMute = mute;
                        // After 100 ms it clears audioToggling, sets the same mode again and reads
                        // it back. If the system did not accept mute, the icon is corrected. For
                        // example, a request to mute that reads back 2 sets muted to false and
                        // reposts.
                        this.handler.postDelayed(new Runnable() {
                            public final void run() {
                                boolean result;
                                NotificationToggleManager.this.audioToggling = false;
                                AudioManager am = (AudioManager) AppFramework.getContext().getSystemService("audio");
                                am.setRingerMode(targetMute ? 0 : 2);
                                if (am.getRingerMode() == 0) {
                                    result = true;
                                } else {
                                    result = false;
                                }
                                new StringBuilder("processNotificationToggle(), ACTION_AUDIO, result is ").append(result ? "mute" : "unmute");
                                if (NotificationToggleManager.this.muted != result) {
                                    NotificationToggleManager.this.muted = result;
                                    NotificationToggleManager.this.updateNotification();
                                }
                            }
                        }, 100);
                        // The icon is updated at once, before the delayed check, so the tap shows
                        // without delay.
                        this.muted = mute;
                        updateNotification();
                        Analytics.logEventWithKeyValues("NotiToggle_Clicked", "FeatureName", "Mute");
                        break;
                    }
                    break;
                case "android.media.RINGER_MODE_CHANGED":
                    // Handles ringer changes made elsewhere, but only outside the 100 ms window
                    // after this class's own change. For example, if the icon shows unmuted and
                    // the system reports mode 0, muted becomes true and the notification is
                    // reposted.
                    if (!this.audioToggling) {
                        boolean remoteViewMute = this.muted;
                        int ringerMode = ((AudioManager) AppFramework.getContext().getSystemService("audio")).getRingerMode();
                        new StringBuilder("processNotificationToggle(), RINGER_MODE_CHANGED_ACTION, ringer mode = ").append(ringerMode).append(", remove view is ").append(remoteViewMute ? "mute" : "unmute").append(", system is ").append(ringerMode == 0 ? "mute" : "unmute");
                        if ((ringerMode == 0) != remoteViewMute) {
                            this.muted = !this.muted;
                            updateNotification();
                            break;
                        }
                    }
                    break;
                case "notification_toggle.ACTION_WIFI":
                    if (!RapidClickGuard.isRapidClick()) {
                        // The icon flips first, then the radio change is requested. The real
                        // outcome arrives later as WIFI_STATE_CHANGED and is reconciled below.
                        boolean wasWifiOn = this.wifiOn;
                        this.wifiOn = !wasWifiOn;
                        updateNotification();
                        ((WifiManager) AppFramework.getContext().getSystemService("wifi")).setWifiEnabled(!wasWifiOn);
                        Analytics.logEventWithKeyValues("NotiToggle_Clicked", "FeatureName", "Wifi");
                        break;
                    }
                    break;
                case "android.net.wifi.WIFI_STATE_CHANGED":
                    // States 0 and 1 count as off, and 2 and 3 count as on, the same split
                    // setEnabled uses. Other states are ignored, and a repost happens only when
                    // the shown state changes.
                    switch (((WifiManager) AppFramework.getContext().getSystemService("wifi")).getWifiState()) {
                        case 0:
                        case 1:
                            if (this.wifiOn) {
                                this.wifiOn = false;
                                updateNotification();
                                break;
                            }
                            break;
                        case 2:
                        case 3:
                            if (!this.wifiOn) {
                                this.wifiOn = true;
                                updateNotification();
                                break;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
            }
            // These actions cause a full refresh: read the temperature, work out the boost percent
            // and repost. BOOT_COMPLETED and USER_PRESENT are not in the receiver's filter, so
            // they arrive only through direct calls to this public method.
            if (!action.equals("android.intent.action.BATTERY_CHANGED")
                    && !action.equals("android.intent.action.BOOT_COMPLETED")
                    && !action.equals("android.intent.action.SCREEN_ON")
                    && !action.equals("android.intent.action.USER_PRESENT")
                    && !action.equals("notification_toggle.ACTION_BOOST_DONE")) {
                if (action.equals("notification_toggle.ACTION_BOOST_SCAN")) {
                    // A missing or zero percent extra falls back to live usage, worked out in
                    // double and truncated. For example, total 3000 and available 1001 give 66,
                    // where updateBoostPercent would round the same numbers to 67.
                    this.boostPercent = intent.getIntExtra("EXTRA_BOOST_SCAN_PERCENT", 0);
                    if (this.boostPercent == 0) {
                        long totalMemory = MemoryUtils.getTotalMemory();
                        this.boostPercent = (int) (((((double) totalMemory) - ((double) MemoryUtils.getAvailableMemory())) * 100.0d) / ((double) totalMemory));
                    }
                    updateNotification();
                } else if (action.equals("notification_toggle.ACTION_CPU_COOLER_NOTIFY")) {
                    // -1 means the extra is missing, and a value equal to the current one is
                    // skipped. Removing resetCpuRunnable before posting it again restarts the
                    // 5-second hold on each new push.
                    int temp = intent.getIntExtra("EXTRA_CPU_TEMPERATURE", -1);
                    if (!(temp == -1 || this.temperature == temp)) {
                        this.temperature = temp;
                        updateNotification();
                        this.ignoreCpuUpdate = true;
                        this.handler.removeCallbacks(this.resetCpuRunnable);
                        this.handler.postDelayed(this.resetCpuRunnable, 5000);
                    }
                }
            } else {
                updateCpuTemperature();
                updateBoostPercent();
                updateNotification();
            }
        }
    }

    /**
     * Acts only when the state changes. Enabling fills every shown field before the receiver is
     * registered, so the first notification built has current values. Disabling unregisters the
     * receiver, clears the icon cache, stops CPU monitoring and drops the unit observer.
     */
    public final void setEnabled(boolean enabled) {
        boolean wifiEnabled = false;
        if (enabled != this.enabled) {
            this.enabled = enabled;
            if (enabled) {
                AppFramework.getContext().getContentResolver().registerContentObserver(SettingProvider.buildPathUri(AppFramework.getContext(), "PATH_TEMPERATURE_UNIT_SWITCH"), true, this.temperatureUnitObserver);
                CpuCoolerManager.getInstance().startMonitoring();
                // Seeds boostPercent and the temperature directly. Unlike updateCpuTemperature,
                // this ignores ignoreCpuUpdate and stores the truncated reading even when it has
                // not changed.
                updateBoostPercent();
                float temperature = CpuCoolerManager.getInstance().getCpuTemperature();
                if (!SettingProvider.isCelsiusTemperatureUnit(AppFramework.getContext())) {
                    temperature = CpuCoolerManager.celsiusToFahrenheit(temperature);
                }
                this.temperature = (int) temperature;
                // The icon starts as on only if the device has flash hardware and
                // FlashlightManager already reports the light on.
                this.flashlightOn = AppFramework.getContext().getPackageManager().hasSystemFeature("android.hardware.camera.flash") && FlashlightManager.Holder.getInstance().isFlashlightOn;
                this.muted = ((AudioManager) AppFramework.getContext().getSystemService("audio")).getRingerMode() == 0;
                WifiManager wifiManager = (WifiManager) AppFramework.getContext().getSystemService("wifi");
                // Wi-Fi states 2 and 3 count as on, matching the WIFI_STATE_CHANGED branch of
                // handleIntent.
                if (wifiManager.getWifiState() == 3 || wifiManager.getWifiState() == 2) {
                    wifiEnabled = true;
                }
                this.wifiOn = wifiEnabled;
                PermanentService2.getInstance().update();
                // The receiver only forwards non-null intents. All of its logic is in
                // handleIntent.
                if (this.receiver == null) {
                    this.receiver = new BroadcastReceiver() {
                        public final void onReceive(Context context, Intent intent) {
                            if (intent != null) {
                                NotificationToggleManager.this.handleIntent(intent);
                            }
                        }
                    };
                }
                // Covers the six button actions, the boost and CPU push actions, and the system
                // screen, battery, Wi-Fi and ringer broadcasts that handleIntent reacts to.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.intent.action.SCREEN_ON");
                intentFilter.addAction("android.intent.action.SCREEN_OFF");
                intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
                intentFilter.addAction("notification_toggle.ACTION_HOME");
                intentFilter.addAction("notification_toggle.ACTION_BOOST");
                intentFilter.addAction("notification_toggle.ACTION_CPU");
                intentFilter.addAction("notification_toggle.ACTION_FLASHLIGHT");
                intentFilter.addAction("notification_toggle.ACTION_WIFI");
                intentFilter.addAction("notification_toggle.ACTION_BOOST_DONE");
                intentFilter.addAction("notification_toggle.ACTION_BOOST_SCAN");
                intentFilter.addAction("notification_toggle.ACTION_CPU_COOLER_NOTIFY");
                intentFilter.addAction("notification_toggle.ACTION_AUDIO");
                intentFilter.addAction("android.media.RINGER_MODE_CHANGED");
                if (Build.VERSION.SDK_INT >= 33) {
                    // 4 = Context.RECEIVER_NOT_EXPORTED; system and own-app broadcasts are still delivered
                    AppFramework.getContext().registerReceiver(this.receiver, intentFilter, 4);
                } else {
                    // Before API 33 no export flag is passed. The package set in
                    // createBroadcastIntent still limits the button broadcasts to this app.
                    AppFramework.getContext().registerReceiver(this.receiver, intentFilter);
                }
            } else {
                PermanentService2.getInstance().update();
                // Guards against a disable that runs before any enable has created the receiver.
                if (this.receiver != null) {
                    AppFramework.getContext().unregisterReceiver(this.receiver);
                }
                this.iconCache.clear();
                CpuCoolerManager.getInstance().stopMonitoring();
                AppFramework.getContext().getContentResolver().unregisterContentObserver(this.temperatureUnitObserver);
            }
        }
    }

    /**
     * Builds a new RemoteViews on every call. It wires each button to its broadcast, picks cached
     * icons from the shown flags, and renders the boost ring and thermometer by laying out views
     * off-screen at icon size and taking their drawing cache as bitmaps.
     */
    public final Notification buildNotification() {
        RemoteViews view = new RemoteViews(AppFramework.getContext().getPackageName(), R.layout.notification_toggle_toolbar_view);
        view.setOnClickPendingIntent(R.id.layout_notification_toggle_home, createBroadcastIntent("notification_toggle.ACTION_HOME"));
        view.setOnClickPendingIntent(R.id.layout_notification_toggle_boost, createBroadcastIntent("notification_toggle.ACTION_BOOST"));
        view.setOnClickPendingIntent(R.id.layout_notification_toggle_cpu, createBroadcastIntent("notification_toggle.ACTION_CPU"));
        view.setOnClickPendingIntent(R.id.layout_notification_toggle_flashlight, createBroadcastIntent("notification_toggle.ACTION_FLASHLIGHT"));
        view.setOnClickPendingIntent(R.id.layout_notification_toggle_audio, createBroadcastIntent("notification_toggle.ACTION_AUDIO"));
        view.setOnClickPendingIntent(R.id.layout_notification_toggle_wifi, createBroadcastIntent("notification_toggle.ACTION_WIFI"));
        view.setImageViewResource(R.id.image_view_notification_toggle_home, R.mipmap.ic_launcher);
        // Each two-way icon picks its cache code from the current flag, so only the codes in use
        // get rendered before the next cache clear.
        view.setImageViewBitmap(R.id.image_view_notification_toggle_flashlight, this.flashlightOn ? createIconBitmap(1) : createIconBitmap(2));
        view.setImageViewBitmap(R.id.image_view_notification_toggle_wifi, this.wifiOn ? createIconBitmap(6) : createIconBitmap(7));
        view.setImageViewBitmap(R.id.image_view_notification_toggle_audio, this.muted ? createIconBitmap(4) : createIconBitmap(5));
        view.setTextViewText(R.id.text_view_notification_toggle_audio, this.muted ? AppFramework.getContext().getString(R.string.notify_toolbar_mute) : AppFramework.getContext().getString(R.string.notify_toolbar_un_mute));
        int notificationToggleIconWidth = AppFramework.getContext().getResources().getDimensionPixelSize(R.dimen.notification_toggle_icon_width);
        int notificationToggleIconHeight = AppFramework.getContext().getResources().getDimensionPixelSize(R.dimen.notification_toggle_icon_height);
        // The ring view is laid out at the toggle icon size, so its drawing cache has the same
        // dimensions as the other button bitmaps.
        PercentRingView percentRingView = new PercentRingView(AppFramework.getContext());
        percentRingView.measure(notificationToggleIconWidth, notificationToggleIconHeight);
        percentRingView.layout(0, 0, notificationToggleIconWidth, notificationToggleIconHeight);
        percentRingView.setDrawingCacheEnabled(true);
        percentRingView.setPercent(this.boostPercent);
        // For example, boostPercent 45 gives the label "45%".
        view.setTextViewText(R.id.text_view_notification_toggle_boost_percent, String.valueOf(String.valueOf(this.boostPercent)) + "%");
        view.setImageViewBitmap(R.id.image_view_notification_toggle_boost, percentRingView.getDrawingCache());
        TemperatureView temperatureView = new TemperatureView(AppFramework.getContext());
        temperatureView.measure(notificationToggleIconWidth, notificationToggleIconHeight);
        temperatureView.layout(0, 0, notificationToggleIconWidth, notificationToggleIconHeight);
        temperatureView.setDrawingCacheEnabled(true);
        boolean isCelsius = SettingProvider.isCelsiusTemperatureUnit(AppFramework.getContext());
        // Colour bands always use Celsius, so a Fahrenheit value is converted back first. For
        // example, 95 °F gives (95-32)/1.8 = 35, which falls in the 30–39 band. 40 and above and
        // below 30 get their own colours.
        int temp = this.temperature;
        if (!isCelsius) {
            temp = (int) (((float) (temp - 32)) / 1.8f);
        }
        if (temp >= 40) {
            temperatureView.liquidPaint.setColor(-769226);
            temperatureView.liquidPaint.setColor(-769226);
        } else if (temp >= 30) {
            temperatureView.liquidPaint.setColor(-16896);
            temperatureView.liquidPaint.setColor(-16896);
        } else {
            temperatureView.liquidPaint.setColor(-12417548);
            temperatureView.liquidPaint.setColor(-12417548);
        }
        // The fill value scales Celsius so that 80 maps to 100. For example, 40 °C gives 40×100/80
        // = 50 in integer division.
        temperatureView.setCelsiusValue((temp * 100) / 80);
        view.setImageViewBitmap(R.id.image_view_notification_toggle_cpu, temperatureView.getDrawingCache());
        // The label uses the stored value as it is, already in the unit the setting chose. Only
        // the colour and fill above use the Celsius form.
        String string = isCelsius ? AppFramework.getContext().getString(R.string.notify_toolbar_celsius, new Object[]{Integer.valueOf(this.temperature)}) : AppFramework.getContext().getString(R.string.notify_toolbar_fahrenheit, new Object[]{Integer.valueOf(this.temperature)});
        view.setTextViewText(R.id.text_view_notification_toggle_cpu, string);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppFramework.getContext());
        NotificationCompat.Builder contentBuilder = builder.setSmallIcon((int) R.drawable.logo_icon).setContent(view);
        // Ongoing, so the user cannot swipe it away, with a when time of 0. The priority is set
        // only on API 16 and later, and any exception from it is printed without stopping the
        // build.
        contentBuilder.setOngoing(true);
        contentBuilder.setWhen(0L);
        if (Build.VERSION.SDK_INT >= 16) {
            try {
                builder.setPriority(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder.build();
    }
}
