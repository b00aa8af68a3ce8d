package com.tormerio.device.clean.junk.cache.nonapp.commonrule;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder listener of the deletion of given files (CleanBinder.startCommonRuleScan), such as APK
 * files found by the common-rule scan: the start, each file (count of total), and the end or a
 * failure. Stub and Proxy must agree on DESCRIPTOR and transaction codes.
 */
public interface CommonRuleScanListener extends IInterface {
    void onStarted() throws RemoteException;

    void onProgressUpdated(int processedCount, int totalCount) throws RemoteException;

    void onSucceeded() throws RemoteException;

    /**
     * Code 1 is a cancel.
     */
    void onFailed(int errorCode, String message) throws RemoteException;

    /**
     * The receiving side: the client extends it and hands it to CleanBinder; its calls arrive on a
     * binder thread.
     */
    abstract class Stub extends Binder implements CommonRuleScanListener {
        static final String DESCRIPTOR = "com.tormerio.device.clean.junk.cache.nonapp.commonrule.CommonRuleScanListener";
        static final int TRANSACTION_onStarted = 1;
        static final int TRANSACTION_onProgressUpdated = 2;
        static final int TRANSACTION_onSucceeded = 3;
        static final int TRANSACTION_onFailed = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CommonRuleScanListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the object itself is returned and calls are direct.
            return local instanceof CommonRuleScanListener ? (CommonRuleScanListener) local : new Proxy(binder);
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
                    onProgressUpdated(processedCount, totalCount);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_onSucceeded: {
                    data.enforceInterface(DESCRIPTOR);
                    onSucceeded();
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

        private static final class Proxy implements CommonRuleScanListener {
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
            public void onProgressUpdated(int processedCount, int totalCount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(processedCount);
                    data.writeInt(totalCount);
                    remote.transact(TRANSACTION_onProgressUpdated, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSucceeded() throws RemoteException {
                transactEmpty(TRANSACTION_onSucceeded);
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
