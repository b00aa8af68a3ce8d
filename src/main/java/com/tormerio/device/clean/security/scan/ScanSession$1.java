/*
 * Reacts to the security service connection for a ScanSession's full scan. Once connected, and
 * only while the session is still running, it installs a ProcessListener stub as the session's
 * result callback. It then asks the service to start a process with the stored scan type and
 * filter. Reported items are collected in a list and forwarded one by one to each registered
 * result listener on that listener's handler. On finish, the whole list is posted once and the
 * session is reset. Every ending path (finish, error, failed call, disconnect or a session already
 * stopped) removes the holder's listener from the connector.
 */
package com.tormerio.device.clean.security.scan;

import com.tormerio.device.clean.security.HSSecurityInfo;
import com.tormerio.device.clean.security.ProcessListener;
import com.tormerio.device.clean.security.SecurityEngineConnector;
import com.tormerio.device.clean.security.SecurityManager;
import com.tormerio.device.clean.security.SecurityService2;
import com.tormerio.device.common.AppFilter;

import java.util.ArrayList;
import java.util.List;

public final class ScanSession$1 implements SecurityEngineConnector.ConnectionListener {
    final int scanType;
    final AppFilter appFilter;
    final ScanSession session;
    final SecurityEngineConnector.ListenerHolder holder;

    /**
     * Captures the session, the holder whose listener is unregistered later, and the scan
     * parameters passed to the service.
     */
    public ScanSession$1(ScanSession scanSession, SecurityEngineConnector.ListenerHolder listenerHolder, int i, AppFilter appFilter) {
        this.session = scanSession;
        this.holder = listenerHolder;
        this.scanType = i;
        this.appFilter = appFilter;
    }

    public final void onConnected(SecurityService2 client) {
        // If the session stopped before the connection arrived, no scan starts and the listener is
        // only unregistered.
        if (this.session.running.get()) {
            try {
                this.session.resultCallback = new ProcessListener.ProcessListenerStub() {
                    List<HSSecurityInfo> infos = new ArrayList();

                    public final void onStarted() {
                        if (ScanSession$1.this.session.running.get()) {
                            for (final SecurityManager.SecurityResultListener listener : ScanSession$1.this.session.listeners.keySet()) {
                                ScanSession$1.this.session.listeners.get(listener).post(new Runnable() {
                                    public final void run() {
                                    }
                                });
                            }
                        }
                    }

                    public final void onSecurityInfo(final int current, final int total, final HSSecurityInfo info) {
                        // Items are added even after the session stops, but the list is only
                        // handed out from onFinished.
                        this.infos.add(info);
                        if (ScanSession$1.this.session.running.get()) {
                            for (final SecurityManager.SecurityResultListener listener : ScanSession$1.this.session.listeners.keySet()) {
                                // Each listener is called through its own handler rather than on
                                // the thread delivering the service callback.
                                ScanSession$1.this.session.listeners.get(listener).post(new Runnable() {
                                    public final void run() {
                                        listener.onSecurityInfo(current, total, info);
                                    }
                                });
                            }
                        }
                    }

                    public final void onError(int errorCode, String errorMsg) {
                        // notifyError only notifies while the session is still running, so an
                        // error after a finish or cancel changes nothing there; the connector
                        // listener is removed regardless.
                        ScanSession$1.this.session.notifyError(errorCode, errorMsg);
                        SecurityEngineConnector.InstanceHolder.getInstance().removeListener(ScanSession$1.this.holder.listener);
                    }

                    public final void onFinished() {
                        // The compare-and-set lets the full list go out at most once. If an error
                        // or cancel already stopped the session, nothing is delivered, but the
                        // connector listener is still removed.
                        if (ScanSession$1.this.session.running.compareAndSet(true, false)) {
                            for (final SecurityManager.SecurityResultListener listener : ScanSession$1.this.session.listeners.keySet()) {
                                ScanSession$1.this.session.listeners.get(listener).post(new Runnable() {
                                    public final void run() {
                                        if (listener != null) {
                                            // Every listener receives the same list instance.
                                            listener.onSecurityInfoList(infos);
                                        }
                                    }
                                });
                            }
                            // Posted runnables hold their own listener references, so clearing the
                            // map here does not drop deliveries already queued.
                            ScanSession$1.this.session.reset();
                        }
                        SecurityEngineConnector.InstanceHolder.getInstance().removeListener(ScanSession$1.this.holder.listener);
                    }
                };
                client.startSecurityProcess(this.scanType, this.appFilter, this.session.resultCallback);
            } catch (Exception e) {
                // Any exception from starting the process is reported with code 4 and the
                // exception message.
                this.session.notifyError(4, e.getMessage());
                SecurityEngineConnector.InstanceHolder.getInstance().removeListener(this.holder.listener);
            }
        } else {
            SecurityEngineConnector.InstanceHolder.getInstance().removeListener(this.holder.listener);
        }
    }

    public final void onDisconnected() {
        // A lost connection ends the session with code 5 before unregistering.
        this.session.notifyError(5, "Service Disconnected");
        SecurityEngineConnector.InstanceHolder.getInstance().removeListener(this.holder.listener);
    }
}
