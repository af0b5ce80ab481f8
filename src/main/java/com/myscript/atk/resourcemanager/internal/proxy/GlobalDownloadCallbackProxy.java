/*
 * Fans out global download events received through the binder stub to any number of local
 * GlobalDownloadsCallback objects on the main thread. Each event posts one Runnable to a
 * main-looper Handler, which then calls the callbacks in the order they were added. The list is a
 * CopyOnWriteArrayList, so add, remove and clear may be called from any thread while a dispatch is
 * running. With an empty list, events are still posted but reach no callback.
 */
package com.myscript.atk.resourcemanager.internal.proxy;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.myscript.atk.resourcemanager.GlobalDownloadsCallback;
import com.myscript.atk.resourcemanager.Language;
import com.myscript.atk.resourcemanager.ResourceManagerGlobalDownloadsCallback;
import com.myscript.atk.resourcemanager.exception.ResourceManagerThrowable;
import com.myscript.atk.resourcemanager.internal.utils.LogUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GlobalDownloadCallbackProxy extends ResourceManagerGlobalDownloadsCallback.Stub {

	private static final String TAG = LogUtil.makeLogTag("GlobalDownloadCallbackProxy");
	private static final boolean DBG = false;

	/**
	 * Duplicates are allowed: adding the same callback twice makes it receive each event twice,
	 * and a remove drops only the first occurrence.
	 */
	private final List<GlobalDownloadsCallback> mGlobalDownloadsCallbacks;
	private final Handler mHandler;
	public GlobalDownloadCallbackProxy () {
		mGlobalDownloadsCallbacks = new CopyOnWriteArrayList<>();
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void addGlobalDownloadCallback(GlobalDownloadsCallback cbk) {
		mGlobalDownloadsCallbacks.add(cbk);
	}

	public void removeGlobalDownloadCallback(GlobalDownloadsCallback cbk) {
		// Removing a callback that was never added leaves the list unchanged.
		mGlobalDownloadsCallbacks.remove(cbk);
	}

	public void clear() {
		// Events already posted but not yet run will find the list empty and reach no callback.
		mGlobalDownloadsCallbacks.clear();
	}

	@Override
	public void onLanguageDownloadStart(final Language language) throws RemoteException {
		// Unlike DownloadCallbackProxy there is no null or empty check, so a Runnable is posted
		// for every event.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The list is read when the runnable runs, not when the event arrived. Adding or
				// removing callbacks from inside a callback during this loop does not change
				// the callbacks reached by the current pass.
				for (GlobalDownloadsCallback cbk : mGlobalDownloadsCallbacks) {
					cbk.onLanguageDownloadStart(language);
				}
			}
		});
	}

	@Override
	public void onLanguageDownloadProgress(final Language language, final int totalFiles, final int downloadedFiles) throws RemoteException {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (GlobalDownloadsCallback cbk : mGlobalDownloadsCallbacks) {
					// Progress values are passed on as received, with no check relating
					// downloadedFiles to totalFiles.
					cbk.onLanguageDownloadProgress(language, totalFiles, downloadedFiles);
				}
			}
		});
	}

	@Override
	public void onLanguageDownloadSuccess(final Language language) throws RemoteException {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (GlobalDownloadsCallback cbk : mGlobalDownloadsCallbacks) {
					cbk.onLanguageDownloadSuccess(language);
				}
			}
		});
	}

	@Override
	public void onLanguageDownloadCanceled(final Language language) throws RemoteException {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (GlobalDownloadsCallback cbk : mGlobalDownloadsCallbacks) {
					cbk.onLanguageDownloadCanceled(language);
				}
			}
		});
	}

	@Override
	public void onLanguageDownloadError(final Language language, final ResourceManagerThrowable exception) throws RemoteException {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (GlobalDownloadsCallback cbk : mGlobalDownloadsCallbacks) {
					// The same throwable object is handed to every callback in the list.
					cbk.onLanguageDownloadError(language, exception);
				}
			}
		});
	}
}
