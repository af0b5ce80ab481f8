package com.myscript.atk.resourcemanager.internal.manager;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.myscript.atk.resourcemanager.Language;
import com.myscript.atk.resourcemanager.ResourceManagerConf;
import com.myscript.atk.resourcemanager.callback.ResourceManagerDownloadCallback;
import com.myscript.atk.resourcemanager.exception.ResourceManagerThrowable;
import com.myscript.atk.resourcemanager.internal.Constants;
import com.myscript.atk.resourcemanager.internal.bean.DownloadInfo;
import com.myscript.atk.resourcemanager.internal.bean.FileInfo;
import com.myscript.atk.resourcemanager.internal.helper.Md5Helper;
import com.myscript.atk.resourcemanager.internal.utils.FilesUtils;
import com.myscript.atk.resourcemanager.internal.utils.LogUtil;
import com.myscript.atk.resourcemanager.listener.DownloadListener;
import com.myscript.atk.resourcemanager.utils.Version;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <h1>Download Manager that perform all download actions</h1>
 * <ul>
 *     <li>
 *         Enqueue download
 *     </li>
 *     <li>
 *         Call the Save API once the file is downloaded
 *     </li>
 *     <li>
 *         Cancel Download
 *     </li>
 *     <li>
 *         Check local file
 *     </li>
 *     <li>
 *         Check the MD5 hash of the file
 *     </li>
 *     <li>
 *         Manage callback and listeners for download progress update
 *     </li>
 *     <li>
 *         Display notification
 *     </li>
 * </ul>
 *
 */
public class LanguagesDownloadManager {

    private static final String TAG = LogUtil.makeLogTag("LanguagesDownloadManager");
    private static final boolean DBG = false;
    private static final String USER_AGENT = "ResourceManager2";
    private static String macAdressEncoded;
    private static String userAgent;

    /**
     * Context
     */
    private final Context mContext;
    /**
     * Helper to manage languages
     */
    private final RepositoryManager mRepositoryManager;
    /**
     * Languages in download list, languages have no rights to be placed here if the information for
     * downloading resource files are not complete yet even if the language is requested by user to download
     */
    private final Map<Language, DownloadInfo> mLanguageDownloadInfos;
    /**
     * languages, that are request to be downloaded but not processed yet.
     */
    private final List<Language> mWaitingLanguages;
    /**
     * Download callback call list
     */
    private final Map<Language, Integer> mDownloadCallbackClinetInfos;
    /**
     * Manage that contain all callbacks with their corresponding listeners
     */
    private final DownloadEventManager mDownloadEventManager;
    /**
     * Helper class to process events to the registered callbacks/listeners
     */
    private final DownloadProgressManager mDownloadProgressManager;
    private final DownloadNotificationManager mDownloadNotificationManager;
    private final DownloadManager mDownloadManager;

    private static int tempFileCount= 0;
    private static int requestCount = 0;

    /**
     * external storage used for temporary files saving
     */
    private static File ExternalStorage = null;

    public LanguagesDownloadManager(final Context context, final RepositoryManager repositoryManager) {
        mContext = context;
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        mRepositoryManager = repositoryManager;
        mLanguageDownloadInfos = new ConcurrentHashMap<>();
        mWaitingLanguages = new ArrayList<>();
        mDownloadCallbackClinetInfos = new ConcurrentHashMap<>();
        mDownloadEventManager = new DownloadEventManager();
        mDownloadProgressManager = new DownloadProgressManager(context, mLanguageDownloadInfos, mDownloadEventManager);
        mDownloadNotificationManager = new DownloadNotificationManager(context);

        if(macAdressEncoded == null) {
            try {
                final String macAddress = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE))
                        .getConnectionInfo().getMacAddress();
                macAdressEncoded = Md5Helper.getMd5(new ByteArrayInputStream(macAddress.getBytes()));
                userAgent = macAdressEncoded +
                        ":RM2" +
                        "-Version:" +
                        "1.0.0.10000" +
                        ":" + Build.DEVICE +
                        ":" + Build.ID +
                        ":" + Build.MANUFACTURER +
                        ":" + Build.MODEL +
                        ":" + Build.PRODUCT +
                        ":sdk:" + Build.VERSION.SDK_INT +
                        ":request:";
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                userAgent = USER_AGENT;
            } catch (IOException e) {
                e.printStackTrace();
                userAgent = USER_AGENT;
            } catch (Exception e) {
                userAgent = "GSMOnly"+UUID.randomUUID().toString().substring(0,8) +
                        ":RM2"+
                        "-Version:"+
                        "1.0.0.10000" +
                        ":" + Build.DEVICE+
                        ":" + Build.ID +
                        ":" + Build.MANUFACTURER +
                        ":" + Build.MODEL+
                        ":" + Build.PRODUCT+
                        ":sdk:" + Build.VERSION.SDK_INT +
                        ":request:";
            }
        }
        if (ResourceManagerConf.getShowNotification()) {
            mDownloadEventManager.addDownloadListener(mDownloadNotificationManager);
        }
        if (ExternalStorage == null) {
            ExternalStorage = new File(mContext.getExternalFilesDir(null).getAbsolutePath()
                    + File.separator + "DownloadTemp");
            ExternalStorage.mkdirs();
        }
    }

    public void addDownloadListener(final DownloadListener listener) {
        mDownloadEventManager.addDownloadListener(listener);
    }

    public void removeDownloadListener(final DownloadListener listener) {
        mDownloadEventManager.removeDownloadListener(listener);
    }

    public DownloadInfo getDownloadInfo(final Language language) {
        return mDownloadProgressManager.getDownloadInfo(language);
    }

    public Set<Language> getCurrentDownloads() {
        synchronized (mLanguageDownloadInfos) {
            final Set<Language> currentDownloadingLanguages = new HashSet<Language>();
            currentDownloadingLanguages.addAll(mLanguageDownloadInfos.keySet());
            currentDownloadingLanguages.addAll(mWaitingLanguages);
            return currentDownloadingLanguages;
        }
    }

    /**
     * Call save API for the single file
     *
     * @param language :  language which should be downloaded
     * @param id       : downloadId which allow to retrieve file
     * @throws IOException if the language or its download information cannot be found
     */
    public void processEachFileDownload(final Language language, final long id) throws IOException, NoSuchAlgorithmException {

        if (!mRepositoryManager.contains(language)) {
            final String msg = String.format("Was not able to find the language from the language list : %s",
                    language.getLanguageKey());
            Log.e(TAG, "	[Error] processEachFileDownload : Language list doesn't have " + language);
            throw new IOException(msg);
        }

        final DownloadInfo downloadInfo = getDownloadInfo(language);
        if (downloadInfo == null) {
            final String msg = String.format("Was not able to find the language from download information : %s",
                    language.getLanguageKey());
            Log.e(TAG, "	[Error] processEachFileDownload : Was not able to find download information for " + language);
            throw new IOException(msg);
        }
        mRepositoryManager.processEachFileDownload(language, downloadInfo, id);
    }

    public void download(final Language language, final ResourceManagerDownloadCallback downloadCallback, final int clientId) {
        boolean dispatchError = true;
        addDownloadCallback(language, downloadCallback, clientId);
        synchronized (mLanguageDownloadInfos) {
            if (mLanguageDownloadInfos.containsKey(language) || mWaitingLanguages.contains(language)) {
                //Language progress is already started maybe, skip
                dispatchError = false;
            }
            else {
                try {
                    mRepositoryManager.sync();
                    if (!mRepositoryManager.contains(language)) {
                        mDownloadEventManager.dispatchCanceled(language);
                        dispatchError = false;
                    } else {
                        if (language.isAvailable() && Boolean.TRUE.equals(language.isUpToDate())) {// Is the language essentials files are available?
                            mDownloadEventManager.dispatchCanceled(language);
                            dispatchError = false;
                        } else {
                            //whatever the situation will be, even if persist storage has already language items in it, just overwrite it.
                            mWaitingLanguages.add(language);
                        }
                    }
                } catch (final Exception exception) {
                    mDownloadEventManager.dispatchError(language, new ResourceManagerThrowable(exception));
                    dispatchError = false;
                }
            }
            if (!dispatchError) {
                return;
            }
        }

        final List<FileInfo> remoteLanguageFilesInfo;
        try {
            remoteLanguageFilesInfo = mRepositoryManager.getRemoteLanguageFilesInfo(language.getLanguageKey());
        } catch (final Exception exception) {
            synchronized (mLanguageDownloadInfos) {
                mWaitingLanguages.remove(language);
            }
            mDownloadEventManager.dispatchError(language, new ResourceManagerThrowable(exception));
            return;
        }

        synchronized (mLanguageDownloadInfos) {
            try {
                if (mWaitingLanguages.contains(language)) {
                    boolean alreadyDispatchedEvent = false;
                    final DownloadInfo downloadInfo = new DownloadInfo();
                    mRepositoryManager.sync();

                    mWaitingLanguages.remove(language); //releasing the lock for this language
                    if (mRepositoryManager.contains(language)) {
                        if (language.isAvailable() && Boolean.TRUE.equals(language.isUpToDate())) {// Is the language essentials files are available?
                            mDownloadEventManager.dispatchCanceled(language);
                            alreadyDispatchedEvent = true;
                        } else {
                            //download the new language
                            final boolean isDownloadPending = downloadForRepository(downloadInfo, language, mRepositoryManager, remoteLanguageFilesInfo);
                            if (!isDownloadPending) {
                                alreadyDispatchedEvent = true;
                            }
                        }
                    } else {
                        mDownloadEventManager.dispatchCanceled(language);
                        alreadyDispatchedEvent = true;
                    }
                    // Add new download request in the manager
                    if (!downloadInfo.isEmpty() && !alreadyDispatchedEvent) {
                        mLanguageDownloadInfos.put(language, downloadInfo);
                        mDownloadProgressManager.register(language);
                    }
                }
            } catch (final Exception exception) {
                mDownloadEventManager.dispatchError(language, new ResourceManagerThrowable(exception));
            }
        }
    }

    private boolean downloadForRepository(final DownloadInfo downloadInfo,
                                          final Language language, final RepositoryManager repositoryManager, final List<FileInfo> remoteLanguageFilesInfo) throws IOException {

        String languageKey = language.getLanguageKey();
        //flag == false if error occured
        boolean flag = true;
        final Version repoVersion = repositoryManager.getRemoteVersion();
        final File versionLangFolder = repositoryManager.makeNewLanguageFolder(repoVersion, languageKey);

        final Version presetVersion = repositoryManager.findPreloadVersion(languageKey);
        final File presetLangFolder;
        final List<Version> privateVersions;

        int totalDownloadSize = 0;
        int totalAlreadyExistSize = 0;

        if (presetVersion != null) {
            presetLangFolder = repositoryManager.getLanguageFolder(presetVersion, languageKey, true);
        } else {
            presetLangFolder = null;
        }

        final List<File> privateLangFolders = new ArrayList<File>();
        privateVersions = repositoryManager.findNonPreloadVersions(languageKey);
        // if one private version matches the remote version, no copy from the other private folders
        boolean hasToBePreloaded = false;
        for (final Version version : privateVersions) {
            if (version.compareTo(repoVersion) == 0) {
                hasToBePreloaded = true;
                break;
            }
        }

        if (!hasToBePreloaded && privateVersions.size() > 0) {
            for (final Version version : privateVersions) {
                privateLangFolders.add(repositoryManager.getLanguageFolder(version, languageKey, false));
            }
        }

        if (!remoteLanguageFilesInfo.isEmpty()) {
            int length;

            File localDestFile;
            File potentialPresetLocalFile;
            File potentialPrivateLocalFile;
            File tempFileForCopy;
            Uri tempFilePathForCopy;

            for (final FileInfo languageFileInfo : remoteLanguageFilesInfo) {
                if(isInvalidPath(languageFileInfo.getFilename())) {
                    final String errorMsg = new String("	[Error] Don't need to go up to upper folder such many times.." +
                            " Hacking try?  : " + languageFileInfo.getFilename());
                    Log.e(TAG, errorMsg);
                    mDownloadEventManager.dispatchError(language, new ResourceManagerThrowable(errorMsg));
                    for (final long downloadId : downloadInfo.getDownloadPendingIds()) {
                        mDownloadManager.remove(downloadId);
                    }
                    flag = false;
                    break;
                }
                length = languageFileInfo.getSize();
                localDestFile = new File(versionLangFolder, languageFileInfo.getFilename());
                //check directory exists if not, make
                final File dest = localDestFile.getParentFile();
                if (!dest.isDirectory()) {
                    dest.mkdirs();
                    dest.setReadable(true, false);
                    dest.setWritable(true);
                    dest.setExecutable(true, false);
                }

                final boolean isConfFile = languageFileInfo.getFilename().endsWith(".conf");

                // copy from the "preset" folder if the file belongs to the preset version
                if (!isConfFile) {

                    if (presetVersion != null && presetLangFolder != null && !localDestFile.isFile()) {
                        potentialPresetLocalFile = new File(presetLangFolder, languageFileInfo.getFilename());
                        if ((int) potentialPresetLocalFile.length() == languageFileInfo.getSize()) { // security not to copy file that has not the right size
                            try {
                                final InputStream fileInputStream = new FileInputStream(potentialPresetLocalFile);
                                final String md5 = Md5Helper.getMd5(fileInputStream);
                                if (md5.equals(languageFileInfo.getHash())) {
                                    localDestFile.createNewFile();
                                    FilesUtils.copy(potentialPresetLocalFile, localDestFile);
                                }
                            } catch (final Exception ignored) {
                                //skip copy
                            }
                        }
                    }
                    // copy from the other existing private folder if the file belongs to the other non preset language folders
                    // Copy from the other language folder
                    else if (privateVersions.size() > 0 && !hasToBePreloaded && !localDestFile.isFile()) {
                        for (final File languageFolder : privateLangFolders) {
                            if (languageFolder != null) {
                                potentialPrivateLocalFile = new File(languageFolder, languageFileInfo.getFilename());
                                if ((int) potentialPrivateLocalFile.length() == languageFileInfo.getSize()) { // security not to copy file that has not the right size
                                    try {
                                        final InputStream fileInputStream = new FileInputStream(potentialPrivateLocalFile);
                                        final String md5 = Md5Helper.getMd5(fileInputStream);
                                        if (md5.equals(languageFileInfo.getHash())) {
                                            localDestFile.createNewFile();
                                            FilesUtils.copy(potentialPrivateLocalFile, localDestFile);
                                            break;
                                        }
                                    } catch (final Exception ignored) {
                                        //skip copy
                                    }
                                }
                            }
                        }
                    }

                }

                if (!localDestFile.isFile()) {
                    totalDownloadSize += length; //will calculate the total to download size
                    //if the file doesn't exist, download and save it to temporary file for copying later then delete it.
                    tempFileForCopy = new File(ExternalStorage, getRandomFileName());
                    tempFilePathForCopy = Uri.fromFile(tempFileForCopy);
                    DownloadManager.Request downloadReq = createDownloadRequest(languageFileInfo.getUri(), tempFilePathForCopy);
                    final long downloadId = mDownloadManager.enqueue(downloadReq);
                    downloadInfo.setDestinationFile(downloadId, new File(versionLangFolder, languageFileInfo.getFilename()));
                    downloadInfo.addDownloadId(downloadId, languageKey);
                    downloadInfo.setLocalFile(downloadId, tempFileForCopy);
                    downloadInfo.setFileHash(downloadId, languageFileInfo.getHash());
                } else if(isConfFile) {
                    //if conf file should be copy for the last of the process otherwise, there are potential problem - that is currently not done
                    Log.w(TAG, "	[WARNING] STRANGE!! conf file should be moved at the very last.. Why already exist?" +
                            " : " + language + " - Deleting .conf file");
                    FilesUtils.delete(localDestFile);
                    totalDownloadSize += length; //will calculate the total to download size
                    tempFileForCopy = new File(ExternalStorage, getRandomFileName());
                    tempFilePathForCopy = Uri.fromFile(tempFileForCopy);
                    DownloadManager.Request downloadReq = createDownloadRequest(languageFileInfo.getUri(), tempFilePathForCopy);
                    final long downloadId = mDownloadManager.enqueue(downloadReq);
                    downloadInfo.setDestinationFile(downloadId, new File(versionLangFolder, languageFileInfo.getFilename()));
                    downloadInfo.addDownloadId(downloadId, languageKey);
                    downloadInfo.setLocalFile(downloadId, tempFileForCopy);
                    downloadInfo.setFileHash(downloadId, languageFileInfo.getHash());
                } else {
                    totalAlreadyExistSize += languageFileInfo.getSize();
                }
            }
            if (totalDownloadSize == 0) {//if the total is 0, it means there's no files to download
                final String noDownloadMsg = new String(String.format("No files to download for language '%s' on repository '%s'.",
                        languageKey, repositoryManager.getRepository().getName()));
                Log.w(TAG, noDownloadMsg);
                mDownloadEventManager.dispatchError(language, new ResourceManagerThrowable(noDownloadMsg));
                flag = false;
            } else if (flag) {
                downloadInfo.setAlreadyExistSize(totalAlreadyExistSize);
                downloadInfo.setSize(totalDownloadSize);
            }
        } else {
            //Empty languages list - should say to web api there is a problem?
            final String noLanguageMessage = new String(String.format("No files to download for language '%s' on repository '%s'.",
                    languageKey, repositoryManager.getRepository().getName()));
            Log.w(TAG, noLanguageMessage);
            mDownloadEventManager.dispatchError(language, new ResourceManagerThrowable(noLanguageMessage));
            flag = false;
        }
        return flag;
    }


    /**
     * Create download request by the following param
     *
     * @param sourceUri      - Server Uri
     * @param destinationUri - Local Uri
     * @return download request which the downloadManager with enqueue
     */
    private DownloadManager.Request createDownloadRequest(final Uri sourceUri, final Uri destinationUri) {
        final DownloadManager.Request downloadReq = new DownloadManager.Request(sourceUri);
        downloadReq.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        downloadReq.addRequestHeader("User-Agent", userAgent + ++requestCount);
        downloadReq.setMimeType("application/octet-stream");
        downloadReq.setVisibleInDownloadsUi(false);
        downloadReq.setDestinationUri(destinationUri);
        return downloadReq;
    }

    public void cancelDownload(final Language language) {
        synchronized (mLanguageDownloadInfos) {
            if (mWaitingLanguages.contains(language)) {
                mWaitingLanguages.remove(language);
                mDownloadEventManager.dispatchCanceled(language);
            } else {
                // The pending downloads are removed first: the progress manager's cancel drops the
                // language from the shared map that removeDownloadInfos reads the ids from.
                removeDownloadInfos(language);
                mDownloadProgressManager.cancelDownload(language);
                removeDownloadCallbacks(language);
            }
        }
    }

    /**
     * Mapping between the callback and the language
     *
     * @param language language to download
     * @param downloadCallback callback notified of the download events
     * @param clientId id of the client requesting the download
     */
    private void addDownloadCallback(Language language, ResourceManagerDownloadCallback downloadCallback, int clientId) {
        mDownloadCallbackClinetInfos.put(language, clientId);
        mDownloadEventManager.addDownloadCallback(language, downloadCallback);
    }

    private void removeDownloadCallbacks(final Language language) {
        mDownloadCallbackClinetInfos.remove(language);
        mDownloadEventManager.removeDownloadCallbacks(language);
    }

    /**
     * remove languages in downloadInfo map which prevent language to list up in getDownloadList()
     *
     * @param language language to remove
     */
    private void removeDownloadInfos(Language language) {
        synchronized (mLanguageDownloadInfos) {
            final DownloadInfo languageDownloadInfo = mLanguageDownloadInfos.remove(language);
            if (languageDownloadInfo != null) {
                for (final long downloadId : languageDownloadInfo.getDownloadPendingIds()) {
                    mDownloadManager.remove(downloadId);
                }
            }
        }
    }

    public void clearPendingProgressCallbacksForClient(int clientId) {
        final Set<Language> languageGoingToClear = new HashSet<Language>();
        for (Language language : mDownloadCallbackClinetInfos.keySet()) {
            if (mDownloadCallbackClinetInfos.get(language) == clientId) {
                mDownloadEventManager.terminateDownloadCallbacks(language);
                languageGoingToClear.add(language);
            }
        }
        for (Language language : languageGoingToClear) {
            mDownloadCallbackClinetInfos.remove(language);
        }
    }

    private Uri createDownloadLocalUri() {
        return Uri.fromFile(new File(ExternalStorage, getRandomFileName()));
    }

    /**
     * determine the temporary file name
     * @return temporary file name
     */
    private String getRandomFileName() {
        return "tempoVoFiles"
                + UUID.randomUUID().toString().substring(0, 20)
                + System.currentTimeMillis()
                + ++tempFileCount; // keeps successive names distinct
    }

    private boolean isInvalidPath(String filePath) {
        if(filePath == null) {
            return false;
        }
        String[] splitted_path = filePath.split(File.separator);
        int pathLenght =  splitted_path.length;
        if( pathLenght > Constants.MAX_NUM_OF_FILES_SEPARATOR){
            return true;
        }
        int nbLevtoDown = 0;
        int maxDown = 0;
        for(int i = 0; i < pathLenght - 1; i++) {
            if(splitted_path[i].equals("") || splitted_path[i].equals(".")){
                continue;
            }
            if(splitted_path[i].equals("..")){
                ++maxDown;
                ++nbLevtoDown;
            } else {
                --nbLevtoDown;
            }
        }
        return nbLevtoDown > Constants.DEPTH_OF_LANGUAGE_FOLDER || maxDown > Constants.MAX_NUM_OF_GOING_PARENT;
    }
}
