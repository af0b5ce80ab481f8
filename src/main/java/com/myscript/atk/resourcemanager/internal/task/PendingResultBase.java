/*
 * Runs the subclass's get() once on its own executor thread and hands back the outcome. await
 * blocks for it, execute only reports failures, and setCallback delivers the result or the failure
 * through the main looper. mCallback is shared across threads under mCallbackLock, and cancel
 * clears it so that later results are dropped. Only one of await, execute or setCallback may start
 * the task, because makeRequest throws once mTask is set.
 */
package com.myscript.atk.resourcemanager.internal.task;

import android.os.Handler;
import android.os.Looper;

import com.myscript.atk.resourcemanager.task.PendingResult;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class PendingResultBase<T> implements PendingResult<T> {

	/**
	 * Registration calls come from the executor thread around get(); onOrfanException receives
	 * failures that arrive when no callback is set.
	 */
	public interface PendingResultHandler {

		void registerPendingResult(PendingResult<?> pendingResult);

		void unregisterPendingResult(PendingResult<?> pendingResult);

		void onOrfanException(Throwable e);
	}

	private final Object mCallbackLock = new Object();

	private final Handler mHandler;

	private final PendingResultHandler mPendingResultHandler;

	private Thread mWorker;

	private Future<T> mTask;

	private PendingResult.Callback<T> mCallback;

	/*
	 * Constructor
	 */

	public PendingResultBase(PendingResultHandler pendingResultHandler) {
		// Bound to the main looper, so callbacks run on the main thread whatever thread built this
		// object.
		mHandler = new Handler(Looper.getMainLooper());
		mPendingResultHandler = pendingResultHandler;
	}

	@Override
	public T await() throws Exception {
		Future<T> future = makeRequest();
		// Blocks the caller; an exception thrown by get() arrives wrapped in an
		// ExecutionException.
		return future.get();
	}

	@Override
	public void execute() {
		// The result is discarded; only failures are forwarded, through onFailure.
		final Future<T> task = makeRequest();
		mWorker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					task.get(); // Returns once the task has finished
				} catch (Exception e) {
					onFailure(e);
				}
			}
		});
		mWorker.start();
	}

	@Override
	public void cancel() {
		// The running task is not stopped; only the delivery of its outcome is suppressed.
		synchronized (mCallbackLock) {
			mCallback = null;
		}
	}

	@Override
	public void setCallback(Callback<T> callback) {
		// The callback is stored before the task is submitted, so a fast result cannot find it
		// unset.
		synchronized (mCallbackLock) {
			mCallback = callback;
		}
		final Future<T> task = makeRequest();
		mWorker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					T result = task.get();
					// constraint : onSuccess(result) is called after task.get()
					onSuccess(result);
				} catch (Exception e) {
					onFailure(e);
				}
			}
		});
		mWorker.start();
	}

	protected void onSuccess(final T result) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (mCallbackLock) {
					// Checked when the posted runnable runs, so a cancel that lands between
					// posting and running drops the result.
					if (mCallback != null) {
						mCallback.onResult(result);
					}
				}
			}
		});
	}

	protected void onFailure(final Throwable e) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (mCallbackLock) {
					if (mCallback != null) {
						mCallback.onFailure(e);
					} else {
						mPendingResultHandler.onOrfanException(e);
					}
				}
			}
		});
	}

	/**
	 * Read without the lock; PendingProgressResultBase calls it while holding getCallbackLock().
	 */
	PendingResult.Callback<T> getCallback() {
		return mCallback;
	}

	Object getCallbackLock() {
		return mCallbackLock;
	}

	Handler getHandler() {
		return mHandler;
	}

	private Callable<T> createTask() {
		Callable<T> callable = new Callable<T>() {
			@Override
			public T call() throws Exception {
				// Runs on the executor thread. Unregister is reached whether get() returns
				// or throws.
				mPendingResultHandler.registerPendingResult(PendingResultBase.this);
				try {
					return get();
				} finally {
					mPendingResultHandler.unregisterPendingResult(PendingResultBase.this);
				}
			}
		};
		return callable;
	}

	private Future<T> makeRequest() {
		if (mTask != null) {
			throw new IllegalStateException("'await' or 'setCallback' was already called.");
		}
		// Each request gets a fresh single-thread executor; shutdown right after submit lets the
		// queued task finish and then lets the thread exit.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		mTask = executor.submit(createTask());
		executor.shutdown();
		return mTask;
	}

	/*
	 * To implement
	 */

	protected abstract T get() throws Exception;
}
