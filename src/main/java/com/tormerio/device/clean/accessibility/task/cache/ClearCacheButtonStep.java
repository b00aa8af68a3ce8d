/*
 * Finds the clear-cache button on a Settings screen and clicks it, first through the Settings
 * string resource for its label and, failing that, by position among nodes with the Settings
 * button view id.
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
 * 找到清除缓存的节点，并执行点击操作
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public final class ClearCacheButtonStep extends NodeStep {
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public List<AccessibilityNodeInfo> findTargetNodes(final AccessibilityEvent event) {
        List<AccessibilityNodeInfo> targetNodes = new ArrayList<>();
        if (!isSettingsEvent(event)) {
            return targetNodes;
        }
        AccessibilityNodeInfo sideNode = event.getSource();
        if (sideNode == null) {
            return targetNodes;
        }

        AccessibilityNodeInfo nodeInfo = findNodeByStringName(sideNode, "clear_cache_btn_text");
        if (nodeInfo != null) {
            targetNodes.add(nodeInfo);
            return targetNodes;
        }

        // Fallback by position: index 2 when isHtcDevice() is true, index 1 otherwise.
        nodeInfo = findNthNodeByViewId(sideNode, "com.android.settings:id/button", isHtcDevice() ? 2 : 1);
        if (nodeInfo != null) {
            targetNodes.add(nodeInfo);
        }

        return targetNodes;
    }

    @Override
    public Boolean handleEvent(AccessibilityService service, AccessibilityEvent event, String targetPackage) {
        // A step that is done or abandoned ignores further events.
        if (result == null || result) {
            return result;
        }
        if (!isSettingsEvent(event)) {
            return result;
        }
        try {
            List<AccessibilityNodeInfo> targetNodes = findTargetNodes(event);
            if (!targetNodes.isEmpty()) {
                for (AccessibilityNodeInfo targetNode : targetNodes) {
                    // Only a node whose class is Button is clicked or counted; other matches are
                    // just recycled.
                    if (targetNode.getClassName().equals("android.widget.Button")) {
                        if (targetNode.isEnabled()) {
                            targetNode.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                            StringBuilder s = new StringBuilder();
                            s.append("PerformAction Clear Cache Succeed ---------------------------->>>>>>>>>>>>>>>>>>>> [")
                             .append((Object) targetNode.getText()).append("] pkg:").append(targetPackage);
                            result = true;
                        } else {
                            // A disabled button is counted: on the first sighting tryCount becomes
                            // 1 and result stays false; on the second tryCount becomes 2 and
                            // result becomes null, so the task treats the step as finished.
                            recordAttempt(targetNode, targetPackage);
                        }
                    }
                    targetNode.recycle();
                }
            }
        } catch (Exception e) {
            // Errors are printed and leave result unchanged, so a later event can retry.
            e.printStackTrace();
        }
        return result;
    }
}
