package com.tormerio.device.clean.security;

import com.tormerio.device.clean.security.scan.EngineSession;
import com.tormerio.device.clean.security.scan.EngineSession$1;
import com.tormerio.device.clean.security.scan.EngineSession$2;
import com.tormerio.device.clean.security.scan.ScanSession;
import com.tormerio.device.clean.security.scan.ScanSession$1;
import com.tormerio.device.clean.security.scan.ScanSession$2;
import com.tormerio.device.clean.security.scan.ScanSession2;
import com.tormerio.device.clean.security.scan.ScanSession2$1;
import com.tormerio.device.common.AppFilter;
import com.tormerio.device.common.utils.FileUtils;

import java.util.List;

/**
 * The app's side of the security service: starts scans, engine updates, engine info queries and
 * ability switches in SecurityService (":work" process) through SecurityEngineConnector, and
 * hands their results to the caller's listeners on the thread that started them.
 */
public final class SecurityManager {

    /**
     * The filter every scan of installed apps goes through; the scan screen sets its ignore list.
     */
    public final AppFilter scanEngine = new AppFilter();

    private ScanSession scanSession = new ScanSession();
    private EngineSession engineSession = new EngineSession();
    private ScanSession2 switchSession = new ScanSession2();

    private SecurityManager() {
    }

    /**
     * Scans installed apps (type 1), APK files in storage (type 2) or both (type 3). The listener
     * gets onSecurityInfo per app, then the list, or onComplete alone when the scan fails.
     */
    public synchronized void startScan(int scanType, SecurityResultListener listener) {
        ScanSession session = new ScanSession();
        session.running.set(true);
        session.addListener(listener);
        scanSession = session;
        SecurityEngineConnector.ListenerHolder holder = new SecurityEngineConnector.ListenerHolder();
        holder.listener = new ScanSession$1(session, holder, scanType, scanEngine);
        SecurityEngineConnector.InstanceHolder.getInstance().addListener(holder.listener);
    }

    /**
     * Stops reporting to the listener; a scan that has no listener left is cancelled.
     */
    public synchronized void removeScanListener(SecurityResultListener listener) {
        ScanSession session = scanSession;
        if (listener != null) {
            session.listeners.remove(listener);
        }
        if (session.listeners.isEmpty() && session.running.get()) {
            session.cancel();
        }
    }

    /**
     * Scans the given apps; the listener gets them back with their verdicts, safest first.
     */
    public synchronized void reportSecurityInfo(List<HSSecurityInfo> list, SecurityResultListener listener) {
        ScanSession session = new ScanSession();
        session.running.set(true);
        session.addListener(listener);
        SecurityEngineConnector.ListenerHolder holder = new SecurityEngineConnector.ListenerHolder();
        holder.listener = new ScanSession$2(session, holder, list);
        SecurityEngineConnector.InstanceHolder.getInstance().addListener(holder.listener);
    }

    /**
     * Updates the engine and its signature library; forceCheck updates now rather than when the
     * engine's update interval has passed. A running update takes the listener on.
     */
    public synchronized void startProcess(boolean forceCheck, TaskListener listener) {
        EngineSession session = engineSession;
        if (!session.running.get()) {
            session = new EngineSession();
            session.running.set(true);
            engineSession = session;
        }
        if (listener != null) {
            session.listeners.put(listener, FileUtils.ensureHandler(null));
        }
        SecurityEngineConnector.ListenerHolder holder = new SecurityEngineConnector.ListenerHolder();
        holder.listener = new EngineSession$1(session, holder, forceCheck);
        SecurityEngineConnector.InstanceHolder.getInstance().addListener(holder.listener);
    }

    /**
     * Stops the update: its listeners get error 1 "Canceled".
     */
    public synchronized void stopProcess() {
        engineSession.cancel();
    }

    /**
     * Asks for the engine's versions and whether updates are pending.
     */
    public void addScanListener(ScanListener listener) {
        SecurityEngineConnector.ListenerHolder holder = new SecurityEngineConnector.ListenerHolder();
        holder.listener = new EngineSession$2(engineSession, FileUtils.ensureHandler(null), listener, holder);
        SecurityEngineConnector.InstanceHolder.getInstance().addListener(holder.listener);
    }

    /**
     * Switches the engine to another ability (2: the large AVT library, 1: standard), fetching its
     * files when it has none yet; progress comes as onState in percent.
     */
    public synchronized void switchEngine(int engineType, EngineListener listener) {
        ScanSession2 session = new ScanSession2();
        session.running.set(true);
        if (listener != null) {
            session.listeners.put(listener, FileUtils.ensureHandler(null));
        }
        switchSession = session;
        SecurityEngineConnector.ListenerHolder holder = new SecurityEngineConnector.ListenerHolder();
        holder.listener = new ScanSession2$1(session, holder, engineType);
        SecurityEngineConnector.InstanceHolder.getInstance().addListener(holder.listener);
    }

    /**
     * Cancels a running switch; its listener gets error 1 "Canceled" if the switch was still
     * under way.
     */
    public synchronized void cancelSwitch() {
        if (switchSession.running.get()) {
            switchSession.connect();
        }
    }

    /**
     * Listener of an engine update.
     */
    public interface TaskListener {
        void onProgress(int percent);

        void onComplete();

        void onError(int code, String message);
    }

    /**
     * Listener of an engine info query.
     */
    public interface ScanListener {
        void onEngineInfo(HSSecurityEngineInfo info);

        void onError(int code, String message);
    }

    /**
     * Listener of an ability switch.
     */
    public interface EngineListener {
        void onState(int percent);

        void onEngineInfo(HSSecurityEngineInfo info);

        void onError(int code, String message);
    }

    /**
     * Listener of a scan.
     */
    public interface SecurityResultListener {
        void onSecurityInfo(int current, int total, HSSecurityInfo info);

        /**
         * The scan ended without a list (it failed or was cancelled).
         */
        void onComplete();

        void onSecurityInfoList(List<HSSecurityInfo> list);
    }

    public static final class SecurityManagerHolder {
        private static final SecurityManager INSTANCE = new SecurityManager();

        public static SecurityManager getInstance() {
            return INSTANCE;
        }
    }
}
