package com.bridazo.test.module.memoryboost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.device.accessibility.service.HSAccPartnerService;
import com.tormerio.device.clean.accessibility.AccessibilityService;
import com.tormerio.device.clean.memory.MemoryService;
import com.tormerio.devicemonitor.accessibility.HSAccessibilityService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device the boost tests run on: apps the test installs and runs (services set on
 * ActivityManager, with the memory of their processes from ProcessMemoryShadow), the memory
 * service bound to MemoryService's own binder as the manifest declares it, half of the memory in
 * use, and, for power boost, the accessibility service turned on with the test playing Settings'
 * app info screens (as AccessibilityCleanerTest does).
 */
final class BoostTestDevice {

    /**
     * ActivityManager with a settable PSS per pid; Robolectric's own answers null.
     */
    @Implements(ActivityManager.class)
    public static class ProcessMemoryShadow extends ShadowActivityManager {
        static final Map<Integer, Integer> pssByPid = new HashMap<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Integer pss = pssByPid.get(pids[i]);
                infos[i].dalvikPss = pss == null ? 0 : pss;
            }
            return infos;
        }
    }

    /**
     * The node searches the system answers through its accessibility connection, done here over
     * the nodes the test has put together.
     */
    @Implements(AccessibilityNodeInfo.class)
    public static class NodeSearchShadow extends ShadowAccessibilityNodeInfo {
        @RealObject
        AccessibilityNodeInfo realNode;

        interface Match {
            boolean matches(AccessibilityNodeInfo node);
        }

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(final String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            collect(realNode, node -> node.getText() != null
                    && node.getText().toString().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)), found);
            return found;
        }

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(final String viewId) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            collect(realNode, node -> viewId.equals(node.getViewIdResourceName()), found);
            return found;
        }

        private static void collect(AccessibilityNodeInfo node, Match match, List<AccessibilityNodeInfo> found) {
            if (match.matches(node)) {
                found.add(node);
            }
            List<AccessibilityNodeInfo> children = ReflectionHelpers.getField(Shadow.extract(node), "children");
            if (children != null) {
                for (AccessibilityNodeInfo child : children) {
                    collect(child, match, found);
                }
            }
        }
    }

    private static final String SETTINGS = "com.android.settings";
    private static final String APP_INFO = "com.android.settings.applications.InstalledAppDetailsTop";

    final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
    private HSAccessibilityService accessibilityService;

    BoostTestDevice() {
        ProcessMemoryShadow.pssByPid.clear();
        bindable(MemoryService.class);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = totalMemory() / 2;
        activityManager().setMemoryInfo(memoryInfo);
    }

    static long totalMemory() {
        return com.bridazo.test.common.MemoryUtils.getTotalMemory();
    }

    private ShadowActivityManager activityManager() {
        return shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
    }

    private <T extends Service> void bindable(Class<T> serviceClass) {
        Intent intent = new Intent(app, serviceClass);
        IBinder binder = Robolectric.buildService(serviceClass, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, serviceClass), binder);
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
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            idleFor(10);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Lets the main looper's clock run on in steps of 50 ms until done, so that animations play
     * while work on other threads goes on.
     */
    static void playUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(10);
            idleFor(50);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Installs a launchable app with the label and runs a service of it in a process of its own
     * with the given PSS.
     */
    void runApp(String packageName, String label, int pid, int pssKb) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(packageName, packageName + ".SyncService");
        service.process = packageName;
        service.pid = pid;
        services.add(service);
        activityManager().setServices(services);
        ProcessMemoryShadow.pssByPid.put(pid, pssKb);
    }

    boolean forceStopped(String packageName) {
        return activityManager().isPackageForceStopped(packageName);
    }

    /**
     * The user has turned the app's accessibility service on: the system creates and connects
     * it, and the cleaner's services bind.
     */
    void turnOnAccessibility() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + HSAccessibilityService.class.getName());
        bindable(AccessibilityService.class);
        bindable(HSAccPartnerService.class);
        accessibilityService = Robolectric.buildService(HSAccessibilityService.class).create().get();
        ReflectionHelpers.callInstanceMethod(accessibilityService, "onServiceConnected");
    }

    /**
     * The next screen the app opens whose action or class matches, skipping others.
     */
    Intent nextStarted(String actionOrClass) throws Exception {
        for (int i = 0; i < 250; i++) {
            Intent started = shadowOf(app).getNextStartedActivity();
            while (started != null) {
                if (actionOrClass.equals(started.getAction())
                        || (started.getComponent() != null && actionOrClass.equals(started.getComponent().getClassName()))) {
                    return started;
                }
                started = shadowOf(app).getNextStartedActivity();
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
        playUntil(() -> {
            for (Intent started = shadowOf(app).getNextStartedActivity(); started != null && found[0] == null;
                    started = shadowOf(app).getNextStartedActivity()) {
                if (actionOrClass.equals(started.getAction())
                        || (started.getComponent() != null && actionOrClass.equals(started.getComponent().getClassName()))) {
                    found[0] = started;
                }
            }
            return found[0] != null;
        });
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
        show(settingsEvent(APP_INFO, appInfo), () -> clicked(forceStop));

        AccessibilityNodeInfo dialog = node("android.widget.FrameLayout", null, null, null);
        node("android.widget.TextView", "android:id/message", "If you force stop an app, it may misbehave.", dialog);
        node("android.widget.Button", "android:id/button2", "Cancel", dialog);
        final AccessibilityNodeInfo ok = node("android.widget.Button", "android:id/button1", "OK", dialog);
        show(settingsEvent("android.app.AlertDialog", dialog), () -> clicked(ok));
        return packageName;
    }

    private static AccessibilityNodeInfo node(String className, String viewId, String text, AccessibilityNodeInfo parent) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setViewIdResourceName(viewId);
        node.setText(text);
        node.setEnabled(true);
        node.setClickable("android.widget.Button".equals(className));
        if (parent != null) {
            ((ShadowAccessibilityNodeInfo) Shadow.extract(parent)).addChild(node);
        }
        return node;
    }

    private static AccessibilityEvent settingsEvent(String className, AccessibilityNodeInfo source) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(SETTINGS);
        event.setClassName(className);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(source);
        return event;
    }

    private static boolean clicked(AccessibilityNodeInfo node) {
        return ((ShadowAccessibilityNodeInfo) Shadow.extract(node)).getPerformedActions()
                .contains(AccessibilityNodeInfo.ACTION_CLICK);
    }

    /**
     * Shows the screen (sends its event) until done, again every 200 ms, as the system sends
     * content changes.
     */
    private void show(AccessibilityEvent event, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 25 && !done.call(); i++) {
            accessibilityService.onAccessibilityEvent(event);
            for (int j = 0; j < 10 && !done.call(); j++) {
                Thread.sleep(20);
                idleFor(10);
            }
        }
        assertTrue("timed out", done.call());
    }
}
