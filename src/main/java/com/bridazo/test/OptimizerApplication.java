/*
 * Application class that installs multidex, turns on crash reporting and starts a permanent
 * service in every process of the app. The service is given a notification provider that builds
 * the toggle notification only when the user has it turned on. The main process, whose name equals
 * the package name, registers session start and end listeners that reset the per-session clean
 * flags of the power boost, memory boost, CPU and battery modules. The main process also listens
 * for session-start and config-loaded broadcasts and loads the installed-app cache. The ":work"
 * process instead starts the usage, SD card and competitor monitors, app lock, battery monitor,
 * notification toggle and an ad placement. Any other process gets only the shared setup.
 */
package com.bridazo.test;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.support.v7.app.AppCompatDelegate;

import com.bravoria.nativeads.NativeAdManager;
import com.tormerio.app.alert.Alert;
import com.tormerio.app.alert.AlertManager;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.app.framework.AppPermissions;
import com.tormerio.app.framework.SessionObserver;
import com.tormerio.app.framework.inner.SessionUriHelper;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.device.clean.security.SecurityEngineConnector;
import com.tormerio.device.clean.security.SecurityManager;
import com.tormerio.device.monitor.sdcard.SdcardMonitor;
import com.tormerio.device.monitor.topapp.HSCompetitorStatisticsManager;
import com.tormerio.device.monitor.usage.AppUsageManager;
import com.tormerio.device.permanent.PermanentService;
import com.tormerio.device.permanent.PermanentService2;
import com.bridazo.test.module.appinstallationmonitor.ResidualJunkMonitor;
import com.bridazo.test.module.appprotect.AppLockManager;
import com.bridazo.test.module.batterymonitor.BatteryMonitorManager;
import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;
import com.bridazo.test.module.cpucooler.CpuContentProvider;
import com.bridazo.test.module.junkcleanup.NotificationSystem;
import com.bridazo.test.module.memoryboost.normalboost.MemoryBoostManager;
import com.bridazo.test.module.memoryboost.normalboost.MemoryBoostProvider;
import com.bridazo.test.module.memoryboost.powerboost.PowerBoostManager;
import com.bridazo.test.module.memoryboost.powerboost.PowerBoostProvider;
import com.bridazo.test.module.notificationtoggle.NotificationToggleManager;
import com.bridazo.test.module.setting.SettingProvider;
import com.bridazo.test.packagemanager.InstalledAppCache;
import com.bridazo.test.permission.AccessibilityPermissionHelper;
import com.bridazo.test.permission.UsageAccessPrompt;
import com.bridazo.test.common.SystemInfo;

public class OptimizerApplication extends AppFramework {

    /**
     * Assigned in onCreate after the framework's own onCreate returns, so it is null before then.
     */
    private static OptimizerApplication instance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run in attachBaseContext, before onCreate, so that classes in
        // secondary dex files can be loaded afterwards.
        MultiDex.install(this);
    }

    @Override
    protected final boolean isDebugConfig() {
        return false;
    }

    @Override
    protected final String getConfigFileName() {
        return "config-r.ya";
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String msg = "onCreate():";
        msg += " Process.myPid() = " + Process.myPid() + ",";
        msg += " getProcessName() = " + getProcessName();

        instance = this;

        // Lets vector drawables referenced from resources be inflated through AppCompat on older
        // platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());

        new StringBuilder("Application.onCreate() getProcessName() = ").append(getProcessName());

        // The third argument is the questionnaire web address when remote config turns the
        // questionnaire on, and an empty string when it does not.
        PermanentService2.start(false, true,
                RemoteConfig.getBoolean("Application", "Questionnaire", "UninstallQuestionnaire", "WhetherShow") ?
                        RemoteConfig.getString("Application", "Questionnaire", "UninstallQuestionnaire", "WebAddress") :
                        "",
                new PermanentService.NotificationProvider() {
                    @Override
                    public Notification getNotification() {
                        // Returns null when the user has turned the notification toggle off.
                        // Otherwise it builds the toggle notification.
                        if (SettingProvider.isNotificationToggleOpened2(AppFramework.getContext())) {
                            NotificationToggleManager manager = NotificationToggleManager.getInstance();
                            // The clear-cache runnable is cancelled before the build and posted
                            // again one second after it. In a burst of calls, it therefore fires
                            // only once, one second after the last call.
                            manager.handler.removeCallbacks(manager.clearCacheRunnable);
                            Notification n = manager.buildNotification();
                            manager.handler.postDelayed(manager.clearCacheRunnable, 1000);
                            return n;
                        }
                        return null;
                    }
                    @Override
                    public int getNotificationId() {
                        // The getInstance call makes sure the manager singleton exists. The id is
                        // a fixed constant, so every call names the same notification.
                        NotificationToggleManager.getInstance();
                        return 103912;
                    }
                });

        // The main process is matched case-insensitively here, while the ":work" branch below uses
        // an exact match.
        if (getProcessName().equalsIgnoreCase(getPackageName())) {

            SessionObserver observer = new SessionObserver(this, new SessionObserver.SessionListener() {
                @Override
                public void onSessionEnd() {
                    // A real clean done during the session is turned into an end timestamp. The
                    // next session start compares that timestamp against cleanExpireTime.
                    if (PowerBoostProvider.isRealCleanInCurrentSession()) {
                        PowerBoostProvider.setRealCleanInCurrentSession(false);
                        PowerBoostProvider.setRealCleanSessionEndTime(System.currentTimeMillis());
                    }
                    if(MemoryBoostProvider.isMemoryRealCleanInCurrentSession()) {
                        MemoryBoostProvider.setMemoryRealCleanInCurrentSession(false);
                        MemoryBoostProvider.setMemoryRealCleanSessionEndTime();
                    }
                    // The CPU cooler's and battery saver's cleans count for their session only.
                    CpuContentProvider.setHasCleanedInSession(false);
                    CpuContentProvider.setCleanResultValidInSession(false);
                    BatterySaverContentProvider.setRealCleanInCurrentSession(false);
                    BatterySaverContentProvider.setCleanValidInCurrentSession(false);
                }

                @Override
                public void onSessionStart(int newSessionId) {
                    // The stored session id keeps the same start from being handled twice. For
                    // example, if 5 is stored and 5 arrives, nothing happens; if 6 arrives, 6 is
                    // stored and the flags reset. The default of -1 makes the first real session
                    // count.
                    if (LocalStorage.getInstance(AppFramework.getContext(), "optimizer_session").getIntInterProcess("PREF_KEY_SESSION_ID", -1) != newSessionId) {
                        LocalStorage.getInstance(AppFramework.getContext(), "optimizer_session").putIntInterProcess("PREF_KEY_SESSION_ID", newSessionId);
                        PowerBoostProvider.setRealCleanInCurrentSession(false);

                        // Both sides are in milliseconds. For example, if the last power clean
                        // ended 60000 ms ago and cleanExpireTime were 300000, then 60000 < 300000
                        // and the clean stays valid in the new session. Once the gap reaches
                        // cleanExpireTime, the clean is no longer valid.
                        if (System.currentTimeMillis() - PowerBoostProvider.getRealCleanSessionEndTime() < PowerBoostManager.cleanExpireTime) {
                            PowerBoostProvider.setCleanValidInCurrentSession(true);
                        } else {
                            PowerBoostProvider.setCleanValidInCurrentSession(false);
                        }

                        MemoryBoostProvider.setMemoryRealCleanInCurrentSession(false);
                        MemoryBoostManager.init();
                        // The count is read from MemoryBoostManager, so init has to run before it.
                        MemoryBoostProvider.setMemoryRealCleanCount(MemoryBoostManager.getRealCleanCount());
                    }
                }
            }
            );
            // Watch the session provider so the listener above is notified
            if (observer.sessionStartObserver == null) {
                // Observers are created only when the SessionObserver has none yet. They are
                // registered with notifyForDescendants set to true, so changes under the session
                // URIs reach them too.
                observer.sessionStartObserver = new SessionObserver.SessionStartContentObserver(observer);
            }
            if (observer.sessionEndObserver == null) {
                observer.sessionEndObserver = new SessionObserver.SessionEndContentObserver(observer);
            }
            observer.context.getContentResolver().registerContentObserver(
                    SessionUriHelper.getSessionStartUri(observer.context), true, observer.sessionStartObserver);
            observer.context.getContentResolver().registerContentObserver(
                    SessionUriHelper.getSessionEndUri(observer.context), true, observer.sessionEndObserver);


            if (AppFramework.getProcessName().equalsIgnoreCase(AppFramework.appContext.getPackageName())) {
                SecurityEngineConnector.InstanceHolder.getInstance().addListener(null);
            }
            // These static singletons are assigned only in the process that runs this branch; each
            // process has its own copy of static fields.
            UsageAccessPrompt.instance = new UsageAccessPrompt();
            AccessibilityPermissionHelper.instance = new AccessibilityPermissionHelper();
            // init must come before getInstance. The main and ":work" processes each load their
            // own copy of the cache.
            InstalledAppCache.init();
            InstalledAppCache.getInstance().loadInstalledApps();

            IntentFilter filter = new IntentFilter();
            filter.addAction("hs.app.session.SESSION_START");
            filter.addAction("hs.commons.config.CONFIG_LOAD_FINISHED");
            // The receiver is registered with the session permission, so only senders holding that
            // permission can deliver these two actions.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, Intent intent) {
                    if ("hs.app.session.SESSION_START".equals(intent.getAction())) {
                        AlertManager alertManager = AlertManager.getInstance();
                        alertManager.sessionStarted = true;
                        // The rate alert may not be registered, so it is null-checked before it is
                        // marked as started.
                        Alert rateAlert = alertManager.getAlert("RateAlert");
                        if (rateAlert != null) {
                            rateAlert.sessionStarted = true;
                        }
                        // A security scan starts on each session start. onComplete and onError
                        // both call stopProcess, so the scan is stopped whichever result comes
                        // back.
                        SecurityManager.SecurityManagerHolder.getInstance().startProcess(false, new SecurityManager.TaskListener() {
                            @Override
                            public void onProgress(int progress) {
                            }

                            @Override
                            public void onComplete() {
                                SecurityManager.SecurityManagerHolder.getInstance().stopProcess();
                            }

                            @Override
                            public void onError(int errorCode, String msg) {
                                new StringBuilder("onFailed:").append(errorCode).append(" ").append(msg);
                                SecurityManager.SecurityManagerHolder.getInstance().stopProcess();
                            }
                        });
                        Analytics.logEventWithParams("App_Started", SystemInfo.getInstallReferrerInfo());
                    } else if ("hs.commons.config.CONFIG_LOAD_FINISHED".equals(intent.getAction())) {
                        // onReceive runs on the main thread, so the storage and config reads are
                        // moved to a new thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String LOCAL_STORAGE_FLURRY = "optimizer_flurry";
                                String PREF_KEY_RECORDED_SEGMENT = "PREF_KEY_RECORDED_SEGMENT";
                                String REMOTE_CONFIG_KEY_SEGMENT_NAME = "SegmentName";

                                // The segment event is logged at most once, because the flag is
                                // set only after a non-empty segment name has been logged. An
                                // empty name stores nothing, so a later config load tries again.
                                if (!LocalStorage.getInstance(context, LOCAL_STORAGE_FLURRY).getBoolean(PREF_KEY_RECORDED_SEGMENT, false)) {
                                    String segmentName = RemoteConfig.optString("", REMOTE_CONFIG_KEY_SEGMENT_NAME);
                                    if (!TextUtils.isEmpty(segmentName)) {
                                        Analytics.logEvent("User_Plan_" + segmentName);
                                        LocalStorage.getInstance(context, LOCAL_STORAGE_FLURRY).putBoolean(PREF_KEY_RECORDED_SEGMENT, true);
                                    }
                                }
                            }
                        }).start();
                    }

                }
            }, filter, AppPermissions.getSessionPermission(this), null);
        } else if (getProcessName().equals(getPackageName() + ":work")) {
            // The ":work" process hosts the monitors. Each holder's getInstance call creates that
            // singleton in this process.
            AppUsageManager.InstanceHolder.getInstance().startMobileMonitor();
            AppUsageManager.InstanceHolder.getInstance().startAppMonitor();
            SdcardMonitor.InstanceHolder.getInstance();
            HSCompetitorStatisticsManager.CompetitorManagerHolder.getInstance();
            InstalledAppCache.init();
            InstalledAppCache.getInstance().loadInstalledApps();
            NotificationSystem.instance = new NotificationSystem();
            AppLockManager.initialize();
            BatteryMonitorManager.instance = new BatteryMonitorManager();
            NotificationToggleManager.init();
            // Activates the one native ad placement listed, in this process only.
            NativeAdManager.getInstance().activatePlacements(this, new String[]{"Optimizer_A(NativeAds)AppLock"});
            ResidualJunkMonitor.instance = new ResidualJunkMonitor();
        }
    }
}
