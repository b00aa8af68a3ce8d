package com.tormerio.device.clean.memory;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface through which the memory service reports a scan or a clean back to its client:
 * the start, each app done (count of total), and one final success or failure. Stub and Proxy must
 * agree on DESCRIPTOR and transaction codes.
 */
public interface CleanCallbacks extends IInterface {
    void onStarted() throws RemoteException;

    void onProgressUpdated(int count, int total, HSAppMemory app) throws RemoteException;

    void onSucceeded(List<HSAppMemory> apps, long size) throws RemoteException;

    void onFailed(int code, String message) throws RemoteException;

    /**
     * The client's side: a listener extends it and is passed to CleanService.
     */
    abstract class CleanProgressListener extends Binder implements CleanCallbacks {
        static final String DESCRIPTOR = "com.tormerio.device.clean.memory.ICleanCallbacks";
        static final int TRANSACTION_onStarted = 1;
        static final int TRANSACTION_onProgressUpdated = 2;
        static final int TRANSACTION_onSucceeded = 3;
        static final int TRANSACTION_onFailed = 4;

        public CleanProgressListener() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CleanCallbacks asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the listener itself is returned and calls are direct.
            return local != null && local instanceof CleanCallbacks ? (CleanCallbacks) local : new Proxy(binder);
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

                case TRANSACTION_onProgressUpdated: {
                    data.enforceInterface(DESCRIPTOR);
                    int count = data.readInt();
                    int total = data.readInt();
                    // A leading int marks presence: 0 means a null app.
                    HSAppMemory app = data.readInt() != 0 ? HSAppMemory.CREATOR.createFromParcel(data) : null;
                    onProgressUpdated(count, total, app);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onSucceeded: {
                    data.enforceInterface(DESCRIPTOR);
                    List<HSAppMemory> apps = data.createTypedArrayList(HSAppMemory.CREATOR);
                    onSucceeded(apps, data.readLong());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onFailed:
                    data.enforceInterface(DESCRIPTOR);
                    onFailed(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        static final class Proxy implements CleanCallbacks {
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
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onStarted, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onProgressUpdated(int count, int total, HSAppMemory app) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(count);
                    data.writeInt(total);
                    if (app != null) {
                        data.writeInt(1);
                        app.writeToParcel(data, 0);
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
            public void onSucceeded(List<HSAppMemory> apps, long size) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(apps);
                    data.writeLong(size);
                    remote.transact(TRANSACTION_onSucceeded, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailed(int code, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(message);
                    remote.transact(TRANSACTION_onFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
