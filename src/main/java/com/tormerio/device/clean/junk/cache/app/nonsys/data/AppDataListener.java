package com.tormerio.device.clean.junk.cache.app.nonsys.data;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder listener of the app data scan (CleanBinder.cleanAppData): the start, each app data
 * folder found (count so far), and the sorted list with its total size, or an error. Stub and
 * Proxy must agree on DESCRIPTOR and transaction codes.
 */
public interface AppDataListener extends IInterface {
    void onStart() throws RemoteException;

    void onItemScanned(int count, HSAppDataCache cache) throws RemoteException;

    void onFinished(List<HSAppDataCache> caches, long size) throws RemoteException;

    /**
     * Code 1 is a cancel, 4 a failure of the scan task.
     */
    void onError(int errorCode, String message) throws RemoteException;

    /**
     * The receiving side: the client extends it and hands it to CleanBinder; its calls arrive on a
     * binder thread.
     */
    abstract class Stub extends Binder implements AppDataListener {
        static final String DESCRIPTOR = "com.tormerio.device.clean.junk.cache.app.nonsys.data.AppDataListener";
        static final int TRANSACTION_onStart = 1;
        static final int TRANSACTION_onItemScanned = 2;
        static final int TRANSACTION_onFinished = 3;
        static final int TRANSACTION_onError = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AppDataListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the object itself is returned and calls are direct.
            return local instanceof AppDataListener ? (AppDataListener) local : new Proxy(binder);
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

                case TRANSACTION_onStart: {
                    data.enforceInterface(DESCRIPTOR);
                    onStart();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onItemScanned: {
                    data.enforceInterface(DESCRIPTOR);
                    int count = data.readInt();
                    HSAppDataCache cache = data.readInt() != 0 ? HSAppDataCache.CREATOR.createFromParcel(data) : null;
                    onItemScanned(count, cache);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    List<HSAppDataCache> caches = data.createTypedArrayList(HSAppDataCache.CREATOR);
                    long size = data.readLong();
                    onFinished(caches, size);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    String message = data.readString();
                    onError(errorCode, message);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements AppDataListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStart() throws RemoteException {
                transactEmpty(TRANSACTION_onStart);
            }

            @Override
            public void onItemScanned(int count, HSAppDataCache cache) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(count);
                    if (cache != null) {
                        data.writeInt(1);
                        cache.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onItemScanned, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFinished(List<HSAppDataCache> caches, long size) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(caches);
                    data.writeLong(size);
                    remote.transact(TRANSACTION_onFinished, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int errorCode, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(message);
                    remote.transact(TRANSACTION_onError, data, reply, 0);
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
