/*
 * Waits for the junk service connection for a SessionManager and then starts an app junk clean
 * through the binder, passing the force flag. It builds a CacheCleanListener.Callback, stores it
 * on the manager and hands it to cleanAppJunk. That callback sends events to the manager's
 * registered listeners, each on its own handler. Start and item events go only to listeners of the
 * matching subtype, while the finish event goes to every listener. Errors and disconnection go
 * through the manager's finish, and each terminal path unregisters this connection listener.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk.task;

import com.tormerio.device.clean.junk.CleanBinder;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.AppJunkCleaner;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.CacheCleanListener;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.clean.junk.service.JunkServiceManager;

import java.util.List;

public final class SessionManager$1 implements JunkServiceManager.ServiceListener {
    final SessionManager manager;
    final JunkServiceManager.ListenerRef ref;
    final boolean force;

    public SessionManager$1(SessionManager manager, JunkServiceManager.ListenerRef ref, boolean force) {
        this.manager = manager;
        this.ref = ref;
        this.force = force;
    }

    @Override
    public final void onDisconnected() {
        // Disconnection is reported as code 5 through finish, which does nothing if the session
        // has already ended.
        this.manager.finish(5, "Service Disconnected");
        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(this.ref.listener);
    }

    @Override
    public final void onConnected(CleanBinder binder) {
        // A session cancelled before the service connected sends nothing to the binder.
        if (this.manager.running.get()) {
            try {
                this.manager.listener = new CacheCleanListener.Callback() {
                    @Override
                    public final void onStarted() {
                        SessionManager m = SessionManager$1.this.manager;
                        if (m.running.get()) {
                            for (final AppJunkCleaner.CleanListener listener : m.listeners.keySet()) {
                                // The instanceof checks filter listeners: onStarted reaches only
                                // CleanCallback listeners and onItem only ItemCleanListener
                                // listeners, and a listener implementing both receives both.
                                if (listener != null && (listener instanceof AppJunkCleaner.CleanCallback)) {
                                    m.listeners.get(listener).post(new SessionManager$3(m, (AppJunkCleaner.CleanCallback) listener));
                                }
                            }
                        }
                    }

                    @Override
                    public final void onItem(final int index, final HSAppJunkCache cache) {
                        SessionManager m = SessionManager$1.this.manager;
                        if (m.running.get()) {
                            for (final AppJunkCleaner.CleanListener listener : m.listeners.keySet()) {
                                if (listener != null && (listener instanceof AppJunkCleaner.ItemCleanListener)) {
                                    m.listeners.get(listener).post(new SessionManager$4(m, (AppJunkCleaner.ItemCleanListener) listener, index, cache));
                                }
                            }
                        }
                    }

                    @Override
                    public final void onError(int code, String msg) {
                        // finish posts onCleanError to every listener only if running is still
                        // set.
                        SessionManager$1.this.manager.finish(code, msg);
                        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(SessionManager$1.this.ref.listener);
                    }

                    @Override
                    public final void onFinished(List<HSAppJunkCache> list, final long total) {
                        SessionManager m = SessionManager$1.this.manager;
                        // Only the caller that clears running gets here. It posts a
                        // SessionManager$5 to every listener, whatever its subtype, and then
                        // resets the manager.
                        if (m.running.compareAndSet(true, false)) {
                            for (final AppJunkCleaner.CleanListener listener : m.listeners.keySet()) {
                                m.listeners.get(listener).post(new SessionManager$5(m, listener, list, total));
                            }
                            m.reset();
                        }
                        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(SessionManager$1.this.ref.listener);
                    }
                };
                binder.cleanAppJunk(this.force, this.manager.listener);
            } catch (Exception e) {
                // If building the callback or calling cleanAppJunk throws, the error is reported
                // as code 4 with the exception's message.
                this.manager.finish(4, e.getMessage());
                JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(this.ref.listener);
            }
        } else {
            JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(this.ref.listener);
        }
    }
}
