/*
 * Routes download events for a language to two audiences: in-process DownloadListener objects kept
 * in a list, and per-language ResourceManagerDownloadCallback sets kept in a concurrent map. For
 * each event, listeners are called first, then the callbacks registered for that language. Start
 * and per-file success reach listeners only. Cancel, success and error also unregister each
 * callback once it has been told, so a callback added for one download hears one terminal event.
 * Callers register callbacks before the download events arrive, and terminateDownloadCallbacks or
 * removeDownloadCallbacks detach them early.
 */
package com.myscript.atk.resourcemanager.internal.manager;

import android.os.RemoteException;
import android.util.Log;

import com.myscript.atk.resourcemanager.Language;
import com.myscript.atk.resourcemanager.callback.ResourceManagerDownloadCallback;
import com.myscript.atk.resourcemanager.exception.ResourceManagerThrowable;
import com.myscript.atk.resourcemanager.internal.utils.LogUtil;
import com.myscript.atk.resourcemanager.listener.DownloadListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Fans download events out to in-process listeners and per-language callbacks. A callback throwing
 * RemoteException is logged and the remaining callbacks still run.
 */
public class DownloadEventManager
{
  private static final boolean DBG = false;

  private static final String TAG = LogUtil.makeLogTag("DownloadEventManager");

  /**
   * Plain ArrayList kept newest-first. A listener added twice is stored twice and notified twice,
   * and removeDownloadListener drops only its first occurrence.
   */
  private final List<DownloadListener> mDownloadListeners = new ArrayList<>();

  /**
   * Callback sets are CopyOnWriteArraySet, so loops iterate a snapshot and removing a callback
   * mid-loop does not throw. The same callback registered twice is stored once.
   */
  private final Map<Language, Collection<ResourceManagerDownloadCallback>> mLanguageDownloadCallbacks = new ConcurrentHashMap<>();

  public void addDownloadListener(DownloadListener downloadListener)
  {
    // Inserted at the front, so the newest listener is notified first.
    mDownloadListeners.add(0, downloadListener);
  }

  public void addDownloadCallback(Language language, ResourceManagerDownloadCallback downloadCallback)
  {
    Collection<ResourceManagerDownloadCallback> resourceManagerDownloadCallbacks = mLanguageDownloadCallbacks.get(language);
    // The set for a language is created on first registration and stays in the map until
    // removeDownloadCallbacks runs. Removing the last callback one by one leaves an empty set
    // behind rather than dropping the entry.
    if (resourceManagerDownloadCallbacks == null)
    {
      resourceManagerDownloadCallbacks = new CopyOnWriteArraySet<>();
      mLanguageDownloadCallbacks.put(language, resourceManagerDownloadCallbacks);
    }

    resourceManagerDownloadCallbacks.add(downloadCallback);
  }

  public void removeDownloadListener(DownloadListener downloadListener)
  {
    mDownloadListeners.remove(downloadListener);
  }

  public void removeDownloadCallback(Language language, ResourceManagerDownloadCallback downloadCallback)
  {
    Collection<ResourceManagerDownloadCallback> resourceManagerDownloadCallbacks = mLanguageDownloadCallbacks.get(language);
    // An unknown language or an unregistered callback makes this a no-op.
    if (resourceManagerDownloadCallbacks != null)
    {
      resourceManagerDownloadCallbacks.remove(downloadCallback);
    }
  }

  /**
   * Clears the set before dropping the entry, so anyone still holding the collection sees it
   * empty.
   */
  public void removeDownloadCallbacks(Language language)
  {
    Collection<ResourceManagerDownloadCallback> resourceManagerDownloadCallbacks = mLanguageDownloadCallbacks.get(language);
    if (resourceManagerDownloadCallbacks != null)
    {
      resourceManagerDownloadCallbacks.clear();
    }

    // Runs even when no set was found; removing an absent key from the map does nothing.
    mLanguageDownloadCallbacks.remove(language);
  }

  /**
   * Tells each callback it is being removed. One whose call throws is still dropped by the final
   * clear, but the empty set stays in the map.
   */
  public void terminateDownloadCallbacks(Language language)
  {
    Collection<ResourceManagerDownloadCallback> resourceManagerDownloadCallbacks = mLanguageDownloadCallbacks.get(language);
    if (resourceManagerDownloadCallbacks != null)
    {
      for (ResourceManagerDownloadCallback resourceManagerDownloadCallback : resourceManagerDownloadCallbacks)
      {
        try
        {
          resourceManagerDownloadCallback.onRemoveCallback(language);
          // removeDownloadCallback looks the set up again by language, so it changes the same
          // collection this loop walks. The loop still visits every callback, because it iterates
          // a copy-on-write snapshot.
          removeDownloadCallback(language, resourceManagerDownloadCallback);
        }
        catch (RemoteException e)
        {
          Log.e(TAG, "Error while accessing remote service", e);
        }
      }

      resourceManagerDownloadCallbacks.clear();
    }
  }

  /**
   * Start and per-file events reach listeners only, never callbacks.
   */
  public void dispatchStart(Language language)
  {
    for (DownloadListener downloadListener : mDownloadListeners)
    {
      downloadListener.onDownloadStart(language);
    }
  }

  /**
   * Cancel, success and error are terminal. Each callback is removed once it has been notified,
   * but one that throws RemoteException stays registered.
   */
  public void dispatchCanceled(Language language)
  {
    // An unchecked exception thrown by a listener is not caught here, so it ends the dispatch
    // before any callback is reached.
    for (DownloadListener downloadListener : mDownloadListeners)
    {
      downloadListener.onDownloadCanceled(language);
    }

    Collection<ResourceManagerDownloadCallback> resourceManagerDownloadCallbacks = mLanguageDownloadCallbacks.get(language);
    if (resourceManagerDownloadCallbacks != null)
    {
      for (ResourceManagerDownloadCallback resourceManagerDownloadCallback : resourceManagerDownloadCallbacks)
      {
        try
        {
          resourceManagerDownloadCallback.onLanguageDownloadCanceled(language);
          // Removal comes only after the call returns normally. Example: with callbacks A and B
          // for one language, both succeeding, the set ends empty but remains in the map.
          removeDownloadCallback(language, resourceManagerDownloadCallback);
        }
        catch (RemoteException e)
        {
          Log.e(TAG, "Error while accessing remote service", e);
        }
      }
    }
  }

  /**
   * Carries the download id so listeners can react to each finished file before the language-wide
   * success event.
   */
  public void dispatchEachFileSuccess(Language language, long downloadId)
  {
    for (DownloadListener downloadListener : mDownloadListeners)
    {
      downloadListener.onDownloadEachFileSuccess(language, downloadId);
    }
  }

  public void dispatchSuccess(Language language)
  {
    for (DownloadListener downloadListener : mDownloadListeners)
    {
      downloadListener.onDownloadSuccess(language);
    }

    Collection<ResourceManagerDownloadCallback> resourceManagerDownloadCallbacks = mLanguageDownloadCallbacks.get(language);
    if (resourceManagerDownloadCallbacks != null)
    {
      for (ResourceManagerDownloadCallback resourceManagerDownloadCallback : resourceManagerDownloadCallbacks)
      {
        try
        {
          // Example: with callbacks A and B where B throws RemoteException, A is called and
          // removed, while B is logged and stays registered. B would then also receive the next
          // terminal event for this language.
          resourceManagerDownloadCallback.onLanguageDownloadSuccess(language);
          removeDownloadCallback(language, resourceManagerDownloadCallback);
        }
        catch (RemoteException e)
        {
          Log.e(TAG, "Error while accessing remote service", e);
        }
      }
    }
  }

  /**
   * Progress keeps callbacks registered, so they keep getting updates until a terminal event.
   */
  public void dispatchProgress(Language language, int max, int progress)
  {
    for (DownloadListener downloadListener : mDownloadListeners)
    {
      downloadListener.onDownloadProgress(language, max, progress);
    }

    // Same lookup as in the terminal events. max and progress are passed to every listener and
    // callback exactly as received.
    Collection<ResourceManagerDownloadCallback> resourceManagerDownloadCallbacks = mLanguageDownloadCallbacks.get(language);
    if (resourceManagerDownloadCallbacks != null)
    {
      for (ResourceManagerDownloadCallback resourceManagerDownloadCallback : resourceManagerDownloadCallbacks)
      {
        try
        {
          resourceManagerDownloadCallback.onLanguageDownloadProgress(language, max, progress);
        }
        catch (RemoteException e)
        {
          Log.e(TAG, "Error while accessing remote service", e);
        }
      }
    }
  }

  public void dispatchError(Language language, ResourceManagerThrowable throwable)
  {
    for (DownloadListener downloadListener : mDownloadListeners)
    {
      downloadListener.onDownloadError(language, throwable);
    }

    Collection<ResourceManagerDownloadCallback> resourceManagerDownloadCallbacks = mLanguageDownloadCallbacks.get(language);
    if (resourceManagerDownloadCallbacks != null)
    {
      for (ResourceManagerDownloadCallback resourceManagerDownloadCallback : resourceManagerDownloadCallbacks)
      {
        try
        {
          // The same throwable instance goes to every listener and every callback. A callback is
          // unregistered only after it has accepted the error.
          resourceManagerDownloadCallback.onLanguageDownloadError(language, throwable);
          removeDownloadCallback(language, resourceManagerDownloadCallback);
        }
        catch (RemoteException e)
        {
          Log.e(TAG, "Error while accessing remote service", e);
        }
      }
    }
  }
}
