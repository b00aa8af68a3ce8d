package com.tormerio.device.clean.accessibility.task.deep;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import com.tormerio.device.clean.accessibility.task.SettingLaunchpad;
import com.tormerio.device.clean.accessibility.task.base.NodeStep;
import com.tormerio.device.clean.accessibility.task.base.SettingTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Task 3, the one without a package: opens Settings' list of all apps (SettingLaunchpad's screen
 * for no package) and is done once Settings shows it. It has no node steps.
 */
public final class DeepScanTask extends SettingTask {
    @Override
    public List<NodeStep> createSteps() {
        return new ArrayList<>();
    }

    @Override
    public synchronized void onAccessibilityEvent(AccessibilityService service, AccessibilityEvent event) {
        if (!running.get()) {
            SettingLaunchpad.dismiss();
            return;
        }
        if ("com.android.settings".equals(String.valueOf(event.getPackageName()))) {
            cancel();
        }
    }
}
