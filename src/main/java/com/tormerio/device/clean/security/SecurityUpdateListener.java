/*
 * Defines the binder callback contract for engine-update progress, split into a Stub that runs on
 * the receiving side and a Proxy that forwards calls from another process. Each Proxy method packs
 * the descriptor token and its arguments into a Parcel, makes a blocking transact call and
 * rethrows any exception carried back in the reply. onTransact reverses this: it verifies the
 * token, reads the arguments in the order they were written and calls the matching method. The
 * codes are 1 for onFinished, 2 for onState, 3 for onProgress and 4 for onError.
 */
package com.tormerio.device.clean.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SecurityUpdateListener extends IInterface {
    void onError(int code, String message) throws RemoteException;

    void onFinished() throws RemoteException;

    void onProgress(long progress) throws RemoteException;

    void onState(int status) throws RemoteException;

    public static abstract class Stub extends Binder implements SecurityUpdateListener {
        private static final class Proxy implements SecurityUpdateListener {
            /**
             * Binder of the remote listener, which asBinder hands back unchanged.
             */
            private IBinder remote;

            Proxy(IBinder remote2) {
                this.remote = remote2;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            public final void onFinished() throws RemoteException {
                // Parcels are pooled and must be recycled, which the finally block does whether or
                // not the call succeeds.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tormerio.device.clean.security.ISecurityUpdateListener");
                    // Blocks until the receiver returns; transact throws RemoteException if the
                    // call cannot be delivered.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void onState(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tormerio.device.clean.security.ISecurityUpdateListener");
                    _data.writeInt(state);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void onError(int code, String errorMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tormerio.device.clean.security.ISecurityUpdateListener");
                    _data.writeInt(code);
                    _data.writeString(errorMsg);
                    // onError travels as code 4 and onProgress as code 3; the numbers must agree
                    // with onTransact, not with the order of declarations.
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void onProgress(long progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tormerio.device.clean.security.ISecurityUpdateListener");
                    // Progress is written as a 64-bit long and read back with readLong in case 3.
                    _data.writeLong(progress);
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, "com.tormerio.device.clean.security.ISecurityUpdateListener");
        }

        public static SecurityUpdateListener asInterface(IBinder binder) {
            // A null binder gives a null listener rather than a proxy around nothing.
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("com.tormerio.device.clean.security.ISecurityUpdateListener");
            // Same-process callers get the Stub itself; all other callers get a Proxy wrapping the
            // binder.
            return local instanceof SecurityUpdateListener ? (SecurityUpdateListener) local : new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Starts as true, so every handled case reports success and only the default branch
            // can change it.
            boolean _result = true;
            switch (code) {
                case 1:
                    // enforceInterface rejects a parcel whose token is not this descriptor before
                    // any argument is read.
                    data.enforceInterface("com.tormerio.device.clean.security.ISecurityUpdateListener");
                    onFinished();
                    reply.writeNoException();
                    break;
                case 2:
                    data.enforceInterface("com.tormerio.device.clean.security.ISecurityUpdateListener");
                    onState(data.readInt());
                    reply.writeNoException();
                    break;
                case 3:
                    data.enforceInterface("com.tormerio.device.clean.security.ISecurityUpdateListener");
                    onProgress(data.readLong());
                    reply.writeNoException();
                    break;
                case 4:
                    data.enforceInterface("com.tormerio.device.clean.security.ISecurityUpdateListener");
                    // The int is read first, then the string, in the order the Proxy wrote them.
                    onError(data.readInt(), data.readString());
                    reply.writeNoException();
                    break;
                // IBinder.INTERFACE_TRANSACTION: the reply carries only the descriptor string.
                case 1598968902:
                    reply.writeString("com.tormerio.device.clean.security.ISecurityUpdateListener");
                    break;
                default:
                    _result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return _result;
        }
    }
}
