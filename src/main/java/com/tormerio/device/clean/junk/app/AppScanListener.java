package com.tormerio.device.clean.junk.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;

import java.util.List;

/**
 * Binder listener of the junk service's app scan (CleanBinder.scanAppJunk): the start, each
 * installed app with cache files outside its data folder, and one final success or failure.
 * Stub and Proxy must agree on DESCRIPTOR and transaction codes.
 */
public interface AppScanListener extends IInterface {
    void onStarted() throws RemoteException;

    /**
     * processedCount of totalCount apps are done; cache is the last one found.
     */
    void onProgressUpdated(int processedCount, int totalCount, HSAppJunkCache cache) throws RemoteException;

    void onSucceeded(List<HSAppJunkCache> caches, long size) throws RemoteException;

    /**
     * Code 1 is a cancel.
     */
    void onFailed(int errorCode, String message) throws RemoteException;

    /**
     * The receiving side: the client extends it and hands it to CleanBinder; its calls arrive on a
     * binder thread.
     */
    abstract class Stub extends Binder implements AppScanListener {
        static final String DESCRIPTOR = "com.tormerio.device.clean.junk.app.AppScanListener";
        static final int TRANSACTION_onStarted = 1;
        static final int TRANSACTION_onProgressUpdated = 2;
        static final int TRANSACTION_onSucceeded = 3;
        static final int TRANSACTION_onFailed = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AppScanListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the object itself is returned and calls are direct.
            return local instanceof AppScanListener ? (AppScanListener) local : new Proxy(binder);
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

                case TRANSACTION_onProgressUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    int processedCount = data.readInt();
                    int totalCount = data.readInt();
                    HSAppJunkCache cache = data.readInt() != 0 ? HSAppJunkCache.CREATOR.createFromParcel(data) : null;
                    onProgressUpdated(processedCount, totalCount, cache);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onSucceeded: {
                    data.enforceInterface(DESCRIPTOR);
                    List<HSAppJunkCache> caches = data.createTypedArrayList(HSAppJunkCache.CREATOR);
                    long size = data.readLong();
                    onSucceeded(caches, size);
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
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements AppScanListener {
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
            public void onProgressUpdated(int processedCount, int totalCount, HSAppJunkCache cache) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(processedCount);
                    data.writeInt(totalCount);
                    if (cache != null) {
                        data.writeInt(1);
                        cache.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onProgressUpdated, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSucceeded(List<HSAppJunkCache> caches, long size) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(caches);
                    data.writeLong(size);
                    remote.transact(TRANSACTION_onSucceeded, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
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
