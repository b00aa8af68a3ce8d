/*
 * Keeps one binding to HSAccPartnerService that any number of ConnectionCallback objects share.
 * Public methods and the ServiceConnection only post messages to a private HandlerThread. That
 * thread's handler makes every state change, so edits to the callback list, updates to state and
 * the bind and unbind calls happen one after another, and every onConnected or onDisconnected call
 * runs there. Adding a callback starts a bind unless the connector is already connected or
 * binding, and removing the last callback queues an unbind.
 */
package com.tormerio.device.accessibility.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.tormerio.app.framework.AppFramework;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AccServiceConnector {

    /**
     * Copy-on-write so the notify loops can iterate safely while callbacks are added or removed.
     */
    final List<ConnectionCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Changed only on the worker thread: it is set to the proxy or local stub on connect, and to
     * null on unbind or reset.
     */
    AccService service;
    // 0 = disconnected, 1 = unbound, 2 = binding, 3 = connected
    volatile int state = 0;
    Handler handler;

    /**
     * Both framework callbacks only forward to the worker thread. The binder travels as the
     * message object for case 3.
     */
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            handler.sendMessage(handler.obtainMessage(3, service));
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            handler.sendMessage(handler.obtainMessage(4));
        }
    };

    private AccServiceConnector() {
        HandlerThread handlerThread = new HandlerThread("BindService Work Thread");
        handlerThread.start();
        // Messages: 1 = add callback, 2 = unbind, 3 = connected, 4 = disconnected, 5 = remove callback
        handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        // A callback added while connected is told at once. While binding (state
                        // 2) it only joins the list and hears onConnected when case 3 arrives.
                        // From state 0 or 1, a new bind starts.
                        ConnectionCallback handler = (ConnectionCallback) msg.obj;
                        if (handler != null) {
                            callbacks.add(handler);
                        }
                        if (state == 3) {
                            if (handler != null) {
                                handler.onConnected(AccServiceConnector.this.service);
                            }
                            AccServiceConnector.this.handler.removeCallbacksAndMessages(2);
                        } else if (state != 2) {
                            state = 2;
                            Intent intent = new Intent(AppFramework.getContext(), HSAccPartnerService.class);
                            AppFramework.getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
                        }
                        break;
                    }

                    case 5: {
                        ConnectionCallback handler2 = (ConnectionCallback) msg.obj;
                        if (handler2 != null) {
                            AccServiceConnector.this.callbacks.remove(handler2);
                            // Unbinds only when no callbacks remain and no add is already queued,
                            // so a quick remove followed by an add keeps the connection.
                            if (callbacks.size() == 0 && !handler.hasMessages(1)) {
                                handler.sendEmptyMessage(2);
                            }
                        }
                        break;
                    }

                    case 2:
                        // Checked again here because an add may have arrived after the unbind was
                        // queued.
                        if (state == 3 && !handler.hasMessages(1)) {
                            service = null;
                            // State passes through 1, but resetConnection sets it to 0 right away
                            // and notifies any callbacks still in the list.
                            state = 1;
                            AppFramework.getContext().unbindService(connection);
                            resetConnection();
                        }
                        break;

                    case 3:
                        IBinder binder = (IBinder) msg.obj;
                        try {
                            // An exception from the conversion or from a callback's onConnected
                            // lands in the catch, which treats the connection as lost.
                            service = AccService.Stub.asInterface(binder);
                            state = 3;
                            for (ConnectionCallback handler3 : callbacks) {
                                if (handler3 != null) {
                                    handler3.onConnected(service);
                                }
                            }
                            handler.removeCallbacksAndMessages(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                            resetConnection();
                        }
                        break;

                    case 4:
                        // The system reports the service as lost. Callbacks hear onDisconnected,
                        // and because state is back to 0, the next add binds again.
                        resetConnection();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Clears the service and the state, then tells every listed callback it is disconnected. It
     * does not remove them from the list.
     */
    private void resetConnection() {
        service = null;
        state = 0;
        for (ConnectionCallback handler : callbacks) {
            if (handler != null) {
                handler.onDisconnected();
            }
        }
    }

    /**
     * Synchronized only to order the message sends; the actual work happens in case 1 on the
     * worker thread.
     */
    public final synchronized void addCallback(ConnectionCallback callback) {
        int what = 1;
        handler.sendMessage(handler.obtainMessage(what, callback));
    }

    public final synchronized void removeCallback(ConnectionCallback handler2) {
        int what = 5;
        handler.sendMessage(handler.obtainMessage(what, handler2));
    }

    /**
     * A mutable box that lets an anonymous callback reach its own reference.
     */
    public static final class ConnectionHolder {
        ConnectionCallback callback;
    }

    public interface ConnectionCallback {
        void onDisconnected();

        void onConnected(AccService accService);
    }

    /**
     * The connector and its worker thread are created when ServiceHolder is first used.
     */
    static final class ServiceHolder {
        static final AccServiceConnector instance = new AccServiceConnector();
    }
}
