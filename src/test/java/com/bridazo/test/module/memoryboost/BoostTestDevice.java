package com.bridazo.test.module.memoryboost;

import static com.tormerio.device.clean.accessibility.SettingsPlayer.APP_INFO;
import static com.tormerio.device.clean.accessibility.SettingsPlayer.clicked;
import static com.tormerio.device.clean.accessibility.SettingsPlayer.node;
import static com.tormerio.device.clean.accessibility.SettingsPlayer.settingsEvent;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityNodeInfo;

import com.bridazo.test.TestDevice;
import com.tormerio.device.clean.accessibility.SettingsPlayer;
import com.tormerio.device.clean.memory.MemoryService;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * The device the boost tests run on: apps the test installs and runs (RunningApps, with the
 * memory of their processes from its ProcessMemoryShadow), the memory service bound to
 * MemoryService's own binder as the manifest declares it, half of the memory in use, and, for
 * power boost, the accessibility service turned on with the test playing Settings' app info
 * screens (SettingsPlayer, as AccessibilityCleanerTest does).
 */
final class BoostTestDevice {

    final Application app = RuntimeEnvironment.getApplication();
    private final RunningApps runningApps = new RunningApps();
    private SettingsPlayer settings;

    BoostTestDevice() {
        TestDevice.bind(MemoryService.class);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = totalMemory() / 2;
        RunningApps.activityManager().setMemoryInfo(memoryInfo);
    }

    static long totalMemory() {
        return com.bridazo.test.common.MemoryUtils.getTotalMemory();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the main looper run, its clock moving slowly (10 ms a step), until done: for work on
     * other threads.
     */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        TestDevice.waitFor(done, 20, 10);
    }

    /**
     * Lets the main looper's clock run on in steps of 50 ms until done, so that animations play
     * while work on other threads goes on.
     */
    static void playUntil(Callable<Boolean> done) throws Exception {
        TestDevice.waitFor(done, 10, 50);
    }

    /**
     * Installs a launchable app with the label and runs a service of it in a process of its own
     * with the given PSS.
     */
    void runApp(String packageName, String label, int pid, int pssKb) {
        TestDevice.install(packageName, label);
        TestDevice.addLauncher(packageName);
        runningApps.run(packageName, pid, pssKb);
    }

    boolean forceStopped(String packageName) {
        return RunningApps.activityManager().isPackageForceStopped(packageName);
    }

    /**
     * The user has turned the app's accessibility service on: the system creates and connects
     * it, and the cleaner's services bind. Settings' screens show with the clock moving 10 ms a
     * look, as in waitUntil.
     */
    void turnOnAccessibility() {
        settings = new SettingsPlayer(10);
    }

    /**
     * The next screen the app opens whose action or class matches, skipping others.
     */
    Intent nextStarted(String actionOrClass) throws Exception {
        for (long start = System.currentTimeMillis(); TestDevice.inTime(start); ) {
            Intent started = TestDevice.nextStarted(actionOrClass);
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
            idleFor(10);
        }
        throw new AssertionError("no screen " + actionOrClass + " opened");
    }

    /**
     * Lets the main looper's clock run on, as playUntil does, until the app opens a screen whose
     * action or class matches; skips others.
     */
    Intent playUntilStarted(final String actionOrClass) throws Exception {
        final Intent[] found = new Intent[1];
        playUntil(() -> found[0] != null || (found[0] = TestDevice.nextStarted(actionOrClass)) != null);
        return found[0];
    }

    /**
     * Plays Settings for the app info screen the cleaner opens: returns the package it was opened
     * for, once Force stop and then OK in its dialog have been pressed.
     */
    String pressForceStop() throws Exception {
        Intent opened = nextStarted(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        String packageName = opened.getData().getSchemeSpecificPart();
        AccessibilityNodeInfo appInfo = node("android.widget.FrameLayout", null, null, null);
        node("android.widget.TextView", "com.android.settings:id/app_name", packageName, appInfo);
        final AccessibilityNodeInfo forceStop = node("android.widget.Button", "com.android.settings:id/right_button", "Force stop", appInfo);
        settings.show(settingsEvent(APP_INFO, appInfo), () -> clicked(forceStop));

        AccessibilityNodeInfo dialog = node("android.widget.FrameLayout", null, null, null);
        node("android.widget.TextView", "android:id/message", "If you force stop an app, it may misbehave.", dialog);
        node("android.widget.Button", "android:id/button2", "Cancel", dialog);
        final AccessibilityNodeInfo ok = node("android.widget.Button", "android:id/button1", "OK", dialog);
        settings.show(settingsEvent("android.app.AlertDialog", dialog), () -> clicked(ok));
        return packageName;
    }
}
