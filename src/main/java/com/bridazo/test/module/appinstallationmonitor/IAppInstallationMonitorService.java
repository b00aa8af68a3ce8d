package com.bridazo.test.module.appinstallationmonitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;

import java.util.List;

/**
 * Binder interface of AppInstallationMonitorService (main process), which ResidualJunkMonitor
 * (:work) binds after an uninstall: stopMonitoring prepares the promote card, reportJunkCaches
 * shows the residual junk overlay for the caches the removed app left behind.
 */
public interface IAppInstallationMonitorService extends IInterface {
    void stopMonitoring() throws RemoteException;

    void reportJunkCaches(List<HSAppJunkCache> caches) throws RemoteException;

    abstract class Stub extends Binder implements IAppInstallationMonitorService {
        private static final String DESCRIPTOR = "com.bridazo.test.module.appinstallationmonitor.IAppInstallationMonitorService";
        static final int TRANSACTION_stopMonitoring = 1;
        static final int TRANSACTION_reportJunkCaches = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The stub itself for a caller in the same process, otherwise a proxy over the binder.
         */
        public static IAppInstallationMonitorService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAppInstallationMonitorService) {
                return (IAppInstallationMonitorService) local;
            }
            return new Proxy(binder);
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

                case TRANSACTION_stopMonitoring:
                    data.enforceInterface(DESCRIPTOR);
                    stopMonitoring();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_reportJunkCaches:
                    data.enforceInterface(DESCRIPTOR);
                    reportJunkCaches(data.createTypedArrayList(HSAppJunkCache.CREATOR));
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final class Proxy implements IAppInstallationMonitorService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void stopMonitoring() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stopMonitoring, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reportJunkCaches(List<HSAppJunkCache> caches) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(caches);
                    remote.transact(TRANSACTION_reportJunkCaches, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
