package com.tormerio.device.clean.accessibility.task.scan;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.accessibility.task.SettingLaunchpad;
import com.tormerio.device.clean.accessibility.task.base.NodeStep;
import com.tormerio.device.clean.accessibility.task.base.SettingTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Task 1: force-stops the target app from its app info screen ("Force stop", then OK in the
 * dialog).
 */
public final class ScanTask extends SettingTask {
    @Override
    public List<NodeStep> createSteps() {
        List<NodeStep> nodeSteps = new ArrayList<>();
        nodeSteps.add(new ForceStopButtonStep());
        nodeSteps.add(new ForceStopConfirmStep());
        return nodeSteps;
    }

    @Override
    public synchronized void onAccessibilityEvent(AccessibilityService service, AccessibilityEvent event) {
        if (!running.get()) {
            SettingLaunchpad.dismiss();
            return;
        }

        // Another app in front means Settings was left or never opened: open it again once and
        // allow 5 seconds, as ClearCacheTask does.
        if (!"com.android.settings".equals(String.valueOf(event.getPackageName()))
                && !AppFramework.getContext().getPackageName().equals(String.valueOf(event.getPackageName()))) {
            if (!timeoutHandler.hasMessages(2)) {
                SettingLaunchpad.launch(targetPackage);
                timeoutHandler.sendEmptyMessageDelayed(2, 5000);
            }
            return;
        }
        timeoutHandler.removeMessages(2);

        boolean stopped = true;
        for (NodeStep nodeStep : steps) {
            if (stopped) {
                nodeStep.handleEvent(service, event, targetPackage);
                stopped = nodeStep.isFinished();
                // An abandoned Force stop button (the app is not running) opens no dialog.
                if (nodeStep.result == null) {
                    break;
                }
            }
        }

        if (stopped) {
            // Success reaches the caller as onCancelled, as for the other tasks.
            cancel();
        }
    }
}
