/*
 * Defines the binder callback contract for engine-switch progress, with a Stub that receives calls
 * and a Proxy that sends them across processes. asInterface returns the local object when
 * queryLocalInterface finds one, and a Proxy otherwise. The Proxy writes the interface token and
 * the arguments into a Parcel and issues a blocking transaction. onTransact checks the token,
 * reads the arguments back in the same order and invokes the local method. The codes are 1 for
 * onFinished, 2 for onState, 3 for onEngineInfo and 4 for onError, and both sides must agree on
 * them and on the descriptor string.
 */
package com.tormerio.device.clean.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a call may cross a process boundary.
 */
public interface SecuritySwitchListener extends IInterface {
    void onEngineInfo(HSSecurityEngineInfo info) throws RemoteException;

    void onError(int code, String message) throws RemoteException;

    void onFinished() throws RemoteException;

    void onState(int status) throws RemoteException;

    public static abstract class Stub extends Binder implements SecuritySwitchListener {
        private static final class Proxy implements SecuritySwitchListener {
            /**
             * The remote binder that every outgoing call is sent through.
             */
            private IBinder remote;

            Proxy(IBinder remote2) {
                this.remote = remote2;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            public final void onFinished() throws RemoteException {
                // Both parcels come from the platform pool and are returned in the finally block,
                // even when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must come first, since the receiver's enforceInterface reads it
                    // before any argument.
                    _data.writeInterfaceToken("com.tormerio.device.clean.security.ISecuritySwitchListener");
                    // Flags 0 make the call synchronous, and readException rethrows any exception
                    // the receiving side wrote into the reply.
                    this.remote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void onState(int status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tormerio.device.clean.security.ISecuritySwitchListener");
                    _data.writeInt(status);
                    this.remote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void onError(int error, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tormerio.device.clean.security.ISecuritySwitchListener");
                    _data.writeInt(error);
                    _data.writeString(msg);
                    // Code 4 here and code 3 for onEngineInfo do not follow declaration order;
                    // they only have to match the cases in onTransact.
                    this.remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void onEngineInfo(HSSecurityEngineInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.tormerio.device.clean.security.ISecuritySwitchListener");
                    // A leading 1 or 0 marks whether an info object follows, so a null argument
                    // arrives as null rather than as an empty object.
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface return this object for
            // in-process callers.
            attachInterface(this, "com.tormerio.device.clean.security.ISecuritySwitchListener");
        }

        public static SecuritySwitchListener asInterface(IBinder binder) {
            // A null binder yields a null listener.
            if (binder == null) {
                return null;
            }
            // A local match means the caller can invoke the Stub directly, without parceling.
            IInterface local = binder.queryLocalInterface("com.tormerio.device.clean.security.ISecuritySwitchListener");
            return local instanceof SecuritySwitchListener ? (SecuritySwitchListener) local : new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean _result;
            switch (code) {
                case 1:
                    data.enforceInterface("com.tormerio.device.clean.security.ISecuritySwitchListener");
                    onFinished();
                    reply.writeNoException();
                    _result = true;
                    break;
                case 2:
                    data.enforceInterface("com.tormerio.device.clean.security.ISecuritySwitchListener");
                    onState(data.readInt());
                    reply.writeNoException();
                    _result = true;
                    break;
                case 3:
                    data.enforceInterface("com.tormerio.device.clean.security.ISecuritySwitchListener");
                    // Reads the presence marker written by the Proxy: 0 yields null, otherwise the
                    // object is rebuilt through its CREATOR.
                    HSSecurityEngineInfo _arg0 = data.readInt() != 0 ? HSSecurityEngineInfo.CREATOR.createFromParcel(data) : null;
                    onEngineInfo(_arg0);
                    reply.writeNoException();
                    _result = true;
                    break;
                case 4:
                    data.enforceInterface("com.tormerio.device.clean.security.ISecuritySwitchListener");
                    // The int is read before the string, matching the Proxy's write order.
                    onError(data.readInt(), data.readString());
                    reply.writeNoException();
                    _result = true;
                    break;
                // This is IBinder.INTERFACE_TRANSACTION; it is answered with the descriptor and
                // without an interface check.
                case 1598968902:
                    reply.writeString("com.tormerio.device.clean.security.ISecuritySwitchListener");
                    _result = true;
                    break;
                default:
                    // Unknown codes fall back to Binder's default handling, which decides the
                    // return value.
                    _result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return _result;
        }
    }
}
