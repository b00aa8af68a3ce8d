package com.tormerio.device.clean.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.device.accessibility.service.HSAccPartnerService;
import com.tormerio.devicemonitor.accessibility.HSAccessibilityService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.util.ReflectionHelpers;

/**
 * The accessibility cleaner as the boost screens use it: AccessibilityCleaner in the app binds
 * the ":work" services the way the app does, the task there opens the system's app info screen
 * for each app, and the test plays the system: it connects HSAccessibilityService and sends it
 * the events of the screens Settings would show, built from AccessibilityNodeInfos with the ids
 * and labels the steps look for. Settings' own resources are not there under Robolectric, so the
 * steps find the buttons by view id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccessibilityCleanerTest.NodeSearchShadow.class)
public class AccessibilityCleanerTest {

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
            // The children as added, not the copies getChild hands out.
            List<AccessibilityNodeInfo> children = ReflectionHelpers.getField(Shadow.extract(node), "children");
            if (children != null) {
                for (AccessibilityNodeInfo child : children) {
                    collect(child, match, found);
                }
            }
        }
    }

    /**
     * What the cleaner tells the screen, in order.
     */
    static final class Recorder implements AccessibilityCleaner.CleanListener {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onFinished() {
            events.add("started");
        }

        @Override
        public void onProgress(int index, int total, String packageName) {
            events.add(index + "/" + total + " " + packageName);
        }

        @Override
        public void onError(int code, String errorInfo) {
            events.add("error " + code + " " + errorInfo);
        }

        @Override
        public void onCancelled() {
            events.add("done");
        }
    }

    private static final String SETTINGS = "com.android.settings";
    private static final String APP_INFO = "com.android.settings.applications.InstalledAppDetailsTop";

    private final Application app = RuntimeEnvironment.getApplication();
    private HSAccessibilityService accessibilityService;

    @Before
    public void setUp() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + HSAccessibilityService.class.getName());
        bindable(AccessibilityService.class);
        bindable(HSAccPartnerService.class);
        // The user has turned the service on: the system creates and connects it.
        accessibilityService = Robolectric.buildService(HSAccessibilityService.class).create().get();
        ReflectionHelpers.callInstanceMethod(accessibilityService, "onServiceConnected");
    }

    private <T extends Service> void bindable(Class<T> serviceClass) {
        Intent intent = new Intent(app, serviceClass);
        IBinder binder = Robolectric.buildService(serviceClass, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, serviceClass), binder);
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

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.call());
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
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertTrue("timed out", done.call());
    }

    /**
     * The next screen the app opens.
     */
    private Intent nextStartedActivity() throws Exception {
        for (int i = 0; i < 250; i++) {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no screen opened");
    }

    private void assertAppInfoOpened(String packageName) throws Exception {
        Intent opened = nextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:" + packageName, opened.getDataString());
    }

    private void assertBackInTheApp() throws Exception {
        Intent back = nextStartedActivity();
        assertEquals(app.getPackageName(), back.getPackage());
        assertTrue(back.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void forceStopIsPressedForEachAppInTurnAndEachIsReportedDone() throws Exception {
        Recorder recorder = new Recorder();
        AccessibilityCleaner.CleanerHolder.getInstance().start(Arrays.asList("com.example.chat", "com.example.game"), recorder);

        List<AccessibilityNodeInfo> uninstallButtons = new ArrayList<>();
        for (String packageName : Arrays.asList("com.example.chat", "com.example.game")) {
            assertAppInfoOpened(packageName);
            AccessibilityNodeInfo appInfo = node("android.widget.FrameLayout", null, null, null);
            node("android.widget.TextView", "com.android.settings:id/app_name", packageName, appInfo);
            uninstallButtons.add(node("android.widget.Button", "com.android.settings:id/left_button", "Uninstall", appInfo));
            final AccessibilityNodeInfo forceStop = node("android.widget.Button", "com.android.settings:id/right_button", "Force stop", appInfo);
            show(settingsEvent(APP_INFO, appInfo), () -> clicked(forceStop));

            AccessibilityNodeInfo dialog = node("android.widget.FrameLayout", null, null, null);
            node("android.widget.TextView", "android:id/message", "If you force stop an app, it may misbehave.", dialog);
            final AccessibilityNodeInfo cancel = node("android.widget.Button", "android:id/button2", "Cancel", dialog);
            final AccessibilityNodeInfo ok = node("android.widget.Button", "android:id/button1", "OK", dialog);
            show(settingsEvent("android.app.AlertDialog", dialog), () -> clicked(ok));
            assertFalse(clicked(cancel));
        }
        waitFor(() -> recorder.events.contains("done"));
        assertBackInTheApp();

        assertEquals(Arrays.asList("started", "1/2 com.example.chat", "2/2 com.example.game", "done"), recorder.events);
        for (AccessibilityNodeInfo uninstall : uninstallButtons) {
            assertFalse(clicked(uninstall));
        }
    }

    @Test
    public void clearCacheOpensTheAppsStorageAndPressesClearCache() throws Exception {
        Recorder recorder = new Recorder();
        AccessibilityCleaner.CleanerHolder.getInstance().startAction(2, Collections.singletonList("com.example.maps"), recorder);
        assertAppInfoOpened("com.example.maps");

        // The app info screen: the app's title, then the storage entry.
        AccessibilityNodeInfo appInfo = node("android.widget.FrameLayout", null, null, null);
        node("android.widget.TextView", "android:id/title", "Maps", appInfo);
        final AccessibilityNodeInfo storageEntry = node("android.widget.LinearLayout", null, null, appInfo);
        storageEntry.setClickable(true);
        node("android.widget.TextView", "android:id/title", "Storage & cache", storageEntry);
        show(settingsEvent(APP_INFO, appInfo), () -> clicked(storageEntry));

        AccessibilityNodeInfo storage = node("android.widget.FrameLayout", null, null, null);
        final AccessibilityNodeInfo clearStorage = node("android.widget.Button", "com.android.settings:id/button", "Clear storage", storage);
        final AccessibilityNodeInfo clearCache = node("android.widget.Button", "com.android.settings:id/button", "Clear cache", storage);
        show(settingsEvent("com.android.settings.SubSettings", storage), () -> clicked(clearCache));

        waitFor(() -> recorder.events.contains("done"));
        assertBackInTheApp();
        assertEquals(Arrays.asList("started", "1/1 com.example.maps", "done"), recorder.events);
        assertFalse(clicked(clearStorage));
    }

    @Test
    public void refusalsCancellingAndAnAppThatIsNotRunning() throws Exception {
        AccessibilityCleaner cleaner = AccessibilityCleaner.CleanerHolder.getInstance();

        Recorder empty = new Recorder();
        cleaner.start(new ArrayList<String>(), empty);
        waitFor(() -> !empty.events.isEmpty());
        assertEquals(Collections.singletonList("error 3 toCleanList is empty"), empty.events);

        // A second clean while one runs is refused; cancelling the first ends it and leaves
        // Settings.
        Recorder first = new Recorder();
        cleaner.start(Collections.singletonList("com.example.chat"), first);
        Recorder second = new Recorder();
        cleaner.start(Collections.singletonList("com.example.game"), second);
        assertAppInfoOpened("com.example.chat");
        assertEquals(Collections.singletonList("error 2 Accessibility Task is Running:1"), second.events);
        cleaner.cancel();
        assertBackInTheApp();
        assertEquals(Arrays.asList("started", "error 1 Canceled"), first.events);

        // A Force stop button that stays disabled (the app is not running) is passed over after
        // a second look, without waiting for the dialog.
        Recorder stopped = new Recorder();
        cleaner.start(Collections.singletonList("com.example.notes"), stopped);
        assertAppInfoOpened("com.example.notes");
        AccessibilityNodeInfo appInfo = node("android.widget.FrameLayout", null, null, null);
        final AccessibilityNodeInfo forceStop = node("android.widget.Button", "com.android.settings:id/right_button", "Force stop", appInfo);
        forceStop.setEnabled(false);
        show(settingsEvent(APP_INFO, appInfo), () -> stopped.events.contains("done"));
        assertBackInTheApp();
        assertEquals(Arrays.asList("started", "1/1 com.example.notes", "done"), stopped.events);
        assertFalse(clicked(forceStop));
        assertNotNull(HSAccessibilityService.getInstance());
    }
}
