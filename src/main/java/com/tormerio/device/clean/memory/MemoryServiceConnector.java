/*
 * Binds MemoryService lazily and shares the resulting CleanService with listeners. Listener
 * changes and binding steps are sent as messages to one background HandlerThread, so state,
 * cleanService and listeners change there in order. The exception is reset, which
 * ServiceDeathRecipient may call from another thread. addListener (message 1) registers a listener
 * and either calls it at once when bound or starts binding, and the ServiceConnection forwards
 * bind (3) and disconnect (4) to the same thread. Listeners stay registered until removeListener
 * (5), so each later reconnect and disconnect reaches them again.
 */
package com.tormerio.device.clean.memory;

import android.content.ComponentName;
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

public final class MemoryServiceConnector {
    public interface ServiceListener {
        void onServiceConnected(CleanService service);

        void onServiceDisconnected();
    }

    private MemoryServiceConnector() {
        // One dedicated looper thread, started here, processes every message below.
        HandlerThread handlerThread = new HandlerThread("BindService Work Thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(),
            new Handler.Callback() {

                @Override
                public final boolean handleMessage(Message message) {

                    switch (message.what) {
                        case HANDLE_MESSAGE_CONNECT: {
                            final ServiceListener listener = (ServiceListener) message.obj;

                            // A null listener is not stored but still goes through the binding
                            // logic below.
                            if (listener != null) {
                                listeners.add(listener);
                            }

                            // When already bound, the new listener is called right away on this
                            // thread, and message 2 is scheduled 60000 ms out.
                            if (state == SERVICE_STATE_BINDED) {
                                if (listener != null) {
                                    listener.onServiceConnected(cleanService);
                                }

                                handler.removeCallbacksAndMessages(2);
                                handler.sendEmptyMessageDelayed(2, 60000L);
                            } else {
                                // While a bind is in flight no second bindService is issued; the
                                // listener waits in listeners and is called from the
                                // bind-completed case. Flag 1 is Context.BIND_AUTO_CREATE, so the
                                // service is created if needed.
                                if (state != SERVICE_STATE_BINDING) {
                                    state = SERVICE_STATE_BINDING;
                                    Intent intent = new Intent(AppFramework.getContext(), MemoryService.class);
                                    AppFramework.getContext().bindService(intent, serviceConnection, 1);
                                }

                            }

                            return true;
                        }
                        case HANDLE_MESSAGE_DISCONNECT: {
                            // reset marks the connector unbound and tells every listener, so the
                            // next message 1 binds again.
                            reset();
                            break;
                        }
                        case HANDLE_MESSAGE_BIND_COMPLETED: {
                            try {
                                final IBinder service = (IBinder) message.obj;
                                final CleanService instance = CleanService.Stub.asInterface(service);
                                // register runs before state becomes bound, so if anything here
                                // throws, the catch resets the connector and no listener is told
                                // it connected.
                                instance.register(token);
                                token.linkToDeath(new ServiceDeathRecipient(MemoryServiceConnector.this), 0);
                                cleanService = instance;
                                state = SERVICE_STATE_BINDED;
                                final List<ServiceListener> listeners = MemoryServiceConnector.this.listeners;
                                // Every stored listener gets the new service, including ones that
                                // were added while binding was in flight.
                                for (final ServiceListener listener : listeners) {
                                    if (listener != null) {
                                        listener.onServiceConnected(instance);
                                    }
                                }

                                handler.removeCallbacksAndMessages(2);
                                handler.sendEmptyMessageDelayed(2, 60000L);
                            } catch (Exception e) {
                                e.printStackTrace();
                                reset();
                            }

                            break;
                        }
                        case HANDLE_MESSAGE_REMOVE_LISTENER: {
                            final ServiceListener listener = (ServiceListener) message.obj;

                            if (listener != null) {
                                // Removal goes through this thread too, so it is ordered after any
                                // earlier addListener for the same listener.
                                listeners.remove(listener);
                            }

                            return true;
                        }
                    }

                    return true;
                }
            });
        // Each session end schedules message 2 for 60000 ms later on the work thread.
        NotificationCenter.addObserver("hs.app.session.SESSION_END", new NotificationObserver() {

            @Override
            public final void onReceive(String str) {

                handler.removeCallbacksAndMessages(2);
                handler.sendEmptyMessageDelayed(2, 60000L);
            }
        });
    }

    /**
     * Runs on the work thread for disconnects and failed binds, and from ServiceDeathRecipient on
     * whatever thread reports the death. state is volatile so the new value is seen across
     * threads.
     */
    final void reset() {

        state = SERVICE_STATE_UNBIND;
        cleanService = null;

        final List<ServiceListener> listeners = MemoryServiceConnector.this.listeners;
        for (final ServiceListener listener : listeners) {
            if (listener != null) {
                listener.onServiceDisconnected();
            }
        }

    }

    /**
     * Holder class that delays creating the connector, along with its HandlerThread and session
     * observer, until the first getInstance call.
     */
    public static final class InstanceHolder {
        private static final MemoryServiceConnector instance = new MemoryServiceConnector();

        public static MemoryServiceConnector getInstance() {
            return instance;
        }
    }

    /**
     * Message codes handled by the work thread. addListener, the ServiceConnection and
     * removeListener send them as the plain numbers 1, 3, 4 and 5.
     */
    static final int HANDLE_MESSAGE_CONNECT = 1;
    static final int HANDLE_MESSAGE_DISCONNECT = 4;
    static final int HANDLE_MESSAGE_REMOVE_LISTENER = 5;
    static final int HANDLE_MESSAGE_BIND_COMPLETED = 3;
    /**
     * UNBIND applies before any bind and after reset, BINDING while bindService is pending, and
     * BINDED once the service has accepted register.
     */
    static final int SERVICE_STATE_UNBIND = 0;
    static final int SERVICE_STATE_BINDING = 2;
    static final int SERVICE_STATE_BINDED = 3;
    volatile int state = 0;
    CleanService cleanService;
    /**
     * Local binder passed to the service through register and used to link ServiceDeathRecipient.
     */
    private IBinder token = new Binder();

    /**
     * The system callbacks only forward to the work thread, so binding results are handled in
     * order with listener messages.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            handler.sendMessage(handler.obtainMessage(3, binder));
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            handler.sendMessage(handler.obtainMessage(4));
        }
    };
    /**
     * CopyOnWriteArrayList lets reset iterate from another thread while the work thread adds or
     * removes listeners.
     */
    final List<ServiceListener> listeners = new CopyOnWriteArrayList<>();
    Handler handler;

    /**
     * Returns at once; the listener is stored and its onServiceConnected is called later on the
     * work thread, not on the caller's thread.
     */
    public final void addListener(ServiceListener listener) {

        handler.sendMessage(handler.obtainMessage(1, listener));
    }

    public final void removeListener(ServiceListener listener) {
        handler.sendMessage(handler.obtainMessage(5, listener));
    }

    /**
     * Mutable box that callers fill with the listener they register, so code holding the box can
     * reach that listener again.
     */
    public static final class ListenerHolder {
        public ServiceListener listener;

        public ListenerHolder() {
        }
    }
}
