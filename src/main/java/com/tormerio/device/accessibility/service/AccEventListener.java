/*
 * Binder interface through which the partner service pushes accessibility events, interrupts and
 * error reports back to a client. Stub decodes incoming transactions and calls the implementor's
 * methods. Proxy, which AccService.Stub uses to wrap a listener binder that is not local, encodes
 * each call into a Parcel and sends it with a blocking transact. Both sides must agree on the
 * descriptor and on the three transaction codes, or calls are rejected or reach the wrong method.
 */
package com.tormerio.device.accessibility.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.accessibility.AccessibilityEvent;

public interface AccEventListener extends IInterface {
    void onInterrupt() throws RemoteException;

    void onError(int error, String message) throws RemoteException;

    void onAccessibilityEvent(final AccessibilityEvent event) throws RemoteException;

    abstract class Stub extends Binder implements AccEventListener {
        private static final String DESCRIPTOR = "com.tormerio.device.accessibility.service.IAccEventListener";
        /**
         * Stub.onTransact and Proxy share these codes; changing them on one side alone breaks the
         * wire format.
         */
        static final int TRANSACTION_onInterrupt = 1;
        static final int TRANSACTION_onAccessibilityEvent = 2;
        static final int TRANSACTION_onError = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, final Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This case answers a descriptor query, which carries no token, so there is no
                // enforceInterface call here.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_onInterrupt:
                    data.enforceInterface(DESCRIPTOR);
                    onInterrupt();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_onAccessibilityEvent:
                    data.enforceInterface(DESCRIPTOR);
                    AccessibilityEvent event;
                    // A leading int marks whether an event is present: 0 means the proxy sent
                    // null, and any other value means an event follows in the parcel.
                    if (0 != data.readInt()) {
                        event = android.view.accessibility.AccessibilityEvent.CREATOR.createFromParcel(data);
                    } else {
                        event = null;
                    }

                    onAccessibilityEvent(event);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the int is read before the
                    // string, matching the write order in Proxy.onError.
                    onError(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Package-private so that AccService.Stub can wrap a remote listener binder in it.
         */
        static final class Proxy implements AccEventListener {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void onInterrupt() throws RemoteException {
                // Parcels come from a pool and are returned in finally, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onInterrupt, data, reply, 0);
                    // Rethrows an exception reported by the remote onTransact; otherwise it
                    // consumes the no-exception marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final void onError(int error, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(error);
                    data.writeString(message);
                    remote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public final void onAccessibilityEvent(AccessibilityEvent event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Example: a non-null event goes out as the int 1 followed by its parcel form,
                    // while null goes out as a single 0.
                    if (event != null) {
                        data.writeInt(1);
                        event.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    remote.transact(TRANSACTION_onAccessibilityEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
