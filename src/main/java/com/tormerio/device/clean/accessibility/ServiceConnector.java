/*
 * Keeps one shared binding to AccessibilityService and hands the resulting remote interface to
 * listeners. addListener, removeListener and the ServiceConnection callbacks only post messages to
 * a private HandlerThread, which does the binding and the listener bookkeeping in order. The first
 * request sets the state to connecting and binds. When the connection arrives, the token is passed
 * to the service, the state becomes connected and every registered listener gets onConnected. A
 * disconnect, a setup failure or a death of the linked binder calls reset, which clears the
 * service and tells all listeners onDisconnected.
 */
package com.tormerio.device.clean.accessibility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.notification.NotificationObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 辅助服务控制器
 */
public final class ServiceConnector {
    private static final int MSG_REQUEST_SERVICE = 1;
    private static final int MSG_CLOSE_SERVICE = 2;
    private static final int MSG_ON_SERVICE_CONNECTED = 3;
    private static final int MSG_ON_SERVICE_DISCONNECTED = 4;
    private static final int MSC_REMOVE_LISTENER = 5;

    private static final int APP_STATE_DISCONNECTED = 0; // 就算是connecting, connected的异常状态，也归于disconnected
    private static final int APP_STATE_CONNECTING = 2;
    private static final int APP_STATE_CONNECTED = 3;

    AccessibilityServiceRemote service;
    /**
     * Copy-on-write, so reset can iterate the list even when it runs from a death notification
     * while the handler thread adds or removes entries.
     */
    final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * volatile because reset can write the state from a thread other than the handler thread.
     */
    volatile int state = APP_STATE_DISCONNECTED;

    Handler handler;
    /**
     * A local Binder sent to the service through linkBinderDeath to stand for this client.
     */
    private IBinder token;

    public interface ConnectionListener {

        void onConnected(AccessibilityServiceRemote service);

        void onDisconnected();
    }

    private ServiceConnector() {
        token = new Binder();
        final HandlerThread thread = new HandlerThread("BindService Work Thread");
        thread.start();
        handler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REQUEST_SERVICE:
                        // A null listener is not registered, but it still triggers binding when
                        // not connected.
                        ConnectionListener mListener = (ConnectionListener) msg.obj;

                        if (mListener != null) {
                            listeners.add(mListener);
                        }

                        // When already connected, the new listener is answered at once with the
                        // cached service and no new binding is made; another MSG_CLOSE_SERVICE is
                        // queued for 60 seconds later.
                        if (state == APP_STATE_CONNECTED) {
                            if (mListener != null) {
                                mListener.onConnected(service);
                            }
                            handler.removeCallbacksAndMessages(MSG_CLOSE_SERVICE);
                            handler.sendEmptyMessageDelayed(MSG_CLOSE_SERVICE, 60 * 1000);
                            return true;
                        }

                        // While connecting, later requests only register their listener, and the
                        // one pending bind answers them all. For example, three addListener calls
                        // before the connection arrives give one bindService and three onConnected
                        // calls.
                        if (state != APP_STATE_CONNECTING) {
                            state = APP_STATE_CONNECTING;
                            bindService();
                        }
                        break;
                    case MSG_ON_SERVICE_CONNECTED:
                        IBinder delegation = (IBinder) msg.obj;

                        try {
                            // If asInterface, linkBinderDeath or linkToDeath throws, the state
                            // never becomes connected, and the catch calls reset, which reports a
                            // disconnection instead.
                            final AccessibilityServiceRemote service = AccessibilityServiceRemote.AccessibilityServiceStub.asInterface(delegation);
                            service.linkBinderDeath(token);
                            token.linkToDeath(new ConnectionDeathRecipient(ServiceConnector.this), 0);
                            ServiceConnector.this.service = service;
                            state = APP_STATE_CONNECTED;
                            // Every registered listener gets onConnected, including those served
                            // in an earlier connection, because entries stay in the list until
                            // removeListener.
                            for (ConnectionListener listener : listeners) {
                                if (listener != null) {
                                    listener.onConnected(service);
                                }
                            }

                            handler.removeCallbacksAndMessages(MSG_CLOSE_SERVICE);
                            handler.sendEmptyMessageDelayed(MSG_CLOSE_SERVICE, 60 * 1000);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            reset();
                        }
                        break;
                    case MSG_ON_SERVICE_DISCONNECTED:
                        reset();
                        break;
                    case MSC_REMOVE_LISTENER:
                        ConnectionListener removeListener = (ConnectionListener) msg.obj;
                        if (removeListener != null) {
                            listeners.remove(removeListener);
                        }
                    default:
                        break;
                }
                return true;
            }
        });
        // At the end of an app session, another delayed MSG_CLOSE_SERVICE is queued for 60 seconds
        // later.
        NotificationCenter.addObserver("hs.app.session.SESSION_END", new NotificationObserver() {
            @Override
            public final void onReceive(String notificationName) {
                handler.removeCallbacksAndMessages(MSG_CLOSE_SERVICE);
                handler.sendEmptyMessageDelayed(MSG_CLOSE_SERVICE, 60 * 1000);
            }
        });
    }

    /**
     * Can run on the handler thread or on the thread delivering a binder death. The listener list
     * is kept, so the same listeners are notified again on the next connection.
     */
    final void reset() {
        state = APP_STATE_DISCONNECTED;
        service = null;
        for (ConnectionListener listener : listeners) {
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    }

    public final void addListener(ConnectionListener listener) {
        // Posts instead of adding directly, so registration, the connected check and binding
        // happen in order on the worker thread; it returns before onConnected is called.
        handler.sendMessage(handler.obtainMessage(MSG_REQUEST_SERVICE, listener));
    }

    public final void removeListener(ConnectionListener listener) {
        handler.sendMessage(handler.obtainMessage(MSC_REMOVE_LISTENER, listener));
    }

    /**
     * Both platform callbacks only forward to the handler, which moves connection handling onto
     * the worker thread.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName component, IBinder iBinder) {
            handler.sendMessage(handler.obtainMessage(MSG_ON_SERVICE_CONNECTED, iBinder));
        }

        @Override
        public final void onServiceDisconnected(ComponentName component) {
            handler.sendMessage(handler.obtainMessage(MSG_ON_SERVICE_DISCONNECTED));
        }
    };

    private void bindService() {
        Intent serviceIntent = new Intent(AppFramework.getContext(), AccessibilityService.class);
        // BIND_AUTO_CREATE creates the service if needed; the outcome of the binding arrives later
        // through serviceConnection.
        AppFramework.getContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public static final class ConnectorHolder {
        private static final ServiceConnector instance = new ServiceConnector();

        public static ServiceConnector getInstance() {
            return instance;
        }
    }

    public static final class ListenerHolder {
        /**
         * Filled after the listener is built, so the listener can find its own reference through
         * the holder it was given.
         */
        public ConnectionListener listener;
    }
}
