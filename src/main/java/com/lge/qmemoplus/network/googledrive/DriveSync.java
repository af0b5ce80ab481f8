/*
 * Base class for Drive sync work; subclasses supply the context, account, content provider client
 * and Drive service. getDriveService builds an authorised Drive client for mAccount. When the user
 * still has to grant access, it posts a notification that leads to the consent screen instead.
 * downloadDriveFile fetches a file's content through mService into the app's temp directory and
 * returns the local path. A volatile cancel flag is read and set through isInterrupted and
 * setInterrupted, and onBackOffStop from IBackOffStopListener is left to subclasses.
 */
package com.lge.qmemoplus.network.googledrive;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.NotificationUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

abstract class DriveSync implements IBackOffStopListener {
    private static final String LOG_TAG = DriveSync.class.getSimpleName();
    /** Setting that points the Drive client at another server (root URL); Google's by default. */
    public static final String PROPERTY_SERVER = "qmemoplus.drive.server";
    protected Context mContext;
    protected Account mAccount;
    protected ContentProviderClient mProvider;
    protected Drive mService;
    /**
     * volatile, so a value set on one thread is seen by another without locking.
     */
    private volatile boolean mIsCanceled;

    /**
     * Returns null when mContext or mAccount is missing or when any token step fails, so callers
     * must check the result. The authToken argument is passed as the single OAuth2 scope.
     */
    protected final Drive getDriveService(String authToken) {
        Drive service = null;
        if (mContext == null || mAccount == null) {
            return null;
        }
        GoogleAccountCredential credential;
        String  accountName = null;
        try {
            credential = GoogleAccountCredential.usingOAuth2(
                    mContext, Arrays.asList(authToken));
            accountName = mAccount.name;
            credential.setSelectedAccountName(accountName);

            // This token is not yet used for authentication.
            credential.getToken();

            // Because getToken ran first, the client is built only after a token was obtained; a
            // consent or auth failure jumps to the catch blocks with service still null.
            service = new Drive.Builder(AndroidHttp.newCompatibleTransport(),
                    new GsonFactory(), credential)
                    .setRootUrl(System.getProperty(PROPERTY_SERVER, Drive.DEFAULT_ROOT_URL))
                    .setApplicationName(mContext.getResources().getString(
                            R.string.directory)).build();
        } catch (UserRecoverableAuthException e) {
            Log.i(LOG_TAG, "Failed to get token");
            NotificationManager nm =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The exception's intent leads to the consent screen and is delivered through a
            // notification; FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
            // non-activity context.
            Intent notificationIntent = e.getIntent();
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
            PendingIntent intent = PendingIntent
                    .getActivity(mContext, 0, notificationIntent, 0);
            // On Android 8.0 and later, the channel must exist before a notification can be posted
            // on it.
            NotificationUtils.createNotificationChannelIfNeeded(mContext,
                    "QMEMOPLUS_DRIVE");
            // Id 0 is fixed, so a later failure replaces the earlier notification rather than
            // adding a second one; auto-cancel removes it once tapped.
            nm.notify(
                    0,
                    new Notification.Builder(
                            mContext, "QMEMOPLUS_DRIVE")
                            .setSmallIcon(R.drawable.ic_qmemo_unsupported)
                            .setTicker(
                                    mContext.getResources().getString(
                                            R.string.permission_requested))
                            .setContentTitle(
                                    mContext.getResources().getString(
                                            R.string.permission_requested))
                            .setContentText(
                                    mContext.getResources().getString(
                                            R.string.permission_requested_account,
                                            mAccount.name)).setContentIntent(intent)
                            .setAutoCancel(true).build());
        } catch (IllegalArgumentException | GoogleAuthException | IOException e) {
            // These failures are only logged and leave service null.
            Log.w(LOG_TAG, "Failed to get token = " + e.getMessage());
        }
        return service;
    }

    /**
     * Reads the stored change id from the "settings" preferences under "largest_change_" plus the
     * account name; -1 means none has been stored.
     */
    protected long getLargestChangeId(Context applicationContext, Account account) {
        return mContext.getSharedPreferences("settings",
                Context.MODE_PRIVATE).getLong("largest_change_" + mAccount.name, -1);
    }

    /**
     * Requires mService to be set. Returns the local path, or null in four cases: the file has no
     * download URL, the response has no content, the name would land outside the temp directory,
     * or the written file is missing. Network and write errors are thrown as IOException.
     */
    protected String downloadDriveFile(File file) throws IOException {
        String targetFile = null;
        if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
            Log.d(LOG_TAG, "[downloadDriveFile] download file start, size(byte) = "
                    + file.getFileSize());
            GenericUrl genericUrl = new GenericUrl(file.getDownloadUrl());
            com.google.api.client.http.HttpResponse fileResponse =
                    mService.getRequestFactory().buildGetRequest(genericUrl).execute();

            InputStream inputStream = fileResponse.getContent();

            if (inputStream != null) {
                String tempDir = String.valueOf(FileUtils.getQMemoPlusTempDir(mContext));
                targetFile = tempDir + java.io.File.separator
                        + file.getOriginalFilename();
                java.io.File outputFile = new java.io.File(targetFile);
                // Canonical paths resolve ".." and links. A name like "photo.png" passes, while
                // "../photo.png" or "sub/photo.png" yields a parent other than the temp directory
                // and is refused.
                java.io.File outputParent = outputFile.getCanonicalFile().getParentFile();
                if (outputParent == null
                        || !outputParent.equals(new java.io.File(tempDir).getCanonicalFile())) {
                    Log.d(LOG_TAG, "[downloadDriveFile] invalid file name, return null");
                    inputStream.close();
                    return null;
                }
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                byte[] buff = new byte[1024];
                int len;
                try {
                    while ((len = inputStream.read(buff)) != -1) {
                        outputStream.write(buff, 0, len);
                    }
                } finally {
                    // The nested finally closes the input stream even when closing the output
                    // stream throws.
                    try {
                        outputStream.close();
                    } finally {
                        inputStream.close();
                    }
                }
                if (outputFile.exists()) {
                    Log.d(LOG_TAG, "[downloadDriveFile] download file success");
                } else {
                    Log.d(LOG_TAG, "[downloadDriveFile] file does not exist, "
                            + "return null");
                    return null;
                }
            }
        } else {
            // The file doesn't have any content stored on Drive.
            Log.d(LOG_TAG, "getDownloadUrl is null");
            return null;
        }
        return targetFile;
    }

    public boolean isInterrupted() {
        return mIsCanceled;
    }

    public void setInterrupted(boolean isCanceled) {
        mIsCanceled = isCanceled;
    }
}
