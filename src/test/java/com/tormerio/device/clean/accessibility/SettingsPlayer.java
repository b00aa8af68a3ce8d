package com.tormerio.device.clean.accessibility;

import android.app.Application;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.bridazo.test.TestDevice;
import com.tormerio.device.accessibility.service.HSAccPartnerService;
import com.tormerio.devicemonitor.accessibility.HSAccessibilityService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.util.ReflectionHelpers;

/**
 * The system's side of the accessibility cleaner: the user turns the app's accessibility service
 * on, and the test plays Settings, sending the service the events of the screens Settings would
 * show, built from AccessibilityNodeInfos with the ids and labels the cleaner's steps look for
 * (Settings' own resources are not there under Robolectric). Tests using it name NodeSearchShadow
 * in their @Config.
 */
public final class SettingsPlayer {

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

    private static final String SETTINGS = "com.android.settings";
    public static final String APP_INFO = "com.android.settings.applications.InstalledAppDetailsTop";

    private final HSAccessibilityService accessibilityService;
    private final long stepMillis;

    /**
     * The user has turned the app's accessibility service on: the system creates and connects
     * it, and the cleaner's services bind. While a screen shows, the main looper's clock moves on
     * stepMillis at each look (0: it stands still).
     */
    public SettingsPlayer(long stepMillis) {
        this.stepMillis = stepMillis;
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + HSAccessibilityService.class.getName());
        TestDevice.bind(AccessibilityService.class);
        TestDevice.bind(HSAccPartnerService.class);
        accessibilityService = Robolectric.buildService(HSAccessibilityService.class).create().get();
        ReflectionHelpers.callInstanceMethod(accessibilityService, "onServiceConnected");
    }

    /**
     * A node of a Settings screen, enabled, clickable if a button, under parent (null: the root).
     */
    public static AccessibilityNodeInfo node(String className, String viewId, String text, AccessibilityNodeInfo parent) {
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

    /**
     * The event of Settings showing the screen of this class, whose content is source.
     */
    public static AccessibilityEvent settingsEvent(String className, AccessibilityNodeInfo source) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(SETTINGS);
        event.setClassName(className);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(source);
        return event;
    }

    public static boolean clicked(AccessibilityNodeInfo node) {
        return ((ShadowAccessibilityNodeInfo) Shadow.extract(node)).getPerformedActions()
                .contains(AccessibilityNodeInfo.ACTION_CLICK);
    }

    /**
     * Shows the screen (sends its event) until done, again every 200 ms, as the system sends
     * content changes.
     */
    public void show(AccessibilityEvent event, Callable<Boolean> done) throws Exception {
        TestDevice.repeatUntil(() -> accessibilityService.onAccessibilityEvent(event), done, stepMillis);
    }
}
