package com.tormerio.device.clean.accessibility.task.scan;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.device.clean.accessibility.task.base.NodeStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Confirms the "Force stop?" dialog that the force stop button opens, through its OK button.
 */
public final class ForceStopConfirmStep extends NodeStep {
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
        AccessibilityNodeInfo nodeInfo = findNodeByStringName(sourceNode, "dlg_ok");
        if (nodeInfo == null) {
            // The positive button of an AlertDialog.
            nodeInfo = findFirstNodeByViewId(sourceNode, "android:id/button1");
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
                if ("android.widget.Button".equals(String.valueOf(targetNode.getClassName())) && targetNode.isEnabled()) {
                    targetNode.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                    result = true;
                }
                targetNode.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
