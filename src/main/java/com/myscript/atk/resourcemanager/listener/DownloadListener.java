package com.myscript.atk.resourcemanager.listener;

import com.myscript.atk.resourcemanager.Language;
import com.myscript.atk.resourcemanager.exception.ResourceManagerThrowable;

/**
 * In-service listener of every language download, registered with DownloadEventManager.
 */
public interface DownloadListener {

    void onDownloadStart(Language language);

    void onDownloadProgress(Language language, int max, int progress);

    /**
     * One file of the language, with its system download id, has been downloaded.
     */
    void onDownloadEachFileSuccess(Language language, long downloadId);

    void onDownloadSuccess(Language language);

    void onDownloadError(Language language, ResourceManagerThrowable throwable);

    void onDownloadCanceled(Language language);
}
