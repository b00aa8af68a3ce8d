/*
 * Binder interface for the partner service. A client registers an AccEventListener and gets an int
 * key back, can unregister by that key, and can ask whether the service side is enabled.
 * asInterface returns the local Stub object when the binder lives in the same process, and
 * otherwise a Proxy that marshals each call. Stub.onTransact decodes the calls, turning an
 * incoming listener binder into a local object or an AccEventListener proxy before it invokes
 * registerListener.
 */
package com.tormerio.device.accessibility.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AccService extends IInterface {
    int registerListener(AccEventListener listener) throws RemoteException;

    void unregisterListener(int key) throws RemoteException;

    boolean isEnabled() throws RemoteException;

    abstract class Stub extends Binder implements AccService {
        private static final String DESCRIPTOR = "com.tormerio.device.accessibility.service.IAccService";
        static final int TRANSACTION_isEnabled = 1;
        static final int TRANSACTION_registerListener = 2;
        /**
         * onTransact and Proxy must use the same codes; they do not follow the order in which the
         * methods are declared.
         */
        static final int TRANSACTION_unregisterListener = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. queryLocalInterface finds an object only when a Stub
         * with this descriptor was attached in the calling process, which skips parcelling for
         * in-process calls.
         */
        public static AccService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local != null && local instanceof AccService ? (AccService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, final Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_isEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled = this.isEnabled();
                    reply.writeNoException();
                    // Booleans travel as 1 or 0, and Proxy.isEnabled treats any nonzero int as
                    // true.
                    int result = enabled ? 1 : 0;
                    reply.writeInt(result);
                    return true;
                }

                case TRANSACTION_registerListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder becomes a null listener, matching Proxy, which writes null for
                    // a null listener.
                    IBinder binder = data.readStrongBinder();
                    AccEventListener listener;
                    if (binder == null) {
                        listener = null;
                    } else {
                        // Uses the same descriptor that AccEventListener.Stub attaches. If the two
                        // strings diverge, in-process listeners get wrapped in a Proxy instead of
                        // being called directly.
                        IInterface local = binder.queryLocalInterface(
                                "com.tormerio.device.accessibility.service.IAccEventListener");
                        listener = local != null && local instanceof AccEventListener
                                ? (AccEventListener) local : new AccEventListener.Stub.Proxy(binder);
                    }
                    int result = this.registerListener(listener);
                    // The no-exception marker must come before the result, because Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                case TRANSACTION_unregisterListener:
                    data.enforceInterface(DESCRIPTOR);
                    // Nothing is written after the no-exception marker, since this method has no
                    // result.
                    this.unregisterListener(data.readInt());
                    reply.writeNoException();
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements AccService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override

            public final int registerListener(AccEventListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the listener's binder rather than the object, so the service side can
                    // call back into it. A null listener is sent as a null binder.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_registerListener, data, reply, 0);
                    reply.readException();
                    // Reads the key chosen by the service side. readException runs first, so a
                    // remote failure throws instead of returning a value.
                    result = reply.readInt();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void unregisterListener(int key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(key);
                    remote.transact(TRANSACTION_unregisterListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean isEnabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isEnabled, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
