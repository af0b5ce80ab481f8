package com.myscript.atk.resourcemanager.internal.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.myscript.atk.resourcemanager.Language;
import com.myscript.atk.resourcemanager.exception.DownloadException;
import com.myscript.atk.resourcemanager.exception.ResourceManagerThrowable;
import com.myscript.atk.resourcemanager.internal.bean.DownloadInfo;
import com.myscript.atk.resourcemanager.internal.utils.LogUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <h1>Helper class that listen Download events and notify the registered listeners</h1>
 * <p>
 *     A Runnable is listening the download process periodically using {@link DownloadManager#query(android.app.DownloadManager.Query)}
 * </p>
 *
 */
public class DownloadProgressManager {

    private static final String TAG = LogUtil.makeLogTag("DownloadProgressManager");

    private static final boolean DBG = false;

    private final DownloadManager mDownloadManager;
    /**
     * Store the languages being downloaded with pending downloadId.
     */
    private final Map<Language, DownloadInfo> mLanguageDownloadInfos;
    private final Map<Language, DownloadInfo> mLanguageDownloadCompleteInfos;
    private final DownloadEventManager mDownloadEventManager;
    private final Handler mHandler;

    private boolean mIsListenerStarted;

    /**
     * Runnable to listen the download progress status and notify the new state to the registered listener/callback
     */
    private final Runnable mDownloadListener = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(this, DOWNLOAD_REFRESH_INTERVAL);
            updateDownloadStatus();
        }
    };

    private static final long DOWNLOAD_REFRESH_INTERVAL = 800;

    /**
     * Constructor
     * @param context application context needed to get {@link DownloadManager}
     * @param languageDownloadInfos map of languages to be downloaded with download information
     * @param downloadEventManager SDK manager that wraps all callbacks/listeners
     */
    public DownloadProgressManager(final Context context, final Map<Language, DownloadInfo> languageDownloadInfos,
                                   final DownloadEventManager downloadEventManager) {
        mDownloadEventManager = downloadEventManager;
        mDownloadManager =  (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        mLanguageDownloadInfos = languageDownloadInfos;
        mLanguageDownloadCompleteInfos = new ConcurrentHashMap<>(0, 0.9f, 1);
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void register(final Language language) {
        mDownloadEventManager.dispatchStart(language);
        if (!mIsListenerStarted) {
            startDownloadListener();
        }
    }

    /**
     * The download of the input language is canceled
     * @param language language to cancel
     */
    public void cancelDownload(final Language language) {
        mDownloadEventManager.dispatchCanceled(language);
        clearLanguage(language);
        if (mLanguageDownloadInfos.isEmpty()) {
            stopDownloadListener();
        }
    }

    public DownloadInfo getDownloadInfo(final Language language) {
        if (mLanguageDownloadCompleteInfos.containsKey(language)) {
            return mLanguageDownloadCompleteInfos.get(language);
        }
        return mLanguageDownloadInfos.containsKey(language) ? mLanguageDownloadInfos.get(language) : null;
    }

    /**
     * Remove the input language from being downloaded list
     * @param language language to remove
     */
    private void clearLanguage(final Language language) {
        mLanguageDownloadInfos.remove(language);
    }

    /**
     * Start the asynchronous runnable to check periodically download status
     */
    private void startDownloadListener() {
        mHandler.postDelayed(mDownloadListener, DOWNLOAD_REFRESH_INTERVAL);
        mIsListenerStarted = true;
    }

    /**
     * Stop the asynchronous runnable to check periodically download status
     */
    private void stopDownloadListener() {
        mHandler.removeCallbacks(mDownloadListener);
        mIsListenerStarted = false;
    }

    /**
     * Iterate through all languages being downloaded to check the state of pending download.
     * Notify registered callback/listener on success/failure of download limited by the language.
     * If error, onError method is sent back with a proper exception.
     * if success, it checks if all pending download of the language are completed, and if true,
     * onSuccess method is sent back.
     */
    private void updateDownloadStatus() {
        final DownloadManager.Query q = new DownloadManager.Query();
        for (final Map.Entry<Language, DownloadInfo> entry : mLanguageDownloadInfos.entrySet()) {
            final Language language = entry.getKey();
            final DownloadInfo downloadInfo = entry.getValue();
            q.setFilterById(downloadInfo.getDownloadPendingIds());
            final Cursor cursor = mDownloadManager.query(q);

            if (cursor.getCount() > 0) {
                final int idIndex = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
                final int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                final int reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                final int numBytesIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

                while (cursor.moveToNext()) {
                    final long downloadId = cursor.getLong(idIndex);
                    final int state = cursor.getInt(statusIndex);
                    final int numBytes = cursor.getInt(numBytesIndex);
                    switch (state) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            try {
                                onDownloadSuccess(language, downloadId);
                            } catch(final IOException e) {
                                onDownloadFail(language, new ResourceManagerThrowable(e));
                            }
                            break;
                        case DownloadManager.STATUS_FAILED:
                            final int reason = cursor.getInt(reasonIndex);
                            onDownloadFail(language, new DownloadException(reason));
                            break;
                        default:
                            // nothing to do
                            break;
                    }
                    downloadInfo.setDownloadedSoFar(downloadId, numBytes);
                }
                onDownloadProgress(language, downloadInfo.getSize() + downloadInfo.getAlreadyExistSize(),
                        downloadInfo.getDownloadedSoFar() + downloadInfo.getAlreadyExistSize());

                if (downloadInfo.isDownloadComplete()) {
                    onLanguageDownloadComplete(language);
                }
            } else {
                onDownloadFail(language, new ResourceManagerThrowable("No download information."));
            }
            cursor.close();
        }
        if (mLanguageDownloadInfos.isEmpty()) {
            stopDownloadListener();
        }
    }

    private boolean canDispatchEvents(final Language language) {
        return mLanguageDownloadInfos.containsKey(language);
    }

    /**
     * Check the completion of download of the languages corresponding to downloadId
     * @param language language the downloaded file belongs to
     * @param downloadId id of the completed download
     * @throws IOException if the download information cannot be updated
     */
    private void onDownloadSuccess(final Language language, final long downloadId) throws IOException {
        if (!canDispatchEvents(language)) {
            return;
        }
        final DownloadInfo downloadedInfo = mLanguageDownloadInfos.get(language);
        downloadedInfo.setDownloadComplete(downloadId);
        mLanguageDownloadCompleteInfos.put(language, downloadedInfo);
        mDownloadEventManager.dispatchEachFileSuccess(language, downloadId);
    }

    /**
     * Perform the notification of the download progression to the registered callback/listeners.
     * @param language language that are being downloaded
     * @param totalSize total Number of bytes to download
     * @param downloaded Number bytes downloaded so far.
     */
    private void onDownloadProgress(final Language language, final int totalSize, final int downloaded) {
        if (canDispatchEvents(language)) {
            if (downloaded != 0) {// if downloaded is 0 and notified to client via the downloadManager, it may give completed at the beginning(progress at 0 )
                mDownloadEventManager.dispatchProgress(language, totalSize, downloaded);
            }
        }
    }

    /**
     *  All the language's pending download is completed. Clear the language information from the languageDownloadInfo
     * @param language language which has been completed the download of all files.
     */
    private void onLanguageDownloadComplete(final Language language) {
        if (!canDispatchEvents(language)) {
            return;
        }
        mDownloadEventManager.dispatchSuccess(language);
        clearLanguage(language);
    }

    /**
     * Remove the pending downloads of the language and notify the error.
     * @param language language whose download failed
     * @param throwable error cause.
     */
    private void onDownloadFail(final Language language, final ResourceManagerThrowable throwable) {
        if (!mLanguageDownloadInfos.containsKey(language)) {
            return;
        }
        final long[] pendingIDs = mLanguageDownloadInfos.get(language).getDownloadPendingIds();
        mDownloadManager.remove(pendingIDs);
        mDownloadEventManager.dispatchError(language, throwable);
        clearLanguage(language);
    }
}
