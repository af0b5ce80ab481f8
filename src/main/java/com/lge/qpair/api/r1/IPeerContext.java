/*
 * Defines a Binder IPC interface for asking a peer to create intent objects and to start
 * activities, send broadcasts or start services, with an optional file path and an extra intent.
 * Callers get an IPeerContext through Stub.asInterface: in the same process it returns the local
 * Stub, otherwise a Proxy. The Proxy writes the interface token and arguments into a Parcel, sends
 * them under a numbered transaction code and reads the reply. On the receiving side,
 * Stub.onTransact checks the token, reads the arguments in the order the Proxy wrote them, calls
 * the abstract method a subclass implements, and writes a no-exception header plus any result.
 * Both sides must agree on DESCRIPTOR, the transaction numbers and the order of every argument.
 */
package com.lge.qpair.api.r1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because, through a Proxy, each call crosses a process
 * boundary and the remote binder can die.
 */
public interface IPeerContext extends IInterface {
    /**
     * PeerIntent 얻음.
     * @return IPeerIntent
     * @throws RemoteException
     */
    IPeerIntent newPeerIntent() throws RemoteException;

    /**
     * Peer 의 액티비티를 시작함
     * @param peerIntent peerIntent
     * @param iniIntent  iniIntent
     * @throws RemoteException
     */
    void startActivityOnPeer(IPeerIntent peerIntent, IPeerIntent iniIntent) throws RemoteException;

    /**
     * The variants ending in 2 carry one extra IPeerIntent, which is written after iniIntent and
     * read last.
     */
    void startActivityOnPeer2(IPeerIntent peerIntent, IPeerIntent iniIntent, IPeerIntent iniIntent2) throws RemoteException;
    void sendBroadcastOnPeer(IPeerIntent peerIntent, IPeerIntent iniIntent) throws RemoteException;
    void sendBroadcastOnPeer2(IPeerIntent peerIntent, IPeerIntent iniIntent, IPeerIntent iniIntent2) throws RemoteException;
    void startServiceOnPeer(IPeerIntent peerIntent, IPeerIntent iniIntent) throws RemoteException;
    void startServiceOnPeer2(IPeerIntent peerIntent, IPeerIntent iniIntent, IPeerIntent iniIntent2) throws RemoteException;
    /**
     * The WithFile variants send filePath as a plain string between peerIntent and iniIntent. Only
     * the path text crosses the process boundary, not the file contents.
     */
    void startServiceOnPeerWithFile(IPeerIntent peerIntent, String filePath, IPeerIntent iniIntent) throws RemoteException;
    void startServiceOnPeerWithFile2(IPeerIntent peerIntent, String filePath, IPeerIntent iniIntent, IPeerIntent iniIntent2) throws RemoteException;

    /**
     * Base class for the receiving object. Subclasses implement the nine IPeerContext methods, and
     * this class turns each incoming transaction into a call to one of them.
     */
    abstract class Stub extends Binder implements IPeerContext {
        /**
         * Written first in every request and checked by enforceInterface. It is also the key
         * queryLocalInterface matches, so it must be identical in both processes.
         */
        private static final String DESCRIPTOR = "com.lge.qpair.api.r1.IPeerContext";

        /**
         * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface in the
         * same process returns it directly and calls skip parceling.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. If the binder belongs to a local Stub, that object is returned
         * and calls run directly on the caller's thread. A binder from another process is wrapped
         * in a new Proxy on every call here, and each method call then becomes a transaction.
         */
        public static IPeerContext asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test sends a local object registered under this descriptor that is
            // not an IPeerContext to the Proxy path instead of failing the cast.
            if ((iin != null) && (iin instanceof IPeerContext)) {
                return (IPeerContext) iin;
            }
            return new Proxy(obj);
        }

        /**
         * The Stub is its own binder, so passing it to another process hands over this object.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs on a binder thread for each incoming call. Each case must read arguments in exactly
         * the order the matching Proxy method wrote them after the token; another order would hand
         * binders to the wrong parameters or misread the path string. Codes not listed here go to
         * Binder.onTransact, which handles framework codes and returns false for the rest.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query. This request carries no token, so
                // there is no enforceInterface check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                // enforceInterface throws SecurityException if the request does not begin with
                // DESCRIPTOR. The binder of the new intent is written after writeNoException, and
                // a null result is sent as a null binder.
                case TRANSACTION_newPeerIntent:
                    data.enforceInterface(DESCRIPTOR);
                    IPeerIntent peerIntent = newPeerIntent();
                    reply.writeNoException();
                    reply.writeStrongBinder((peerIntent != null ? peerIntent.asBinder() : null));
                    return true;

                case TRANSACTION_startActivityOnPeer:
                    data.enforceInterface(DESCRIPTOR);
                    // Each binder read is wrapped back into an IPeerIntent; a null intent on the
                    // Proxy side arrives as a null binder.
                    IPeerIntent activityPeerIntent = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    IPeerIntent activityIniIntent = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    this.startActivityOnPeer(activityPeerIntent, activityIniIntent);
                    // writeNoException tells the Proxy's readException there is nothing to
                    // rethrow. The void methods send no other reply data.
                    reply.writeNoException();
                    return true;

                case TRANSACTION_startActivityOnPeer2:
                    data.enforceInterface(DESCRIPTOR);
                    IPeerIntent activity2PeerIntent = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    IPeerIntent activity2IniIntent = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    // The third binder is the extra intent of the variant ending in 2.
                    IPeerIntent activity2IniIntent2 = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    this.startActivityOnPeer2(activity2PeerIntent, activity2IniIntent, activity2IniIntent2);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_sendBroadcastOnPeer:
                    data.enforceInterface(DESCRIPTOR);
                    IPeerIntent broadcastPeerIntent = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    IPeerIntent broadcastIniIntent = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    this.sendBroadcastOnPeer(broadcastPeerIntent, broadcastIniIntent);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_sendBroadcastOnPeer2:
                    data.enforceInterface(DESCRIPTOR);
                    IPeerIntent broadcast2PeerIntent = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    IPeerIntent broadcast2IniIntent = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    IPeerIntent broadcast2IniIntent2 = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    this.sendBroadcastOnPeer2(broadcast2PeerIntent, broadcast2IniIntent, broadcast2IniIntent2);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_startServiceOnPeer:
                    data.enforceInterface(DESCRIPTOR);
                    IPeerIntent servicePeerIntent = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    IPeerIntent serviceIniIntent = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    this.startServiceOnPeer(servicePeerIntent, serviceIniIntent);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_startServiceOnPeer2:
                    data.enforceInterface(DESCRIPTOR);
                    IPeerIntent service2PeerIntent = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    IPeerIntent service2IniIntent = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    IPeerIntent service2IniIntent2 = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    this.startServiceOnPeer2(service2PeerIntent, service2IniIntent, service2IniIntent2);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_startServiceOnPeerWithFile:
                    data.enforceInterface(DESCRIPTOR);
                    IPeerIntent filePeerIntent = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    // The path string sits between the two binders, matching the Proxy's write
                    // order.
                    String filePath = data.readString();
                    IPeerIntent fileIniIntent = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    this.startServiceOnPeerWithFile(filePeerIntent, filePath, fileIniIntent);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_startServiceOnPeerWithFile2:
                    data.enforceInterface(DESCRIPTOR);
                    IPeerIntent file2PeerIntent = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    // Same layout with the extra intent appended after the first intent.
                    String file2Path = data.readString();
                    IPeerIntent file2IniIntent = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    IPeerIntent file2IniIntent2 = IPeerIntent.Stub.asInterface(data.readStrongBinder());
                    this.startServiceOnPeerWithFile2(file2PeerIntent, file2Path, file2IniIntent, file2IniIntent2);
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes reach the framework handler, which normally returns false so the
            // caller sees the transaction as not handled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side, holding the remote binder. Each method writes its arguments into a pooled
         * Parcel, performs a blocking transaction and releases both parcels in finally, even when
         * transact or readException throws.
         */
        private static class Proxy implements IPeerContext {
            /**
             * Remote binder used for every transaction; set once in the constructor.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the wrapped remote binder, so passing a Proxy on to another process forwards
             * the original remote object rather than this wrapper.
             */
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Same DESCRIPTOR the Stub registers; it is not part of IPeerContext.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IPeerIntent newPeerIntent() throws RemoteException {
                // Parcels come from a shared pool and must be recycled exactly once after use; the
                // finally block does that for both.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first because Stub.onTransact's enforceInterface rejects a
                    // request without it.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous: this thread blocks until the remote
                    // onTransact returns and fills _reply. A dead remote process surfaces here as
                    // a RemoteException.
                    mRemote.transact(TRANSACTION_newPeerIntent, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply. On success it
                    // consumes the header writeNoException put there, so the binder read next
                    // lines up.
                    _reply.readException();
                    // The returned binder is wrapped by IPeerIntent's own asInterface, which
                    // decides between a local object and a proxy.
                    IPeerIntent _result = IPeerIntent.Stub.asInterface(_reply.readStrongBinder());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startActivityOnPeer(IPeerIntent peerIntent, IPeerIntent iniIntent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null intent is written as a null binder, so every argument keeps its
                    // position and the Stub's reads stay aligned.
                    _data.writeStrongBinder((peerIntent != null ? peerIntent.asBinder() : null));
                    _data.writeStrongBinder((iniIntent != null ? iniIntent.asBinder() : null));
                    mRemote.transact(TRANSACTION_startActivityOnPeer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startActivityOnPeer2(IPeerIntent peerIntent, IPeerIntent iniIntent, IPeerIntent iniIntent2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((peerIntent != null ? peerIntent.asBinder() : null));
                    _data.writeStrongBinder((iniIntent != null ? iniIntent.asBinder() : null));
                    // The extra intent is written last, where the Stub's case for this code reads
                    // its third binder.
                    _data.writeStrongBinder((iniIntent2 != null ? iniIntent2.asBinder() : null));
                    mRemote.transact(TRANSACTION_startActivityOnPeer2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendBroadcastOnPeer(IPeerIntent peerIntent, IPeerIntent iniIntent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((peerIntent != null ? peerIntent.asBinder() : null));
                    _data.writeStrongBinder((iniIntent != null ? iniIntent.asBinder() : null));
                    // Uses the broadcast transaction code; the payload layout matches
                    // startActivityOnPeer.
                    mRemote.transact(TRANSACTION_sendBroadcastOnPeer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendBroadcastOnPeer2(IPeerIntent peerIntent, IPeerIntent iniIntent, IPeerIntent iniIntent2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((peerIntent != null ? peerIntent.asBinder() : null));
                    _data.writeStrongBinder((iniIntent != null ? iniIntent.asBinder() : null));
                    _data.writeStrongBinder((iniIntent2 != null ? iniIntent2.asBinder() : null));
                    mRemote.transact(TRANSACTION_sendBroadcastOnPeer2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startServiceOnPeer(IPeerIntent peerIntent, IPeerIntent iniIntent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((peerIntent != null ? peerIntent.asBinder() : null));
                    _data.writeStrongBinder((iniIntent != null ? iniIntent.asBinder() : null));
                    // Uses the service transaction code with the same two-binder layout.
                    mRemote.transact(TRANSACTION_startServiceOnPeer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startServiceOnPeer2(IPeerIntent peerIntent, IPeerIntent iniIntent, IPeerIntent iniIntent2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((peerIntent != null ? peerIntent.asBinder() : null));
                    _data.writeStrongBinder((iniIntent != null ? iniIntent.asBinder() : null));
                    _data.writeStrongBinder((iniIntent2 != null ? iniIntent2.asBinder() : null));
                    mRemote.transact(TRANSACTION_startServiceOnPeer2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startServiceOnPeerWithFile(IPeerIntent peerIntent, String filePath, IPeerIntent iniIntent) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((peerIntent != null ? peerIntent.asBinder() : null));
                    // filePath is written between the two binders, in the place where the Stub
                    // reads it; a null path is allowed by writeString.
                    _data.writeString(filePath);
                    _data.writeStrongBinder((iniIntent != null ? iniIntent.asBinder() : null));
                    mRemote.transact(TRANSACTION_startServiceOnPeerWithFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startServiceOnPeerWithFile2(IPeerIntent peerIntent, String filePath, IPeerIntent iniIntent, IPeerIntent iniIntent2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((peerIntent != null ? peerIntent.asBinder() : null));
                    // Same order as startServiceOnPeerWithFile, with the extra intent appended at
                    // the end.
                    _data.writeString(filePath);
                    _data.writeStrongBinder((iniIntent != null ? iniIntent.asBinder() : null));
                    _data.writeStrongBinder((iniIntent2 != null ? iniIntent2.asBinder() : null));
                    mRemote.transact(TRANSACTION_startServiceOnPeerWithFile2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Transaction codes are numbered up from FIRST_CALL_TRANSACTION in declaration order. Both
         * processes must use the same values; a code that differs lands in the wrong case or in
         * super.onTransact.
         */
        static final int TRANSACTION_newPeerIntent = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_startActivityOnPeer = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_startActivityOnPeer2 = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_sendBroadcastOnPeer = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_sendBroadcastOnPeer2 = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_startServiceOnPeer = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_startServiceOnPeer2 = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_startServiceOnPeerWithFile = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_startServiceOnPeerWithFile2 = (IBinder.FIRST_CALL_TRANSACTION + 8);
    }
}
