/*
 * Runs Google Drive API requests with exponential backoff, retrying only while the error is a 403
 * with reason "rateLimitExceeded". execute, insert and update each reset the shared mResult and
 * mBackOff, then call a recursive helper. That helper stores a successful response in mResult,
 * which the public method returns; any failure leaves it null. When the backoff gives up, the
 * IBackOffStopListener is notified.
 */
package com.lge.qmemoplus.network.googledrive;

import android.util.Log;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.FileContent;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveRequest;
import com.google.api.services.drive.model.File;

import java.io.IOException;

public class DriveRequestManager<T> {
    /**
     * Uses the library defaults: the first wait is about 500 ms randomized by ±50%, each following
     * interval is 1.5 times longer, and it stops once 15 minutes in total have passed.
     */
    private ExponentialBackOff mBackOff = new ExponentialBackOff();
    private IBackOffStopListener mBackOffStopListener;
    private T mResult;
    private static final String LOG_TAG = DriveRequestManager.class.getSimpleName();
    private static final int MODE_INSERT = 0;
    private static final int MODE_UPDATE = 1;

    public DriveRequestManager(IBackOffStopListener backOffStopListener) {
        mBackOffStopListener = backOffStopListener;
    }

    private void executeBackOff(com.google.api.services.drive.DriveRequest driveRequest) {
        if (driveRequest == null) return;

        // Starts at -1, the value of ExponentialBackOff.STOP, so if nextBackOffMillis throws,
        // retrying ends as if the backoff had stopped.
        long backOffTime = -1;
        try {
            // Unchecked cast; T must match the request's response type or the caller's use of the
            // result fails.
            mResult = (T) driveRequest.execute();
            Log.d(LOG_TAG, "executeBackOff : Drive api execute");
        } catch (GoogleJsonResponseException e) {
            Log.d(LOG_TAG, "GoogleJsonResponseException " + e);
            // Other JSON errors are only logged, so execute returns null for them.
            if (isUsageLimitsExceededException(e)) {
                try {
                    backOffTime = mBackOff.nextBackOffMillis();
                } catch (IOException ioException) {
                    Log.d(LOG_TAG, "ExponentialBackOff IOException " + ioException);
                }

                if (backOffTime == ExponentialBackOff.STOP) {
                    if (mBackOffStopListener != null) {
                        mBackOffStopListener.onBackOffStop();
                    }
                    Log.d(LOG_TAG, "executeBackOff ExponentialBackOff STOP retry");
                } else {
                    // Sleep the interval.
                    try {
                        // An interrupted sleep is logged, the interrupt is kept and no retry follows.
                        Thread.sleep(backOffTime);
                    } catch (InterruptedException ioException) {
                        Log.d(LOG_TAG, "InterruptedException " + ioException);
                        Thread.currentThread().interrupt();
                        return;
                    }

                    // Each retry is a recursive call with the same request, so the call depth
                    // grows by one per wait until there is a success, a non-rate error or STOP.
                    executeBackOff(driveRequest);
                }
            }
        } catch (IOException e) {
            // Plain I/O failures are logged without a retry and leave the result null.
            Log.d(LOG_TAG, "IOException " + e);
        }
    }

    public T execute(com.google.api.services.drive.DriveRequest driveRequest) {
        mResult = null;
        mBackOff.reset();

        executeBackOff(driveRequest);

        return mResult;
    }

    /**
     * True only when the error details exist, the code is 403 and the first listed error's reason
     * is "rateLimitExceeded"; missing details give false.
     */
    private boolean isUsageLimitsExceededException(GoogleJsonResponseException e) {
        GoogleJsonError details = e.getDetails();
        if (details == null) return false;
        // if usage limits exceeded
        return details.getCode() == 403 &&
                "rateLimitExceeded".equals(details.getErrors().get(0).getReason());
    }

    /**
     * Builds an insert or update request for the mode and runs it like executeBackOff, with one
     * difference: a non-rate JSON error is rethrown up through every recursion level to insert or
     * update. An unknown mode, or an IOException while building the request, returns with no
     * result.
     */
    private void uploadBackOff(Drive service, File body, FileContent mediaContent,
            int mode, String fileId) throws GoogleJsonResponseException {
        DriveRequest driveRequest = null;
        long backOffTime = -1;

        switch (mode) {
            case MODE_INSERT:
                try {
                    driveRequest = service.files().insert(body, mediaContent);
                } catch (IOException ioException) {
                    Log.d(LOG_TAG, "IOException " + ioException);
                }
                break;

            case MODE_UPDATE:
                try {
                    driveRequest = service.files().update(fileId, body, mediaContent);
                } catch (IOException ioException) {
                    Log.d(LOG_TAG, "IOException " + ioException);
                }
                break;

            default:
                break;
        }

        if (driveRequest == null) return;
        try {
            mResult = (T) driveRequest.execute();
            Log.d(LOG_TAG, "uploadBackOff : Drive api execute");
        } catch (GoogleJsonResponseException e) {
            Log.d(LOG_TAG, "GoogleJsonResponseException " + e);
            if (isUsageLimitsExceededException(e)) {
                try {
                    backOffTime = mBackOff.nextBackOffMillis();
                } catch (IOException ioException) {
                    Log.d(LOG_TAG, "ExponentialBackOff IOException " + ioException);
                }

                if (backOffTime == ExponentialBackOff.STOP) {
                    if (mBackOffStopListener != null) {
                        mBackOffStopListener.onBackOffStop();
                    }
                    Log.d(LOG_TAG, "uploadBackOff ExponentialBackOff STOP retry");
                } else {
                    // Sleep the interval.
                    try {
                        Thread.sleep(backOffTime);
                    } catch (InterruptedException ioException) {
                        Log.d(LOG_TAG, "InterruptedException " + ioException);
                        Thread.currentThread().interrupt();
                        return;
                    }
                    // The retry rebuilds the request from the same body and media content instead
                    // of reusing the failed one.
                    uploadBackOff(service, body, mediaContent, mode, fileId);
                }
            } else {
                // other errors are passed on to the caller
                throw e;
            }
        } catch (IOException e) {
            Log.d(LOG_TAG, "IOException " + e);
        }
    }

    /**
     * fileId is null because only the update mode reads it. Returns null after a rate-limit stop,
     * an interrupt or an I/O failure.
     */
    public T insert(Drive service, File body, FileContent mediaContent)
            throws GoogleJsonResponseException {
        mResult = null;
        mBackOff.reset();

        uploadBackOff(service, body, mediaContent, MODE_INSERT, null);

        return mResult;
    }

    /**
     * fileId names the existing Drive file that receives the new body and content.
     */
    public T update(Drive service, File body, FileContent mediaContent, String fileId)
            throws GoogleJsonResponseException {
        mResult = null;
        mBackOff.reset();

        uploadBackOff(service, body, mediaContent, MODE_UPDATE, fileId);

        return mResult;
    }
}
