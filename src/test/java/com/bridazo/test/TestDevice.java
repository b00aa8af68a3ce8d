package com.bridazo.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.app.framework.AppPermissions;
import com.tormerio.app.framework.SessionManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests of several areas set up on the device the same way: apps installed through the
 * package manager's shadow, services bound the way the manifest declares them, and the main
 * looper let run while work on other threads goes on.
 */
public final class TestDevice {

    private TestDevice() {
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Binding the service reaches its own binder, as the manifest declares it.
     */
    public static void bind(Class<? extends Service> service) {
        Application app = app();
        Intent intent = new Intent(app, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service),
                Robolectric.buildService(service, intent).create().get().onBind(intent));
    }

    /**
     * A package of this name with its application info and the label (null: none), for the
     * caller to fill in further and install.
     */
    public static PackageInfo packageInfo(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    public static void install(PackageInfo info) {
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * Installs a package of this name and label (null: none).
     */
    public static void install(String packageName, String label) {
        install(packageInfo(packageName, label));
    }

    /**
     * Gives the installed package a main activity the launcher lists.
     */
    public static void addLauncher(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /**
     * Runs what is due on the main looper, after moving its clock on by stepMillis (0: not at all).
     */
    private static void step(long stepMillis) {
        if (stepMillis == 0) {
            shadowOf(Looper.getMainLooper()).idle();
        } else {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
        }
    }

    /**
     * How long a wait gives work on other threads before it fails: only a hang takes this long,
     * however busy the machine, and a whole CI run takes a few minutes.
     */
    private static final long HANG_MILLIS = 120_000;

    /**
     * Whether a wait begun at start (System.currentTimeMillis) may go on.
     */
    public static boolean inTime(long start) {
        return System.currentTimeMillis() - start < HANG_MILLIS;
    }

    /**
     * Waits for work on other threads, sleeping sleepMillis and then taking a step of the main
     * looper (see step) until done; fails if it is not done within HANG_MILLIS.
     */
    public static void waitFor(Callable<Boolean> done, long sleepMillis, long stepMillis) throws Exception {
        for (long start = System.currentTimeMillis(); !done.call() && inTime(start); ) {
            Thread.sleep(sleepMillis);
            step(stepMillis);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Waits, the main looper's clock standing still.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(done, 20, 0);
    }

    /**
     * Does again until done, every ten steps of 20 ms (sleep, then step); fails if it is not done
     * within HANG_MILLIS.
     */
    public static void repeatUntil(Runnable again, Callable<Boolean> done, long stepMillis) throws Exception {
        for (long start = System.currentTimeMillis(); !done.call() && inTime(start); ) {
            again.run();
            for (int j = 0; j < 10 && !done.call(); j++) {
                Thread.sleep(20);
                step(stepMillis);
            }
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Waits until the app's looper thread of this name has ended what it is doing and done all
     * that is due on it: Robolectric runs it to idle and returns then.
     */
    public static void finishWork(String threadName) {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals(threadName)) {
                shadowOf(looper).idle();
            }
        }
    }

    /**
     * Adds the action of each session start and end broadcast the app sends (under its session
     * permission) to heard.
     */
    public static void hearSessionBroadcasts(final List<String> heard) {
        Application app = app();
        IntentFilter filter = new IntentFilter(SessionManager.ACTION_SESSION_START);
        filter.addAction(SessionManager.ACTION_SESSION_END);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter, AppPermissions.getSessionPermission(app), null);
    }

    /**
     * The next screen of this action or class the app started, passing over the others; null if
     * none.
     */
    public static Intent nextStarted(String actionOrClass) {
        Intent started;
        while ((started = shadowOf(app()).getNextStartedActivity()) != null) {
            if (actionOrClass.equals(started.getAction())
                    || (started.getComponent() != null && actionOrClass.equals(started.getComponent().getClassName()))) {
                return started;
            }
        }
        return null;
    }

    /**
     * Names the process the app's code runs in (AppFramework looks it up once and keeps it).
     */
    public static void setProcessName(String name) throws Exception {
        Field processName = AppFramework.class.getDeclaredField("processName");
        processName.setAccessible(true);
        processName.set(null, name);
    }

    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    /**
     * Brings up the app's ":work" process in this one host, as the main process's bindings do on
     * a phone: the application's onCreate runs under that name, which stays (the caller names the
     * main process again when done), and the services it starts run.
     */
    public static void startWorkProcess() throws Exception {
        running.clear();
        setProcessName(app().getPackageName() + ":work");
        app().onCreate();
        runStartedServices();
    }

    /**
     * Runs the services the app started, as Android does: each is created at its first start and
     * given that and every later start.
     */
    public static void runStartedServices() throws Exception {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                running.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }
}
