package com.myscript.atk.resourcemanager.task;

/**
 * A request to the resource manager service that runs once, either blocking (await), in the
 * background without a result (execute), or in the background with a result handed to a callback
 * on the main thread (setCallback).
 *
 * @param <T> the type of the result
 */
public interface PendingResult<T> {

    /**
     * Receives the result of a request on the main thread.
     */
    interface Callback<T> {

        void onResult(T result);

        void onFailure(Throwable throwable);
    }

    /**
     * Runs the request and blocks until its result is there.
     */
    T await() throws Exception;

    /**
     * Runs the request in the background; failures go to the callback, if any.
     */
    void execute();

    /**
     * Drops the callback, so no result or failure is delivered any more.
     */
    void cancel();

    /**
     * Runs the request in the background and delivers its result or failure to callback.
     */
    void setCallback(Callback<T> callback);
}
