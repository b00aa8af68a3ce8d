/*
 * Clicks an entry on the Settings app-details screen by finding a title view and clicking its
 * parent row, then marks itself done so the following step can act.
 */
package com.tormerio.device.clean.accessibility.task.cache;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.device.clean.accessibility.task.base.NodeStep;

import java.util.ArrayList;
import java.util.List;

/**
 * 在应用详情页中点击标题对应的条目
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class AppDetailsStep extends NodeStep {
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public List<AccessibilityNodeInfo> findTargetNodes(final AccessibilityEvent event) {
        List<AccessibilityNodeInfo> targetNodes = new ArrayList<>();

        AccessibilityNodeInfo nodeInfo = event.getSource();
        if (nodeInfo == null) {
            return targetNodes;
        }

        // The title is picked by position among all nodes with that id: index 0 when isHtcDevice()
        // is true, index 1 otherwise; the parent must be enabled and clickable because it is the
        // parent that receives the click.
        nodeInfo = findNthNodeByViewId(nodeInfo, "android:id/title", isHtcDevice() ? 0 : 1);
        if (nodeInfo != null && nodeInfo.getParent() != null && nodeInfo.getParent().isEnabled() && nodeInfo.getParent().isClickable()) {
            targetNodes.add(nodeInfo);
        }

        return targetNodes;
    }

    @Override
    public Boolean handleEvent(AccessibilityService service, AccessibilityEvent event, String targetPackage) {
        if (result == null || result) {
            return result;
        }
        if (!isSettingsEvent(event)) {
            return result;
        }
        // Only events from the app-details screen class are handled; others leave the step
        // pending.
        if (!event.getClassName().equals("com.android.settings.applications.InstalledAppDetailsTop")) {
            return result;
        }
        boolean completed = false;
        try {
            List<AccessibilityNodeInfo> targetNodes = findTargetNodes(event);
            if (!targetNodes.isEmpty()) {
                AccessibilityNodeInfo targetNode = targetNodes.get(0);
                if (targetNode.isEnabled()) {
                    targetNode.getParent().performAction(AccessibilityNodeInfo.ACTION_CLICK);
                    StringBuilder s = new StringBuilder();
                    s.append("PerformAction Click Succeed ----------------->>>>>>>> [").append((Object) targetNode.getText()).append("] pkg:").append(targetPackage);
                    result = true;
                }
                // The found node is recycled whether or not it was clicked.
                targetNode.recycle();
            } else {
                // When no target is found, or the lookup throws, the step is still marked done, so
                // the task moves on instead of waiting here.
                completed = true;
            }
        } catch (Exception e) {
            completed = true;
        }
        if (completed) {
            result = true;
        }
        return result;
    }
}
