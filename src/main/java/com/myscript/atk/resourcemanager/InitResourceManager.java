/*
 * Copies configuration strings from Android resources into the static settings of
 * ResourceManagerConf. Initialize reads the repository name, the assets, local and preload
 * folders, the remote URI and the notification flag, and passes each one to its setter only when
 * it is not empty, so an empty resource keeps whatever ResourceManagerConf already holds. The
 * ResourceManager service calls Initialize by reflection during onCreate, before it reads these
 * settings to build its Repository.
 */
package com.myscript.atk.resourcemanager;

import android.content.res.Resources;

import com.lge.qmemoplus.R;

/**
 * This class initialise the {@link ResourceManagerConf}
 */
public final class InitResourceManager {

    /**
     * The private constructor leaves the static Initialize method as the only use of this class.
     */
    private InitResourceManager() {}

    /**
     * Initialise {@link ResourceManagerConf}
     */
    public static void Initialize(Resources res) {

        String repoName = res.getString(R.string.config_repo_name);
        // The same empty-string test guards every setting below, so each one can be left
        // unconfigured independently.
        if (!"".equals(repoName)) {
            ResourceManagerConf.setRepoName(repoName);
        }

        String assetFolderName = res.getString(R.string.config_repo_assetfolder_name);
        if (!"".equals(assetFolderName)) {
            ResourceManagerConf.setAssetsFolder(assetFolderName);
        }

        String localFolderName = res.getString(R.string.config_repo_localfolder_name);
        if (!"".equals(localFolderName)) {
            ResourceManagerConf.setLocalFolder(localFolderName);
        }

        String preloadFolderPath = res.getString(R.string.config_repo_preloadfolder_path);
        if (!"".equals(preloadFolderPath)) {
            ResourceManagerConf.setPreloadFolder(preloadFolderPath);
        }

        String remoteUri = res.getString(R.string.config_repo_remote_uri);
        if (!"".equals(remoteUri)) {
            ResourceManagerConf.setRemoteUri(remoteUri);
        }

        String showNotification = res.getString(R.string.config_ui_show_notification);
        if (!"".equals(showNotification)) {
            ResourceManagerConf.setShowNotification(showNotification);
        }
    }

}
