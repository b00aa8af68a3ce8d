package com.tormerio.device.clean.memory.dispatch;

import com.tormerio.device.clean.memory.CleanCallbacks;
import com.tormerio.device.clean.memory.CleanService;
import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.clean.memory.MemoryCleanManager;
import com.tormerio.device.clean.memory.MemoryServiceConnector;
import com.tormerio.device.common.AppFilter;

import java.util.List;

/**
 * Links one dispatcher run to the service. The two flags and the filter pass unchanged to clean.
 */
public final class CleanDispatcher$1 implements MemoryServiceConnector.ServiceListener {
    final CleanDispatcher dispatcher;
    final MemoryServiceConnector.ListenerHolder holder;
    final boolean firstFlag;
    final boolean secondFlag;
    final AppFilter filter;

    public CleanDispatcher$1(CleanDispatcher cleanDispatcher, MemoryServiceConnector.ListenerHolder listenerHolder, boolean z, boolean z2, AppFilter appFilter) {
        this.dispatcher = cleanDispatcher;
        this.holder = listenerHolder;
        this.firstFlag = z;
        this.secondFlag = z2;
        this.filter = appFilter;
    }

    @Override
    public final void onServiceDisconnected() {
        // A disconnect ends the run with code 5 for every callback still registered.
        this.dispatcher.finish(5, "Service Disconnected");
        MemoryServiceConnector.InstanceHolder.getInstance().removeListener(this.holder.listener);
    }

    @Override
    public final void onServiceConnected(CleanService cleanService) {
        // Nothing starts if the run was already finished or cancelled before the service
        // connected.
        if (this.dispatcher.running.get()) {
            try {
                final CleanDispatcher cleanDispatcher = this.dispatcher;
                cleanDispatcher.cleanListener = new CleanCallbacks.CleanProgressListener() {
                    @Override
                    public final void onStarted() {
                        if (cleanDispatcher.running.get()) {
                            for (final MemoryCleanManager.CleanCallback callback : cleanDispatcher.listeners.keySet()) {
                                // Start and item events go only to ItemCleanCallback instances.
                                // Other callbacks get no per-item events.
                                if (callback != null && (callback instanceof MemoryCleanManager.ItemCleanCallback)) {
                                    cleanDispatcher.listeners.get(callback).post(new CleanDispatcher$3(cleanDispatcher, (MemoryCleanManager.ItemCleanCallback) callback));
                                }
                            }
                        }
                    }

                    @Override
                    public final void onProgressUpdated(final int i, int i2, final HSAppMemory hSAppMemory) {
                        if (cleanDispatcher.running.get()) {
                            for (final MemoryCleanManager.CleanCallback callback : cleanDispatcher.listeners.keySet()) {
                                if (callback != null && (callback instanceof MemoryCleanManager.ItemCleanCallback)) {
                                    final MemoryCleanManager.ItemCleanCallback itemCleanCallback = (MemoryCleanManager.ItemCleanCallback) callback;
                                    cleanDispatcher.listeners.get(callback).post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            // This runnable does not recheck running, so an item
                                            // event already posted still arrives after a finish.
                                            itemCleanCallback.onItemCleaned(hSAppMemory);
                                        }
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public final void onFailed(int i, String str) {
                        CleanDispatcher$1.this.dispatcher.finish(i, str);
                        MemoryServiceConnector.InstanceHolder.getInstance().removeListener(CleanDispatcher$1.this.holder.listener);
                    }

                    @Override
                    public final void onSucceeded(final List<HSAppMemory> list, final long j) {
                        // Success claims running the same way finish does, so a success after a
                        // failure, disconnect or cancel is not reported.
                        if (cleanDispatcher.running.compareAndSet(true, false)) {
                            for (final MemoryCleanManager.CleanCallback callback : cleanDispatcher.listeners.keySet()) {
                                cleanDispatcher.listeners.get(callback).post(new CleanDispatcher$5(cleanDispatcher, callback, list, j));
                            }
                            // reset also queues a cancel request on the service through
                            // cancel.
                            cleanDispatcher.reset();
                        }
                        // The listener is removed even when this success lost the race.
                        MemoryServiceConnector.InstanceHolder.getInstance().removeListener(CleanDispatcher$1.this.holder.listener);
                    }
                };
                cleanService.startClean(this.firstFlag, this.secondFlag, this.filter, cleanDispatcher.cleanListener);
            } catch (Exception e) {
                // When clean throws, the run ends with code 4. The message may be null.
                this.dispatcher.finish(4, e.getMessage());
                MemoryServiceConnector.InstanceHolder.getInstance().removeListener(this.holder.listener);
            }
        } else {
            MemoryServiceConnector.InstanceHolder.getInstance().removeListener(this.holder.listener);
        }
    }
}
