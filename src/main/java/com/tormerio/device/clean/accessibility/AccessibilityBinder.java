/*
 * Serves the remote side of the cleaning interface through one shared Binder instance. Start and
 * cancel requests do not run on the Binder thread. Each is wrapped in a runnable and posted to the
 * shared CleanTaskManager's message handler, so they run one after another in arrival order.
 */
package com.tormerio.device.clean.accessibility;

import android.os.IBinder;

import com.tormerio.device.clean.accessibility.task.CleanTaskManager;
import com.tormerio.device.clean.accessibility.task.CancelRunnable;
import com.tormerio.device.clean.accessibility.task.TaskStarter;

import java.util.List;

public final class AccessibilityBinder extends AccessibilityServiceRemote.AccessibilityServiceStub {

    private AccessibilityBinder() {
    }

    public static AccessibilityBinder getInstance() {
        return BinderHolder.instance;
    }

    @Override
    public final void startTask(int must, List<String> toCleanList, int timeout, AccessibilityProcessListener callback) {
        CleanTaskManager manager = CleanTaskManager.InstanceHolder.getInstance();
        // Posting returns at once, so the caller's transaction completes before the task starts;
        // the arguments reach TaskStarter unchanged.
        manager.messageHandler.post(new TaskStarter(manager, callback, must, toCleanList, timeout));
    }

    @Override
    public final void linkBinderDeath(IBinder appToken) {
        try {
            // If linkToDeath throws, for example because the token's process has already died, the
            // exception is caught and only printed.
            appToken.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public final void binderDied() {
                }
            }, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void cancelTask() {
        CleanTaskManager manager = CleanTaskManager.InstanceHolder.getInstance();
        manager.messageHandler.post(new CancelRunnable(manager));
    }


    private static final class BinderHolder {
        private static final AccessibilityBinder instance = new AccessibilityBinder();
    }
}
