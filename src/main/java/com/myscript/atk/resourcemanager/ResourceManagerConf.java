package com.myscript.atk.resourcemanager;

/**
 * Settings of the ResourceManager service: the repository's name, the server it downloads from,
 * and where languages are kept. InitResourceManager fills them from the app's config_repo_* and
 * config_ui_* strings when the service is created; a setter changes them for the next service.
 */
public final class ResourceManagerConf {

    private static String sRepoName = "languages";
    private static String sRemoteUri = "";
    private static String sLocalFolder = "languages";
    private static String sExternalLocalFolder = "";
    private static String sPreloadFolder = "";
    private static String sAssetsFolder = "languages";
    private static boolean sShowNotification = false;

    private ResourceManagerConf() {
    }

    public static synchronized String getRepoName() {
        return sRepoName;
    }

    public static synchronized void setRepoName(String repoName) {
        sRepoName = repoName;
    }

    /**
     * The server folder holding latest.json and one folder per version.
     */
    public static synchronized String getRemoteUri() {
        return sRemoteUri;
    }

    public static synchronized void setRemoteUri(String remoteUri) {
        sRemoteUri = remoteUri;
    }

    /**
     * The repository folder, relative to the app's data folder.
     */
    public static synchronized String getLocalFolder() {
        return sLocalFolder;
    }

    public static synchronized void setLocalFolder(String localFolder) {
        sLocalFolder = localFolder;
    }

    /**
     * When not empty, the repository folder relative to external storage, used instead of the local
     * folder.
     */
    public static synchronized String getExternalLocalFolder() {
        return sExternalLocalFolder;
    }

    public static synchronized void setExternalLocalFolder(String externalLocalFolder) {
        sExternalLocalFolder = externalLocalFolder;
    }

    /**
     * Absolute path of the read-only folder of preloaded languages.
     */
    public static synchronized String getPreloadFolder() {
        return sPreloadFolder;
    }

    public static synchronized void setPreloadFolder(String preloadFolder) {
        sPreloadFolder = preloadFolder;
    }

    /**
     * The assets folder copied into an empty repository.
     */
    public static synchronized String getAssetsFolder() {
        return sAssetsFolder;
    }

    public static synchronized void setAssetsFolder(String assetsFolder) {
        sAssetsFolder = assetsFolder;
    }

    /**
     * Whether the service posts its own download notifications.
     */
    public static synchronized boolean getShowNotification() {
        return sShowNotification;
    }

    /**
     * "true" (any case) turns the service's notifications on, anything else turns them off.
     */
    public static synchronized void setShowNotification(String showNotification) {
        sShowNotification = Boolean.parseBoolean(showNotification.trim());
    }
}
