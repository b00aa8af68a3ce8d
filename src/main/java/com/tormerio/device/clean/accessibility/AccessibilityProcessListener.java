/*
 * Defines the progress callback that the cleaning service sends back to the client over Binder,
 * with a hand-written stub and proxy pair. ProcessListenerProxy writes the interface token and the
 * arguments into a Parcel and transacts with a fixed code per method.
 * ProcessListenerStub.onTransact checks the token, reads the arguments in the same order and calls
 * the matching method. The two sides work together only while the codes (1 finished, 2 progress, 3
 * cancelled, 4 error), the argument order and the descriptor string agree.
 */
package com.tormerio.device.clean.accessibility;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 辅助服务回傳的基類
 */

public interface AccessibilityProcessListener extends IInterface {

    void onFinished() throws RemoteException;

    void onProgress(int index, int total, String packageName) throws RemoteException;

    void onError(int errorCode, String errorInfo) throws RemoteException;

    void onCancelled() throws RemoteException;


    /**
     * Subclass this in the receiving process; the constructor registers the object under the
     * descriptor, so a same-process queryLocalInterface returns it directly instead of a proxy.
     */
    public static abstract class ProcessListenerStub extends Binder implements AccessibilityProcessListener {

        public ProcessListenerStub() {
            this.attachInterface(this, "com.tormerio.device.clean.accessibility.IAccessibilityProcessListener");
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for the codes it handles and passes unknown codes to Binder's default
         * handling; after each method returns normally, writeNoException lets the proxy's
         * readException pass.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.tormerio.device.clean.accessibility.IAccessibilityProcessListener");
                    this.onFinished();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.tormerio.device.clean.accessibility.IAccessibilityProcessListener");
                    // Reads index, then total, then the package name, the order in which
                    // ProcessListenerProxy.onProgress writes them.
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    String _arg2 = data.readString();
                    this.onProgress(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.tormerio.device.clean.accessibility.IAccessibilityProcessListener");
                    this.onCancelled();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.tormerio.device.clean.accessibility.IAccessibilityProcessListener");
                    // The error transaction carries the code and then the text, matching the
                    // proxy's onError; it uses code 4 while cancel uses 3, which differs from the
                    // order of declaration.
                    int _arg0_error = data.readInt();
                    String _arg1_error = data.readString();
                    this.onError(_arg0_error, _arg1_error);
                    reply.writeNoException();
                    return true;
                // Answers the platform's interface-descriptor query with the descriptor string,
                // without checking an interface token.
                case 1598968902:
                    reply.writeString("com.tormerio.device.clean.accessibility.IAccessibilityProcessListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class ProcessListenerProxy implements AccessibilityProcessListener {

            private IBinder remote;

            ProcessListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            public final void onFinished() throws RemoteException {
                // Parcels come from the shared pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.tormerio.device.clean.accessibility.IAccessibilityProcessListener");
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows on this side any exception that the remote side wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public final void onProgress(int index, int total, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.tormerio.device.clean.accessibility.IAccessibilityProcessListener");
                    data.writeInt(index);
                    data.writeInt(total);
                    data.writeString(packageName);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public final void onError(int errorCode, String errorInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.tormerio.device.clean.accessibility.IAccessibilityProcessListener");
                    data.writeInt(errorCode);
                    data.writeString(errorInfo);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public final IBinder asBinder() {
                return this.remote;
            }

            public final void onCancelled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.tormerio.device.clean.accessibility.IAccessibilityProcessListener");
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }

}
