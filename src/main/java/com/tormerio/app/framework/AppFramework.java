package com.tormerio.app.framework;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.tormerio.app.alert.AlertManager;
import com.tormerio.app.rtot.RtotManager;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.storage.LocalStorage;

/**
 * The application base of the app and its libraries: it holds the application context for code
 * that has none, reads the app's settings file into {@link RemoteConfig} in every process, and
 * records how this process was launched.
 */
public abstract class AppFramework extends Application {

    public static Context appContext;
    public static Application application;
    private static AppFramework instance;
    private static String processName;
    private static LaunchInfo launchInfo = new LaunchInfo(LaunchInfo.LAUNCH_NORMAL);

    /** True in a debug configuration: the libraries log and use their test servers. */
    protected abstract boolean isDebugConfig();

    /** The settings file in assets that {@link RemoteConfig} reads. */
    protected abstract String getConfigFileName();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        application = this;
        appContext = getApplicationContext();
        launchInfo = readLaunchInfo();
        RemoteConfig.load(this, getConfigFileName());
        if (getProcessName().equals(getPackageName())) {
            NotificationCenter.addObserver(SessionManager.ACTION_SESSION_END,
                    AlertManager.getInstance().sessionEndListener);
            RtotManager.preload();
        }
    }

    public static Context getContext() {
        return appContext;
    }

    public static AppFramework getInstance() {
        return instance;
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean isDebugging() {
        return instance != null && instance.isDebugConfig();
    }

    public static LaunchInfo getLaunchInfo() {
        return launchInfo;
    }

    /** The name of the process this code runs in: the package name, or it and ":work". */
    public static String getProcessName() {
        if (processName == null) {
            int pid = Process.myPid();
            ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null && manager.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                    if (info.pid == pid) {
                        processName = info.processName;
                    }
                }
            }
            if (processName == null) {
                processName = appContext.getPackageName();
            }
        }
        return processName;
    }

    /** Compares the version that launched this process last time with this one. */
    private LaunchInfo readLaunchInfo() {
        LocalStorage storage = LocalStorage.getInstance(this, "libFramework");
        String key = "LaunchVersion_" + getProcessName();
        int lastVersion = storage.getInt(key, -1);
        int version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            version = 0;
        }
        storage.putInt(key, version);
        if (lastVersion < 0) {
            return new LaunchInfo(LaunchInfo.LAUNCH_FIRST_SINCE_INSTALLATION);
        }
        return new LaunchInfo(lastVersion != version ? LaunchInfo.LAUNCH_FIRST_SINCE_UPGRADE : LaunchInfo.LAUNCH_NORMAL);
    }

    /** How this process was launched. */
    public static final class LaunchInfo {
        public static final int LAUNCH_NORMAL = 0;
        public static final int LAUNCH_FIRST_SINCE_INSTALLATION = 1;
        public static final int LAUNCH_FIRST_SINCE_UPGRADE = 2;

        public final int launchType;

        LaunchInfo(int launchType) {
            this.launchType = launchType;
        }
    }
}
