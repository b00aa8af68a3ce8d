/*
 * Handles the security service connection for a ScanSession that checks a given list of entries
 * rather than running a full scan. When connected while the session runs, it installs a result
 * callback on the session and passes the list to scanSecurityInfo. Items the service reports are
 * gathered and forwarded to each registered listener on its handler. On finish, the gathered list
 * is sorted by danger level and posted once before the session resets. Errors, call failures and
 * disconnects end the session through notifyError, and every ending path unregisters the holder's
 * listener from the connector.
 */
package com.tormerio.device.clean.security.scan;

import com.tormerio.device.clean.security.HSSecurityInfo;
import com.tormerio.device.clean.security.ProcessListener;
import com.tormerio.device.clean.security.SecurityEngineConnector;
import com.tormerio.device.clean.security.SecurityManager;
import com.tormerio.device.clean.security.SecurityService2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ScanSession$2 implements SecurityEngineConnector.ConnectionListener {
    /**
     * Entries sent unchanged to the service's scanSecurityInfo.
     */
    final List fileEntries;
    final ScanSession session;
    final SecurityEngineConnector.ListenerHolder holder;

    public ScanSession$2(ScanSession scanSession, SecurityEngineConnector.ListenerHolder listenerHolder, List list) {
        this.session = scanSession;
        this.holder = listenerHolder;
        this.fileEntries = list;
    }

    public final void onConnected(SecurityService2 client) {
        // A session that has already stopped skips the scan and only unregisters.
        if (this.session.running.get()) {
            try {
                this.session.resultCallback = new ProcessListener.ProcessListenerStub() {
                    List<HSSecurityInfo> infos = new ArrayList();

                    public final void onStarted() {
                        if (ScanSession$2.this.session.running.get()) {
                            for (final SecurityManager.SecurityResultListener listener : ScanSession$2.this.session.listeners.keySet()) {
                                ScanSession$2.this.session.listeners.get(listener).post(new Runnable() {
                                    public final void run() {
                                    }
                                });
                            }
                        }
                    }

                    public final void onSecurityInfo(final int current, final int total, final HSSecurityInfo info) {
                        // Collected before the running check, so a stopped session still gathers
                        // items it never delivers.
                        this.infos.add(info);
                        if (ScanSession$2.this.session.running.get()) {
                            for (final SecurityManager.SecurityResultListener listener : ScanSession$2.this.session.listeners.keySet()) {
                                // Each listener receives the item on the handler it was registered
                                // with.
                                ScanSession$2.this.session.listeners.get(listener).post(new Runnable() {
                                    public final void run() {
                                        listener.onSecurityInfo(current, total, info);
                                    }
                                });
                            }
                        }
                    }

                    public final void onError(int errorCode, String errorMsg) {
                        // The error path ends the session through notifyError and detaches from
                        // the connector.
                        ScanSession$2.this.session.notifyError(errorCode, errorMsg);
                        SecurityEngineConnector.InstanceHolder.getInstance().removeListener(ScanSession$2.this.holder.listener);
                    }

                    public final void onFinished() {
                        // Sorts ascending by dangerLevel, so levels 3, 1, 2 end up as 1, 2, 3. The
                        // sort runs even when the list is not delivered.
                        Collections.sort(this.infos, new Comparator() {
                            public final int compare(Object x0, Object x1) {
                                return ((HSSecurityInfo) x0).dangerLevel - ((HSSecurityInfo) x1).dangerLevel;
                            }
                        });
                        // Only the call that flips running from true to false delivers the list,
                        // so a finish arriving after an error posts no results.
                        if (ScanSession$2.this.session.running.compareAndSet(true, false)) {
                            for (final SecurityManager.SecurityResultListener listener : ScanSession$2.this.session.listeners.keySet()) {
                                ScanSession$2.this.session.listeners.get(listener).post(new Runnable() {
                                    public final void run() {
                                        if (listener != null) {
                                            listener.onSecurityInfoList(infos);
                                        }
                                    }
                                });
                            }
                            // Resetting clears the listeners and, through cancel, asks the service
                            // to stop all work.
                            ScanSession$2.this.session.reset();
                        }
                        // Removal runs whether or not delivery happened.
                        SecurityEngineConnector.InstanceHolder.getInstance().removeListener(ScanSession$2.this.holder.listener);
                    }
                };
                client.scanSecurityInfo(this.fileEntries, this.session.resultCallback);
            } catch (Exception e) {
                // A failure from scanSecurityInfo becomes error 4 carrying the exception message.
                this.session.notifyError(4, e.getMessage());
                SecurityEngineConnector.InstanceHolder.getInstance().removeListener(this.holder.listener);
            }
        } else {
            SecurityEngineConnector.InstanceHolder.getInstance().removeListener(this.holder.listener);
        }
    }

    public final void onDisconnected() {
        this.session.notifyError(5, "Service Disconnected");
        SecurityEngineConnector.InstanceHolder.getInstance().removeListener(this.holder.listener);
    }
}
