/*
 * Wraps a bound resource-manager service so callers can manage languages without handling binder
 * errors. The constructor blocks until the binder arrives and registers the global download
 * callback proxy, keeping the returned ID for later calls. Most methods forward one remote call,
 * log any RemoteException and return a fallback value. downloadLanguage instead returns a pending
 * result whose get() starts the download and blocks on a Waiter until a callback reports an
 * outcome. Pending results register through the shared handler so that disconnect can cancel them
 * before it unregisters callbacks and unbinds.
 */
package com.myscript.atk.resourcemanager;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.myscript.atk.resourcemanager.callback.DownloadCallback;
import com.myscript.atk.resourcemanager.internal.connection.BlockingServiceConnection;
import com.myscript.atk.resourcemanager.internal.proxy.DownloadCallbackProxy;
import com.myscript.atk.resourcemanager.internal.proxy.GlobalDownloadCallbackProxy;
import com.myscript.atk.resourcemanager.internal.task.PendingProgressResultBase;
import com.myscript.atk.resourcemanager.internal.task.PendingResultBase;
import com.myscript.atk.resourcemanager.internal.utils.LogUtil;
import com.myscript.atk.resourcemanager.task.PendingProgressResult;
import com.myscript.atk.resourcemanager.task.PendingResult;

import java.util.ArrayList;
import java.util.List;

public class ResourceManagerConnection
{
  private static final String TAG = LogUtil.makeLogTag("ResourceManagerConnection");
  private static final boolean DBG = false;
  /**
   * Remote interface built from the connection's binder; every call on it can throw
   * RemoteException.
   */
  private final ResourceManagerApi mService;
  /**
   * Holds the results the handler below adds and removes, so disconnect can cancel whatever is
   * still outstanding.
   */
  private final List<PendingResult<?>> mPendingResults;
  private GlobalDownloadCallbackProxy mResourceManagerDownloadCallbacksProxy;
  private ServiceConnection mConnection;
  /**
   * ID returned when the global callback proxy is registered; passed to download,
   * unregisterCallback and clearPendingProgressCallbacks.
   */
  private int mDownloadCallbackID;
  /**
   * Given to each pending result; register and unregister keep mPendingResults in step with the
   * live results.
   */
  private final PendingResultBase.PendingResultHandler mPendingResultHandler = new PendingResultBase.PendingResultHandler()
  {
    public void registerPendingResult(PendingResult<?> pendingResult)
    {
      ResourceManagerConnection.this.mPendingResults.add(pendingResult);
    }

    public void unregisterPendingResult(PendingResult<?> pendingResult)
    {
      ResourceManagerConnection.this.mPendingResults.remove(pendingResult);
    }

    // A throwable with no caller left to receive it is only logged.
    public void onOrfanException(Throwable throwable)
    {
      Log.e(TAG, throwable.getMessage(), throwable);
    }
  };

  /**
   * waitForBinder blocks until the service is bound, which is why this can throw
   * InterruptedException; a RemoteException from registering the callback proxy propagates to the
   * caller.
   */
  public ResourceManagerConnection(BlockingServiceConnection connection, GlobalDownloadCallbackProxy resourceManagerDownloadCallbacksProxy)
    throws InterruptedException, RemoteException
  {
    this.mConnection = connection;
    this.mResourceManagerDownloadCallbacksProxy = resourceManagerDownloadCallbacksProxy;
    this.mService = ResourceManagerApi.Stub.asInterface(connection.waitForBinder());
    this.mDownloadCallbackID = this.mService.registerCallback(this.mResourceManagerDownloadCallbacksProxy);
    this.mPendingResults = new ArrayList<>();
  }

  /**
   * Cancels local pending results first, then drops the service-side callback registration and
   * leftover progress callbacks while the binder is still usable, and unbinds last.
   */
  public void disconnect(Context context)
  {
    cancelPendingResults();
    try
    {
      this.mService.unregisterCallback(this.mDownloadCallbackID);
    } catch (RemoteException e) {
      Log.e(TAG, "Error while unregistering callbacks", e);
    }
    clearPendingProgressCallbacks();
    context.unbindService(this.mConnection);
    this.mConnection = null;
    this.mResourceManagerDownloadCallbacksProxy = null;
  }

  /**
   * Cancels each tracked result, then empties the list.
   */
  private void cancelPendingResults()
  {
    for (PendingResult<?> currentPendingResult : this.mPendingResults) {
      currentPendingResult.cancel();
    }
    this.mPendingResults.clear();
  }

  /**
   * Asks the service to delete, then returns the language as updateLanguage reports it afterwards;
   * returns null if either remote call fails.
   */
  public Language deleteLanguage(Language language) {
    try
    {
      this.mService.deleteLanguage(language);

      return this.mService.updateLanguage(language);
    } catch (RemoteException e) {
      Log.e(TAG, "Error while deleting language from service " + language, e);
    }return null;
  }

  /**
   * Starts from an empty list so callers get that instead of an exception when the remote call
   * fails.
   */
  public List<String> getConfPaths()
  {
    List<String> confPaths = new ArrayList<>();
    try {
      confPaths = this.mService.getConfPaths();
    } catch (RemoteException e) {
      Log.e(TAG, "Error while getting conf paths from service", e);
    }
    return confPaths;
  }

  /**
   * Returns the service's string, or null when the remote call fails.
   */
  public String updateLanguageList() {
    String error = null;
    try {
      error = this.mService.updateLanguageList();
    } catch (RemoteException e) {
      Log.e(TAG, "Error while updating language list from service", e);
    }
    return error;
  }

  /**
   * The download is requested inside get(), not here; get() then blocks until a callback reports
   * success, cancel, error or removal.
   */
  public PendingProgressResult<Language> downloadLanguage(final Language language)
  {
    return new PendingProgressResultBase<Language>(this.mPendingResultHandler) {
      protected Language get() throws Exception {
        // A new Waiter for each get() acts as both the monitor and the outcome flag.
        final ResourceManagerConnection.Waiter lock = new ResourceManagerConnection.Waiter();
        lock.mStatus = Waiter.WAITING;

        // Each terminal callback sets the status under the lock and calls notifyAll so the waiting
        // get() wakes; on error, onFailure reports the exception before the waiter is released.
        DownloadCallback downloadCallback = new DownloadCallback() {
          public void onLanguageDownloadSuccess(Language language) {
            synchronized (lock) {
              lock.mStatus = Waiter.SUCCESS;
              lock.notifyAll();
            }
          }

          public void onLanguageDownloadProgress(Language language, int downloadedBytes, int totalBytes) {
            notifyProgress(language, downloadedBytes, totalBytes);
          }

          public void onLanguageDownloadCanceled(Language language) {
            synchronized (lock) {
              lock.mStatus = Waiter.CANCEL;
              lock.notifyAll();
            }
          }

          public void onLanguageDownloadError(Language language, Throwable exception) {
            onFailure(exception);
            synchronized (lock) {
              lock.mStatus = Waiter.ERROR;
              lock.notifyAll();
            }
          }

          public void onRemoveCallback(Language language)
          {
            synchronized (lock) {
              lock.mStatus = Waiter.TERMINATE;
              lock.notifyAll();
            }

          }

        };
        DownloadCallbackProxy callback = new DownloadCallbackProxy(downloadCallback);
        ResourceManagerConnection.this.mService.download(language, callback, ResourceManagerConnection.this.mDownloadCallbackID);
        // Status changes only under this lock, so a callback that fires before wait() leaves the
        // status non-WAITING and the loop does not block; the loop also absorbs spurious wakeups.
        synchronized (lock)
        {
          while (lock.mStatus == Waiter.WAITING) {
            lock.wait();
          }
        }
        // Only SUCCESS returns a refreshed language; ERROR, CANCEL and TERMINATE all return null.
        if (lock.mStatus == Waiter.SUCCESS) {
          return ResourceManagerConnection.this.mService.updateLanguage(language);
        }

        return null;
      }
    };
  }

  public void cancelDownload(Language language)
  {
    try {
      this.mService.cancelDownload(language);
    } catch (RemoteException e) {
      Log.e(TAG, "Error while cancelling download from service " + language, e);
    }
  }

  /**
   * Falls back to a new empty list when the remote call fails.
   */
  public List<Language> getDownloadingLanguages() {
    try {
      return this.mService.getCurrentDownloads();
    } catch (RemoteException e) {
      Log.e(TAG, "Error while getting current downloads from service", e);
    }
    return new ArrayList<>();
  }

  private void clearPendingProgressCallbacks()
  {
    try {
      this.mService.clearPendingProgressCallbacks(this.mDownloadCallbackID);
    } catch (RemoteException e) {
      Log.e(TAG, "Error while clearing remaining PendingProgressResult callbacks from service", e);
    }
  }

  /**
   * WAITING (-1) is the only non-terminal status; each callback replaces it with one of the four
   * terminal values.
   */
  static class Waiter
  {
    final static int SUCCESS = 0;
    final static int ERROR = 1;
    final static int CANCEL = 2;
    final static int TERMINATE = 3;
    final static int WAITING = -1;
    int mStatus;
  }
}
