/*
 * Adds progress reporting to PendingResultBase: notifyProgress posts the value, max and progress
 * to the main-thread handler, but only when the current callback also implements the progress
 * callback interface.
 */
package com.myscript.atk.resourcemanager.internal.task;

import com.myscript.atk.resourcemanager.task.PendingProgressResult;
import com.myscript.atk.resourcemanager.task.PendingResult;

public abstract class PendingProgressResultBase<T> extends PendingResultBase<T> implements PendingProgressResult<T> {

	/*
	 * Constructor
	 */

	public PendingProgressResultBase(PendingResultHandler handler) {
		super(handler);
	}

	@SuppressWarnings("unchecked")
	protected void notifyProgress(final T value, final int max, final int progress) {
		synchronized (getCallbackLock()) {
			final PendingResult.Callback<T> callback = getCallback();
			// The callback is captured under the lock, and the posted runnable does not check it
			// again, so a cancel after posting does not stop that update.
			if (callback != null && (callback instanceof PendingProgressResult.Callback)) {
				final PendingProgressResult.Callback progressCallback = (PendingProgressResult.Callback) callback;
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						progressCallback.onProgress(value, max, progress);
					}
				});
			}
		}
	}
}
