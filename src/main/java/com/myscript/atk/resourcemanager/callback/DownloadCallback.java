package com.myscript.atk.resourcemanager.callback;

import com.myscript.atk.resourcemanager.Language;

/**
 * Events of one language download, delivered on the main thread by DownloadCallbackProxy.
 */
public interface DownloadCallback {

    void onLanguageDownloadSuccess(Language language);

    void onLanguageDownloadProgress(Language language, int downloadedBytes, int totalBytes);

    void onLanguageDownloadCanceled(Language language);

    void onLanguageDownloadError(Language language, Throwable exception);

    /**
     * The service no longer reports on this download to this client.
     */
    void onRemoveCallback(Language language);
}
