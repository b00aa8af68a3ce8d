package com.tormerio.device.clean.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tormerio.device.common.AppFilter;

import java.util.List;

/**
 * Binder interface of SecurityService (":work" process), served by SecurityController: scans of
 * the installed apps, APK files or a given list; the engine's update, its info and its ability
 * switch. Stub and Proxy must agree on the descriptor and transaction codes.
 */
public interface SecurityService2 extends IInterface {
    /**
     * Hands the service a client token, linked to death on the service side.
     */
    void registerClient(IBinder token) throws RemoteException;

    /**
     * Scan type 1 installed apps, 2 APK files, 3 both.
     */
    void startSecurityProcess(int scanType, AppFilter appFilter, ProcessListener listener) throws RemoteException;

    void scanSecurityInfo(List<HSSecurityInfo> list, ProcessListener listener) throws RemoteException;

    void stopAll() throws RemoteException;

    void registerUpdateListener(boolean forceCheck, SecurityUpdateListener listener) throws RemoteException;

    void checkEngineUpdate() throws RemoteException;

    void registerEngineInfoListener(EngineInfoListener listener) throws RemoteException;

    void registerSwitchListener(int engineType, SecuritySwitchListener listener) throws RemoteException;

    void stopProcess() throws RemoteException;

    abstract class SecurityServiceStub extends Binder implements SecurityService2 {
        private static final String DESCRIPTOR = "com.tormerio.device.clean.security.ISecurityService";
        static final int TRANSACTION_registerClient = 1;
        static final int TRANSACTION_startSecurityProcess = 2;
        static final int TRANSACTION_scanSecurityInfo = 3;
        static final int TRANSACTION_stopAll = 4;
        static final int TRANSACTION_registerUpdateListener = 5;
        static final int TRANSACTION_checkEngineUpdate = 6;
        static final int TRANSACTION_registerEngineInfoListener = 7;
        static final int TRANSACTION_registerSwitchListener = 8;
        static final int TRANSACTION_stopProcess = 9;

        public SecurityServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static SecurityService2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the stub itself is returned and calls are direct.
            return local instanceof SecurityService2 ? (SecurityService2) local : new Proxy(binder);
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
                case TRANSACTION_registerClient:
                    data.enforceInterface(DESCRIPTOR);
                    registerClient(data.readStrongBinder());
                    break;
                case TRANSACTION_startSecurityProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    int scanType = data.readInt();
                    // A leading int marks presence: 0 means a null filter.
                    AppFilter appFilter = data.readInt() != 0 ? AppFilter.CREATOR.createFromParcel(data) : null;
                    startSecurityProcess(scanType, appFilter, ProcessListener.ProcessListenerStub.asInterface(data.readStrongBinder()));
                    break;
                }
                case TRANSACTION_scanSecurityInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    List<HSSecurityInfo> list = data.createTypedArrayList(HSSecurityInfo.CREATOR);
                    scanSecurityInfo(list, ProcessListener.ProcessListenerStub.asInterface(data.readStrongBinder()));
                    break;
                }
                case TRANSACTION_stopAll:
                    data.enforceInterface(DESCRIPTOR);
                    stopAll();
                    break;
                case TRANSACTION_registerUpdateListener: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean forceCheck = data.readInt() != 0;
                    registerUpdateListener(forceCheck, SecurityUpdateListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                }
                case TRANSACTION_checkEngineUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    checkEngineUpdate();
                    break;
                case TRANSACTION_registerEngineInfoListener:
                    data.enforceInterface(DESCRIPTOR);
                    registerEngineInfoListener(EngineInfoListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_registerSwitchListener: {
                    data.enforceInterface(DESCRIPTOR);
                    int engineType = data.readInt();
                    registerSwitchListener(engineType, SecuritySwitchListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                }
                case TRANSACTION_stopProcess:
                    data.enforceInterface(DESCRIPTOR);
                    stopProcess();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static final class Proxy implements SecurityService2 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerClient(IBinder token) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(token);
                transact(TRANSACTION_registerClient, data);
            }

            @Override
            public void startSecurityProcess(int scanType, AppFilter appFilter, ProcessListener listener) throws RemoteException {
                Parcel data = begin();
                data.writeInt(scanType);
                if (appFilter != null) {
                    data.writeInt(1);
                    appFilter.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                transact(TRANSACTION_startSecurityProcess, data);
            }

            @Override
            public void scanSecurityInfo(List<HSSecurityInfo> list, ProcessListener listener) throws RemoteException {
                Parcel data = begin();
                data.writeTypedList(list);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                transact(TRANSACTION_scanSecurityInfo, data);
            }

            @Override
            public void stopAll() throws RemoteException {
                transact(TRANSACTION_stopAll, begin());
            }

            @Override
            public void registerUpdateListener(boolean forceCheck, SecurityUpdateListener listener) throws RemoteException {
                Parcel data = begin();
                data.writeInt(forceCheck ? 1 : 0);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                transact(TRANSACTION_registerUpdateListener, data);
            }

            @Override
            public void checkEngineUpdate() throws RemoteException {
                transact(TRANSACTION_checkEngineUpdate, begin());
            }

            @Override
            public void registerEngineInfoListener(EngineInfoListener listener) throws RemoteException {
                Parcel data = begin();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                transact(TRANSACTION_registerEngineInfoListener, data);
            }

            @Override
            public void registerSwitchListener(int engineType, SecuritySwitchListener listener) throws RemoteException {
                Parcel data = begin();
                data.writeInt(engineType);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                transact(TRANSACTION_registerSwitchListener, data);
            }

            @Override
            public void stopProcess() throws RemoteException {
                transact(TRANSACTION_stopProcess, begin());
            }

            private static Parcel begin() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Sends the call, waits for the reply and rethrows a remote exception here; recycles
             * both parcels.
             */
            private void transact(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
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
