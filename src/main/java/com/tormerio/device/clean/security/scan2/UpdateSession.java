package com.tormerio.device.clean.security.scan2;

import com.cyroza.engine.AVLEngine;
import com.cyroza.engine.UpdateCheckCallback;
import com.cyroza.engine.UpdateInfo;
import com.cyroza.engine.update.ProgressListener;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.device.clean.security.EngineInfoListener;
import com.tormerio.device.clean.security.HSSecurityEngineInfo;
import com.tormerio.device.clean.security.SecurityUpdateListener;
import com.tormerio.device.clean.security.scan2.database.AppInfoDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The service's engine update, and its engine info queries. While the update runs the listener
 * gets onState with the percentage done; at the end either onFinished and then onProgress(100),
 * or onError (1 "Canceled" when it was stopped). A successful update records its time
 * (KEY_SECURITY_UPDATED_TIME) and clears the recorded verdicts.
 */
public final class UpdateSession {
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    private volatile SecurityUpdateListener listener;

    /**
     * The listener of the running or next update; it replaces the previous one.
     */
    public void setListener(SecurityUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Asks the update server what is new, on a new thread, and tells the listener.
     */
    public void setEngineInfoListener(final EngineInfoListener infoListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (EngineHelper.initEngine() == 1001) {
                        infoListener.onError(1001, "init AVLEngine failed");
                        return;
                    }
                    int result = AVLEngine.checkUpdate(new UpdateCheckCallback() {
                        @Override
                        public void onChecked(UpdateInfo info) {
                            try {
                                infoListener.onEngineInfo(new HSSecurityEngineInfo(info));
                            } catch (Exception e) {
                                new StringBuilder("exception:").append(e.getMessage());
                            }
                        }
                    });
                    if (result != 0) {
                        infoListener.onError(errorCode(result), errorMessage(result));
                    }
                } catch (Exception e) {
                    new StringBuilder("exception:").append(e.getMessage());
                }
            }
        }, "security-engine-info").start();
    }

    /**
     * Starts the update on a new thread unless one runs. Without force it only runs when the
     * engine's update interval has passed, and otherwise finishes at once.
     */
    public void start(final boolean force) {
        if (!running.compareAndSet(false, true)) {
            return;
        }
        stopped.set(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (EngineHelper.initEngine() == 1001) {
                    fail(1001, "init AVLEngine failed");
                    return;
                }
                if (stopped.get()) {
                    fail(1, "Canceled");
                    return;
                }
                if (!force && !AVLEngine.isUpdateDue()) {
                    succeed(false);
                    return;
                }
                int started = AVLEngine.update(new ProgressListener() {
                    @Override
                    public void onProgress(int current, int total) {
                        SecurityUpdateListener l = listener;
                        if (running.get() && l != null) {
                            try {
                                l.onState(current * 100 / total);
                            } catch (Exception e) {
                                new StringBuilder("exception:").append(e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFinish(int result) {
                        if (result >= 0) {
                            succeed(result == 1);
                        } else if (result == -4) {
                            fail(1, "Canceled");
                        } else {
                            fail(1005, "Engine result: update failed (" + result + ")");
                        }
                    }
                }, null);
                if (started != 0) {
                    fail(errorCode(started), errorMessage(started));
                }
            }
        }, "security-update").start();
    }

    /**
     * Called when a client cancels or an engine switch is about to start: stops a running update.
     */
    public void check() {
        stop();
    }

    /**
     * Stops a running update after its current step.
     */
    public void stop() {
        if (running.get() && stopped.compareAndSet(false, true)) {
            AVLEngine.stopUpdate();
        }
    }

    private void succeed(boolean updated) {
        if (updated) {
            LocalStorage.getInstance(AppFramework.getContext(), "LIB_CLEAN_PREFS")
                    .putLong("KEY_SECURITY_UPDATED_TIME", System.currentTimeMillis());
            AppInfoDatabase.getInstance().clear();
        }
        running.set(false);
        SecurityUpdateListener l = listener;
        if (l != null) {
            try {
                l.onFinished();
                l.onProgress(100);
            } catch (Exception e) {
                new StringBuilder("exception:").append(e.getMessage());
            }
        }
    }

    private void fail(int code, String message) {
        running.set(false);
        SecurityUpdateListener l = listener;
        if (l != null) {
            try {
                l.onError(code, message);
            } catch (Exception e) {
                new StringBuilder("exception:").append(e.getMessage());
            }
        }
    }

    /**
     * The engine's refusals as the app's error codes (the same SwitchEngineCallback uses).
     */
    private static int errorCode(int result) {
        switch (result) {
            case -5:
                return 1001;
            case -4:
                return 1002;
            case -3:
                return 10;
            case -2:
                return 1003;
            default:
                return 1004;
        }
    }

    private static String errorMessage(int result) {
        switch (result) {
            case -5:
                return "Engine result: SDK uninitialized or init failed";
            case -4:
                return "Engine result: network not enabled";
            case -3:
                return "Engine result: is updating";
            case -2:
                return "Engine result: app_key matched failed";
            default:
                return "Engine call failed";
        }
    }
}
