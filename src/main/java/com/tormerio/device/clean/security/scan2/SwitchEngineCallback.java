/*
 * Receives the engine's ability-switch events and turns them into SecurityEngineManager
 * notifications. onState is relayed to every listener's handler. onSwitched reports a failure,
 * reports the change with a default engine info, or initialises the engine and checks for updates
 * before reporting. onCancel reports only when its flag is true. The terminal reports go through
 * notifyError or notifyEngineChanged, which deliver once per run because they clear the manager's
 * running flag.
 */
package com.tormerio.device.clean.security.scan2;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.AbilitySwitchListener;
import com.cyroza.engine.UpdateCheckCallback;
import com.cyroza.engine.UpdateInfo;
import com.tormerio.device.clean.security.HSSecurityEngineInfo;
import com.tormerio.device.clean.security.SecurityManager;
import com.tormerio.device.clean.security.SecuritySwitchListener;

/**
 * Forwards switch callbacks to the manager's listeners. Every callback except onCancel does
 * nothing once the manager is no longer running.
 */
public final class SwitchEngineCallback implements AbilitySwitchListener {

    final SecurityEngineManager manager;

    public SwitchEngineCallback(final SecurityEngineManager manager) {
        this.manager = manager;
    }

    @Override
    public void onState(final int onState) {
        if (this.manager.running.get()) {
            for (final SecuritySwitchListener listener : this.manager.listeners.keySet()) {
                this.manager.listeners.get(listener).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            try {
                                listener.onState(onState);
                            } catch (Exception e) {
                                new StringBuilder("exception:").append(e.getMessage());
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onSwitched(final int code) {
        if (this.manager.running.get()) {
            // Negative codes end the switch with error 1004, and code 1 reports the change with a
            // default engine info. Code 0 goes on to an update check, and any other positive code
            // does nothing.
            if (code < 0) { // fail
                this.manager.notifyError(1004, "Engine result:switch ability failed");
            } else if (code == 1) {
                this.manager.notifyEngineChanged(new HSSecurityEngineInfo());
            } else if (code == 0) {
                // Both outcomes of the update check end in notifyEngineChanged, so a failed check
                // still ends the switch as an engine change with a default HSSecurityEngineInfo,
                // not as an error.
                final SecurityManager.ScanListener listener = new SecurityManager.ScanListener() {
                    @Override
                    public void onError(final int errorCode, final String description) {
                        manager.notifyEngineChanged(new HSSecurityEngineInfo());
                    }

                    @Override
                    public void onEngineInfo(final HSSecurityEngineInfo info) {
                        new StringBuilder("securityEngineInfo:").append(info);
                        if (info.hasUpdate()) {
                            // Pending files (those of the new ability) are fetched first, with
                            // EngineStateCallback passing on the progress.
                            AVLEngine.update(new EngineStateCallback(manager), null);
                        }
                        // After this call running is false, so later onState events are no longer
                        // relayed to listeners.
                        manager.notifyEngineChanged(info);
                    }
                };
                // Init result 1001 skips the update check and goes to the local listener's
                // onError, which still ends the switch as an engine change.
                final int initEngineResult = EngineHelper.initEngine();
                if (initEngineResult == 1001) {
                    listener.onError(initEngineResult, "init AVLEngine failed");
                } else {
                    // Query engine Info
                    final int result = AVLEngine.checkUpdate(new UpdateCheckCallback() {
                        @Override
                        public void onChecked(final UpdateInfo engineResult) {
                            final HSSecurityEngineInfo info = new HSSecurityEngineInfo(engineResult);
                            if (listener != null) {
                                listener.onEngineInfo(info);
                            }
                        }
                    });
                    // 1006 serves as the no-error marker for result 0. In that case, info has come
                    // through the UpdateCheckCallback. Both -1 and unknown results keep 1004.
                    String errDescription = "";
                    int errCode = 1004;
                    // For example, -4 gives code 1002 with a network message, which the local
                    // listener turns into notifyEngineChanged with a default info.
                    switch (result) {
                        case -5:
                            errCode = 1001;
                            errDescription = "Engine result: SDK uninitialized or init failed";
                            break;
                        case -4:
                            errCode = 1002;
                            errDescription = "Engine result: network not enabled";
                            break;
                        case -3:
                            errCode = 10;
                            errDescription = "Engine result: is updating";
                            break;
                        case -2:
                            errCode = 1003;
                            errDescription = "Engine result: app_key matched failed";
                            break;
                        case -1:
                            errDescription = "Engine call failed";
                            break;
                        case 0:
                            errCode = 1006;
                            break;
                        default:
                            errDescription = "Engine call failed";
                            break;
                    }
                    // If this path and onChecked both reach notifyEngineChanged, its compareAndSet
                    // lets only the first through.
                    if (errCode != 1006) {
                        listener.onError(errCode, errDescription);
                    }
                }
            }
        }
    }

    @Override
    public void onCancel(final boolean b) {
        // A false flag is ignored and the run stays active. True ends the run with error code 1
        // through notifyError, which does nothing if the run has already ended.
        if (b) {
            this.manager.notifyError(1, "Canceled");
        }
    }
}
