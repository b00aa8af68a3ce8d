package com.tormerio.device.clean.memory;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tormerio.device.common.AppFilter;

import java.util.List;

/**
 * Binder interface of MemoryService (":work" process). startClean scans the running apps for
 * their memory; startListClean stops the given apps, or every running app when the list is empty.
 * Stub and Proxy must agree on DESCRIPTOR and transaction codes.
 */
public interface CleanService extends IInterface {
    /**
     * Hands the service a client token, linked to death on the service side.
     */
    void register(IBinder token) throws RemoteException;

    void startClean(boolean isWhiteListClean, boolean cancelLastTask, AppFilter appFilter, CleanCallbacks callBack) throws RemoteException;

    void cancel() throws RemoteException;

    void startListClean(List<HSAppMemory> hsAppMemoryList, boolean isWhiteListClean, CleanCallbacks callBack) throws RemoteException;

    void cancelListClean() throws RemoteException;

    abstract class Stub extends Binder implements CleanService {
        private static final String DESCRIPTOR = "com.tormerio.device.clean.memory.ICleanService";
        static final int TRANSACTION_register = 1;
        static final int TRANSACTION_startClean = 2;
        static final int TRANSACTION_cancel = 3;
        static final int TRANSACTION_startListClean = 4;
        static final int TRANSACTION_cancelListClean = 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CleanService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the stub itself is returned and calls are direct; otherwise they
            // go through Proxy.
            return local != null && local instanceof CleanService ? (CleanService) local : new Proxy(binder);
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

                case TRANSACTION_register:
                    data.enforceInterface(DESCRIPTOR);
                    register(data.readStrongBinder());
                    reply.writeNoException();
                    return true;

                case TRANSACTION_startClean: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isWhiteListClean = data.readInt() != 0;
                    boolean cancelLastTask = data.readInt() != 0;
                    // A leading int marks presence: 0 means a null filter.
                    AppFilter appFilter = data.readInt() != 0 ? AppFilter.CREATOR.createFromParcel(data) : null;
                    CleanCallbacks callBack = CleanCallbacks.CleanProgressListener.asInterface(data.readStrongBinder());
                    startClean(isWhiteListClean, cancelLastTask, appFilter, callBack);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancel:
                    data.enforceInterface(DESCRIPTOR);
                    cancel();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_startListClean: {
                    data.enforceInterface(DESCRIPTOR);
                    List<HSAppMemory> list = data.createTypedArrayList(HSAppMemory.CREATOR);
                    boolean isWhiteListClean = data.readInt() != 0;
                    CleanCallbacks callBack = CleanCallbacks.CleanProgressListener.asInterface(data.readStrongBinder());
                    startListClean(list, isWhiteListClean, callBack);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancelListClean:
                    data.enforceInterface(DESCRIPTOR);
                    cancelListClean();
                    reply.writeNoException();
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements CleanService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void register(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    remote.transact(TRANSACTION_register, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startClean(boolean isWhiteListClean, boolean cancelLastTask, AppFilter appFilter,
                                   CleanCallbacks callBack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isWhiteListClean ? 1 : 0);
                    data.writeInt(cancelLastTask ? 1 : 0);
                    if (appFilter != null) {
                        data.writeInt(1);
                        appFilter.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    remote.transact(TRANSACTION_startClean, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancel() throws RemoteException {
                transactEmpty(TRANSACTION_cancel);
            }

            @Override
            public void startListClean(List<HSAppMemory> hsAppMemoryList, boolean isWhiteListClean,
                                       CleanCallbacks callBack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(hsAppMemoryList);
                    data.writeInt(isWhiteListClean ? 1 : 0);
                    data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    remote.transact(TRANSACTION_startListClean, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelListClean() throws RemoteException {
                transactEmpty(TRANSACTION_cancelListClean);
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
