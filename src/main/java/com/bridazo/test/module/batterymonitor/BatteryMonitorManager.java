/*
 * Turns battery events into alerts. A BatteryStateMonitor listener posts low-power notifications
 * at 22% and 8%, shows a rate-limited high-temperature toast with an alarm, and forwards plug and
 * unplug changes. Those changes reach onPowerConnected2 and onPowerDisconnected, which
 * BatteryMonitorReceiver also calls; both methods share the ChargingScreenController's
 * lastCleanTime and screenIsOnNow to drop duplicates and pair one set of registrations with one
 * teardown. Low-power notifications reuse one ID, are cancelled after a configured delay by
 * HideNotificationTask, and report clicks through the ACTION_WARN_LOW_POWER broadcast that
 * lowPowerReceiver handles. Limits and durations come from RemoteConfig; counters and timestamps
 * persist in LocalStorage.
 */
package com.bridazo.test.module.batterymonitor;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.battery.BatteryStateMonitor;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.storage.LocalStorage;
import com.bridazo.test.MainActivity;
import com.bridazo.test.R;
import com.bridazo.test.module.batterymonitor.chargingscreen.ChargingScreenController;
import com.bridazo.test.module.batterymonitor.chargingscreen.ChargingScreenDelayTask;
import com.bridazo.test.module.batterysaver.BatterySaverScanActivity;
import com.bridazo.test.module.setting.SettingProvider;
import com.bridazo.test.common.VectorUtils;

import java.util.Random;

public final class BatteryMonitorManager {

	/**
	 * Shared charging-screen state. Its lastCleanTime and screenIsOnNow fields gate
	 * onPowerConnected2 and onPowerDisconnected, and those two methods register and remove its
	 * receivers and listener.
	 */
	private ChargingScreenController chargingScreenManager;

	/**
	 * BatteryMonitorReceiver calls through this field without a null check, so it must hold the
	 * manager before any power broadcast arrives.
	 */
	public static BatteryMonitorManager instance;

	public BatteryMonitorManager() {
		// Field initializers run before this body, so lowPowerReceiver already exists when it is
		// registered here; it receives clicks on the low-power notification.
		IntentFilter lowPowerFilter = new IntentFilter();
		lowPowerFilter.addAction(ACTION_WARN_LOW_POWER);
		AppFramework.getContext().registerReceiver(lowPowerReceiver, lowPowerFilter);

		BatteryStateMonitor.getInstance().addListener(new BatteryStateMonitor.BatteryStateListener() {

			// Level of the last low-power warning shown, or 100 when none is pending; only levels
			// at or below it are checked for a new warning.
			private int lastNotifiedLevel = 100;

			@Override
			public void onBatteryLevelUpdated(int batteryPercent) {
			}

			@Override
			public void onBatteryLevelChanged(final int preLevel, int batteryPercent) {
				// At or below this level the warning window is left: the notification is cancelled
				// and the tracker is reset.
				int lowPowerLevelLeft = 6;

				// Level changes while charging do nothing, so lastNotifiedLevel carries over the
				// charging period unchanged.
				if (!BatteryStateMonitor.getInstance().isCharging()) {
					// Trace on battery: 23→22 warns and stores 22; levels 21 down to 9 pass this
					// check but match nothing; 9→8 warns and stores 8; 7→6 falls to the else
					// branch.
					if (batteryPercent <= lastNotifiedLevel && batteryPercent > lowPowerLevelLeft) {
						int batteryWarnLevelFirst = 22;
						int batteryWarnLevelSecond = 8;

						// The previous level must be exactly one above the threshold, so a jump
						// from 24 straight to 22 shows no warning.
						if (batteryPercent == batteryWarnLevelFirst && preLevel == batteryWarnLevelFirst + 1) {
							// Stay time read from RemoteConfig and multiplied by 1000 to give the
							// milliseconds used for the hide delay in showLowPowerNotification.
							long removeNotificationDelay = RemoteConfig.getInt(6, new String[] {"Application", "Modules", "BatteryMonitor", "BannerStayTime"}) * 1000;
							showLowPowerNotification(batteryWarnLevelFirst, removeNotificationDelay);

							lastNotifiedLevel = batteryWarnLevelFirst;
						} else if (batteryPercent == batteryWarnLevelSecond && preLevel == batteryWarnLevelSecond + 1) {
							long removeNotificationDelay = RemoteConfig.getInt(6, new String[] {"Application", "Modules", "BatteryMonitor", "BannerStayTime"}) * 1000;
							showLowPowerNotification(batteryWarnLevelSecond, removeNotificationDelay);

							lastNotifiedLevel = batteryWarnLevelSecond;
						}
					} else {
						((NotificationManager) AppFramework.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID_BATTERY_MONITOR_LOW_POWER);

						lastNotifiedLevel = 100;
					}
				}
			}

			@Override
			public void onBatteryTemperatureChanged(float preBatteryTemperature, float batteryTemperature) {
				new StringBuilder("onBatteryTemperatureChanged() preBatteryTemperature = ").append(preBatteryTemperature).append("  batteryTemperature = ").append(batteryTemperature);
				// Threshold read from RemoteConfig on every temperature change and compared
				// directly with batteryTemperature.
				int highTemperatureNum = RemoteConfig.getInt(43, new String[] {"Application", "Modules", "BatteryMonitor", "Charge", "HighTemperatureNum"});
				// The negated comparison passes readings at or above the threshold, and only when
				// the high-temperature notice setting is on.
				if (!(batteryTemperature < highTemperatureNum) && SettingProvider.isBatteryHighTemperatureNoticeOpened2(AppFramework.getContext())) {

					LocalStorage localStorage = LocalStorage.get(AppFramework.getContext(), "optimizer_battery_monitor");
					// Defaults to 0 while no time is stored, so the first alert passes the
					// interval check.
					long lastNotifyHighTemperatureTime = localStorage.getLong("PREF_KEY_LAST_NOTIFY_HIGH_TEMPERATURE_TIME", 0L);

					// Hours are turned into milliseconds in long arithmetic: a value of 2 gives 2
					// × 3,600,000 = 7,200,000 ms between alerts.
					long batteryHighTemperatureTimeInterval = RemoteConfig.getInt(2, new String[] {"Application", "Modules", "BatteryMonitor", "Charge", "HighTempIntervalTime"}) * 3600000L;
					if (System.currentTimeMillis() - lastNotifyHighTemperatureTime >= batteryHighTemperatureTimeInterval) {

						// The time is stamped before the alert is shown, so the next alert waits a
						// full interval from now.
						localStorage.putLong("PREF_KEY_LAST_NOTIFY_HIGH_TEMPERATURE_TIME", System.currentTimeMillis());

						if (SettingProvider.isBatteryHighTemperatureNoticeOpened2(AppFramework.getContext())) {
							Context context = AppFramework.getContext();
							View toastView = LayoutInflater.from(context).inflate(R.layout.charging_screen_custom_toast, null);
							((TextView) toastView.findViewById(R.id.charging_screen_custom_toast_content)).setText(context.getString(R.string.charging_screen_high_temperature_notification, (int) batteryTemperature));
							Toast toast = new Toast(context);
							toast.setDuration(Toast.LENGTH_LONG);
							toast.setView(toastView);
							toast.show();

							// Briefly wake the screen
							PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
							PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, context.getPackageName());
							wakeLock.acquire();
							wakeLock.release();

							MediaPlayer mediaPlayer = MediaPlayer.create(context,
                                    R.raw.battery_high_temperature_alarm);
                            // AlarmCompletionListener releases the player once the sound finishes.
                            mediaPlayer.setOnCompletionListener(new AlarmCompletionListener(BatteryMonitorManager.this));
                            mediaPlayer.start();
						}
					}
				}
			}

			@Override
			public void onChargingStateChanged(final BatteryStateMonitor.ChargingState preChargingState, final BatteryStateMonitor.ChargingState curChargingState) {
				new StringBuilder("BatteryMonitorManager() onChargingStateChanged() preChargingState = ").append(preChargingState).append(" curChargingState").append(curChargingState);
				// The current isCharging() decides, not curChargingState, so moves between
				// charging sub-states trigger nothing. This path can repeat the power broadcasts;
				// the one-second guard and screenIsOnNow in onPowerConnected2 absorb the duplicate.
				switch (preChargingState) {
					case STATE_CHARGING_SPEED:
					case STATE_CHARGING_CONTINUOUS:
					case STATE_CHARGING_TRICKLE:
						if (!BatteryStateMonitor.getInstance().isCharging()) {
							onPowerDisconnected();
						}
						break;

					case STATE_DISCHARGING:
						if (BatteryStateMonitor.getInstance().isCharging()) {
							onPowerConnected2();
						}
						break;

					// A previous state not listed above, such as STATE_CHARGING_FULL, triggers
					// neither handler.
					default:
						break;
				}
			}
		});
		// The listener is added before start(), so it is in place for whatever the monitor reports
		// once it is running.
		BatteryStateMonitor.getInstance().start();

		chargingScreenManager = new ChargingScreenController();
	}

    /**
     * Handles a click on either low-power notification view: it removes the notification,
     * collapses system dialogs and opens the battery saver scan over a fresh main screen.
     */
    private BroadcastReceiver lowPowerReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent == null || TextUtils.isEmpty(intent.getAction())) {
				return;
			}

			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID_BATTERY_MONITOR_LOW_POWER);

			// Closing system dialogs pulls the notification shade up so the started activities are
			// visible.
			AppFramework.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

			// startActivities builds a back stack: MainActivity becomes the root of a restarted
			// task and BatterySaverScanActivity opens on top, so Back from the scan returns to the
			// main screen.
			Intent[] startIntents = new Intent[] {
					Intent.makeRestartActivityTask(new ComponentName(AppFramework.getContext(), MainActivity.class)),
					new Intent(AppFramework.getContext(), BatterySaverScanActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP),
			};
			// A launch failure is only printed; the click is still logged below.
			try {
				AppFramework.getContext().startActivities(startIntents);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Analytics.logEvent("Charge_LowerBan_Clicked");
		}
	};

	/**
	 * Shared by the receiver filter and by every low-power PendingIntent, which also set this
	 * package so the broadcast stays inside the app.
	 */
	static final String ACTION_WARN_LOW_POWER = "ACTION_WARN_LOW_POWER";
    /**
     * One ID for every low-power notification, so each notify replaces the last. The listener,
     * lowPowerReceiver, onPowerConnected2 and HideNotificationTask (as the literal 1010) cancel by
     * it.
     */
    private final int NOTIFICATION_ID_BATTERY_MONITOR_LOW_POWER = 1010;

    /**
     * Posts the low-power notification for level 22 or 8, then schedules its removal after
     * removeNotificationDelay milliseconds and logs the current level. It must run on a thread
     * with a Looper because of the Handler created at the end.
     */
    private void showLowPowerNotification(final int batteryWarnLevel, long removeNotificationDelay) {
		String notificationContent;

		// 22 maps to the level_two text and 8 maps to level_one; any other level leaves the title
		// empty.
		switch (batteryWarnLevel) {
			case 22:
				notificationContent = AppFramework.getContext().getString(R.string
                        .battery_monitor_battery_low_power_notification_level_two_content);
				break;

			case 8:
				notificationContent = AppFramework.getContext().getString(R.string
                        .battery_monitor_battery_low_power_notification_level_one_content);
				break;

			default:
				notificationContent = "";
				break;
		}
		String notificationContentButton = AppFramework.getContext().getString(R.string
                .battery_monitor_battery_low_power_notification_action);

		// Collapsed layout, used by itself below API 21 and as the normal view above it.
		RemoteViews lowVersionContentView = new RemoteViews(AppFramework.getContext().getPackageName(), R.layout
                .battery_monitor_notification_normal);

		lowVersionContentView.setImageViewBitmap(R.id.image_view_battery_monitor_notification_icon, VectorUtils.createVectorBitmap(AppFramework.getContext().getResources().getDimensionPixelSize(R.dimen.battery_monitor_notification_icon_width), AppFramework.getContext().getResources().getDimensionPixelSize(R.dimen.battery_monitor_notification_icon_height), R.drawable.ic_battery_monitor_battery_low_power_notification_icon));
		lowVersionContentView.setTextViewText(R.id.text_view_battery_monitor_title, notificationContent);
		lowVersionContentView.setTextViewText(R.id.button_battery_monitor_action, notificationContentButton);

		Intent lowIntent = new Intent(ACTION_WARN_LOW_POWER);
		lowIntent.setPackage(AppFramework.getContext().getPackageName());
		// FLAG_CANCEL_CURRENT cancels the PendingIntent from an earlier banner, so only the newest
		// one can fire.
		PendingIntent lowPendingIntent = PendingIntent.getBroadcast(AppFramework.getContext(), 700, lowIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		lowVersionContentView.setOnClickPendingIntent(R.id.button_battery_monitor_action, lowPendingIntent);
		// Both the button and the whole row send the same broadcast.
		lowVersionContentView.setOnClickPendingIntent(R.id.battery_monitor_notification_normal_container, lowPendingIntent);

		// Below API 21 only the collapsed custom view is used; the default sound, vibration and
		// lights apply, and a tap dismisses the notification.
		if (Build.VERSION.SDK_INT < 21) {
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AppFramework.getContext());
			notificationBuilder.setSmallIcon(R.drawable.charging_interface_icon);
			notificationBuilder.setContent(lowVersionContentView);
			notificationBuilder.setContentTitle(AppFramework.getContext().getString(R.string.battery_monitor_battery_low_power_notification_title));
			notificationBuilder.setDefaults(android.app.Notification.DEFAULT_ALL);
			notificationBuilder.setAutoCancel(true);

			NotificationManager notificationManager = (NotificationManager) AppFramework.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(NOTIFICATION_ID_BATTERY_MONITOR_LOW_POWER, notificationBuilder.build());
		} else {
			// API 21 and up add an expanded view titled with the app name. Its PendingIntent has
			// its own request code but the same action.
			RemoteViews highVersionContentView = new RemoteViews(AppFramework.getContext().getPackageName(),
                    R.layout.battery_monitor_notification_big);
			highVersionContentView.setImageViewBitmap(R.id.charging_screen_notification_icon, VectorUtils.createVectorBitmap
                    (AppFramework.getContext().getResources().getDimensionPixelSize(R.dimen
                    .battery_monitor_notification_icon_width), AppFramework.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.battery_monitor_notification_icon_height), R.drawable
                    .ic_battery_monitor_battery_low_power_notification_icon));
			highVersionContentView.setTextViewText(R.id.charging_screen_notification_title, AppFramework.getContext().getString(R.string.app_name));
			highVersionContentView.setTextViewText(R.id.charging_screen_notification_content,
                    notificationContent);
			highVersionContentView.setTextViewText(R.id.charging_screen_notification_action, notificationContentButton);

			Intent highIntent = new Intent(ACTION_WARN_LOW_POWER);
			highIntent.setPackage(AppFramework.getContext().getPackageName());
			PendingIntent highPendingIntent = PendingIntent.getBroadcast(AppFramework.getContext(), 800, highIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
			highVersionContentView.setOnClickPendingIntent(R.id.charging_screen_notification_action, highPendingIntent);
			highVersionContentView.setOnClickPendingIntent(R.id.battery_monitor_notification_big_container, highPendingIntent);

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AppFramework.getContext());
			notificationBuilder.setSmallIcon(R.drawable.charging_interface_icon);
			notificationBuilder.setContent(lowVersionContentView);
			notificationBuilder.setCustomBigContentView(highVersionContentView);
			notificationBuilder.setContentTitle(AppFramework.getContext().getString(R.string.battery_monitor_battery_low_power_notification_title));
			// An exception from these two setters is swallowed so the notification is still
			// posted.
			try {
				notificationBuilder.setPriority(2);
				notificationBuilder.setVisibility(1);
			} catch (Exception e) {
			}

			notificationBuilder.setDefaults(android.app.Notification.DEFAULT_ALL);
			notificationBuilder.setAutoCancel(true);

			NotificationManager notificationManager = (NotificationManager) AppFramework.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(NOTIFICATION_ID_BATTERY_MONITOR_LOW_POWER, notificationBuilder.build());
		}

		// new Handler() binds to the calling thread's Looper. With a stay time of 6 s, the
		// notification is cancelled 6000 ms after posting.
		new Handler().postDelayed(new HideNotificationTask(this), removeNotificationDelay);

		Analytics.logEventWithKeyValues("Charge_LowPowerBan_Viewed", "Power", String.valueOf(BatteryStateMonitor.getInstance().batteryLevel));
	}

	/**
	 * Runs on plug-in. It drops duplicates, registers the charging-screen receivers and listener
	 * once, then shows the charging screen if it is enabled; otherwise it may show a promotion
	 * notification.
	 */
	public final void onPowerConnected2() {

		((NotificationManager) AppFramework.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID_BATTERY_MONITOR_LOW_POWER);

		ChargingScreenController controller = chargingScreenManager;
		// Ignore power events that follow the previous one within a second
		if (System.currentTimeMillis() - controller.lastCleanTime < 1000L) {
			return;
		}
		// Trace: with calls at t=10,000 and t=10,300 ms, the second returns above because 300 <
		// 1000.
		controller.lastCleanTime = System.currentTimeMillis();

		// screenIsOnNow means the registrations are live; returning here keeps each receiver and
		// the listener from being added twice before the matching disconnect.
		if (controller.screenIsOnNow) {
			return;
		}
		controller.screenIsOnNow = true;
		// Registration comes before the settings check, so bannerClickReceiver can receive clicks
		// on the promotion notification even when the charging screen is off.
		controller.registerScreenReceiver();

		IntentFilter openChargingScreenFilter = new IntentFilter();
		openChargingScreenFilter.addAction("ACTION_OPEN_CHARGING_SCREEN");
		AppFramework.getContext().registerReceiver(controller.bannerClickReceiver, openChargingScreenFilter);
		BatteryStateMonitor.getInstance().addListener(controller.chargeListener);

		new StringBuilder("onPowerConnected(), HSApplication.getContext = ").append(AppFramework.getContext());
		if (SettingProvider.isChargingScreenOpened2(AppFramework.getContext())) {
			controller.showChargingScreen();
			// If the battery is already full, the fully-charged callback is reposted for 600,000
			// ms (10 minutes); removing it first keeps only one pending.
			if (BatteryStateMonitor.getInstance().getChargingState() == BatteryStateMonitor.ChargingState.STATE_CHARGING_FULL) {
				controller.handler.removeCallbacks(controller.fullyChargedRunnable);
				controller.handler.postDelayed(controller.fullyChargedRunnable, 600000L);
			}
		} else if (!SettingProvider.isChargingScreenUserClosedBefore2(AppFramework.getContext())) {
			LocalStorage localStorage = LocalStorage.get(AppFramework.getContext(), "optimizer_battery_monitor");
			int promotedCount = localStorage.getInt("PREF_KEY_PROMOTED_CHARGING_SCREEN_COUNT", 0);
			if (promotedCount < RemoteConfig.getInteger(new String[] {"Application", "Modules", "BatteryMonitor", "Charge", "SwitchBannerShowCount"})) {
				// The count is raised and saved before the notification is built: with a limit of
				// 3, the promotion appears on the first three qualifying plug-ins only.
				promotedCount++;
				localStorage.putInt("PREF_KEY_PROMOTED_CHARGING_SCREEN_COUNT", promotedCount);

				RemoteViews lowVersionContentView = new RemoteViews(AppFramework.getContext().getPackageName(), R.layout
                        .battery_monitor_notification_normal);
				lowVersionContentView.setImageViewBitmap(R.id.image_view_battery_monitor_notification_icon, VectorUtils.createVectorBitmap(AppFramework.getContext().getResources().getDimensionPixelSize(R.dimen.battery_monitor_notification_icon_width), AppFramework.getContext().getResources().getDimensionPixelSize(R.dimen.battery_monitor_notification_icon_height), R.drawable.ic_charging_screen_promote_notification_icon));
				lowVersionContentView.setTextViewText(R.id.text_view_battery_monitor_title, AppFramework.getContext().getString(R.string.charging_screen_promote_notification_low_version_content));
				lowVersionContentView.setTextViewText(R.id.button_battery_monitor_action, AppFramework.getContext().getString(R.string.charging_screen_promote_notification_action));

				Intent lowIntent = new Intent("ACTION_OPEN_CHARGING_SCREEN");
				lowIntent.setPackage(AppFramework.getContext().getPackageName());
				PendingIntent lowPendingIntent = PendingIntent.getBroadcast(AppFramework.getContext(), 100, lowIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				lowVersionContentView.setOnClickPendingIntent(R.id.button_battery_monitor_action, lowPendingIntent);
				lowVersionContentView.setOnClickPendingIntent(R.id.battery_monitor_notification_normal_container, lowPendingIntent);

				// The promotion uses ID 14303, separate from the low-power ID, so the cancel at
				// the top of this method does not remove it.
				if (Build.VERSION.SDK_INT < 21) {
					NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AppFramework.getContext());
					notificationBuilder.setSmallIcon(R.drawable.charging_interface_icon);
					notificationBuilder.setContent(lowVersionContentView);
					notificationBuilder.setContentTitle(AppFramework.getContext().getString(R.string.charging_screen_promote_notification_title));
					notificationBuilder.setDefaults(android.app.Notification.DEFAULT_ALL);
					notificationBuilder.setAutoCancel(true);

					NotificationManager notificationManager = (NotificationManager) AppFramework.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
					if (notificationManager != null) {
						notificationManager.notify(14303, notificationBuilder.build());
					}
				} else {
					// Four body texts; one is picked at random on API 21 and up.
					String[] promoteContents = new String[] {
							AppFramework.getContext().getString(R.string.charging_screen_promote_notification_content0),
							AppFramework.getContext().getString(R.string.charging_screen_promote_notification_content1),
							AppFramework.getContext().getString(R.string.charging_screen_promote_notification_content2),
							AppFramework.getContext().getString(R.string.charging_screen_promote_notification_content3),
					};
					String actionText = AppFramework.getContext().getString(R.string.charging_screen_promote_notification_action);
					SpannableString actionSpannable = new SpannableString(actionText);
					// Medium sans-serif applies to the whole action text, from 0 to its length.
					actionSpannable.setSpan(new TypefaceSpan("sans-serif-medium"), 0, actionText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					RemoteViews highVersionContentView = new RemoteViews(AppFramework.getContext().getPackageName(),
                            R.layout.battery_monitor_notification_big);
					highVersionContentView.setImageViewBitmap(R.id.charging_screen_notification_icon, VectorUtils.createVectorBitmap
                            (AppFramework.getContext().getResources().getDimensionPixelSize(R.dimen
                            .battery_monitor_notification_icon_width), AppFramework.getContext().getResources()
                            .getDimensionPixelSize(R.dimen.battery_monitor_notification_icon_height), R.drawable
                            .ic_charging_screen_promote_notification_icon));
					highVersionContentView.setTextViewText(R.id.charging_screen_notification_title, AppFramework.getContext().getString(R.string.charging_screen_promote_notification_title));
					// nextInt(4) returns 0 to 3, one index of the four-element array.
					highVersionContentView.setTextViewText(R.id.charging_screen_notification_content, promoteContents[new Random().nextInt(4)]);
					highVersionContentView.setTextViewText(R.id.charging_screen_notification_action, actionSpannable);

					Intent highIntent = new Intent("ACTION_OPEN_CHARGING_SCREEN");
					highIntent.setPackage(AppFramework.getContext().getPackageName());
					PendingIntent highPendingIntent = PendingIntent.getBroadcast(AppFramework.getContext(), 200, highIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
					highVersionContentView.setOnClickPendingIntent(R.id.charging_screen_notification_action, highPendingIntent);
					highVersionContentView.setOnClickPendingIntent(R.id.battery_monitor_notification_big_container, highPendingIntent);

					NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AppFramework.getContext());
					notificationBuilder.setSmallIcon(R.drawable.charging_interface_icon);
					// The collapsed view stays as normal content, and the random text appears only
					// in the expanded view.
					notificationBuilder.setContent(lowVersionContentView);
					notificationBuilder.setCustomBigContentView(highVersionContentView);
					notificationBuilder.setContentTitle(AppFramework.getContext().getString(R.string.charging_screen_promote_notification_title));
					try {
						notificationBuilder.setPriority(2);
						notificationBuilder.setVisibility(1);
					} catch (Exception e) {
					}

					notificationBuilder.setDefaults(android.app.Notification.DEFAULT_ALL);
					notificationBuilder.setAutoCancel(true);

					NotificationManager notificationManager = (NotificationManager) AppFramework.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
					if (notificationManager != null) {
						notificationManager.notify(14303, notificationBuilder.build());
					}
				}

				Analytics.logEvent("Charge_SwitchBanner_Viewed");
				// ChargingScreenDelayTask is given the controller and runs after the same banner
				// stay time as the low-power notification.
				new Handler().postDelayed(new ChargingScreenDelayTask(controller),
						RemoteConfig.getInt(6, new String[] {"Application", "Modules", "BatteryMonitor", "BannerStayTime"}) * 1000);
			}
		}
	}

	/**
	 * Repeated calls only refresh lastCleanTime. Teardown runs once per connection, mirroring
	 * the registrations in onPowerConnected2.
	 */
	public final void onPowerDisconnected() {
		ChargingScreenController controller = chargingScreenManager;
		// Stamping here also makes onPowerConnected2 ignore a plug-in within a second of this
		// unplug, e.g. an unplug at t=0 and a replug at t=500 ms.
		controller.lastCleanTime = System.currentTimeMillis();
		if (controller.screenIsOnNow) {
			controller.screenIsOnNow = false;
			controller.unregisterScreenReceiver();
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so this call must stay inside the screenIsOnNow check.
			AppFramework.getContext().unregisterReceiver(controller.bannerClickReceiver);
			BatteryStateMonitor.getInstance().removeListener(controller.chargeListener);
			// Drops a pending fully-charged callback so it cannot run after unplugging.
			controller.handler.removeCallbacks(controller.fullyChargedRunnable);
		}
	}
}
