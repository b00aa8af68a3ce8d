package com.tormerio.device.clean.accessibility;

import static com.bridazo.test.TestDevice.waitFor;
import static com.tormerio.device.clean.accessibility.SettingsPlayer.APP_INFO;
import static com.tormerio.device.clean.accessibility.SettingsPlayer.clicked;
import static com.tormerio.device.clean.accessibility.SettingsPlayer.node;
import static com.tormerio.device.clean.accessibility.SettingsPlayer.settingsEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityNodeInfo;

import com.bridazo.test.TestDevice;
import com.tormerio.devicemonitor.accessibility.HSAccessibilityService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The accessibility cleaner as the boost screens use it: AccessibilityCleaner in the app binds
 * the ":work" services the way the app does, the task there opens the system's app info screen
 * for each app, and the test plays the system: it connects HSAccessibilityService and sends it
 * the events of the screens Settings would show, built from AccessibilityNodeInfos with the ids
 * and labels the steps look for (SettingsPlayer). Settings' own resources are not there under
 * Robolectric, so the steps find the buttons by view id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsPlayer.NodeSearchShadow.class)
public class AccessibilityCleanerTest {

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

    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsPlayer settings;

    @Before
    public void setUp() {
        settings = new SettingsPlayer(0);
    }

    /**
     * The next screen the app opens.
     */
    private Intent nextStartedActivity() throws Exception {
        for (long start = System.currentTimeMillis(); TestDevice.inTime(start); ) {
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
            settings.show(settingsEvent(APP_INFO, appInfo), () -> clicked(forceStop));

            AccessibilityNodeInfo dialog = node("android.widget.FrameLayout", null, null, null);
            node("android.widget.TextView", "android:id/message", "If you force stop an app, it may misbehave.", dialog);
            final AccessibilityNodeInfo cancel = node("android.widget.Button", "android:id/button2", "Cancel", dialog);
            final AccessibilityNodeInfo ok = node("android.widget.Button", "android:id/button1", "OK", dialog);
            settings.show(settingsEvent("android.app.AlertDialog", dialog), () -> clicked(ok));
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
        settings.show(settingsEvent(APP_INFO, appInfo), () -> clicked(storageEntry));

        AccessibilityNodeInfo storage = node("android.widget.FrameLayout", null, null, null);
        final AccessibilityNodeInfo clearStorage = node("android.widget.Button", "com.android.settings:id/button", "Clear storage", storage);
        final AccessibilityNodeInfo clearCache = node("android.widget.Button", "com.android.settings:id/button", "Clear cache", storage);
        settings.show(settingsEvent("com.android.settings.SubSettings", storage), () -> clicked(clearCache));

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
        // A refusal still names the running clean when that clean is cancelled before the
        // refusal arrives.
        Recorder running = new Recorder();
        cleaner.start(Collections.singletonList("com.example.chat"), running);
        assertAppInfoOpened("com.example.chat");
        Recorder refused = new Recorder();
        cleaner.start(Collections.singletonList("com.example.game"), refused);
        cleaner.cancel();
        assertBackInTheApp();
        assertEquals(Collections.singletonList("error 2 Accessibility Task is Running:1"), refused.events);

        // A Force stop button that stays disabled (the app is not running) is passed over after
        // a second look, without waiting for the dialog.
        Recorder stopped = new Recorder();
        cleaner.start(Collections.singletonList("com.example.notes"), stopped);
        assertAppInfoOpened("com.example.notes");
        AccessibilityNodeInfo appInfo = node("android.widget.FrameLayout", null, null, null);
        final AccessibilityNodeInfo forceStop = node("android.widget.Button", "com.android.settings:id/right_button", "Force stop", appInfo);
        forceStop.setEnabled(false);
        settings.show(settingsEvent(APP_INFO, appInfo), () -> stopped.events.contains("done"));
        assertBackInTheApp();
        assertEquals(Arrays.asList("started", "1/1 com.example.notes", "done"), stopped.events);
        assertFalse(clicked(forceStop));
        assertNotNull(HSAccessibilityService.getInstance());
    }
}
