/*
 * Turns a forwarded key/value list into a saved memo on the IntentService worker thread. It takes
 * the value of the first "memo" key, stores its text under "memoObject/text/0", and looks in it
 * for an http or https URL. If a HEAD request reports an image, audio or video content type,
 * DownloadManager fetches the file into the temp directory and its path is added under
 * "memoObject/<type>/1". A one-count latch blocks the worker until the matching completion
 * broadcast, a cancel, or a 30-minute timer releases it. The values are then inserted at the
 * content URI with "save" appended, the receiver and timer are torn down, and the temp file is
 * deleted.
 */
package com.lge.qmemoplus.content;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.database.DataContract;
import com.lge.qmemoplus.utils.NotificationUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class MemoCreateService extends IntentService {

    private static final String LOG_TAG = MemoCreateService.class.getSimpleName();
    private static final String PREFIX_MEMO_OBJECT = "memoObject";
    private static final String KEY_MEMO = "memo";

    /**
     * 1,800,000 ms is 30 minutes, the longest the worker waits for a download.
     */
    private static final long TIME_OUT = 1800000;

    /**
     * Notification id passed to startForeground while an intent is handled.
     */
    private static final int SERVICE_ID_CREATE_MEMO = 430000;

    private static final String EXTRA_DATA_KEYS = "data_keys";
    private static final String EXTRA_DATA_VALUES = "data_values";

    private static final int MAX_REDIRECT_COUNT = 5;

    /**
     * Content type from the last HEAD response, set before the download is enqueued and read again
     * after the wait.
     */
    private String mContentType;
    private File mDownloadedFile;

    /**
     * Counts Location hops for one URL. Five redirects are followed, and a sixth makes
     * getContentType return null.
     */
    private int mRedirectCount;

    /**
     * Id returned by enqueue, stays 0 until a download is enqueued, and is matched against
     * completion broadcasts.
     */
    private long mDownloadId;

    /**
     * Created with a count of 1, and any one release is enough, so extra countDown calls have no
     * effect.
     */
    private CountDownLatch mWaitLatch;
    private Timer mTimer;

    public MemoCreateService() {
        super(LOG_TAG);
    }

    /**
     * Runs once per intent because the service instance and its fields are reused across queued
     * intents.
     */
    private void initVariables() {
        mWaitLatch = new CountDownLatch(1);
        setTimer();
        mContentType = null;
        mDownloadedFile = null;
        mRedirectCount = 0;
        mDownloadId = 0;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationUtils.createSaveNotificationChannelIfNeeded(this, "CREATE_MEMO");
        startForeground(SERVICE_ID_CREATE_MEMO, NotificationUtils.getNotification(getApplicationContext(),
                "CREATE_MEMO", R.string.app_name, R.string.saving,
                R.drawable.indi_notify_qmemo));

        initVariables();

        List<String> keys = intent.getStringArrayListExtra(EXTRA_DATA_KEYS);
        List<String> values = intent.getStringArrayListExtra(EXTRA_DATA_VALUES);

        if (keys == null || values == null) {
            Log.d(LOG_TAG, "Nothing to insert.");
            // The timer started in initVariables must be cancelled here, or its thread keeps
            // running until the timeout.
            mTimer.cancel();
            return;
        }

        Uri uri = Uri.withAppendedPath(DataContract.CONTENT_URI, "save");
        ContentValues contentValues = null;

        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered before any download is enqueued so that a fast completion broadcast is not
        // missed.
        registerReceiver(mCompleteReceiver, intentFilter);

        // Only the first memo entry is used
        for (int i = 0, size = Math.min(keys.size(), values.size()); i < size; i++) {
            if (KEY_MEMO.equals(keys.get(i))) {
                String memoText = values.get(i);
                if (memoText != null && memoText.length() > 0) {
                    contentValues = getContentsValues(memoText);
                }
                // Stops at the first "memo" key even when its value is empty, so later memo
                // entries are never used.
                break;
            }
        }

        // Any non-null result already holds the text entry, so size is at least 1.
        if (contentValues != null && contentValues.size() > 0) {
            this.getContentResolver().insert(uri, contentValues);
        } else {
            Log.d(LOG_TAG, "Nothing to insert.");
        }

        // The receiver and timer are released only after the insert, because the wait happens
        // inside getContentsValues.
        unregisterReceiver(mCompleteReceiver);
        mTimer.cancel();

        if (mDownloadedFile != null) {
            mDownloadedFile.delete();
        }
    }

    /**
     * For example, ("image", 1) gives "memoObject/image/1" where the separator is "/".
     */
    private String getObjectPrefix(String dataType, int index) {
        return PREFIX_MEMO_OBJECT + File.separator + dataType + File.separator + index;
    }

    /**
     * The text is always stored. A media path is added only when a file was enqueued, the worker
     * has waited on the latch, the type is supported and DownloadManager reports success.
     */
    private ContentValues getContentsValues(String text) {
        ContentValues values = new ContentValues();

        String url = extractUrl(text);
        File downloadedFile = null;
        if (url == null) {
            // With no URL nothing is downloaded, so the latch is released right away.
            mWaitLatch.countDown(); // unblocking
        } else {
            downloadedFile = downloadFile(url);
        }

        values.put(getObjectPrefix("text", 0), text);

        // Waits only when downloadFile enqueued a request, which also means mContentType was set.
        if (downloadedFile != null && mContentType != null) {
            try {
                mWaitLatch.await(); // blocking
            } catch (InterruptedException e) {
                Log.w(LOG_TAG, "CountDownLatch InterruptedException = " + e.getMessage());
            }

            String contentType = mContentType.toLowerCase();
            Log.d(LOG_TAG, "mimeType = " + contentType);
            String dataType = getSupportedType(contentType);

            // After a timeout or a failed download the status is not successful, so only the text
            // is saved.
            if (!TextUtils.isEmpty(dataType) && isDownloadSuccessful()) {
                values.put(getObjectPrefix(dataType, 1), downloadedFile.getAbsolutePath());
            }
        }

        return values;
    }

    /**
     * Matches a prefix of the lowercased MIME type: "image/png" gives "image", and
     * "application/pdf" gives null.
     */
    private String getSupportedType(String contentType) {
        if (contentType.startsWith("image")) {
            return "image";
        } else if (contentType.startsWith("audio")) {
            return "audio";
        } else if (contentType.startsWith("video")) {
            return "video";
        }

        return null;
    }

    private String extractUrl(String text) {
        String returnUrl = null;
        int start = text.indexOf("http:");
        int secureStart = text.indexOf("https:");
        if (secureStart != -1 && (start == -1 || secureStart < start)) {
            start = secureStart;
        }

        if (start != -1) {
            int end = text.indexOf(' ', start);
            int end2  = text.indexOf('\n', start);
            Log.d(LOG_TAG, "spaceIndex = " + end + " enterIndex = " + end2);
            if (end < 0) {
                end = text.length();
            }

            if (end2 < 0) {
                end2 = text.length();
            }

            // Keeps whichever terminator comes first.
            end = end > end2 ? end2 : end;

            if (end < 0 || text.length() < end) {
                returnUrl = text.substring(start, text.length());
            } else {
                returnUrl = text.substring(start, end);
            }
        }

        return returnUrl;
    }

    private File downloadFile(String url) {
        String tempContentType;

        // A string that is not a network URL releases the latch and yields no file.
        if (!URLUtil.isNetworkUrl(url)) {
            handleCancel();
            return null;
        }

        mRedirectCount = 0;
        tempContentType = getContentType(url);
        mContentType = tempContentType;

        if (mContentType == null) {
            handleCancel();
            return null;
        }

        String tempDataType = getSupportedType(tempContentType.toLowerCase());

        // Unsupported types return null without releasing the latch. The caller does not wait
        // because it gets no file.
        if (TextUtils.isEmpty(tempDataType)) {
            return null;
        }

        Uri uri = Uri.parse(url);
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The file is named from the current millis plus the extension MimeTypeMap gives for the
        // type, for example "<millis>.jpg" for image/jpeg.
        mDownloadedFile = new File(FileUtils.getQMemoPlusTempDir(this), System.currentTimeMillis() + "."
                + MimeTypeMap.getSingleton().getExtensionFromMimeType(mContentType));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setDestinationUri(Uri.fromFile(mDownloadedFile));
        request.setMimeType(mContentType);
        mDownloadId = downloadManager.enqueue(request);

        // Returns as soon as the request is queued, before the file exists. Completion is
        // signalled through the latch.
        return mDownloadedFile;
    }

    /**
     * Sends a HEAD request and, on a 301, 302 or 303, calls itself on the Location header. It
     * returns the final response's content type, or null on a bad URL, an IO error or too many
     * hops.
     */
    private String getContentType(String url) {
        if (mRedirectCount > MAX_REDIRECT_COUNT) {
            return null;
        }

        URL urlObject = null;
        HttpURLConnection connection = null;
        String contentType = null;

        try {
            urlObject = new URL(url);
        } catch (MalformedURLException e) {
            Log.w(LOG_TAG, "MalformedURLException = " + e.getMessage());
            return null;
        }

        try {
            connection = (HttpURLConnection) urlObject.openConnection();
            connection.setRequestMethod("HEAD");

            int responseCode = connection.getResponseCode();

            if (isRedirect(responseCode)) {
                String location = connection.getHeaderField("Location");
                mRedirectCount++;
                return getContentType(location);
            } else {
                contentType = connection.getContentType();
                Log.d(LOG_TAG, "contentType = " + contentType);
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, "IOException = " + e.getMessage());
        } finally {
            if (connection != null) {
                // In a redirect the finally block runs only after the recursive call returns, so
                // each connection in the chain stays open until the end is reached.
                connection.disconnect();
            }
        }

        return contentType;
    }

    private void handleCancel() {
        mWaitLatch.countDown(); // unblocking
    }

    /**
     * Returns false when the query gives no cursor, no row, or any status other than successful,
     * such as a download still running after the timeout.
     */
    private boolean isDownloadSuccessful() {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(mDownloadId));
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            cursor.close();
        }
    }

    /**
     * Releases the worker only for this service's own download id, and ignores completions for
     * other ids.
     */
    BroadcastReceiver mCompleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                Log.d(LOG_TAG, "mCompleteReceiver.onReceive(): " + intent);
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                if (downloadId == mDownloadId) {
                    mWaitLatch.countDown(); // unblocking
                    // Cancelling here keeps the timeout from firing once the download has
                    // finished.
                    mTimer.cancel();

                    Log.d(LOG_TAG, "Download Complete");
                }
            }
        }
    };

    /**
     * Schedules a single countDown after TIME_OUT, so the wait in getContentsValues cannot block
     * longer than that.
     */
    private void setTimer() {
        try {
            mTimer = new Timer();
            TimerTask timerTask = new TimerTask() {

                @Override
                public void run() {
                    Log.d(LOG_TAG, "Time Out, finishing work");
                    mWaitLatch.countDown(); // unblocking
                }
            };

            mTimer.schedule(timerTask, TIME_OUT);
        } catch (IllegalStateException e) {
            Log.d(LOG_TAG, "Timer already canceled");
        }
    }

    /**
     * Only 301, 302 and 303 count as redirects. Any other code, including 200 or 307, is read
     * directly for its content type.
     */
    private boolean isRedirect(int responseCode) {
        boolean redirect = false;

        if (responseCode != HttpURLConnection.HTTP_OK) {
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                redirect = true;
            }
        }

        return redirect;
    }
}
