/*
 * Carries ten service calls across a binder: each method has a transaction code, a Stub case that
 * reads the arguments and writes the result, and a Proxy method that writes the arguments and
 * reads the result. A Language argument or result travels as an int presence flag, 1 or 0,
 * followed when 1 by the Language's own parcel fields, so a null Language survives the trip. Lists
 * go as typed lists or string lists, and callbacks go as strong binders that the Stub wraps again
 * with their own Stub.asInterface. Every Proxy call is a blocking two-way transaction that
 * recycles both of its parcels in finally.
 */
package com.myscript.atk.resourcemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.myscript.atk.resourcemanager.callback.ResourceManagerDownloadCallback;

import java.util.List;

/**
 * Binder interface of the ResourceManager service, used by ResourceManagerConnection. A client in
 * the service's own process gets the Stub itself from asInterface; another process gets a Proxy
 * that parcels each call. Callbacks travel as binders.
 */
public interface ResourceManagerApi extends IInterface {

    int registerCallback(ResourceManagerGlobalDownloadsCallback callback) throws RemoteException;

    void unregisterCallback(int callbackId) throws RemoteException;

    void download(Language language, ResourceManagerDownloadCallback callback, int callbackId) throws RemoteException;

    void cancelDownload(Language language) throws RemoteException;

    List<Language> getCurrentDownloads() throws RemoteException;

    void deleteLanguage(Language language) throws RemoteException;

    List<String> getConfPaths() throws RemoteException;

    String updateLanguageList() throws RemoteException;

    Language updateLanguage(Language language) throws RemoteException;

    void clearPendingProgressCallbacks(int callbackId) throws RemoteException;

    abstract class Stub extends Binder implements ResourceManagerApi {

        private static final String DESCRIPTOR = "com.myscript.atk.resourcemanager.ResourceManagerApi";

        /**
         * Codes follow the method order, +0 for registerCallback up to +9 for
         * clearPendingProgressCallbacks; Stub and Proxy both use these constants, so a renumbering
         * must reach both sides of the connection at once.
         */
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_download = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_cancelDownload = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getCurrentDownloads = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_deleteLanguage = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getConfPaths = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_updateLanguageList = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_updateLanguage = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_clearPendingProgressCallbacks = (IBinder.FIRST_CALL_TRANSACTION + 9);

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // return it to a caller in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, a Proxy otherwise, and
         * null for a null binder.
         */
        public static ResourceManagerApi asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // Non-null only when the binder is a local object registered under DESCRIPTOR; a
            // binder from another process yields null here.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ResourceManagerApi) {
                return (ResourceManagerApi) iInterface;
            }
            // The Proxy forwards every call through transact on the remote binder.
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answering with the descriptor lets a caller check which interface this
                    // binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // Reads the token the Proxy wrote first and rejects a parcel whose token does
                    // not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // The binder the Proxy wrote is turned back into a callable callback, so the
                    // service can call the client back through it.
                    ResourceManagerGlobalDownloadsCallback _callback = ResourceManagerGlobalDownloadsCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = this.registerCallback(_callback);
                    reply.writeNoException();
                    // The id follows writeNoException, matching the Proxy's readException then
                    // readInt.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    int _callbackId = data.readInt();
                    this.unregisterCallback(_callbackId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_download: {
                    data.enforceInterface(DESCRIPTOR);
                    Language _language = null;
                    // A 0 flag means the caller passed null and no Language fields follow.
                    // Example: download(null, cb, 7) writes the token, 0, the callback binder and
                    // 7; this case reads 0, leaves _language null, then reads the binder and 7.
                    if (data.readInt() != 0) {
                      // CREATOR reads key, name and the three flag bytes in the order
                      // Language.writeToParcel wrote them, so both processes must share the same
                      // Language layout.
                      _language = Language.CREATOR.createFromParcel(data);
                    }
                    // The callback comes after the language and before the id, the exact order of
                    // the Proxy's writes in download.
                    ResourceManagerDownloadCallback _callback = ResourceManagerDownloadCallback.Stub.asInterface(data.readStrongBinder());
                    int _callbackId = data.readInt();
                    this.download(_language, _callback, _callbackId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    Language _language = null;
                    if (data.readInt() != 0) {
                      _language = Language.CREATOR.createFromParcel(data);
                    }
                    this.cancelDownload(_language);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentDownloads: {
                    data.enforceInterface(DESCRIPTOR);
                    List<Language> _result = this.getCurrentDownloads();
                    reply.writeNoException();
                    // writeTypedList writes the count and then each Language with its
                    // writeToParcel; a null list is written as a count of -1.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_deleteLanguage: {
                    data.enforceInterface(DESCRIPTOR);
                    Language _language = null;
                    if (data.readInt() != 0) {
                      _language = Language.CREATOR.createFromParcel(data);
                    }
                    this.deleteLanguage(_language);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getConfPaths: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = this.getConfPaths();
                    reply.writeNoException();
                    // Strings are written as a count followed by each string, so the Proxy can
                    // rebuild the list with createStringArrayList.
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_updateLanguageList: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.updateLanguageList();
                    reply.writeNoException();
                    // A null string result is written and read back as null.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_updateLanguage: {
                    data.enforceInterface(DESCRIPTOR);
                    Language _language = null;
                    if (data.readInt() != 0) {
                      _language = Language.CREATOR.createFromParcel(data);
                    }
                    Language _result = this.updateLanguage(_language);
                    reply.writeNoException();
                    // The result uses the same presence flag as the arguments, so a null Language
                    // from the service reaches the caller as null.
                    if (_result != null) {
                        reply.writeInt(1);
                        // The return-value flag is passed on, but Language.writeToParcel ignores
                        // its flags argument, so the bytes are the same as for an argument.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_clearPendingProgressCallbacks: {
                    data.enforceInterface(DESCRIPTOR);
                    int _callbackId = data.readInt();
                    this.clearPendingProgressCallbacks(_callbackId);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ResourceManagerApi {

            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int registerCallback(ResourceManagerGlobalDownloadsCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flag 0 makes this a blocking two-way call that waits until the service's
                    // onTransact has returned.
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, because the id follows the no-exception
                    // marker in the reply.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void unregisterCallback(int callbackId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(callbackId);
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void download(Language language, ResourceManagerDownloadCallback callback, int callbackId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The presence flag lets the Stub tell a null language from a written one
                    // before it reads any Language fields.
                    if (language != null) {
                      _data.writeInt(1);
                      language.writeToParcel(_data, 0);
                    } else {
                      _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // The id is written last, after the callback binder, matching the Stub's
                    // reads.
                    _data.writeInt(callbackId);
                    mRemote.transact(Stub.TRANSACTION_download, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelDownload(Language language) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (language != null) {
                      _data.writeInt(1);
                      // Flags 0 are passed since this Language is an argument, not a return value.
                      language.writeToParcel(_data, 0);
                    } else {
                      _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_cancelDownload, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<Language> getCurrentDownloads() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<Language> _result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentDownloads, _data, _reply, 0);
                    _reply.readException();
                    // createTypedArrayList reads the count and builds each Language with CREATOR;
                    // a count of -1 yields null, so a caller can get a null list.
                    _result = _reply.createTypedArrayList(Language.CREATOR);
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void deleteLanguage(Language language) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (language != null) {
                      _data.writeInt(1);
                      language.writeToParcel(_data, 0);
                    } else {
                      _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_deleteLanguage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getConfPaths() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<String> _result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getConfPaths, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilds the list from the count and strings written by writeStringList; a
                    // -1 count gives null.
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String updateLanguageList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_updateLanguageList, _data, _reply, 0);
                    _reply.readException();
                    // May be null when the service returned null.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Language updateLanguage(Language language) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Language _result = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (language != null) {
                      _data.writeInt(1);
                      language.writeToParcel(_data, 0);
                    } else {
                      _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_updateLanguage, _data, _reply, 0);
                    _reply.readException();
                    // A 0 flag means the service returned null, and _result stays null.
                    if (_reply.readInt() != 0) {
                        _result = Language.CREATOR.createFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void clearPendingProgressCallbacks(int callbackId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The id is the only argument and follows the interface token.
                    _data.writeInt(callbackId);
                    mRemote.transact(Stub.TRANSACTION_clearPendingProgressCallbacks, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
