package com.tormerio.device.clean.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of a security scan in SecurityService (":work" process): onStarted once, then
 * onSecurityInfo per scanned app (current of total), then either onFinished or onError.
 * Transaction codes 1 to 4 and the argument order must match between Stub and Proxy.
 */
public interface ProcessListener extends IInterface {
    void onStarted() throws RemoteException;

    void onSecurityInfo(int current, int total, HSSecurityInfo info) throws RemoteException;

    void onError(int code, String message) throws RemoteException;

    void onFinished() throws RemoteException;

    abstract class ProcessListenerStub extends Binder implements ProcessListener {
        private static final String DESCRIPTOR = "com.tormerio.device.clean.security.IProcessListener";
        static final int TRANSACTION_onStarted = 1;
        static final int TRANSACTION_onSecurityInfo = 2;
        static final int TRANSACTION_onError = 3;
        static final int TRANSACTION_onFinished = 4;

        public ProcessListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ProcessListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ProcessListener ? (ProcessListener) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStarted:
                    data.enforceInterface(DESCRIPTOR);
                    onStarted();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onSecurityInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    int current = data.readInt();
                    int total = data.readInt();
                    HSSecurityInfo info = data.readInt() != 0 ? HSSecurityInfo.CREATOR.createFromParcel(data) : null;
                    onSecurityInfo(current, total, info);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    onError(errorCode, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFinished:
                    data.enforceInterface(DESCRIPTOR);
                    onFinished();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements ProcessListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStarted() throws RemoteException {
                transactEmpty(TRANSACTION_onStarted);
            }

            @Override
            public void onSecurityInfo(int current, int total, HSSecurityInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(current);
                    data.writeInt(total);
                    if (info != null) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onSecurityInfo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(message);
                    remote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFinished() throws RemoteException {
                transactEmpty(TRANSACTION_onFinished);
            }

            private void transactEmpty(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
