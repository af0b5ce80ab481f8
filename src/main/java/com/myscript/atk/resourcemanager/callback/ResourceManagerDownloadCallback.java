/*
 * Carries language download events (success, progress, cancel, error and callback removal) across
 * process boundaries through Android Binder. Stub is the receiving side: a Binder whose onTransact
 * checks the interface token, unpacks the arguments from the Parcel by transaction code and hands
 * them to the abstract callback methods a subclass implements. Proxy is the sending side: it packs
 * the same arguments, in the same order, into a Parcel and sends them as one-way transactions
 * through the remote IBinder. asInterface picks between the local Stub and a new Proxy. Each
 * method's transaction code and argument order must match exactly on both sides.
 */
package com.myscript.atk.resourcemanager.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.myscript.atk.resourcemanager.Language;
import com.myscript.atk.resourcemanager.exception.ResourceManagerThrowable;

/**
 * Interface used to listen to ResourceManager download callbacks.
 */
public interface ResourceManagerDownloadCallback extends IInterface {

    /**
     * Callback's method called on language download success.
     *
     * @param language The language related to this callback
     * @throws RemoteException
     */
    void onLanguageDownloadSuccess(Language language) throws RemoteException;

    /**
     * Callback's method called on progress of the language download.
     *
     * @param language      The language related to this callback
     * @param downloadedKb  downloaded data
     * @param remainingKb   remaining data to be downloaded
     * @throws RemoteException
     */
    void onLanguageDownloadProgress(Language language,
                                    int downloadedKb,
                                    int remainingKb) throws RemoteException;

    /**
     * Callback's method called on language download canceled.
     *
     * @param language The language related to this callback
     * @throws RemoteException
     */
    void onLanguageDownloadCanceled(Language language) throws RemoteException;

    /**
     * Callback's method called on language download error.
     *
     * @param language The language related to this callback
     * @param throwable The error thrown during the download process.
     * @throws RemoteException
     */
    void onLanguageDownloadError(Language language, ResourceManagerThrowable throwable) throws RemoteException;

    /**
     * Callback's method called to indicate to the system the ability to remove the corresponding callback for the specified language.
     *
     * @param language  The language related to this callback
     * @throws RemoteException
     */
    void onRemoveCallback(Language language) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements ResourceManagerDownloadCallback {

        /**
         * Each Proxy call writes this descriptor as the interface token, and onTransact checks it
         * with enforceInterface. It is also the key that attachInterface registers, which is how
         * queryLocalInterface finds a Stub in the same process.
         */
        private static final String DESCRIPTOR = "com.myscript.atk.resourcemanager.callback.ResourceManagerDownloadCallback";

        /**
         * The codes are offsets 0 to 4 from FIRST_CALL_TRANSACTION, so onLanguageDownloadError,
         * for example, is FIRST_CALL_TRANSACTION + 3. Stub and Proxy both use these constants, so
         * renumbering them changes the wire contract for any peer built against the old values.
         */
        static final int TRANSACTION_onLanguageDownloadSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onLanguageDownloadProgress = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onLanguageDownloadCanceled = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onLanguageDownloadError = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onRemoveCallback = (IBinder.FIRST_CALL_TRANSACTION + 4);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets asInterface return it directly, with
            // no Proxy and no marshalling, when the binder lives in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an {@link ResourceManagerDownloadCallback} interface, generating a
         * proxy if needed.
         *
         * @param iBinder The binder
         * @return The resource manager download callback
         */
        public static ResourceManagerDownloadCallback asInterface(IBinder iBinder) {
            // A null binder gives a null callback rather than a Proxy around nothing.
            if ((iBinder == null)) {
                return null;
            }
            // A binder created in this process returns its attached Stub here, so calls run as
            // plain method calls; a binder from another process returns null and falls through to
            // a new Proxy.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (((iInterface != null) && (iInterface instanceof ResourceManagerDownloadCallback))) {
                return ((ResourceManagerDownloadCallback) iInterface);
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case reads the arguments in exactly the order the matching Proxy method wrote
            // them; reading out of order would misread the parcel. Nothing is written to reply for
            // these codes, which matches the one-way sends in Proxy.
            switch (code) {
                case TRANSACTION_onLanguageDownloadSuccess: {
                    // enforceInterface consumes the leading token and throws SecurityException
                    // when it differs from DESCRIPTOR, so a parcel meant for another interface is
                    // rejected before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    final Language _arg0;
                    // A presence flag comes before each nullable Parcelable. Any nonzero value
                    // means a Language follows, built by its CREATOR; zero means null, and no
                    // Language data is read.
                    if ((0 != data.readInt())) {
                        _arg0 = Language.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onLanguageDownloadSuccess(_arg0);
                    return true;
                }
                case TRANSACTION_onLanguageDownloadProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    final Language _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Language.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    final int _arg1;
                    // For example, a Proxy call with downloadedKb 120 and remainingKb 380 writes
                    // the flag, then the Language, then 120, then 380, and here the two ints are
                    // read back in that order.
                    _arg1 = data.readInt();
                    final int _arg2;
                    _arg2 = data.readInt();
                    this.onLanguageDownloadProgress(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_onLanguageDownloadCanceled: {
                    data.enforceInterface(DESCRIPTOR);
                    final Language _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Language.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onLanguageDownloadCanceled(_arg0);
                    return true;
                }
                case TRANSACTION_onLanguageDownloadError: {
                    data.enforceInterface(DESCRIPTOR);
                    final Language _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Language.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The error carries two nullable objects, each with its own flag. A null
                    // language with a non-null throwable arrives as 0, then 1, then the
                    // throwable's fields.
                    final ResourceManagerThrowable _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = ResourceManagerThrowable.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onLanguageDownloadError(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onRemoveCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    final Language _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Language.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onRemoveCallback(_arg0);
                    return true;
                }
                // INTERFACE_TRANSACTION is the Binder query for an object's descriptor; replying
                // with DESCRIPTOR lets the remote side confirm which interface this binder
                // implements.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    // Any other code is left to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * The proxy keeps only the remote binder. Each method obtains a pooled Parcel, writes the
         * token and then the arguments, sends the transaction and recycles the parcel.
         */
        private static class Proxy implements ResourceManagerDownloadCallback {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returning the remote binder rather than the proxy means that passing this
                // callback on hands over the real underlying binder.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onLanguageDownloadSuccess(final Language language) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    // The token must come first, because enforceInterface in onTransact reads it
                    // before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (language != null) {
                        // The flag 1 tells onTransact that Language fields follow; 0 tells it to
                        // rebuild the argument as null.
                        data.writeInt(1);
                        language.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY sends the call without waiting for the receiver to run it, so no
                    // reply parcel is needed and null is passed.
                    mRemote.transact(Stub.TRANSACTION_onLanguageDownloadSuccess, data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    // Recycling in finally returns the parcel to the pool even when writeToParcel
                    // or transact throws.
                    data.recycle();
                }
            }

            @Override
            public void onLanguageDownloadProgress(final Language language, final int downloadedKb, final int remainingKb)
                    throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((language != null)) {
                        data.writeInt(1);
                        language.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The two ints follow the Language block in the order the Stub reads them,
                    // downloaded amount first and then remaining.
                    data.writeInt(downloadedKb);
                    data.writeInt(remainingKb);
                    mRemote.transact(Stub.TRANSACTION_onLanguageDownloadProgress, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onLanguageDownloadCanceled(final Language language) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((language != null)) {
                        data.writeInt(1);
                        language.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onLanguageDownloadCanceled, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onLanguageDownloadError(final Language language, final ResourceManagerThrowable throwable)
                    throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((language != null)) {
                        data.writeInt(1);
                        language.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The throwable gets its own presence flag after the Language block, matching
                    // the two separate reads in the Stub's error case.
                    if ((throwable != null)) {
                        data.writeInt(1);
                        throwable.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onLanguageDownloadError, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onRemoveCallback(final Language language) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((language != null)) {
                        data.writeInt(1);
                        language.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onRemoveCallback, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
