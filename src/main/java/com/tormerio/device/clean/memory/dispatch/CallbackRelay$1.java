/*
 * When the clean service connects, this listener starts a list clean of the given apps and relays
 * the service's progress to the CallbackRelay's listener, posting on the relay's handler. Start
 * and per-item events are forwarded only while relay.pending is true. Success clears pending with
 * compareAndSet, and failures go through relay.deliver, which does the same, so at most one
 * terminal event reaches the listener. Disconnect, failure, success, a start exception, or a relay
 * that is no longer pending each end by removing holder.listener from the connector singleton.
 */
package com.tormerio.device.clean.memory.dispatch;

import com.tormerio.device.clean.memory.CleanCallbacks;
import com.tormerio.device.clean.memory.CleanService;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.MemoryServiceConnector;

import java.util.List;

public final class CallbackRelay$1 implements MemoryServiceConnector.ServiceListener {
    final CallbackRelay relay;
    /**
     * Holds the reference that each ending path removes from the connector, so this listener gets
     * no further service events.
     */
    final MemoryServiceConnector.ListenerHolder holder;
    final List apps;
    final boolean flag;

    public CallbackRelay$1(CallbackRelay callbackRelay, MemoryServiceConnector.ListenerHolder listenerHolder, List list) {
        this.relay = callbackRelay;
        this.holder = listenerHolder;
        this.apps = list;
        // startListClean always gets true as its second argument from this class.
        this.flag = true;
    }

    @Override
    public final void onServiceDisconnected() {
        // Code 5 reports the disconnect; deliver does nothing if the relay already finished or was
        // cancelled.
        this.relay.deliver(5, "Service Disconnected");
        MemoryServiceConnector.InstanceHolder.getInstance().removeListener(this.holder.listener);
    }

    @Override
    public final void onServiceConnected(CleanService cleanService) {
        // A relay that is no longer pending was finished or cancelled before the service
        // connected, so no clean is started and the listener only unregisters.
        if (this.relay.pending.get()) {
            try {
                final CallbackRelay callbackRelay = this.relay;
                cleanService.startListClean(this.apps, this.flag, new CleanCallbacks.CleanProgressListener() {
                    @Override
                    public final void onStarted() {
                        if (callbackRelay.pending.get()) {
                            callbackRelay.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (callbackRelay.listener != null) {
                                        callbackRelay.listener.onStart();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public final void onProgressUpdated(final int i, int i2, final HSAppMemory hSAppMemory) {
                        if (callbackRelay.pending.get()) {
                            callbackRelay.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (callbackRelay.listener != null) {
                                        callbackRelay.listener.onItemCleaned(hSAppMemory);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public final void onFailed(int i, String str) {
                        CallbackRelay$1.this.relay.deliver(i, str);
                        MemoryServiceConnector.InstanceHolder.getInstance().removeListener(CallbackRelay$1.this.holder.listener);
                    }

                    @Override
                    public final void onSucceeded(final List<HSAppMemory> list, final long j) {
                        // The compareAndSet lets success and error race safely: if deliver already
                        // ran for a failure, pending is false and no onFinished is posted.
                        if (callbackRelay.pending.compareAndSet(true, false)) {
                            callbackRelay.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (callbackRelay.listener != null) {
                                        callbackRelay.listener.onFinished(list, j);
                                        // Dropping listener and handler after the final callback
                                        // makes any runnable still queued see a null listener and
                                        // do nothing.
                                        callbackRelay.listener = null;
                                        callbackRelay.handler = null;
                                    }
                                }
                            });
                        }
                        // Unregistration happens even when the compareAndSet lost, since the run
                        // is over either way.
                        MemoryServiceConnector.InstanceHolder.getInstance().removeListener(CallbackRelay$1.this.holder.listener);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Code 4 marks an exception thrown while asking the service to start the clean.
                this.relay.deliver(4, e.getMessage());
                MemoryServiceConnector.InstanceHolder.getInstance().removeListener(this.holder.listener);
            }
        } else {
            MemoryServiceConnector.InstanceHolder.getInstance().removeListener(this.holder.listener);
        }
    }
}
