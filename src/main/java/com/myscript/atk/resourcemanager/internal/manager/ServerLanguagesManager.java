/*
 * Relays download events from a LanguagesDownloadManager to registered global download clients,
 * which are keyed by integer ids handed out in registration order. The constructor builds the
 * download manager over the repository manager inherited from LanguagesManager and registers the
 * inner listener with it. Start and progress events are forwarded as they arrive, while success,
 * error and cancel first refresh the language through updateLanguage. A client whose callback
 * throws RemoteException is dropped from the map after the loop, and in start, progress and
 * success any other exception is sent back to that client as a download error. Download, cancel
 * and progress-cleanup requests go straight to the download manager.
 */
package com.myscript.atk.resourcemanager.internal.manager;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.myscript.atk.resourcemanager.Language;
import com.myscript.atk.resourcemanager.ResourceManagerGlobalDownloadsCallback;
import com.myscript.atk.resourcemanager.bean.Repository;
import com.myscript.atk.resourcemanager.callback.ResourceManagerDownloadCallback;
import com.myscript.atk.resourcemanager.exception.ResourceManagerThrowable;
import com.myscript.atk.resourcemanager.internal.bean.DownloadInfo;
import com.myscript.atk.resourcemanager.internal.utils.LogUtil;
import com.myscript.atk.resourcemanager.listener.DownloadListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ServerLanguagesManager extends LanguagesManager {

	private static final String TAG = LogUtil.makeLogTag("ServerLanguagesManager");
	private static final boolean DBG = false;

	private final LanguagesDownloadManager mLanguagesDownloadManager;
	/**
	 * Next id to hand out; it starts at 0 and grows by one per registration, so ids are not reused
	 * after removal.
	 */
	private int mDownloadCallbackId = 0;
	/**
	 * Registered global clients by id, read by every listener method and changed by add, remove
	 * and the pruning of clients that threw RemoteException.
	 */
	private Map<Integer, ResourceManagerGlobalDownloadsCallback> mResourceManagerDownloadCallbacks = new HashMap<>();

    /**
     * Called by the download manager for each download event; each method fans the event out to
     * every registered client.
     */
    private final DownloadListener mDownloadListener = new DownloadListener() {
		@Override
		public void onDownloadStart(final Language language) {
			// With no clients there is nothing to notify, so the error set is not even allocated.
			if (mResourceManagerDownloadCallbacks.size() == 0)
				return;
			// Clients to drop are collected here and removed after the loop, because removing from
			// a HashMap while iterating its key set would throw ConcurrentModificationException.
			Set<Integer> clientsWithErrors = new HashSet<>();
			for (int clientId : mResourceManagerDownloadCallbacks.keySet()) {
				ResourceManagerGlobalDownloadsCallback callback = mResourceManagerDownloadCallbacks.get(clientId);
				// Registering a null callback stores a null value; such entries are skipped here
				// but stay in the map.
				if (callback != null) {
					try {
						callback.onLanguageDownloadStart(language);
					}
					catch (RemoteException e) {
						Log.e(TAG, "Error while accessing remote service", e);
						// A RemoteException marks this client for removal once the loop ends.
						clientsWithErrors.add(clientId);
					} catch (Exception e) {
						Log.e(TAG, "Something went wrong while starting the download of a language " + language, e);
						// Any other failure goes back to the same client as a download error, and
						// the client is kept.
						dispatchException(callback, language, e);
					}
				}
			}
			for (int clientId : clientsWithErrors) {
				mResourceManagerDownloadCallbacks.remove(clientId);
			}
		}

		@Override
		public void onDownloadProgress(final Language language, final int totalFiles, final int downloadedFiles) {
			if (mResourceManagerDownloadCallbacks.size() == 0)
				return;
			Set<Integer> clientsWithErrors = new HashSet<>();
			for (int clientId : mResourceManagerDownloadCallbacks.keySet()) {
				ResourceManagerGlobalDownloadsCallback callback = mResourceManagerDownloadCallbacks.get(clientId);
				if (callback != null) {
					try {
						callback.onLanguageDownloadProgress(language, totalFiles, downloadedFiles);
					} catch (RemoteException e) {
						Log.e(TAG, "Error while accessing remote service", e);
						clientsWithErrors.add(clientId);
					} catch (Exception e) {
						Log.e(TAG, "Something went wrong during language download " + language, e);
						dispatchException(callback, language, e);
					}
				}
			}
			for (int clientId : clientsWithErrors) {
				mResourceManagerDownloadCallbacks.remove(clientId);
			}
		}

		@Override
		public void onDownloadEachFileSuccess(final Language language, final long length) {
			// Per-file completion goes only to the download manager, not to clients, and a failure
			// is logged without reaching the caller of this listener.
			try {
				mLanguagesDownloadManager.processEachFileDownload(language, length);
			}
			catch (Exception e) {
				Log.e(TAG, "Something went wrong on onDownloadEachFileSuccess of repositoryManager" + e.getMessage(), e);
			}
		}
		
		@Override
		public void onDownloadSuccess(final Language language) {
			// With null download info the repository is not updated, but clients still receive the
			// success event below.
			DownloadInfo downloadInfo = mLanguagesDownloadManager.getDownloadInfo(language);
			if(downloadInfo != null)
			{
				RepositoryManager repMgr = getRepositoryManager();
				// Each folder becomes its own Language keyed by the folder name, so folders "a"
				// and "b" give two repository updates; a failure on one folder is reported to all
				// clients with the original language and the loop goes on.
				for (String folder: downloadInfo.getFolders()) {
					Language lang = new Language();
					lang.setLanguageKey(folder);
					try {
						repMgr.onDownloadSuccess(lang, downloadInfo);
					} catch (Exception e) {
						Log.e(TAG, "Something went wrong on onDownloadSuccess of repositoryManager" + e.getMessage(), e);
						Language errorLanguage = language;
						if (mResourceManagerDownloadCallbacks.size() > 0) {
							for (int clientId : mResourceManagerDownloadCallbacks.keySet()) {
								ResourceManagerGlobalDownloadsCallback callback = mResourceManagerDownloadCallbacks.get(clientId);
								// These errors do not prune clients, since dispatchException only
								// logs a RemoteException.
								dispatchException(callback, errorLanguage, e);
							}
						}
					}
				}
			}
			if (mResourceManagerDownloadCallbacks.size() > 0) {
				Language currentLanguage;
				try {
					// The language is refreshed before reporting; if that throws IOException, the
					// original object is used and every client first gets an error, then the
					// success event.
					currentLanguage = updateLanguage(language);
				} catch (IOException e) {
					Log.e(TAG, "Something went wrong on updateLanguage" + e.getMessage(), e);
					currentLanguage = language;
					for (int clientId : mResourceManagerDownloadCallbacks.keySet()) {
						ResourceManagerGlobalDownloadsCallback callback = mResourceManagerDownloadCallbacks.get(clientId);
						dispatchException(callback, language, e);
					}
				}

				Set<Integer> clientsWithErrors = new HashSet<>();
				for (int clientId : mResourceManagerDownloadCallbacks.keySet()) {
					ResourceManagerGlobalDownloadsCallback callback = mResourceManagerDownloadCallbacks.get(clientId);
					if (callback != null) {
						try {
							// Clients get the refreshed language, but any error from this call is
							// reported with the original one.
							callback.onLanguageDownloadSuccess(currentLanguage);
						} catch (RemoteException e) {
							Log.e(TAG, "Error while accessing remote service", e);
							clientsWithErrors.add(clientId);
						} catch (Exception e) {
							Log.e(TAG, "Something went wrong during onLanguageDownloadSuccess" + e.getMessage(), e);
							dispatchException(callback, language, e);
						}
					}
				}
				for (int clientId : clientsWithErrors) {
					mResourceManagerDownloadCallbacks.remove(clientId);
				}
			}
		}

		@Override
		public void onDownloadError(Language language, ResourceManagerThrowable throwable) {
			if (mResourceManagerDownloadCallbacks.size() > 0) {
				Language currentLanguage;
				try {
					// Same refresh as on success, but an IOException here is only logged, not sent
					// to clients.
					currentLanguage = updateLanguage(language);
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
					currentLanguage = language;
				}

				Set<Integer> clientsWithErrors = new HashSet<>();
				for (int clientId : mResourceManagerDownloadCallbacks.keySet()) {
					ResourceManagerGlobalDownloadsCallback callback = mResourceManagerDownloadCallbacks.get(clientId);
					if (callback != null)
					{
						try {
							// Only RemoteException is caught here; the throwable from the download
							// manager is forwarded unchanged.
							callback.onLanguageDownloadError(currentLanguage, throwable);
						}
						catch (RemoteException e) {
							Log.e(TAG, "Error while accessing remote service", e);
							clientsWithErrors.add(clientId);
						}
					}
				}
				for (int clientId : clientsWithErrors) {
					mResourceManagerDownloadCallbacks.remove(clientId);
				}
			}
		}

		@Override
		public void onDownloadCanceled(Language language) {
			if (mResourceManagerDownloadCallbacks.size() > 0) {
				Language currentLanguage;
				try {
					currentLanguage = updateLanguage(language);
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
					currentLanguage = language;
				}

				Set<Integer> clientsWithErrors = new HashSet<>();
				for (int clientId : mResourceManagerDownloadCallbacks.keySet()) {
					ResourceManagerGlobalDownloadsCallback callback = mResourceManagerDownloadCallbacks.get(clientId);
					if (callback != null) {
						try {
							// As with errors, only RemoteException is caught, and it marks the
							// client for removal.
							callback.onLanguageDownloadCanceled(currentLanguage);
						} catch (RemoteException e) {
							Log.e(TAG, "Error while accessing remote service", e);
							clientsWithErrors.add(clientId);
						}
					}
				}
				for (int clientId : clientsWithErrors) {
					mResourceManagerDownloadCallbacks.remove(clientId);
				}
			}
		}

		/**
		 * Reports an exception to the given listener as a download error.
		 */
		private void dispatchException(ResourceManagerGlobalDownloadsCallback listener, Language language, Exception e) {
			// Null entries from the client map reach this point from onDownloadSuccess, which does
			// not filter them.
			if (listener == null) {
				return;
			}
			try {
				// Only the exception message is kept; its type, cause and stack trace are not sent
				// to the client.
				listener.onLanguageDownloadError(language, new ResourceManagerThrowable(e.getMessage()));
			} catch (RemoteException re) {
				// A client failing here is only logged, not removed from the map.
				Log.e(TAG, "Error while accessing remote service", re);
			}
		}
	};

	public ServerLanguagesManager(Context context, Repository repository) {
		super(context, repository);
		// The download manager is given the repository manager from the base class.
		mLanguagesDownloadManager = new LanguagesDownloadManager(context, getRepositoryManager());
		// Events can arrive before any client is added; the size checks in the listener then
		// discard them.
		mLanguagesDownloadManager.addDownloadListener(mDownloadListener);
	}

	public int addResourceManagerDownloadCallbacks(ResourceManagerGlobalDownloadsCallback cbk) {
		// Example: the first call stores under 0 and returns 0, the next stores under 1 and
		// returns 1.
		mResourceManagerDownloadCallbacks.put(mDownloadCallbackId, cbk);
		return mDownloadCallbackId++;
	}

	public void removeResourceManagerDownloadCallbacks(int cbkId) {
		// Removing an id that is not registered does nothing.
		mResourceManagerDownloadCallbacks.remove(cbkId);
	}

	public int getNumOfResourceManagerDownloadCallbacks() {
		return mResourceManagerDownloadCallbacks.size();
	}

	public void download(Language language, ResourceManagerDownloadCallback callback, int clientId) {
		// The per-request callback and client id go to the download manager, while the global
		// clients here hear about the download through the listener.
		mLanguagesDownloadManager.download(language, callback, clientId);
	}

	public void cancelDownload(Language language) {
		mLanguagesDownloadManager.cancelDownload(language);
	}

	public Set<Language> getCurrentDownloads() {
		return mLanguagesDownloadManager.getCurrentDownloads();
	}

	public void clearPendingProgressCallbacksForClient(int clientId){
		mLanguagesDownloadManager.clearPendingProgressCallbacksForClient(clientId);
	}
}
