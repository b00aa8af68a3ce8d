/*
 * Turns a connection to the security service into an update run tracked by an EngineSession. When
 * the connection comes up while the session's running flag is set, it builds an update callback,
 * stores it in the session's engine field and registers it with the service, passing forceCheck
 * through. The callback posts each event to every TaskListener on that listener's Handler. The
 * first progress report or an error ends the run. Disconnect, a registration failure, an inactive
 * session, a progress report and an error each remove the holder's listener from the shared
 * connector instance.
 */
package com.tormerio.device.clean.security.scan;

import com.tormerio.device.clean.security.SecurityManager;
import com.tormerio.device.clean.security.SecurityService2;
import com.tormerio.device.clean.security.SecurityUpdateListener;
import com.tormerio.device.clean.security.SecurityEngineConnector.ConnectionListener;
import com.tormerio.device.clean.security.SecurityEngineConnector.InstanceHolder;
import com.tormerio.device.clean.security.SecurityEngineConnector.ListenerHolder;

public final class EngineSession$1 implements ConnectionListener {

    final EngineSession session;

    final ListenerHolder listenerHolder;

    final boolean forceCheck;


    public EngineSession$1(EngineSession engineSession, ListenerHolder listenerHolder, boolean z) {
        this.session = engineSession;
        this.listenerHolder = listenerHolder;
        this.forceCheck = z;
    }

    @Override
    public void onDisconnected() {
        // Code 5 marks a lost connection; EngineSession.notifyError reports it only if the run was
        // still active.
        this.session.notifyError(5, "Service Disconnected");
        InstanceHolder.getInstance().removeListener(this.listenerHolder.listener);
    }

    @Override
    public void onConnected(SecurityService2 service) {
        // A session that is not running gets no update callback; only the holder's listener is
        // removed.
        if (this.session.running.get()) {
            try {
                // The callback is stored on the session before registration, so the field is set
                // even when registerUpdateListener then throws.
                this.session.engine = new SecurityUpdateListener.Stub() {

                    @Override
                    public void onFinished() {
                        if (session.running.get()) {
                            for (final SecurityManager.TaskListener task : session.listeners.keySet()) {
                                session.listeners.get(task).post(new Runnable() {

                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onProgress(long progress) {
                        // compareAndSet lets only the first progress report end the run: each
                        // listener gets one onComplete post, and running drops to false, so a
                        // second report skips this block and only removes the connector listener
                        // again.
                        if (session.running.compareAndSet(true, false)) {
                            for (final SecurityManager.TaskListener task : session.listeners.keySet()) {
                                session.listeners.get(task).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (task != null) {
                                            task.onComplete();
                                        }
                                    }
                                });
                            }

                            // reset runs after the posts are queued, so clearing the map does not
                            // stop them; its nested cancel finds running already false, sends no
                            // Canceled error and only asks the service to check for an engine
                            // update.
                            session.reset();
                        }

                        InstanceHolder.getInstance().removeListener(listenerHolder.listener);
                    }

                    @Override
                    public void onState(final int status) {
                        if (session.running.get()) {
                            for (final SecurityManager.TaskListener task : session.listeners.keySet()) {
                                session.listeners.get(task).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        task.onProgress(status);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        session.notifyError(errorCode, message);
                        InstanceHolder.getInstance().removeListener(listenerHolder.listener);
                    }
                };
                service.registerUpdateListener(this.forceCheck, this.session.engine);
            } catch (Exception errorException) {
                // Code 4 reports an exception from building or registering the callback;
                // getMessage may be null and is passed on as is.
                this.session.notifyError(4, errorException.getMessage());
                InstanceHolder.getInstance().removeListener(this.listenerHolder.listener);
            }
        } else {
            InstanceHolder.getInstance().removeListener(this.listenerHolder.listener);
        }
    }
}
