/*
 * Stops one app, the first element of the params, and returns that same HSAppMemory to the
 * callback, or null when params are empty or the first element is null. When noRoot is set or root
 * access is missing, ProcessKiller.killApp does the work. Otherwise an am force-stop command for
 * the package runs through a root shell, adding "--user current" on API 17 and later.
 */
package com.tormerio.device.clean.memory.scan;

import android.os.Build;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.root.ProcessKiller;
import com.tormerio.device.clean.memory.root.RootChecker;
import com.tormerio.device.common.task.BackgroundTask;

public final class KillAppTask extends BackgroundTask {
    private final boolean noRoot;

    public KillAppTask(boolean noRoot, BackgroundTask.Callback<Void, HSAppMemory> callback) {
        super(callback);
        this.noRoot = noRoot;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        HSAppMemory hsAppMemory = null;
        HSAppMemory[] hsAppMemories = (HSAppMemory[]) params;
        if (!(hsAppMemories == null || hsAppMemories.length == 0)) {
            hsAppMemory = hsAppMemories[0];
            if (hsAppMemory != null) {
                if (this.noRoot || !RootChecker.hasRootAccess()) {
                    ProcessKiller.killApp(hsAppMemory);
                } else {
                    String packageName = hsAppMemory.packageName;
                    String command;
                    // Below API 17 the command carries no user option.
                    if (Build.VERSION.SDK_INT < 17) {
                        command = "am force-stop ";
                    } else {
                        command = "am force-stop --user current ";
                    }
                    boolean stopped = RootChecker.runRootCommand(command + packageName);
                    // A failed root force-stop falls back to ProcessKiller.
                    new StringBuilder("killAppRoot:").append(packageName).append(", result: ").append(stopped);
                    if (!stopped) {
                        ProcessKiller.killApp(hsAppMemory);
                    }
                }
            }
        }
        // The item comes back whether or not the kill worked, so the result says which app was
        // handled, not that it stopped.
        return hsAppMemory;
    }
}
