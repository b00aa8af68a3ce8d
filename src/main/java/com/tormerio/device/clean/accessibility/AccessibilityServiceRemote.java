/*
 * Defines the request interface a client uses to drive the cleaning service, with its own stub and
 * proxy. A client turns the bound IBinder into an AccessibilityServiceRemote with asInterface.
 * Calls through AccessibilityServiceProxy are packed into Parcels under codes 1 (start), 2
 * (cancel) and 3 (link token), and AccessibilityServiceStub.onTransact unpacks them in the same
 * order. A listener passed to startTask travels as a Binder and is rebuilt on the far side as an
 * AccessibilityProcessListener, so progress flows back the other way.
 */
package com.tormerio.device.clean.accessibility;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface AccessibilityServiceRemote extends IInterface {

    void startTask(int mode, List<String> toCleanList, int timeout, AccessibilityProcessListener listener) throws RemoteException;

    void linkBinderDeath(IBinder appToken) throws RemoteException;

    void cancelTask() throws RemoteException;

    public static abstract class AccessibilityServiceStub extends Binder implements AccessibilityServiceRemote {
        public AccessibilityServiceStub() {
            this.attachInterface(this, "com.tormerio.device.clean.accessibility.IAccessibilityService");
        }

        /**
         * Returns null for a null binder, and the object itself when the binder lives in this
         * process under this descriptor. Otherwise it returns a proxy that transacts with the
         * binder.
         */
        public static AccessibilityServiceRemote asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iInterface = obj.queryLocalInterface("com.tormerio.device.clean.accessibility.IAccessibilityService");
                return (iInterface != null && iInterface instanceof AccessibilityServiceRemote ? (AccessibilityServiceRemote) iInterface : new AccessibilityServiceProxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.tormerio.device.clean.accessibility.IAccessibilityService");
                    int _arg0 = data.readInt();
                    // createStringArrayList reads back what writeStringList wrote; a null list on
                    // the sending side arrives here as null.
                    ArrayList<String> _arg1 = data.createStringArrayList();
                    int _arg2 = data.readInt();
                    IBinder listenerBinder = data.readStrongBinder();
                    AccessibilityProcessListener _arg3;
                    // The listener is rebuilt the same way as in asInterface: a local one is used
                    // directly, a remote one is wrapped in ProcessListenerProxy, and a null binder
                    // gives a null listener.
                    if (listenerBinder == null) {
                        _arg3 = null;
                    } else {
                        IInterface localListener = listenerBinder.queryLocalInterface("com.tormerio.device.clean.accessibility.IAccessibilityProcessListener");
                        _arg3 = localListener != null && localListener instanceof AccessibilityProcessListener ? (AccessibilityProcessListener) localListener : new AccessibilityProcessListener.ProcessListenerStub.ProcessListenerProxy(listenerBinder);
                    }
                    // Runs on the Binder thread that delivered the transaction;
                    // AccessibilityBinder only posts work here, so the reply is written quickly.
                    this.startTask(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.tormerio.device.clean.accessibility.IAccessibilityService");
                    this.cancelTask();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.tormerio.device.clean.accessibility.IAccessibilityService");
                    IBinder _arg0b = data.readStrongBinder();
                    this.linkBinderDeath(_arg0b);
                    reply.writeNoException();
                    return true;
                // Answers the platform's interface-descriptor query with the descriptor, skipping
                // the token check.
                case 1598968902:
                    reply.writeString("com.tormerio.device.clean.accessibility.IAccessibilityService");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class AccessibilityServiceProxy implements AccessibilityServiceRemote {

            private IBinder remote;

            AccessibilityServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * The argument order here (mode, list, timeout, listener binder) must match the reads
             * in onTransact case 1.
             */
            public final void startTask(int mode, List<String> toCleanList, int timeout, AccessibilityProcessListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.tormerio.device.clean.accessibility.IAccessibilityService");
                    data.writeInt(mode);
                    data.writeStringList(toCleanList);
                    data.writeInt(timeout);
                    // Only the listener's Binder crosses the process boundary; a null listener is
                    // sent as a null binder.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.remote.transact(1, data, reply, 0);
                    // Flags 0 make the call synchronous, so the caller waits until the service's
                    // onTransact returns; any exception written into the reply is then rethrown
                    // here.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            public final void linkBinderDeath(IBinder appToken) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.tormerio.device.clean.accessibility.IAccessibilityService");
                    // Sends the caller's token Binder so that the service side can register a
                    // death recipient on it.
                    data.writeStrongBinder(appToken);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public final IBinder asBinder() {
                return this.remote;
            }

            public final void cancelTask() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.tormerio.device.clean.accessibility.IAccessibilityService");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
