package com.tormerio.device.clean.junk.cache.app.nonsys.junk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder listener of the app junk scan (CleanBinder.cleanAppJunk): folders on external storage
 * that the rule database gives to an app. The start, items, and the list sorted largest first
 * with its total size, or an error. Stub (here Callback) and Proxy must agree on DESCRIPTOR and
 * transaction codes.
 */
public interface CacheCleanListener extends IInterface {
    void onStarted() throws RemoteException;

    void onItem(int index, HSAppJunkCache cache) throws RemoteException;

    /**
     * Code 1 is a cancel, 4 a failure of the scan task.
     */
    void onError(int errorCode, String message) throws RemoteException;

    void onFinished(List<HSAppJunkCache> caches, long size) throws RemoteException;

    /**
     * The receiving side: the client extends it and hands it to CleanBinder; its calls arrive on a
     * binder thread.
     */
    abstract class Callback extends Binder implements CacheCleanListener {
        static final String DESCRIPTOR = "com.tormerio.device.clean.junk.cache.app.nonsys.junk.CacheCleanListener";
        static final int TRANSACTION_onStarted = 1;
        static final int TRANSACTION_onItem = 2;
        static final int TRANSACTION_onError = 3;
        static final int TRANSACTION_onFinished = 4;

        public Callback() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CacheCleanListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the object itself is returned and calls are direct.
            return local instanceof CacheCleanListener ? (CacheCleanListener) local : new Proxy(binder);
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

                case TRANSACTION_onItem: {
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    HSAppJunkCache cache = data.readInt() != 0 ? HSAppJunkCache.CREATOR.createFromParcel(data) : null;
                    onItem(index, cache);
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

                case TRANSACTION_onFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    List<HSAppJunkCache> caches = data.createTypedArrayList(HSAppJunkCache.CREATOR);
                    long size = data.readLong();
                    onFinished(caches, size);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements CacheCleanListener {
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
            public void onItem(int index, HSAppJunkCache cache) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(index);
                    if (cache != null) {
                        data.writeInt(1);
                        cache.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onItem, data, reply, 0);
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

            @Override
            public void onFinished(List<HSAppJunkCache> caches, long size) throws RemoteException {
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
