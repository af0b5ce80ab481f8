/*
 * Defines a binder interface through which download events for languages (start, progress,
 * success, cancel, error) cross process boundaries. Stub is the receiving side: onTransact checks
 * the interface token, rebuilds the arguments from the parcel and calls the abstract method a
 * subclass implements. Proxy is the sending side: each method writes the token, then for every
 * parcelable argument a presence int (1 or 0) followed by its payload, then any plain ints, and
 * sends a one-way transaction. Both sides must use the same transaction codes and the same write
 * and read order. asInterface decides which side a caller gets.
 */
package com.myscript.atk.resourcemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.myscript.atk.resourcemanager.exception.ResourceManagerThrowable;

public abstract interface ResourceManagerGlobalDownloadsCallback extends IInterface
{
  public abstract void onLanguageDownloadStart(Language language)
    throws RemoteException;

  public abstract void onLanguageDownloadProgress(Language language, int downloadedBytes, int totalBytes)
    throws RemoteException;

  public abstract void onLanguageDownloadSuccess(Language language)
    throws RemoteException;

  public abstract void onLanguageDownloadCanceled(Language language)
    throws RemoteException;

  public abstract void onLanguageDownloadError(Language language, ResourceManagerThrowable throwable)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ResourceManagerGlobalDownloadsCallback
  {
    /**
     * Interface descriptor; the same literal is written by each Proxy call as the token, checked
     * by enforceInterface, and returned for INTERFACE_TRANSACTION.
     */
    private static final String DESCRIPTOR = "com.myscript.atk.resourcemanager.ResourceManagerGlobalDownloadsCallback";
    /**
     * Transaction codes shared by Proxy.transact and the onTransact cases, starting at 1, which
     * equals IBinder.FIRST_CALL_TRANSACTION.
     */
    static final int TRANSACTION_onLanguageDownloadStart = 1;
    static final int TRANSACTION_onLanguageDownloadProgress = 2;
    static final int TRANSACTION_onLanguageDownloadSuccess = 3;
    static final int TRANSACTION_onLanguageDownloadCanceled = 4;
    static final int TRANSACTION_onLanguageDownloadError = 5;

    /**
     * Attaching the descriptor lets queryLocalInterface return this object in the same process, so
     * asInterface can skip parceling.
     */
    public Stub()
    {
      attachInterface(this, "com.myscript.atk.resourcemanager.ResourceManagerGlobalDownloadsCallback");
    }

    /**
     * Null binder gives null; a binder whose local interface implements this type is returned
     * directly; any other binder is wrapped in a Proxy that parcels each call.
     */
    public static ResourceManagerGlobalDownloadsCallback asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface("com.myscript.atk.resourcemanager.ResourceManagerGlobalDownloadsCallback");
      if ((iin != null) && ((iin instanceof ResourceManagerGlobalDownloadsCallback))) {
        return (ResourceManagerGlobalDownloadsCallback)iin;
      }
      return new Proxy(obj);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Every case returns true without writing a reply, consistent with the one-way calls Proxy
     * makes.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      Language _arg0;
      switch (code)
      {
      // Answers a descriptor query by writing the interface name into the reply.
      case IBinder.INTERFACE_TRANSACTION:
        reply.writeString("com.myscript.atk.resourcemanager.ResourceManagerGlobalDownloadsCallback");
        return true;
      case TRANSACTION_onLanguageDownloadStart:
        data.enforceInterface("com.myscript.atk.resourcemanager.ResourceManagerGlobalDownloadsCallback");
        _arg0 = null;
        // A 0 marker means the sender passed a null language, so _arg0 stays null and the method
        // is called with null.
        if (data.readInt() != 0) {
          _arg0 = Language.CREATOR.createFromParcel(data);
        }
        onLanguageDownloadStart(_arg0);
        return true;
      case TRANSACTION_onLanguageDownloadProgress:
        data.enforceInterface("com.myscript.atk.resourcemanager.ResourceManagerGlobalDownloadsCallback");
        _arg0 = null;
        if (data.readInt() != 0) {
          _arg0 = Language.CREATOR.createFromParcel(data);
        }
        // Java evaluates arguments left to right, so downloadedBytes is read before totalBytes,
        // matching Proxy's write order.
        onLanguageDownloadProgress(_arg0, data.readInt(), data.readInt());
        return true;
      case TRANSACTION_onLanguageDownloadSuccess:
        data.enforceInterface("com.myscript.atk.resourcemanager.ResourceManagerGlobalDownloadsCallback");
        _arg0 = null;
        if (data.readInt() != 0) {
          _arg0 = Language.CREATOR.createFromParcel(data);
        }
        onLanguageDownloadSuccess(_arg0);
        return true;
      case TRANSACTION_onLanguageDownloadCanceled:
        data.enforceInterface("com.myscript.atk.resourcemanager.ResourceManagerGlobalDownloadsCallback");
        _arg0 = null;
        if (data.readInt() != 0) {
          _arg0 = Language.CREATOR.createFromParcel(data);
        }
        onLanguageDownloadCanceled(_arg0);
        return true;
      case TRANSACTION_onLanguageDownloadError:
        data.enforceInterface("com.myscript.atk.resourcemanager.ResourceManagerGlobalDownloadsCallback");
        _arg0 = null;
        if (data.readInt() != 0) {
          _arg0 = Language.CREATOR.createFromParcel(data);
        }
        // The throwable has its own presence marker, read after the language payload; a 0 passes
        // null to onLanguageDownloadError.
        ResourceManagerThrowable _arg1 = null;
        if (data.readInt() != 0) {
          _arg1 = ResourceManagerThrowable.CREATOR.createFromParcel(data);
        }
        onLanguageDownloadError(_arg0, _arg1);
        return true;
      }
      // Codes not listed here go to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Sending side wrapped around a binder from another process; it holds no state beyond that
     * binder.
     */
    private static class Proxy
      implements ResourceManagerGlobalDownloadsCallback
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getInterfaceDescriptor() {
        return "com.myscript.atk.resourcemanager.ResourceManagerGlobalDownloadsCallback";
      }

      public void onLanguageDownloadStart(Language language) throws RemoteException {
        // The parcel comes from Android's pool and is recycled in finally, even if writing or
        // transact throws.
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.myscript.atk.resourcemanager.ResourceManagerGlobalDownloadsCallback");
          // Presence marker: 1 followed by the language's own parcel data, or 0 alone for null,
          // which the receiver reads back as null.
          if (language != null) {
            _data.writeInt(1);
            language.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          // FLAG_ONEWAY: no reply parcel is passed and the call does not block on the
          // receiver.
          this.mRemote.transact(TRANSACTION_onLanguageDownloadStart, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }

      /**
       * Layout is token, language marker, optional language payload, downloadedBytes, totalBytes.
       */
      public void onLanguageDownloadProgress(Language language, int downloadedBytes, int totalBytes) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.myscript.atk.resourcemanager.ResourceManagerGlobalDownloadsCallback");
          if (language != null) {
            _data.writeInt(1);
            language.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          // Written after the language marker and payload, matching the read order of its case in
          // onTransact.
          _data.writeInt(downloadedBytes);
          _data.writeInt(totalBytes);
          this.mRemote.transact(TRANSACTION_onLanguageDownloadProgress, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }

      public void onLanguageDownloadSuccess(Language language) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.myscript.atk.resourcemanager.ResourceManagerGlobalDownloadsCallback");
          if (language != null) {
            _data.writeInt(1);
            language.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          this.mRemote.transact(TRANSACTION_onLanguageDownloadSuccess, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }

      public void onLanguageDownloadCanceled(Language language) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.myscript.atk.resourcemanager.ResourceManagerGlobalDownloadsCallback");
          if (language != null) {
            _data.writeInt(1);
            language.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          this.mRemote.transact(TRANSACTION_onLanguageDownloadCanceled, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }

      /**
       * The two parcelables are written in the same order the receiver reads them, each with its
       * own marker, so either one can be null independently.
       */
      public void onLanguageDownloadError(Language language, ResourceManagerThrowable exception) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken("com.myscript.atk.resourcemanager.ResourceManagerGlobalDownloadsCallback");
          if (language != null) {
            _data.writeInt(1);
            language.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          if (exception != null) {
            _data.writeInt(1);
            exception.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          // Sent one-way like the other calls, so a failure inside the receiver's handler is not
          // reported back to this caller.
          this.mRemote.transact(TRANSACTION_onLanguageDownloadError, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
          _data.recycle();
        }
      }
    }
  }
}
