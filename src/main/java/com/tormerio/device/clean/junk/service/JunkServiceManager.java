/*
 * Keeps one binding to JunkService and shares its CleanBinder with registered listeners.
 * addListener and removeListener only post messages, and a private HandlerThread runs them in
 * order, starting bindService when first needed. The ServiceConnection callbacks post connected
 * and disconnected messages to the same thread. The state field moves from 0 to 2 to 3 as binding
 * starts and completes. It returns to 0 on disconnect, on a failed connect, or on binder death
 * reported through ServiceDeathRecipient.
 */
package com.tormerio.device.clean.junk.service;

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
import com.tormerio.device.clean.junk.CleanBinder;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 管理JunkService的绑定，以及处理service binder死亡的情况。
 * 
 */
public final class JunkServiceManager {

    public final static class JunkServiceManagerHolder {
        private static final JunkServiceManager instance = new JunkServiceManager();

        public static JunkServiceManager getInstance() {
            return instance;
        }
    }

    /**
     * Copy-on-write, so handleDisconnect can iterate even when called off the handler thread while
     * messages 1 or 5 change the list.
     */
    final List<ServiceListener> listeners = new CopyOnWriteArrayList();
    /**
     * Set only in handleConnected and cleared in handleDisconnect.
     */
    CleanBinder service;
    /**
     * 0：未绑定，2：绑定中，3：已连接
     */
    volatile int state;

    /**
     * 消息：1 添加监听，2 空闲计时，3 已连接，4 已断开，5 移除监听
     */
    Handler handler;

    /**
     * Local Binder passed to the service in watchBinderDeath; ServiceDeathRecipient is linked to
     * it.
     */
    private IBinder token;

    ServiceConnection connection;

    public final static class ListenerRef {
        public ServiceListener listener;
    }

    private JunkServiceManager() {
        state = 0;
        token = new Binder();
        connection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName name, IBinder binder) {
                // The handler field is set later in this constructor. These callbacks only follow
                // bindService, which runs on that handler, so the field is assigned by then.
                handler.sendMessage(handler.obtainMessage(3, binder));
            }

            @Override
            public final void onServiceDisconnected(ComponentName name) {
                handler.sendMessage(handler.obtainMessage(4));
            }
        };

        // Started here and never quit, so it lives as long as the singleton.
        HandlerThread thread = new HandlerThread("BindService Work Thread");
        thread.start();

        handler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message message) {
                switch(message.what) {
                    case 1: {
                        ServiceListener listener = (ServiceListener) message.obj;
                        if(listener != null) {
                            listeners.add(listener);
                        }
                        // Already connected: the new listener is told at once instead of waiting
                        // for a bind.
                        if(state == 3) {
                            if(listener != null) {
                                listener.onConnected(service);
                            }
                            handler.removeCallbacksAndMessages(2);
                            // Re-arms the message 2 timer for 60000 ms, that is, 60 seconds.
                            handler.sendEmptyMessageDelayed(2, 60000L);
                            break;
                        }
                        // While state is 2 a bind is in flight, so a second listener just waits
                        // for the connected message.
                        if(state != 2) {
                            state = 2;
                            Intent intent = new Intent(AppFramework.getContext(), JunkService.class);
                            AppFramework.getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
                        }
                        break;
                    }
                    case 3:
                        handleConnected((IBinder) message.obj);
                        break;
                    case 4:
                        handleDisconnect();
                        break;
                    case 5: {
                        ServiceListener listener = (ServiceListener) message.obj;
                        if(listener != null) {
                            listeners.remove(listener);
                        }
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
        });
        // At session end the message 2 timer is re-armed for another 60 seconds.
        NotificationCenter.addObserver("hs.app.session.SESSION_END", new NotificationObserver() {

            @Override
            public final void onReceive(String s) {
                handler.removeCallbacksAndMessages(2);
                handler.sendEmptyMessageDelayed(2, 60000L);
            }
        });
    }

    private void handleConnected(IBinder binder) {
        try {
            // Any exception here, including from the remote calls, falls through to
            // handleDisconnect. That resets state to 0, so the next addListener binds again.
            CleanBinder cleanBinder = CleanBinder.Stub.asInterface(binder);
            cleanBinder.watchBinderDeath(token);
            token.linkToDeath(new ServiceDeathRecipient(this), 0);
            service = cleanBinder;
            state = 3;
            for(ServiceListener listener : listeners) {
                if(listener != null) {
                    listener.onConnected(cleanBinder);
                }
            }
            handler.removeCallbacksAndMessages(2);
            handler.sendEmptyMessageDelayed(2, 60000L);
        } catch(Exception e) {
            e.printStackTrace();
            handleDisconnect();
        }
    }

    /**
     * Runs on the handler thread for messages 3 and 4, and on a binder thread from
     * ServiceDeathRecipient. Listeners stay registered, so they receive onConnected again after a
     * later successful connection.
     */
    final void handleDisconnect() {
        state = 0;
        service = null;
        ServiceListener listener = null;
        for(final Iterator<ServiceListener> it = listeners.iterator(); it.hasNext();) {
            listener = it.next();
            if(listener != null) {
                listener.onDisconnected();
            }
        }

    }

    public final void addListener(ServiceListener listener) {
        // Posted rather than applied directly, so all list and state changes are ordered on the
        // handler thread.
        handler.sendMessage(handler.obtainMessage(1, listener));
    }

    public final void removeListener(ServiceListener listener) {
        handler.sendMessage(handler.obtainMessage(5, listener));
    }

    public static interface ServiceListener {

        public abstract void onConnected(CleanBinder binder);

        public abstract void onDisconnected();
    }
}
