package com.tormerio.device.clean.junk.cache.app.sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder listener of the internal cache clean (CleanBinder.startSysCacheCollect), which asks the
 * system to trim every app's internal cache: the start, and the bytes freed or a failure. Stub
 * and Proxy must agree on DESCRIPTOR and transaction codes.
 */
public interface InternalCacheCleanListener extends IInterface {
    void onStarted() throws RemoteException;

    /**
     * Code 1 is a cancel, 4 a failure of the task.
     */
    void onFailed(int errorCode, String message) throws RemoteException;

    void onSucceeded(long size) throws RemoteException;

    /**
     * The receiving side: the client extends it and hands it to CleanBinder; its calls arrive on a
     * binder thread.
     */
    abstract class Stub extends Binder implements InternalCacheCleanListener {
        static final String DESCRIPTOR = "com.tormerio.device.clean.junk.cache.app.sys.InternalCacheCleanListener";
        static final int TRANSACTION_onStarted = 1;
        static final int TRANSACTION_onFailed = 2;
        static final int TRANSACTION_onSucceeded = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static InternalCacheCleanListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the object itself is returned and calls are direct.
            return local instanceof InternalCacheCleanListener ? (InternalCacheCleanListener) local : new Proxy(binder);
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

                case TRANSACTION_onStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    onStarted();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    String message = data.readString();
                    onFailed(errorCode, message);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onSucceeded: {
                    data.enforceInterface(DESCRIPTOR);
                    long size = data.readLong();
                    onSucceeded(size);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements InternalCacheCleanListener {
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
            public void onFailed(int errorCode, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(message);
                    remote.transact(TRANSACTION_onFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSucceeded(long size) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(size);
                    remote.transact(TRANSACTION_onSucceeded, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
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
