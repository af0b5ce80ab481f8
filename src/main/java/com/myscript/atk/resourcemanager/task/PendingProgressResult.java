package com.myscript.atk.resourcemanager.task;

/**
 * A PendingResult that also reports progress while it runs, to a callback that implements
 * {@link PendingProgressResult.Callback}.
 *
 * @param <T> the type of the result
 */
public interface PendingProgressResult<T> extends PendingResult<T> {

    interface Callback<T> extends PendingResult.Callback<T> {

        /**
         * @param value    the object the progress is about
         * @param max      the amount when done
         * @param progress the amount done so far
         */
        void onProgress(T value, int max, int progress);
    }
}
