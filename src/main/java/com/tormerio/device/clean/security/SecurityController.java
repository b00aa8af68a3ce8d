/*
 * Serves the security binder calls from one shared instance and holds three pieces of state for
 * it: the current scanner, the current engine-switch session and the update session. Scan requests
 * go to a SecurityScanner. startSecurityProcess cancels any active scan through stopAll before
 * replacing the scanner, while scanSecurityInfo reuses an existing one. registerSwitchListener
 * first checks for engine updates, then builds a fresh switch session and initializes the engine.
 * It then either reports an error, reports the current engine, or asks the engine to switch.
 * stopProcess cancels a switch only while that session is running.
 */
package com.tormerio.device.clean.security;

import android.os.IBinder;

import com.cyroza.engine.AVLEngine;
import com.tormerio.device.clean.security.scan2.EngineHelper;
import com.tormerio.device.clean.security.scan2.SecurityEngineManager;
import com.tormerio.device.clean.security.scan2.FinishedNotifier;
import com.tormerio.device.clean.security.scan2.SecurityScanner;
import com.tormerio.device.clean.security.scan2.SwitchEngineCallback;
import com.tormerio.device.clean.security.scan2.UpdateSession;
import com.tormerio.device.common.AppFilter;
import com.tormerio.device.common.task.BackgroundTask;
import com.tormerio.device.common.task.ExecutorFactory;
import com.tormerio.device.common.utils.FileUtils;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public final class SecurityController extends SecurityService2.SecurityServiceStub {
    private SecurityScanner scanTask;
    private SecurityEngineManager switchSession;
    public UpdateSession updateSession;
    /**
     * The pool is sized to the processor count plus one, so an 8-core device passes 9 to
     * createPool.
     */
    public final ThreadPoolExecutor taskExecutor = ExecutorFactory.createPool(Runtime.getRuntime().availableProcessors() + 1);

    /**
     * The instance is built when Holder is first loaded, which the JVM does once and thread-safely
     * on the first call here.
     */
    public static SecurityController getInstance() {
        return Holder.instance;
    }

    @Override
    public final void stopProcess() {
        if (switchSession != null && switchSession.running.get()) {
            AVLEngine.cancelSwitch();
        }
    }

    @Override
    public final void registerSwitchListener(int engineType, SecuritySwitchListener securitySwitchListener) {
        checkEngineUpdate();
        // Each call replaces the previous switch session, so stopProcess and later calls only see
        // the newest one.
        switchSession = new SecurityEngineManager();
        SecurityEngineManager securityEngineManager = switchSession;
        if (securitySwitchListener != null) {
            // A null listener is skipped; any other listener is mapped to the handler its
            // callbacks will be posted on.
            securityEngineManager.listeners.put(securitySwitchListener, FileUtils.ensureHandler(null));
        }
        SecurityEngineManager session = switchSession;
        // The engine work runs only if this call flips the session's running flag from false to
        // true.
        if (session.running.compareAndSet(false, true)) {
            if (session.running.get()) {
                for (SecuritySwitchListener l : session.listeners.keySet()) {
                    // A FinishedNotifier is posted to each listener's handler once the flag is
                    // set, before the engine is initialized.
                    session.listeners.get(l).post(new FinishedNotifier(session, l));
                }
            }
            int initResult = EngineHelper.initEngine();
            // An init result of 1001 is reported to the session as an error with that same code;
            // any other result counts as success.
            if (initResult == 1001) {
                session.notifyError(initResult, "init AVLEngine failed");
            } else if (engineType == AVLEngine.getAbilityMode()) {
                session.notifyEngineChanged(new HSSecurityEngineInfo());
            } else {
                AVLEngine.switchAbility(engineType, new SwitchEngineCallback(session));
            }
        }
    }

    @Override
    public final void startSecurityProcess(int scanType, AppFilter appFilter, ProcessListener processListener) {
        // Cancels the running scan's tasks first, so they do not keep working once the scanner is
        // replaced.
        stopAll();
        scanTask = new SecurityScanner();
        scanTask.startScan(scanType, null, appFilter, processListener);
    }

    @Override
    public final void registerClient(IBinder iBinder) {
        // linkToDeath throws if the client binder has already died; that exception is only
        // printed, and a client death triggers no action here.
        try {
            iBinder.linkToDeath(new DeathRecipient() {
                public final void binderDied() {
                }
            }, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void registerEngineInfoListener(EngineInfoListener engineInfoListener) {
        // The UpdateSession created here is not stored in the updateSession field.
        new UpdateSession().setEngineInfoListener(engineInfoListener);
    }

    @Override
    public final void scanSecurityInfo(List<HSSecurityInfo> list, ProcessListener processListener) {
        // Unlike startSecurityProcess, this reuses an existing scanner without stopping it. It
        // runs scan type 4 with the given list and no filter.
        if (scanTask == null) {
            scanTask = new SecurityScanner();
        }
        scanTask.startScan(4, list, null, processListener);
    }

    @Override
    public final void registerUpdateListener(boolean z, SecurityUpdateListener securityUpdateListener) {
        // A new session is made only when none exists or the last one has stopped. A running
        // session instead gets the new listener and another start call.
        if (updateSession == null || !updateSession.running.get()) {
            updateSession = new UpdateSession();
            updateSession.setListener(securityUpdateListener);
            updateSession.start(z);
            return;
        }
        updateSession.setListener(securityUpdateListener);
        updateSession.start(z);
    }

    @Override
    public final void checkEngineUpdate() {
        if (updateSession != null && updateSession.running.get()) {
            updateSession.check();
        }
    }

    @Override
    public final void stopAll() {
        // Acts only during an active scan. The scanner first reports error 1 "Canceled", then each
        // non-null task is cancelled with interruption and the task list is emptied. A cancel that
        // throws does not stop the loop.
        if (scanTask != null && scanTask.scanning.get()) {
            SecurityScanner securityScanner = scanTask;
            securityScanner.reportError(1, "Canceled");
            for (BackgroundTask backgroundTask : securityScanner.tasks) {
                if (backgroundTask != null) {
                    try {
                        backgroundTask.cancel(true);
                    } catch (Exception e) {
                        new StringBuilder("err:").append(e.getMessage());
                    }
                }
            }
            securityScanner.tasks.clear();
        }
    }

    /**
     * The constructor is private so the Holder instance is the only one.
     */
    private SecurityController() {
    }


    private static final class Holder {
        private static final SecurityController instance = new SecurityController();
    }
}
