/*
 * Defines a Binder interface with three intent setters and its marshalling code: Stub turns
 * incoming transactions back into calls on a local implementation, and Proxy turns calls into
 * transactions on a remote binder. Each call writes the interface token first, then its string
 * arguments in parameter order, and the receiving case enforces the token and reads the strings in
 * that same order. The three codes at the end of Stub are what both sides agree on, so a code or
 * an argument order changed on one side only sends data to the wrong method or the wrong
 * parameter.
 */
package com.lge.qpair.api.r1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of an intent that is filled here and started on the QPair peer through
 * IPeerContext. The peer's QPair service hands out the objects (IPeerContext.newPeerIntent); the
 * Proxy forwards each setter to it in the same transaction order as the Stub reads it.
 */
public interface IPeerIntent extends IInterface {

    void setAction(String action) throws RemoteException;

    void setClassName(String packageName, String className) throws RemoteException;

    void setDataAndType(String data, String type) throws RemoteException;

    abstract class Stub extends Binder implements IPeerIntent {
        private static final String DESCRIPTOR = "com.lge.qpair.api.r1.IPeerIntent";

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when the caller shares this process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPeerIntent asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this returns the Stub itself, so calls reach the implementation
            // with no parceling; across processes it returns null and the binder is wrapped in a
            // Proxy.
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
                // Answering with the descriptor lets a caller check which interface this binder
                // implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_setAction:
                    // Reads the token the Proxy wrote first and rejects a parcel whose token does
                    // not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    this.setAction(data.readString());
                    // Marks the reply as successful; the Proxy's readException reads this marker
                    // before anything else in the reply.
                    reply.writeNoException();
                    return true;

                case TRANSACTION_setClassName:
                    data.enforceInterface(DESCRIPTOR);
                    // Reading into locals fixes the order, package then class, to match the
                    // Proxy's writes.
                    String packageName = data.readString();
                    String className = data.readString();
                    this.setClassName(packageName, className);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_setDataAndType:
                    data.enforceInterface(DESCRIPTOR);
                    String uri = data.readString();
                    String type = data.readString();
                    this.setDataAndType(uri, type);
                    reply.writeNoException();
                    return true;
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

            @Override
            public void setAction(String action) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(action);
                    mRemote.transact(TRANSACTION_setAction, _data, _reply, 0);
                    // Flag 0 makes the transaction a blocking two-way call; readException then
                    // rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setClassName(String packageName, String className) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(className);
                    mRemote.transact(TRANSACTION_setClassName, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setDataAndType(String data, String type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The data URI travels as a plain string and is read back as one string by the
                    // Stub.
                    _data.writeString(data);
                    _data.writeString(type);
                    mRemote.transact(TRANSACTION_setDataAndType, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION, the first value free for interface calls;
         * setAction is +0, setClassName +1, setDataAndType +2.
         */
        static final int TRANSACTION_setAction = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setClassName = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setDataAndType = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }
}
