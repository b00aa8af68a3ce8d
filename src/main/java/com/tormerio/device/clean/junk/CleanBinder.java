package com.tormerio.device.clean.junk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tormerio.device.clean.junk.app.AppScanListener;
import com.tormerio.device.clean.junk.cache.app.nonsys.data.AppDataListener;
import com.tormerio.device.clean.junk.cache.app.nonsys.data.AppDataScanListener;
import com.tormerio.device.clean.junk.cache.app.nonsys.data.HSAppDataCache;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.CacheCleanCallback;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.CacheCleanListener;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.tormerio.device.clean.junk.cache.app.sys.AppSysScanListener;
import com.tormerio.device.clean.junk.cache.app.sys.HSAppSysCache;
import com.tormerio.device.clean.junk.cache.app.sys.InternalCacheCleanListener;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.CommonRuleCacheListener;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.CommonRuleScanListener;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.HSPathFileCache;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileCleanListener;
import com.tormerio.device.clean.junk.cache.nonapp.pathrule.PathFileScanner;
import com.tormerio.device.common.AppFilter;

import java.util.List;

/**
 * Binder interface of JunkService (":work" process), implemented by JunkCleanService. The scans
 * with a force flag restart a running scan when force is set, and otherwise let the new listener
 * join it; the clean methods delete exactly the items given. Each job reports through its own
 * listener binder. Stub and Proxy must agree on DESCRIPTOR and transaction codes.
 */
public interface CleanBinder extends IInterface {
    /**
     * Hands the service a client token; the service links to its death.
     */
    void watchBinderDeath(IBinder token) throws RemoteException;

    /**
     * Installed apps' cache folders on external storage (AppScanListener).
     */
    void scanAppJunk(boolean force, AppFilter appFilter, AppScanListener listener) throws RemoteException;

    void cancelAppJunkScanner() throws RemoteException;

    /**
     * Apps' system cache sizes, filtered by appFilter, on a thread of its own.
     */
    void scanSysCache(boolean force, AppFilter appFilter, AppSysScanListener listener) throws RemoteException;

    void cancelSysCacheScan() throws RemoteException;

    /**
     * Apps' system cache sizes, every installed app, on the system cache pool.
     */
    void scanSysCacheSize(boolean force, AppFilter appFilter, AppSysScanListener listener) throws RemoteException;

    void cancelSysSizeScan() throws RemoteException;

    /**
     * Deletes the external caches of the given apps.
     */
    void startSysCacheScan(List<HSAppSysCache> caches, AppSysScanListener listener) throws RemoteException;

    void cancelSysCacheClean() throws RemoteException;

    /**
     * Asks the system to trim every app's internal cache.
     */
    void startSysCacheCollect(InternalCacheCleanListener listener) throws RemoteException;

    void cancelSysCollect() throws RemoteException;

    /**
     * App junk on external storage, by the AppJunk rule database.
     */
    void cleanAppJunk(boolean force, CacheCleanListener listener) throws RemoteException;

    void cancelAppJunkClean() throws RemoteException;

    /**
     * Deletes the given app junk.
     */
    void startAppJunkScan(List<HSAppJunkCache> caches, CacheCleanCallback listener) throws RemoteException;

    void cancelAppJunkScan() throws RemoteException;

    /**
     * App data folders on external storage, by the AppData rule database.
     */
    void cleanAppData(boolean force, AppDataListener listener) throws RemoteException;

    void cancelAppDataClean() throws RemoteException;

    /**
     * Deletes the given app data folders.
     */
    void startAppDataScan(List<HSAppDataCache> caches, AppDataScanListener listener) throws RemoteException;

    void cancelAppDataScan() throws RemoteException;

    /**
     * Files of the given extensions of at least minFileSize bytes.
     */
    void scanCommonRuleCache(boolean force, List<String> extensions, long minFileSize, CommonRuleCacheListener listener) throws RemoteException;

    void cancelCommonRuleClean() throws RemoteException;

    /**
     * Deletes the given files.
     */
    void startCommonRuleScan(List<HSCommonFileCache> caches, CommonRuleScanListener listener) throws RemoteException;

    void cancelCommonRuleScan() throws RemoteException;

    /**
     * Files and folders that the ADCache rule database lists.
     */
    void scanPathRule(boolean force, PathFileScanner listener) throws RemoteException;

    void cancelPathRuleClean() throws RemoteException;

    /**
     * Deletes the given path-rule files.
     */
    void startPathRuleScan(List<HSPathFileCache> files, PathFileCleanListener listener) throws RemoteException;

    void cancelPathRuleScan() throws RemoteException;

    /**
     * The receiving side: JunkServiceBase extends it; JunkService hands it out from onBind.
     */
    abstract class Stub extends Binder implements CleanBinder {
        static final String DESCRIPTOR = "com.tormerio.device.clean.junk.CleanBinder";
        static final int TRANSACTION_watchBinderDeath = 1;
        static final int TRANSACTION_scanAppJunk = 2;
        static final int TRANSACTION_cancelAppJunkScanner = 3;
        static final int TRANSACTION_scanSysCache = 4;
        static final int TRANSACTION_cancelSysCacheScan = 5;
        static final int TRANSACTION_scanSysCacheSize = 6;
        static final int TRANSACTION_cancelSysSizeScan = 7;
        static final int TRANSACTION_startSysCacheScan = 8;
        static final int TRANSACTION_cancelSysCacheClean = 9;
        static final int TRANSACTION_startSysCacheCollect = 10;
        static final int TRANSACTION_cancelSysCollect = 11;
        static final int TRANSACTION_cleanAppJunk = 12;
        static final int TRANSACTION_cancelAppJunkClean = 13;
        static final int TRANSACTION_startAppJunkScan = 14;
        static final int TRANSACTION_cancelAppJunkScan = 15;
        static final int TRANSACTION_cleanAppData = 16;
        static final int TRANSACTION_cancelAppDataClean = 17;
        static final int TRANSACTION_startAppDataScan = 18;
        static final int TRANSACTION_cancelAppDataScan = 19;
        static final int TRANSACTION_scanCommonRuleCache = 20;
        static final int TRANSACTION_cancelCommonRuleClean = 21;
        static final int TRANSACTION_startCommonRuleScan = 22;
        static final int TRANSACTION_cancelCommonRuleScan = 23;
        static final int TRANSACTION_scanPathRule = 24;
        static final int TRANSACTION_cancelPathRuleClean = 25;
        static final int TRANSACTION_startPathRuleScan = 26;
        static final int TRANSACTION_cancelPathRuleScan = 27;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CleanBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the object itself is returned and calls are direct.
            return local instanceof CleanBinder ? (CleanBinder) local : new Proxy(binder);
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

                case TRANSACTION_watchBinderDeath: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    watchBinderDeath(token);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_scanAppJunk: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean force = data.readInt() != 0;
                    AppFilter appFilter = data.readInt() != 0 ? AppFilter.CREATOR.createFromParcel(data) : null;
                    AppScanListener listener = AppScanListener.Stub.asInterface(data.readStrongBinder());
                    scanAppJunk(force, appFilter, listener);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancelAppJunkScanner: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelAppJunkScanner();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_scanSysCache: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean force = data.readInt() != 0;
                    AppFilter appFilter = data.readInt() != 0 ? AppFilter.CREATOR.createFromParcel(data) : null;
                    AppSysScanListener listener = AppSysScanListener.Stub.asInterface(data.readStrongBinder());
                    scanSysCache(force, appFilter, listener);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancelSysCacheScan: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelSysCacheScan();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_scanSysCacheSize: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean force = data.readInt() != 0;
                    AppFilter appFilter = data.readInt() != 0 ? AppFilter.CREATOR.createFromParcel(data) : null;
                    AppSysScanListener listener = AppSysScanListener.Stub.asInterface(data.readStrongBinder());
                    scanSysCacheSize(force, appFilter, listener);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancelSysSizeScan: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelSysSizeScan();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_startSysCacheScan: {
                    data.enforceInterface(DESCRIPTOR);
                    List<HSAppSysCache> caches = data.createTypedArrayList(HSAppSysCache.CREATOR);
                    AppSysScanListener listener = AppSysScanListener.Stub.asInterface(data.readStrongBinder());
                    startSysCacheScan(caches, listener);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancelSysCacheClean: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelSysCacheClean();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_startSysCacheCollect: {
                    data.enforceInterface(DESCRIPTOR);
                    InternalCacheCleanListener listener = InternalCacheCleanListener.Stub.asInterface(data.readStrongBinder());
                    startSysCacheCollect(listener);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancelSysCollect: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelSysCollect();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cleanAppJunk: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean force = data.readInt() != 0;
                    CacheCleanListener listener = CacheCleanListener.Callback.asInterface(data.readStrongBinder());
                    cleanAppJunk(force, listener);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancelAppJunkClean: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelAppJunkClean();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_startAppJunkScan: {
                    data.enforceInterface(DESCRIPTOR);
                    List<HSAppJunkCache> caches = data.createTypedArrayList(HSAppJunkCache.CREATOR);
                    CacheCleanCallback listener = CacheCleanCallback.Callback.asInterface(data.readStrongBinder());
                    startAppJunkScan(caches, listener);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancelAppJunkScan: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelAppJunkScan();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cleanAppData: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean force = data.readInt() != 0;
                    AppDataListener listener = AppDataListener.Stub.asInterface(data.readStrongBinder());
                    cleanAppData(force, listener);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancelAppDataClean: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelAppDataClean();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_startAppDataScan: {
                    data.enforceInterface(DESCRIPTOR);
                    List<HSAppDataCache> caches = data.createTypedArrayList(HSAppDataCache.CREATOR);
                    AppDataScanListener listener = AppDataScanListener.Stub.asInterface(data.readStrongBinder());
                    startAppDataScan(caches, listener);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancelAppDataScan: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelAppDataScan();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_scanCommonRuleCache: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean force = data.readInt() != 0;
                    List<String> extensions = data.createStringArrayList();
                    long minFileSize = data.readLong();
                    CommonRuleCacheListener listener = CommonRuleCacheListener.Stub.asInterface(data.readStrongBinder());
                    scanCommonRuleCache(force, extensions, minFileSize, listener);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancelCommonRuleClean: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelCommonRuleClean();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_startCommonRuleScan: {
                    data.enforceInterface(DESCRIPTOR);
                    List<HSCommonFileCache> caches = data.createTypedArrayList(HSCommonFileCache.CREATOR);
                    CommonRuleScanListener listener = CommonRuleScanListener.Stub.asInterface(data.readStrongBinder());
                    startCommonRuleScan(caches, listener);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancelCommonRuleScan: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelCommonRuleScan();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_scanPathRule: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean force = data.readInt() != 0;
                    PathFileScanner listener = PathFileScanner.ScanCallback.asInterface(data.readStrongBinder());
                    scanPathRule(force, listener);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancelPathRuleClean: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelPathRuleClean();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_startPathRuleScan: {
                    data.enforceInterface(DESCRIPTOR);
                    List<HSPathFileCache> files = data.createTypedArrayList(HSPathFileCache.CREATOR);
                    PathFileCleanListener listener = PathFileCleanListener.Callback.asInterface(data.readStrongBinder());
                    startPathRuleScan(files, listener);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancelPathRuleScan: {
                    data.enforceInterface(DESCRIPTOR);
                    cancelPathRuleScan();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements CleanBinder {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void watchBinderDeath(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    remote.transact(TRANSACTION_watchBinderDeath, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void scanAppJunk(boolean force, AppFilter appFilter, AppScanListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(force ? 1 : 0);
                    if (appFilter != null) {
                        data.writeInt(1);
                        appFilter.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_scanAppJunk, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelAppJunkScanner() throws RemoteException {
                transactEmpty(TRANSACTION_cancelAppJunkScanner);
            }

            @Override
            public void scanSysCache(boolean force, AppFilter appFilter, AppSysScanListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(force ? 1 : 0);
                    if (appFilter != null) {
                        data.writeInt(1);
                        appFilter.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_scanSysCache, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelSysCacheScan() throws RemoteException {
                transactEmpty(TRANSACTION_cancelSysCacheScan);
            }

            @Override
            public void scanSysCacheSize(boolean force, AppFilter appFilter, AppSysScanListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(force ? 1 : 0);
                    if (appFilter != null) {
                        data.writeInt(1);
                        appFilter.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_scanSysCacheSize, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelSysSizeScan() throws RemoteException {
                transactEmpty(TRANSACTION_cancelSysSizeScan);
            }

            @Override
            public void startSysCacheScan(List<HSAppSysCache> caches, AppSysScanListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(caches);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_startSysCacheScan, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelSysCacheClean() throws RemoteException {
                transactEmpty(TRANSACTION_cancelSysCacheClean);
            }

            @Override
            public void startSysCacheCollect(InternalCacheCleanListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_startSysCacheCollect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelSysCollect() throws RemoteException {
                transactEmpty(TRANSACTION_cancelSysCollect);
            }

            @Override
            public void cleanAppJunk(boolean force, CacheCleanListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(force ? 1 : 0);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_cleanAppJunk, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelAppJunkClean() throws RemoteException {
                transactEmpty(TRANSACTION_cancelAppJunkClean);
            }

            @Override
            public void startAppJunkScan(List<HSAppJunkCache> caches, CacheCleanCallback listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(caches);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_startAppJunkScan, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelAppJunkScan() throws RemoteException {
                transactEmpty(TRANSACTION_cancelAppJunkScan);
            }

            @Override
            public void cleanAppData(boolean force, AppDataListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(force ? 1 : 0);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_cleanAppData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelAppDataClean() throws RemoteException {
                transactEmpty(TRANSACTION_cancelAppDataClean);
            }

            @Override
            public void startAppDataScan(List<HSAppDataCache> caches, AppDataScanListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(caches);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_startAppDataScan, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelAppDataScan() throws RemoteException {
                transactEmpty(TRANSACTION_cancelAppDataScan);
            }

            @Override
            public void scanCommonRuleCache(boolean force, List<String> extensions, long minFileSize, CommonRuleCacheListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(force ? 1 : 0);
                    data.writeStringList(extensions);
                    data.writeLong(minFileSize);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_scanCommonRuleCache, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelCommonRuleClean() throws RemoteException {
                transactEmpty(TRANSACTION_cancelCommonRuleClean);
            }

            @Override
            public void startCommonRuleScan(List<HSCommonFileCache> caches, CommonRuleScanListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(caches);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_startCommonRuleScan, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelCommonRuleScan() throws RemoteException {
                transactEmpty(TRANSACTION_cancelCommonRuleScan);
            }

            @Override
            public void scanPathRule(boolean force, PathFileScanner listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(force ? 1 : 0);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_scanPathRule, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelPathRuleClean() throws RemoteException {
                transactEmpty(TRANSACTION_cancelPathRuleClean);
            }

            @Override
            public void startPathRuleScan(List<HSPathFileCache> files, PathFileCleanListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(files);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_startPathRuleScan, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelPathRuleScan() throws RemoteException {
                transactEmpty(TRANSACTION_cancelPathRuleScan);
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
