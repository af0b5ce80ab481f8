/*
 * Wraps a local DownloadCallback in a binder stub so that events, which may arrive on any thread,
 * are replayed on the main thread. Each method posts one Runnable to a Handler bound to the main
 * looper, so the wrapped callback runs later and in posting order. None of the methods returns a
 * result or throws to the caller, and a null wrapped callback turns every method into a no-op.
 */
package com.myscript.atk.resourcemanager.internal.proxy;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.myscript.atk.resourcemanager.Language;
import com.myscript.atk.resourcemanager.callback.DownloadCallback;
import com.myscript.atk.resourcemanager.callback.ResourceManagerDownloadCallback;
import com.myscript.atk.resourcemanager.exception.ResourceManagerThrowable;
import com.myscript.atk.resourcemanager.internal.utils.LogUtil;

public class DownloadCallbackProxy extends ResourceManagerDownloadCallback.Stub {

	private static final String TAG = LogUtil.makeLogTag("DownloadCallbackProxy");
	private static final boolean DBG = false;

	private final DownloadCallback mCallback;
	private final Handler mHandler;

	public DownloadCallbackProxy(DownloadCallback cbk) {
		mCallback = cbk;
		// Taking the main looper explicitly lets the proxy be built on any thread, including one
		// with no looper of its own.
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onLanguageDownloadProgress(final Language language, final int totalFiles, final int downloadedFiles) throws RemoteException {

		// Checked before posting, so no Runnable is queued for a missing callback; the parameters
		// are final so the Runnable can capture them.
		if (mCallback == null) return;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallback.onLanguageDownloadProgress(language, totalFiles, downloadedFiles);
			}
		});
	}

	@Override
	public void onLanguageDownloadSuccess(final Language language) throws RemoteException {
		if (mCallback == null) return;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallback.onLanguageDownloadSuccess(language);
			}
		});

	}

	@Override
	public void onLanguageDownloadCanceled(final Language language) throws RemoteException {
		if (mCallback == null) return;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallback.onLanguageDownloadCanceled(language);
			}
		});
	}

	@Override
	public void onLanguageDownloadError(final Language language, final ResourceManagerThrowable exception) throws RemoteException {
		if (mCallback == null) return;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallback.onLanguageDownloadError(language, exception);
			}
		});
	}

	@Override
	public void onRemoveCallback(final Language language) throws RemoteException {
		if (mCallback == null) return;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallback.onRemoveCallback(language);
			}
		});
	}
}
