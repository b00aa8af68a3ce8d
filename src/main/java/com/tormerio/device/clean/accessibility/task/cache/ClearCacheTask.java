/*
 * Clears a target app's cache by running AppDetailsStep then ClearCacheButtonStep against incoming
 * accessibility events while the task is running.
 */
package com.tormerio.device.clean.accessibility.task.cache;

import android.accessibilityservice.AccessibilityService;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.accessibility.task.SettingLaunchpad;
import com.tormerio.device.clean.accessibility.task.base.NodeStep;
import com.tormerio.device.clean.accessibility.task.base.SettingTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 清除指定应用缓存的自动设置任务。
 */

public final class ClearCacheTask extends SettingTask {
    public List<NodeStep> createSteps() {
        List<NodeStep> nodeSteps = new ArrayList<>();
        // 步骤一：在应用详情页点击目标条目
        nodeSteps.add(new AppDetailsStep());
        // 步骤二：找到指定缓存按钮并点击
        nodeSteps.add(new ClearCacheButtonStep());
        return nodeSteps;
    }

    @Override
    public synchronized void onAccessibilityEvent(AccessibilityService service, AccessibilityEvent event) {
        // Events arriving after the run has ended only dismiss the launchpad.
        if (!running.get()) {
            SettingLaunchpad.dismiss();
            return;
        }

        // check supported version
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            complete(9, "VERSION.SDK_INT:" + Build.VERSION.SDK_INT + " not support accessibility action");
            return;
        }

        // Any other foreground package means Settings was left or never opened: it is relaunched
        // once and message 2 is armed for 5 s, and later such events do nothing while that message
        // is pending.
        if (!event.getPackageName().equals("com.android.settings") &&
                !event.getPackageName().equals(AppFramework.getContext().getPackageName())) {
            if (!timeoutHandler.hasMessages(2)) {
                SettingLaunchpad.launch(targetPackage);
                timeoutHandler.sendEmptyMessageDelayed(2, 5000);
            }
            return;
        }

        timeoutHandler.removeMessages(2);

        // 依次执行各步骤，前一步未完成时不再继续
        boolean cacheCleared = true;
        for (NodeStep nodeStep : steps) {
            if (cacheCleared) {
                nodeStep.handleEvent(service, event, targetPackage);
                cacheCleared = nodeStep.isFinished();
            }
        }

        // Success ends the run via cancel, so the callback gets onCancelled.
        if (cacheCleared) {
            cancel();
        }

    }
}
