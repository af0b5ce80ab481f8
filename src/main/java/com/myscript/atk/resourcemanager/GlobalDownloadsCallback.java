package com.myscript.atk.resourcemanager;

/**
 * Receives events for all language downloads rather than a single request; the Language argument
 * tells which download an event belongs to.
 */
public interface GlobalDownloadsCallback {

    /**
     * Called when a language starts downloading
     * @param language : the language that started to download from the server
     */
    void onLanguageDownloadStart(Language language);

    /**
     * Called when a language has finished downloading
     * @param language : the language that has been downloaded from the server
     */
    void onLanguageDownloadSuccess(Language language);

    /**
     * Called when a language download has been stopped
     */
    void onLanguageDownloadCanceled(Language language);

    /**
     * Called when a download failed to complete
     */
    void onLanguageDownloadError(Language language, Throwable error);

    /**
     * Called when a download progresses
     */
    void onLanguageDownloadProgress(Language language, int progress, int total);
}
