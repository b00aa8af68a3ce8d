/*
 * Maintains a single shared connection to the SecurityService and fans its connect and disconnect
 * events out to listeners. Every request goes through one HandlerThread. addListener posts a
 * message that either reports an existing connection at once or starts a bind. The
 * ServiceConnection callbacks post connect and disconnect messages to the same thread. On connect,
 * the raw binder becomes a SecurityService2, the local callbackBinder is registered with it, a
 * death watcher is linked, and then the state is set and listeners are notified. resetConnection
 * clears the state and is reached from service disconnects, failed setup and binder death.
 */
package com.tormerio.device.clean.security;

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
 * 与全局（远程）SecurityService进行连接和维持的连接器
 */
public final class SecurityEngineConnector {

    /**
     * Copy-on-write so resetConnection, which BinderDeathWatcher can call from outside the handler
     * thread, can iterate while the handler thread adds or removes listeners. Adding the same
     * listener twice makes it receive callbacks twice.
     */
    final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Null until a connection completes, and set back to null by resetConnection.
     */
    SecurityService2 remoteService;

    /**
     * Local binder passed to the remote service through registerClient; BinderDeathWatcher is
     * linked to this binder.
     */
    private IBinder callbackBinder = new Binder();

    /**
     * 连接状态
     */
    volatile int connectionState = STATUS_DISCONNECTED;

    /**
     * 当前连接状态，已连接
     */
    private static final int STATUS_CONNECTED = 3;
    /**
     * 当前连接状态，连接中
     */
    private static final int STATUS_CONNECTING = 2;
    /**
     * 当前连接状态，断开
     */
    private static final int STATUS_DISCONNECTED = 0;
    /**
     * 添加listener
     */
    private static final int MSG_ADD_LISTENER = 1;
    /**
     * 空闲计时消息（Handler中不处理）
     */
    private static final int MSG_IDLE_TIMEOUT = 2;
    /**
     * 移除listener
     */
    private static final int MSG_REMOVE_LISTENER = 5;
    /**
     * 连接完成
     */
    private static final int MSG_BIND_SERVICE_CONNECTED = 3;
    /**
     * 断开连接
     */
    private static final int MSG_BIND_SERVICE_DISCONNECTED = 4;

    /**
     * 连接器使用的Handler
     */
    Handler handler;

    /**
     * Private; the single instance comes from InstanceHolder, whose class initialization starts
     * the work thread and registers the session observer.
     */
    private SecurityEngineConnector() {
        // 使用Handler建立异步连接
        HandlerThread thread = new HandlerThread("BindService Work Thread");
        thread.start();
        handler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Runs on the work thread, so listener list changes and binding are serialized
                    // with the connect and disconnect messages.
                    case MSG_ADD_LISTENER: { // listener added
                        ConnectionListener listener = (ConnectionListener) msg.obj;

                        if (listener != null) {
                            listeners.add(listener);
                        }
                        // When already connected, the new listener receives onConnected
                        // immediately with the current remote. While connecting, it only waits in
                        // the list for the broadcast. When disconnected, a bind starts.
                        if (connectionState == STATUS_CONNECTED) {
                            if (listener != null) {
                                listener.onConnected(remoteService);
                            }
                            // 重置空闲时长
                            handler.removeCallbacksAndMessages(MSG_IDLE_TIMEOUT);
                            handler.sendEmptyMessageDelayed(MSG_IDLE_TIMEOUT, 60 * 1000);
                        } else if (connectionState != STATUS_CONNECTING) {
                            // The state changes before bindService, so further add messages queued
                            // during the bind join the list instead of binding again.
                            connectionState = STATUS_CONNECTING;
                            Intent startService = new Intent(AppFramework.getContext(), SecurityService.class);
                            AppFramework
                                    .getContext()
                                    .bindService(startService, serviceConnection, Context.BIND_AUTO_CREATE);
                        }
                    }
                        break;
                    case MSG_BIND_SERVICE_CONNECTED: { // remote process connected
                        try {
                            // Converts the raw binder from onServiceConnected into the
                            // SecurityService2 interface.
                            SecurityService2 service =
                                    SecurityService2.SecurityServiceStub.asInterface((IBinder) msg.obj);
                            // 向远程服务注册本地Binder
                            service.registerClient(callbackBinder);
                            // remoteService and the connected state are set only after
                            // registration and linking succeed. If either throws, the catch
                            // resets, so listeners never get onConnected for a half-set-up
                            // service.
                            callbackBinder.linkToDeath(new BinderDeathWatcher(SecurityEngineConnector.this), 0);

                            remoteService = service;
                            connectionState = STATUS_CONNECTED;

                            // The state is already connected here, so an addListener posted from
                            // inside onConnected takes the immediate-callback branch.
                            for (ConnectionListener listener : listeners) {
                                if (listener != null) {
                                    listener.onConnected(service);
                                }
                            }

                            // 重置空闲时长
                            handler.removeCallbacksAndMessages(MSG_IDLE_TIMEOUT);
                            handler.sendEmptyMessageDelayed(MSG_IDLE_TIMEOUT, 60 * 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                            resetConnection();
                        }

                    }
                        break;
                    case MSG_REMOVE_LISTENER: { // listener removed
                        ConnectionListener listener = (ConnectionListener) msg.obj;
                        if (listener != null) {
                            listeners.remove(listener);
                        }
                    }
                        break;
                    // Comes from onServiceDisconnected; listeners get onDisconnected, and the next
                    // addListener rebinds once the state is disconnected.
                    case MSG_BIND_SERVICE_DISCONNECTED:// disconnected
                        resetConnection();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Each session end restarts the 60-second idle timer.
        NotificationCenter.addObserver("hs.app.session.SESSION_END", new NotificationObserver() {
            @Override
            public void onReceive(String eventId) {
                // 重置空闲时长
                handler.removeCallbacksAndMessages(MSG_IDLE_TIMEOUT);
                handler.sendEmptyMessageDelayed(MSG_IDLE_TIMEOUT, 60 * 1000);
                return;
            }
        });
    }

    /**
     * Package-private because BinderDeathWatcher calls it directly; it also runs on the handler
     * thread for disconnects and failed setup.
     */
    final void resetConnection() {
        connectionState = STATUS_DISCONNECTED;
        remoteService = null;

        for (SecurityEngineConnector.ConnectionListener listener : listeners) {
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    }

    /**
     * The service connection callbacks only post messages, so all state changes happen on the work
     * thread.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            handler.sendMessage(handler.obtainMessage(MSG_BIND_SERVICE_CONNECTED, service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            handler.sendMessage(handler.obtainMessage(MSG_BIND_SERVICE_DISCONNECTED));
        }
    };

    /**
     * 添加连接和断开状态的回调
     * 
     * @param listener
     */
    public void addListener(ConnectionListener listener) {
        // Returns immediately; the connection outcome reaches the listener later through
        // onConnected or onDisconnected.
        handler.sendMessage(handler.obtainMessage(MSG_ADD_LISTENER, listener));
    }

    /**
     * 移除连接和断开状态的回调
     * 
     * @param listener
     */
    public void removeListener(ConnectionListener listener) {
        handler.sendMessage(handler.obtainMessage(MSG_REMOVE_LISTENER, listener));
    }

    /**
     * 用于保持引用
     */
    public static final class ListenerHolder {
        public ConnectionListener listener;
    }

    /**
     * 连接状态的回调
     */
    public static interface ConnectionListener {
        /**
         * Called with the connected remote service, either right after connect or at registration
         * if already connected.
         */
        public void onConnected(SecurityService2 remote);

        public void onDisconnected();
    }

    /**
     * 单例化SecurityEngineConnector对象
     */
    public static final class InstanceHolder {
        /**
         * Lazy holder idiom; the connector and its thread are created on the first getInstance
         * call.
         */
        private static final SecurityEngineConnector INSTANCE = new SecurityEngineConnector();

        /**
         * 返回SecurityEngineConnector单例对象
         * 
         * @return SecurityEngineConnector实例对象
         */
        public static SecurityEngineConnector getInstance() {
            return INSTANCE;
        }
    }
}
