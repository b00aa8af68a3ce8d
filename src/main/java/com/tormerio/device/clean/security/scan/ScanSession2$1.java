/*
 * Turns a connection to the security service into an engine-switch run tracked by a ScanSession2.
 * When the connection comes up while the session is running, it builds a switch callback, stores
 * it in the session's engine field and registers it with the service under the given type. State
 * changes are posted to every EngineListener on its Handler while the run is active. Engine info
 * ends the run once and goes to every listener, and an error goes through the session's
 * notifyError.
 */
package com.tormerio.device.clean.security.scan;

import com.tormerio.device.clean.security.HSSecurityEngineInfo;
import com.tormerio.device.clean.security.SecurityManager;
import com.tormerio.device.clean.security.SecurityService2;
import com.tormerio.device.clean.security.SecuritySwitchListener;
import com.tormerio.device.clean.security.SecurityEngineConnector.ConnectionListener;
import com.tormerio.device.clean.security.SecurityEngineConnector.InstanceHolder;
import com.tormerio.device.clean.security.SecurityEngineConnector.ListenerHolder;

public final class ScanSession2$1 implements ConnectionListener {

    final ScanSession2 session;

    final ListenerHolder listenerHolder;

    /**
     * Passed unchanged as the first argument to registerSwitchListener.
     */
    final int type;


    public ScanSession2$1(ScanSession2 scanSession2, ListenerHolder listenerHolder, int type) {
        this.session = scanSession2;
        this.listenerHolder = listenerHolder;
        this.type = type;
    }

    @Override
    public void onDisconnected() {
        // Code 5 marks a lost connection; ScanSession2.notifyError ignores it once the run has
        // ended.
        this.session.notifyError(5, "Service Disconnected");
        InstanceHolder.getInstance().removeListener(this.listenerHolder.listener);
    }

    @Override
    public void onConnected(SecurityService2 service) {
        // When the run is not active, nothing is registered; only the holder's listener is
        // dropped.
        if (this.session.running.get()) {
            try {
                this.session.engine = new SecuritySwitchListener.Stub() {

                    @Override
                    public void onState(final int status) {
                        // The flag is read here but not changed, so state updates keep flowing
                        // until engine info or an error ends the run.
                        if (session.running.get()) {
                            for (final SecurityManager.EngineListener engineListener : session.listeners.keySet()) {
                                session.listeners.get(engineListener).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        engineListener.onState(status);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onEngineInfo(final HSSecurityEngineInfo hSSecurityEngineInfo) {
                        // Only the first engine info of a run is delivered. Unlike an error, this
                        // path leaves the listener map filled and does not ask the service to stop
                        // its process.
                        if (session.running.compareAndSet(true, false)) {
                            for (final SecurityManager.EngineListener engineListener : session.listeners.keySet()) {
                                session.listeners.get(engineListener).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (engineListener != null) {
                                            engineListener.onEngineInfo(hSSecurityEngineInfo);
                                        }
                                    }
                                });
                            }
                        }

                        // Runs whether or not this call ended the run, so a repeated info event
                        // removes the same connector listener again.
                        InstanceHolder.getInstance().removeListener(listenerHolder.listener);
                    }

                    @Override
                    public void onFinished() {
                        if (session.running.get()) {
                            for (final SecurityManager.EngineListener engineListener : session.listeners.keySet()) {
                                session.listeners.get(engineListener).post(new Runnable() {

                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(final int errorCode, final String message) {
                        // The session clears running, posts onError, empties its listeners and
                        // requests stopProcess before the connector listener is dropped here.
                        session.notifyError(errorCode, message);
                        InstanceHolder.getInstance().removeListener(listenerHolder.listener);
                    }
                };
                service.registerSwitchListener(this.type, this.session.engine);
            } catch (Exception errorException) {
                // Code 4 covers an exception from building or registering the callback; the
                // exception message may be null.
                this.session.notifyError(4, errorException.getMessage());
                InstanceHolder.getInstance().removeListener(this.listenerHolder.listener);
            }
        } else {
            InstanceHolder.getInstance().removeListener(this.listenerHolder.listener);
        }
    }
}
