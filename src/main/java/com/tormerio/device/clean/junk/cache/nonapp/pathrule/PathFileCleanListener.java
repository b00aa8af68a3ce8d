package com.tormerio.device.clean.junk.cache.nonapp.pathrule;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder listener of the deletion of given path-rule files (CleanBinder.startPathRuleScan): the
 * start, each file (index of total, from 1), and the deleted list with its size, or an error.
 * Stub (here Callback) and Proxy must agree on DESCRIPTOR and transaction codes.
 */
public interface PathFileCleanListener extends IInterface {
    void onStart() throws RemoteException;

    void onProgress(int index, int total, HSPathFileCache file) throws RemoteException;

    /**
     * Code 1 is a cancel, 2 a second run of the task, 4 a failure.
     */
    void onError(int errorCode, String message) throws RemoteException;

    void onFinished(List<HSPathFileCache> files, long size) throws RemoteException;

    /**
     * The receiving side: the client extends it and hands it to CleanBinder; its calls arrive on a
     * binder thread.
     */
    abstract class Callback extends Binder implements PathFileCleanListener {
        static final String DESCRIPTOR = "com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileCleanListener";
        static final int TRANSACTION_onStart = 1;
        static final int TRANSACTION_onProgress = 2;
        static final int TRANSACTION_onError = 3;
        static final int TRANSACTION_onFinished = 4;

        public Callback() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PathFileCleanListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the object itself is returned and calls are direct.
            return local instanceof PathFileCleanListener ? (PathFileCleanListener) local : new Proxy(binder);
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

                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    int total = data.readInt();
                    HSPathFileCache file = data.readInt() != 0 ? HSPathFileCache.CREATOR.createFromParcel(data) : null;
                    onProgress(index, total, file);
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
                    List<HSPathFileCache> files = data.createTypedArrayList(HSPathFileCache.CREATOR);
                    long size = data.readLong();
                    onFinished(files, size);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements PathFileCleanListener {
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
            public void onProgress(int index, int total, HSPathFileCache file) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(index);
                    data.writeInt(total);
                    if (file != null) {
                        data.writeInt(1);
                        file.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onProgress, data, reply, 0);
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
            public void onFinished(List<HSPathFileCache> files, long size) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(files);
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
