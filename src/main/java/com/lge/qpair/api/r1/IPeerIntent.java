package com.lge.qpair.api.r1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of an intent built on this side and carried out on the QPair peer
 * (IPeerContext.newPeerIntent hands one out). Only the setters the app calls are here.
 */
public interface IPeerIntent extends IInterface {
    void setAction(String action) throws RemoteException;

    void setClassName(String packageName, String className) throws RemoteException;

    void setDataAndType(String data, String type) throws RemoteException;

    abstract class Stub extends Binder implements IPeerIntent {
        private static final String DESCRIPTOR = "com.lge.qpair.api.r1.IPeerIntent";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPeerIntent asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IPeerIntent)) {
                return (IPeerIntent) iin;
            }
            return new Proxy(obj);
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
                case TRANSACTION_setAction:
                    data.enforceInterface(DESCRIPTOR);
                    this.setAction(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setClassName: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    String className = data.readString();
                    this.setClassName(packageName, className);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDataAndType: {
                    data.enforceInterface(DESCRIPTOR);
                    String uri = data.readString();
                    String type = data.readString();
                    this.setDataAndType(uri, type);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPeerIntent {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            private void call(int code, String... args) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    for (String arg : args) {
                        _data.writeString(arg);
                    }
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAction(String action) throws RemoteException {
                call(TRANSACTION_setAction, action);
            }

            @Override
            public void setClassName(String packageName, String className) throws RemoteException {
                call(TRANSACTION_setClassName, packageName, className);
            }

            @Override
            public void setDataAndType(String data, String type) throws RemoteException {
                call(TRANSACTION_setDataAndType, data, type);
            }
        }

        static final int TRANSACTION_setAction = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setClassName = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setDataAndType = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }
}
