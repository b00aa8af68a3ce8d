/*
 * Waits for the junk service connection on behalf of one ServiceSession and, once connected, asks
 * the binder to scan the given caches. The binder's start, item, error and finish events are
 * posted again to the session's handler as ServiceSession$2 to $5 runnables. Start and item posts
 * require running. A terminal event is posted only by the call that flips running from true to
 * false. Every terminal path unregisters this listener from JunkServiceManager.
 */
package com.tormerio.device.clean.junk.cache.app.nonsys.junk.task;

import com.tormerio.device.clean.junk.CleanBinder;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.CacheCleanCallback;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.clean.junk.service.JunkServiceManager;

import java.util.List;

public final class ServiceSession$1 implements JunkServiceManager.ServiceListener {
    final ServiceSession session;
    final List caches;
    final JunkServiceManager.ListenerRef ref;

    public ServiceSession$1(ServiceSession session, List caches, JunkServiceManager.ListenerRef ref) {
        this.session = session;
        this.caches = caches;
        this.ref = ref;
    }

    @Override
    public final void onDisconnected() {
        // Losing the service is reported as code 5 unless the session has already ended.
        if (this.session.running.compareAndSet(true, false)) {
            this.session.handler.post(new ServiceSession$5(this.session, 5, "Service Disconnected"));
        }
        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(this.ref.listener);
    }

    @Override
    public final void onConnected(CleanBinder binder) {
        // If the session stopped before the connection arrived, nothing is sent to the binder and
        // the listener only unregisters itself.
        if (this.session.running.get()) {
            try {
                binder.startAppJunkScan(this.caches, new CacheCleanCallback.Callback() {
                    @Override
                    public final void onStarted() {
                        ServiceSession s = ServiceSession$1.this.session;
                        if (s.running.get()) {
                            s.handler.post(new ServiceSession$2(s));
                        }
                    }

                    @Override
                    public final void onItem(int index, int total, HSAppJunkCache cache) {
                        ServiceSession s = ServiceSession$1.this.session;
                        if (s.running.get()) {
                            s.handler.post(new ServiceSession$3(s, index, total, cache));
                        }
                    }

                    @Override
                    public final void onError(int code, String msg) {
                        // Error and finish share the flag with onDisconnected, so only the first
                        // of them reaches the session's handler; each one still removes the
                        // listener.
                        if (ServiceSession$1.this.session.running.compareAndSet(true, false)) {
                            ServiceSession$1.this.session.handler.post(new ServiceSession$5(ServiceSession$1.this.session, code, msg));
                        }
                        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(ServiceSession$1.this.ref.listener);
                    }

                    @Override
                    public final void onFinished(List<HSAppJunkCache> list, long total) {
                        ServiceSession s = ServiceSession$1.this.session;
                        if (s.running.compareAndSet(true, false)) {
                            s.handler.post(new ServiceSession$4(s, list, total));
                        }
                        JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(ServiceSession$1.this.ref.listener);
                    }
                });
            } catch (Exception e) {
                // A failure while calling the binder is reported as code 4 with the exception's
                // message.
                if (this.session.running.compareAndSet(true, false)) {
                    this.session.handler.post(new ServiceSession$5(this.session, 4, e.getMessage()));
                }
                JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(this.ref.listener);
            }
        } else {
            JunkServiceManager.JunkServiceManagerHolder.getInstance().removeListener(this.ref.listener);
        }
    }
}
