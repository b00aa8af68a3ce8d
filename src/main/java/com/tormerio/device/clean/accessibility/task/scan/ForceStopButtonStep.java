package com.tormerio.device.clean.accessibility.task.scan;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.device.clean.accessibility.task.base.NodeStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the "Force stop" button on the app info screen and clicks it.
 */
public final class ForceStopButtonStep extends NodeStep {
    @Override
    public List<AccessibilityNodeInfo> findTargetNodes(final AccessibilityEvent event) {
        List<AccessibilityNodeInfo> targetNodes = new ArrayList<>();
        if (!isSettingsEvent(event)) {
            return targetNodes;
        }
        AccessibilityNodeInfo sourceNode = event.getSource();
        if (sourceNode == null) {
            return targetNodes;
        }
        // The Settings app's own label first, so any language matches; the view id when the label
        // is not found.
        AccessibilityNodeInfo nodeInfo = findNodeByStringName(sourceNode, "force_stop");
        if (nodeInfo == null) {
            nodeInfo = findFirstNodeByViewId(sourceNode, "com.android.settings:id/right_button");
        }
        if (nodeInfo != null) {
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
        try {
            for (AccessibilityNodeInfo targetNode : findTargetNodes(event)) {
                if ("android.widget.Button".equals(String.valueOf(targetNode.getClassName()))) {
                    // A disabled button means the app is not running; a second look abandons the
                    // step.
                    if (targetNode.isEnabled()) {
                        targetNode.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                        result = true;
                    } else {
                        recordAttempt(targetNode, targetPackage);
                    }
                }
                targetNode.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
