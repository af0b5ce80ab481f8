/*
 * Carries three calls of a remote search service over Binder. A caller's Proxy writes the
 * interface token, the search type and, for text searches, the text into a Parcel, sends it with a
 * numbered code, and reads back either an exception or the answer. On the service side,
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the implementing
 * method and writes the no-exception marker and then the result. Both sides must agree on each
 * code and on the order and types of the arguments, because a Parcel carries no names.
 */
package com.lge.abba.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Client side of the AIDL interface of the LG Abba search service (bound with
 * {@link LGAbbaConstants#ACTION_SERVICE} in {@link LGAbbaConstants#PACKAGE_NAME}), in the form the
 * aidl tool generates: the interface, a Stub for the service side and a Proxy that the client gets
 * from {@link Stub#asInterface(IBinder)}. The search type is one of LGAbbaConstants.SEARCH_TYPE_*.
 */
public interface ILGAbbaSDK extends IInterface {

    /** The hint that the search box shows for this search type. */
    String getAbbaSearchHint(int searchType) throws RemoteException;

    /** The search index text of the last search for this search type. */
    String getAbbaSearchIndex(int searchType) throws RemoteException;

    /** Ids of the items of this search type that match the text. */
    List<String> abbaComplexSearchByText(int searchType, String text) throws RemoteException;

    abstract class Stub extends Binder implements ILGAbbaSDK {
        /**
         * Interface token that every Proxy request writes first and enforceInterface checks, so
         * both sides must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.lge.abba.api.ILGAbbaSDK";
        /**
         * Codes start at FIRST_CALL_TRANSACTION so they stay clear of system codes such as
         * INTERFACE_TRANSACTION; the Proxy sends them and onTransact dispatches on them, so
         * renumbering one side alone would run the wrong method.
         */
        static final int TRANSACTION_getAbbaSearchHint = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getAbbaSearchIndex = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_abbaComplexSearchByText = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR, which is what queryLocalInterface in
            // asInterface finds for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ILGAbbaSDK asInterface(IBinder obj) {
            // A null binder gives a null interface rather than a Proxy wrapping nothing.
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Binder from the same process: the Stub itself is returned, so calls run directly
            // without Parcels.
            if (iin instanceof ILGAbbaSDK) {
                return (ILGAbbaSDK) iin;
            }
            // Binder from another process: wrapped so that each call becomes a transaction.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getAbbaSearchHint:
                    // Checks the caller's token before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String hint = getAbbaSearchHint(data.readInt());
                    // The no-exception marker must come before the result, because the Proxy's
                    // readException reads it first.
                    reply.writeNoException();
                    reply.writeString(hint);
                    return true;
                case TRANSACTION_getAbbaSearchIndex:
                    data.enforceInterface(DESCRIPTOR);
                    String index = getAbbaSearchIndex(data.readInt());
                    reply.writeNoException();
                    reply.writeString(index);
                    return true;
                case TRANSACTION_abbaComplexSearchByText:
                    data.enforceInterface(DESCRIPTOR);
                    // The type is read before the text, the order in which the Proxy writes them.
                    int type = data.readInt();
                    List<String> ids = abbaComplexSearchByText(type, data.readString());
                    reply.writeNoException();
                    // A null list is written as a null marker, which createStringArrayList on the
                    // Proxy side turns back into null.
                    reply.writeStringList(ids);
                    return true;
                default:
                    // Codes this interface does not know go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ILGAbbaSDK {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Hands back the remote binder that was passed to asInterface, not the Proxy.
                return mRemote;
            }

            @Override
            public String getAbbaSearchHint(int searchType) throws RemoteException {
                return transactString(TRANSACTION_getAbbaSearchHint, searchType);
            }

            @Override
            public String getAbbaSearchIndex(int searchType) throws RemoteException {
                return transactString(TRANSACTION_getAbbaSearchIndex, searchType);
            }

            /**
             * Shared by the two calls that send only a search type and get one string back; they
             * differ only in the code.
             */
            private String transactString(int code, int searchType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(searchType);
                    // Flags 0 makes this a two-way call, so the calling thread waits until the
                    // service has replied.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service wrote in place of the no-exception
                    // marker.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both Parcels go back to the pool even when the call throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> abbaComplexSearchByText(int searchType, String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(searchType);
                    data.writeString(text);
                    mRemote.transact(TRANSACTION_abbaComplexSearchByText, data, reply, 0);
                    reply.readException();
                    // Null when the service sent a null list.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
