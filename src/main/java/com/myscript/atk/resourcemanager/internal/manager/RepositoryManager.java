package com.myscript.atk.resourcemanager.internal.manager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.myscript.atk.resourcemanager.Language;
import com.myscript.atk.resourcemanager.bean.Repository;
import com.myscript.atk.resourcemanager.exception.CheckSumException;
import com.myscript.atk.resourcemanager.internal.bean.DownloadInfo;
import com.myscript.atk.resourcemanager.internal.bean.FileInfo;
import com.myscript.atk.resourcemanager.internal.bean.FilesParserResult;
import com.myscript.atk.resourcemanager.internal.helper.Md5Helper;
import com.myscript.atk.resourcemanager.internal.utils.FilesUtils;
import com.myscript.atk.resourcemanager.internal.utils.LogUtil;
import com.myscript.atk.resourcemanager.utils.FilesParser;
import com.myscript.atk.resourcemanager.utils.IOUtils;
import com.myscript.atk.resourcemanager.utils.Latest;
import com.myscript.atk.resourcemanager.utils.LatestParser;
import com.myscript.atk.resourcemanager.utils.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Manage languages within a repository.
 * <p/>
 * The different folders are the following:
 * <pre>
 * |---&lt;verA>
 * |    |---conf
 * |    |   |---de_AT.conf
 * |    |   |---en_GB.conf
 * |    |   |---de_DE.conf
 * |    |   |---fr_FR.conf
 * |    |
 * |    |---resources
 * |    |   |---de_AT
 * |    |   |---en_GB
 * |    |   |---de_DE
 * |    |   |---fr_FR
 * |    |
 * |    |---mul
 * |       |---fr_FR
 * |
 * |---&lt;ver B>
 * |    |---conf
 * |    |   |---de_AT.conf
 * |    |   |---en_GB.conf
 * |    |
 * |    |---resources
 * |        |---en_GB
 * |        |---de_AT
 * |
 * |---&lt;preload_version>
 *      |---conf
 *      |   |---de_AT.conf
 *      |   |---en_GB.conf
 *      |   |---de_DE.conf
 *      |   |---fr_FR.conf
 *      |
 *      |---resources
 *          |---de_AT
 *          |---en_GB
 *          |---de_DE
 *          |---fr_FR
 * </pre>
 */
public class RepositoryManager {

    private static final String TAG = LogUtil.makeLogTag("RepositoryManager");
    private static final boolean DBG = false;

    /**
     * Connection timeout (in ms)
     */
    private static final int TIMEOUT = 30000;

    private final Context mContext;
    private final Repository mRepository;
    private final Uri mHost;
    private final Object mFolderLock = new Object();
    private final File mFolder;  // The local folder where the repository is store
    private final File mPreloadFolder; // The preload folder where all non-modifiable files are stored (for preload)

    private List<Version> mVersions;

    private Latest mLocalLatest;
    private Latest mRemoteLatest;
    private Version mPreloadVersion = null;
    private File mPreloadVerFolder;

    /**
     * Creates a manager for a given repository.
     * @param context The application context
     * @param repo The repository (remote URI, local and preload folders)
     */
    public RepositoryManager(Context context, Repository repo) {
        mContext = context;
        mRepository = repo;
        mHost = repo.getRemoteUri();
        mFolder = repo.getLocalFolder();
        mPreloadFolder = repo.getPreloadFolder();
    }

    /**
     * Remove everything about a language
     *
     * @param lang - The language to remove
     */
    public void remove(Language lang) {

        String langKey = lang.getLanguageKey();

        synchronized (mFolderLock) {
            final List<Version> versions = findNonPreloadVersions(langKey);

            for (Version version : versions) {
                File file = new File(mFolder, version.toString());

                // remove the conf file
                File confFolder = new File(file, "conf");
                File resourcesFolder = new File(file, "resources");

                File confFile = new File(confFolder, langKey + ".conf");
                FilesUtils.delete(confFile);

                // remove the resources folder
                final File languageFolder = new File(resourcesFolder, langKey);
                FilesUtils.delete(languageFolder);
            }
        }
    }

    /**
     * delete the config and resource for a particular version for this language
     *
     * @param langKey The language key
     * @param version The version
     */
    public void remove(String langKey, Version version) {
        String verStr = version.toString();

        synchronized (mFolderLock) {
            File file = new File(mFolder, verStr);
            File confFolder = new File(file, "conf");
            File resourcesFolder = new File(file, "resources");

            File confFile = new File(confFolder, langKey + ".conf");
            FilesUtils.delete(confFile);

            // remove the resources folder
            File languageFolder = new File(resourcesFolder, langKey);
            FilesUtils.delete(languageFolder);
        }
    }

    /**
     * Delete everything contained in the local folder. All the local must be redownloaded
     */
    public void removeAll() {
        synchronized (mFolderLock) {
            FilesUtils.delete(mFolder);
            mFolder.delete();
        }
    }

    public File getLocalFolder() {
        return mFolder;
    }

    public File getLatestFile() throws IOException {
        ensureLocalFolder();

        return new File(mFolder, "latest.json");
    }

    public Repository getRepository() {
        return mRepository;
    }

    private Version getLocalVersion() {
        return mLocalLatest.getVersion();
    }

    /**
     * Returns the latest remote version found.
     *
     * @return The latest remote version
     * @throws IllegalStateException If pull not called before
     */
    public Version getRemoteVersion() {
        if (mRemoteLatest == null) {
            throw new IllegalStateException("No version found, try to call pull() before.");
        }

        return mRemoteLatest.getVersion();
    }

    public boolean contains(Language lang) {
        if (mLocalLatest == null) {
            try {
                sync();
            } catch (IOException e) {
                Log.e(TAG, "Sync error", e);
                return false;
            }
        }

        return mLocalLatest.getLanguages().contains(lang.getLanguageKey());
    }

    /**
     * Fetch the latest.json from the server, store it locally and parse it.
     *
     * @throws IOException
     */
    public void pull() throws IOException {
        InputStream stream = null;
        String json;

        try {
            final Uri.Builder uriBuilder = mHost.buildUpon();
            uriBuilder.appendPath("latest.json");

            final URL url = new URL(uriBuilder.build().toString());
            final URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            stream = conn.getInputStream();

            json = IOUtils.streamToString(stream);
            IOUtils.write(json, getLatestFile());

            mRemoteLatest = new LatestParser().parse(json);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    /**
     * Fetch the files.json from the server for a given language
     *
     * @param langKey The language key for which to get the files.json
     * @throws IOException
     */
    public List<FileInfo> getRemoteLanguageFilesInfo(String langKey) throws IOException {
        if (mRemoteLatest == null) {
            pull();
        }

        List<FileInfo> lst = new ArrayList<FileInfo>();
        FileInfo confFileInfo = null;
        InputStream stream = null;
        String json;
        Uri lastUri;
        Uri.Builder uriBuilder;

        try {
            uriBuilder = mHost.buildUpon();
            uriBuilder.appendPath(mRemoteLatest.getVersion().toString());
            uriBuilder.appendPath("resources");
            uriBuilder.appendPath(langKey);
            Uri baseUri = uriBuilder.build();

            uriBuilder.appendPath("files.json");
            Uri filesJsonUri = uriBuilder.build();
            lastUri = filesJsonUri;

            final URL url = new URL(filesJsonUri.toString());
            final URLConnection conn = url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            stream = conn.getInputStream();

            json = IOUtils.streamToString(stream);

            FilesParser filesParser = new FilesParser(baseUri);
            FilesParserResult filesResult = filesParser.parse(json);
            if (filesResult != null) {
                lst = filesResult.getFilesInfo();
                confFileInfo = filesResult.getConfInfo();
            }
        } finally {
            IOUtils.closeQuietly(stream);
        }

        try {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFilename("files.json");
            fileInfo.setSize(json.length());
            fileInfo.setUri(lastUri);
            fileInfo.setHash(Md5Helper.getMd5ForString(json));
            lst.add(fileInfo);

            if (confFileInfo != null) {
                uriBuilder = mHost.buildUpon();
                uriBuilder.appendPath(mRemoteLatest.getVersion().toString());
                uriBuilder.appendPath("conf");
                uriBuilder.appendPath(langKey + ".conf");
                confFileInfo.setUri(uriBuilder.build());
                lst.add(confFileInfo);
            }
        } catch (NoSuchAlgorithmException nsae) {
            throw new IOException(nsae);
        }

        return lst;
    }

    /**
     * Load the latest.json from local file system
     * @throws IOException
     */
    public void sync() throws IOException {
        synchronized (mFolderLock) {
            ensureLocalFolder();
            FileInputStream stream = null;

            try {
                stream = new FileInputStream(new File(mFolder, "latest.json"));
                final String json = IOUtils.streamToString(stream);
                mLocalLatest = new LatestParser().parse(json);
                mVersions = buildVersionsInfo(false);
            } finally {
                IOUtils.closeQuietly(stream);
            }
        }
    }

    /**
     * Returns the configuration folders, including preloaded
     *
     * @return The list of paths where to find configuration files, already ordered by
     * most recent version.
     */
    public List<String> getConfPaths() {
        final List<String> paths = new ArrayList<String>();

        synchronized (mFolderLock) {
            boolean prependPreload = false;
            mVersions = buildVersionsInfo(false);
            final int nbVersion = mVersions.size();

            for (int i = nbVersion; i > 0; i--) {
                final Version version = mVersions.get(i - 1);

                if (!prependPreload && mPreloadVersion != null
                        && version.compareTo(mPreloadVersion) < 0) {
                    final File confFile = new File(mPreloadVerFolder, "conf");
                    final String path = confFile.getAbsolutePath();
                    paths.add(path); // preload before older downloaded versions
                    prependPreload = true;
                }

                final File file = new File(mFolder, version.toString());
                final File confFile = new File(file, "conf");

                final String path = confFile.getAbsolutePath();
                paths.add(path); // most recent to older
            }

            if (mPreloadVersion != null && !prependPreload) {
                final File confFile = new File(mPreloadVerFolder, "conf");
                final String path = confFile.getAbsolutePath();
                paths.add(path); // preload is older than all downloaded versions
            }
        }

        return paths;
    }

    /**
     * Returns the latest file path
     *
     * @return The latest file path
     */
    public String getLatestPath() {
        synchronized (mFolderLock) {
            final File file = new File(mFolder, "latest.json");
            if (file.isFile()) {
                return file.getAbsolutePath();
            }
        }

        return null;
    }

    /**
     * Returns the local folder of a given language
     *
     * @param version The version
     * @param langKey The language key
     * @param isPreloaded True if the language is preloaded
     * @return The local folder, or null if not found
     */
    public File getLanguageFolder(Version version, String langKey, boolean isPreloaded) {
        synchronized (mFolderLock) {
            File file;

            if (isPreloaded) { // preload
                file = new File(mPreloadFolder, version.toString());
                if (!file.isDirectory()) {
                    return null;
                }

            } else {
                file = new File(mFolder, version.toString());
                if (!file.isDirectory()) {
                    return null;
                }
            }

            // check if version is not empty and has the folder
            final File f = new File(file, "resources");
            if (!f.isDirectory()) {
                return null;
            }

            file = new File(f, langKey);
            if (!file.isDirectory()) {
                return null;
            }

            return file;
        }
    }

    /**
     * Returns new local folder of a given language ready to save new downloaded language files
     *
     * @param version The version
     * @param langKey The language key
     * @return The local folder, created if needed
     */
    public File makeNewLanguageFolder(Version version, String langKey) {
        synchronized (mFolderLock) {
            File file = new File(mFolder, version.toString());

            if (!file.isDirectory()) {
                file.mkdirs();
                file.setReadable(true, false);
                file.setWritable(true);
                file.setExecutable(true, false);
            }

            final File resF = new File(file, "resources");
            if (!resF.isDirectory()) {
                resF.mkdirs();
                resF.setReadable(true, false);
                resF.setWritable(true);
                resF.setExecutable(true, false);
            }

            file = new File(resF, langKey);
            if (!file.isDirectory()) {
                file.mkdirs();
                file.setReadable(true, false);
                file.setWritable(true);
                file.setExecutable(true, false);
            }

            return file;
        }
    }

    /**
     * Call this to clean temp files and check repo
     * This method is slow because it checks the whole repo
     *
     */
    public void checkRepositorySanity() throws IOException {
        File downloadTempFolder = new File(mContext.getExternalFilesDir(null), "DownloadTemp");
        File[] listFiles = downloadTempFolder.listFiles();
        if (listFiles != null) {
            if (listFiles.length > 0) {
                for (int idx = 0; idx < listFiles.length; idx++) {
                    if (listFiles[idx].getName().startsWith("tempoVoFiles"))
                        FilesUtils.delete(listFiles[idx]);
                }
            }
        }

        synchronized (mFolderLock) {
            final List<Version> versions = buildVersionsInfo(true);

            for (Version version : versions) {
                File file = new File(mFolder, version.toString());
                File confFolder = new File(file, "conf");

                boolean isInvalid = false;
                File[] confFiles = confFolder.listFiles();
                if (confFiles != null) {
                    int validConfCnt = 0;
                    if (confFiles.length > 0) {
                        for (int idx = 0; idx < confFiles.length; idx++) {
                            boolean validLang = true;
                            String nameConfFile = confFiles[idx].getName();
                            String langKey = getLangKeyFromConfFileName(nameConfFile);
                            if (langKey != null) {
                                validLang = false;
                                File resourcesFolder = new File(file, "resources");
                                File languageFolder = new File(resourcesFolder, langKey);

                                if (languageFolder.isDirectory()) {
                                    Uri baseUri = Uri.parse(languageFolder.getAbsolutePath());
                                    FilesParser filesParser = new FilesParser(baseUri);
                                    File filesJson = new File(languageFolder, "files.json");
                                    if (filesJson.isFile()) {
                                        InputStream filesJsonStream = new FileInputStream(filesJson);
                                        String json = IOUtils.streamToString(filesJsonStream);
                                        FilesParserResult filesParserResult = filesParser.parse(json);
                                        List<FileInfo> filesInfo = filesParserResult.getFilesInfo();

                                        if (!filesInfo.isEmpty()) {
                                            validLang = true;

                                            for (FileInfo fileInfo : filesInfo) {
                                                validLang &= new File(languageFolder, fileInfo.getFilename()).isFile();
                                            }

                                        }

                                        if (validLang) {
                                            validConfCnt++;
                                        }

                                    }
                                }
                                else
                                    validLang = false;
                            }

                            if (!validLang)
                            {
                                remove(langKey, version);
                            }
                        }
                    }

                    String[] confFileAfterClean = confFolder.list();
                    if (confFileAfterClean == null || confFileAfterClean.length <= 0 || validConfCnt <= 0)
                        isInvalid = true;
                } else {
                    isInvalid = true;
                }

                if (isInvalid) {
                    FilesUtils.delete(file);
                }
            }
        }
    }

    /**
     * Since processEachFileDownload has already moved all file except conf file,
     * moves the conf file and removes the older versions of the language.
     *
     * @param lang The language concerned
     * @param downloadInfo
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    public void onDownloadSuccess(Language lang, DownloadInfo downloadInfo) throws IOException, NoSuchAlgorithmException {

        String langKey = lang.getLanguageKey();

        final List<Version> versions;
        synchronized (mFolderLock) {
            moveConfFile(lang, downloadInfo, langKey);

            // remove old versions conf and resources for the same language (after update, 2 versions resources for the same lang)
            versions = findNonPreloadVersions(langKey);

            // remove all the old files - including the CONF
            for (Version version : versions) {
                if (version.compareTo(getLocalVersion()) < 0) {
                    remove(langKey, version);
                }
            }
        }

    }

    /**
     * Moves a downloaded file to its destination and checks its hash.
     * conf file should NOT be treated by this method
     *
     * @param lang
     * @param downloadInfo
     * @param dlId
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    public void processEachFileDownload(Language lang, DownloadInfo downloadInfo, long dlId) throws IOException, NoSuchAlgorithmException{

        File destFile = downloadInfo.getDestinationFile(dlId);

        if(destFile.getName().endsWith(".conf")) {
            return;
        }

        synchronized (mFolderLock) {

            // before modifying the file, rename the file to rare string (rkljEFDS) to protect this file from other function call changing same file
            File localFilenameFile = downloadInfo.getLocalFile(dlId);
            boolean isRenameSuccess = false;
            File temporalFile = new File(localFilenameFile.getAbsolutePath() + "rkljEFDS");
            try
            {
                isRenameSuccess = localFilenameFile.renameTo(temporalFile);
            }
            catch(SecurityException e)
            {
                Log.e(TAG, "processEachFileDownload - renameTo failed by SecurityException : ", e);
            }

            if(!isRenameSuccess)
                Log.d(getTag(), "processEachFileDownload - renameTo failed in id: " + dlId + " filename: " + localFilenameFile.getAbsolutePath());

            boolean ignoreFile = false;
            if (destFile.isFile()) {
                // the destination file already exists: ignore it in mul mode, otherwise delete it
                if (destFile.getName().startsWith("../")) {
                    ignoreFile = true;
                }
                else {
                    FilesUtils.delete(destFile);
                }
            }

            if (!ignoreFile) {
                File parentFile = destFile.getParentFile();
                if (!parentFile.isDirectory()) {
                    parentFile.mkdirs();
                    parentFile.setReadable(true, false);
                    parentFile.setWritable(true);
                    parentFile.setExecutable(true, false);
                }

                destFile.createNewFile();

                File moveFile = downloadInfo.getLocalFile(dlId);
                if(!isRenameSuccess) {
                    FilesUtils.move(moveFile, destFile);
                }
                else {
                    FilesUtils.move(temporalFile, destFile);
                }

                destFile.setReadable(true, false);
                destFile.setWritable(true);
                destFile.setExecutable(true, false);

                if(!destFile.getName().endsWith("files.json") && !checkHash(destFile, downloadInfo.getFileHash(dlId))){
                    destFile.delete();
                    throw new CheckSumException(String.format("File corrupted : %s", destFile.getName()));
                }
                else if(destFile.getName().endsWith("files.json")){
                    String fileContents = IOUtils.fileToString(destFile);
                    String remoteHash = downloadInfo.getFileHash(dlId);
                    String localHash = Md5Helper.getMd5ForString(fileContents);

                    if(!remoteHash.equals(localHash)){
                        destFile.delete();
                        throw new CheckSumException(String.format("File corrupted : %s", destFile.getName()));
                    }
                }
            }
        }


    }

    private void moveConfFile(Language lang, DownloadInfo downloadInfo, String langKey)
            throws IOException, NoSuchAlgorithmException {
        long confDlId = 0;
        File confFile = null;
        Set<Long> ids = downloadInfo.getDownloadIds(langKey);

        boolean isRenameSuccess = false;
        File temporalFile = null;
        for (Long id : ids) {
            File destFile = downloadInfo.getDestinationFile(id);
            if (destFile.getName().endsWith(".conf")) {
                confDlId = id;
                confFile = destFile;

                if (confFile.isFile()) {
                    Log.d(getTag(), "moveConfFile : STRANGE!! Why conf file is already existing? : " + id + " filename: " + destFile.getAbsolutePath());
                    FilesUtils.delete(confFile);
                }

                //before modifying the file, rename the file to rare string (rkljEFDS) to protect this file from other function call changing same file.
                // After finishing the moving of this file in this method, rename the file again.
                File localFilenameFile = downloadInfo.getLocalFile(id);
                temporalFile = new File(localFilenameFile.getAbsolutePath() + "rkljEFDS");

                try {
                    isRenameSuccess = localFilenameFile.renameTo(temporalFile);
                } catch (SecurityException e) {
                    Log.e(TAG, "moveConfFile - renameTo failed by SecurityException : ", e);
                    isRenameSuccess = false;
                }

                if (!isRenameSuccess)
                    Log.d(getTag(), "moveConfFile : Conf file renameTo failed id: " + id + " filename: " + localFilenameFile.getAbsolutePath());
            } else if (!destFile.isFile()) {
                throw new CheckSumException(String.format("moveConfFile : Error!! Can not find %s from the repository", destFile.getName()));
            }
        }

        if (confFile != null) {
            File parentFile = confFile.getParentFile();
            if (!parentFile.isDirectory()) {
                parentFile.mkdirs();
                parentFile.setReadable(true, false);
                parentFile.setWritable(true);
                parentFile.setExecutable(true, false);
            }

            confFile.createNewFile();
            File moveFile = downloadInfo.getLocalFile(confDlId);

            if (isRenameSuccess) {
                FilesUtils.move(temporalFile, confFile);
            } else {
                FilesUtils.move(moveFile, confFile);
            }

            confFile.setReadable(true, false);
            confFile.setWritable(true);
            confFile.setExecutable(true, false);

            if (!checkHash(confFile, downloadInfo.getFileHash(confDlId))) {
                confFile.delete();
                throw new CheckSumException(String.format("File corrupted : %s", confFile.getName()));
            }
        } else {
            throw new CheckSumException("moveConfFile : Error!! Can not find conf file from the download information");
        }

    }

    /**
     * Tell if it's the first download in the version or we already have language contents
     *
     * @return True if it's the first version, false otherwise
     */
    public boolean isFirstDownloadOfVersion() throws IOException {
        if (mRemoteLatest == null) {
            pull();
        }

        final File file = new File(mFolder, mRemoteLatest.getVersion().toString());
        File confFile = new File(file, "conf");

        synchronized (mFolderLock) {
            if (file.isDirectory() && confFile.isDirectory()) {
                boolean languageExisted = false;
                File[] confFiles = confFile.listFiles();
                if (confFiles != null) {
                    if (confFiles.length > 0) {
                        for (int idx = 0; idx < confFiles.length; idx++) {
                            if (confFiles[idx].getName().endsWith(".conf")) {
                                languageExisted = true;
                                break;
                            }
                        }
                    }

                    if(!languageExisted) {
                        File mulConfFile = new File(file, "mul");
                        if (mulConfFile.isDirectory()) {
                            File[] mulConfFiles = mulConfFile.listFiles();
                            if (mulConfFiles != null) {
                                if (mulConfFiles.length > 0) {
                                    languageExisted = true;
                                }
                            }
                        }
                    }
                }

                if (languageExisted)
                    return false;
            }

            return true;
        }
    }

    /**
     * Compare a given's file hash with a stream.
     *
     * @param fileToCheck The file to check the hash with the stream hash.
     * @param hash The hash to compare.
     * @return True if equals, false if not.
     * @throws IOException
     * @throws NoSuchAlgorithmException
     */
    private boolean checkHash(File fileToCheck, String hash) throws IOException, NoSuchAlgorithmException {
        boolean isEqual = false;
        FileInputStream stream = new FileInputStream(fileToCheck);
        String md5 = Md5Helper.getMd5(stream);

        if(md5.equals(hash)){
            isEqual = true;
        }
        return isEqual;
    }

    /**
     * Sets information about a language object. This method should be called
     * when sync() has been called to ensure that the latest data has been
     * loaded.
     *
     * @param lang A Language object with a language key. The language info
     * setted are "isAvailable", "isUpToDate", and "isPreloaded"
     * @return The lang parameter completed with available info
     * @throws IOException If the method had errors which occurs while reading
     * and parsing files.JSon
     */
    public Language updateLanguage(Language lang) throws IOException {

        final Language lRet = new Language();
        lRet.setLanguageKey(lang.getLanguageKey());
        lRet.setDisplayName(lang.getDisplayName());

        sync();

        synchronized (mFolderLock) {
            Version version = findLatestLanguageVersion(lang.getLanguageKey());
            Version vPreload = findPreloadVersion(lang.getLanguageKey());
            if (version == null && vPreload != null) {
                version = vPreload;
            }
            setLanguageInfo(lRet, version, (vPreload != null));
        }

        return lRet;
    }

    /**
     * Find the most recent local version containing the conf file of the language
     */
    private Version findLatestLanguageVersion(String langKey) {
        if (mVersions == null) {
            mVersions = buildVersionsInfo(false);
        }
        final int nbVersion = mVersions.size();

        for (int i = nbVersion; i > 0; i--) {
            final Version version = mVersions.get(i - 1);
            final File file = new File(mFolder, version.toString());
            final File confFile = new File(file, "conf");
            final File file2 = new File(confFile, langKey + ".conf");
            if (file2.isFile()) {
                return version;
            }
        }

        return null;
    }

    /**
     * Find a preload version of language
     */
    public Version findPreloadVersion(String langKey) {
        if (mVersions == null) {
            mVersions = buildVersionsInfo(false);
        }
        if (mPreloadVersion != null) {
            final File confFile = new File(mPreloadVerFolder, "conf");
            final File file = new File(confFile, langKey + ".conf");
            if (file.isFile()) {
                return mPreloadVersion;
            }
        }
        return null;
    }

    private void setLanguageInfo(Language lang, Version version, boolean isPreloaded) throws IOException {

        final FilesParserResult filesInfo;

        filesInfo = getLanguageFilesInfo(lang.getLanguageKey(), version, false);

        // Check whether language resources are available.

        boolean isAvailable = isAvailable(lang.getLanguageKey(), version, filesInfo.getFilesInfo());

        // Check version of language.

        Boolean isUpToDate;

        if (version == null) {
            isUpToDate = null;
        } else {
            final int cmp = version.compareTo(getLocalVersion());
            isUpToDate = (cmp >= 0);
        }

        // Set the language info.

        lang.setIsAvailable(isAvailable || isPreloaded); // preloaded status is priority
        lang.setIsUpToDate(isUpToDate);
        lang.setIsPreloaded(isPreloaded);
    }

    /**
     * Returns the availability of a given Language.
     *
     * @param langKey language key obtain from the files.json
     * @param version Used to obtain the language download folder.
     * @param filesInfos Each file info object will determine what files can be
     * downloaded.
     * @return isAvailable
     */
    private boolean isAvailable(String langKey, Version version, List<FileInfo> filesInfos) {
        boolean isAvailable = false;

        if (null != langKey && null != version && null != filesInfos) {
            final File file = new File(mFolder, version.toString());
            final File f = new File(file, "resources");
            final File languageFolder = new File(f, langKey);

            if (!filesInfos.isEmpty()) {
                isAvailable = true;

                for (FileInfo info : filesInfos) {
                    isAvailable &= new File(languageFolder, info.getFilename()).isFile();
                }
            }
        }

        return isAvailable;
    }

    /**
     * Scan existing versions
     *
     * @return List of version, sorted.
     */
    private List<Version> buildVersionsInfo(boolean isForSanityCheckMode) {

        final List<Version> lRet = new ArrayList<Version>();

        // Find preload conf file
        if (mPreloadFolder != null && mPreloadFolder.isDirectory()) {
            final String dirs[] = mPreloadFolder.list();

            if (dirs != null && dirs.length > 0) {
                for (int verIdx = 0; verIdx < dirs.length; verIdx++) {
                    final File file = new File(mPreloadFolder, dirs[verIdx]);
                    if (file.isDirectory()) {
                        //if version is invalid, skip it
                        final Version version;
                        try {
                            version = new Version(dirs[verIdx]);
                        } catch (IllegalArgumentException e) {
                            continue;
                        }

                        final File confFile = new File(file, "conf");
                        if (confFile.isDirectory()) {
                            final File[] files = confFile.listFiles();
                            if (files != null && files.length > 0) {
                                mPreloadVersion = version;
                                mPreloadVerFolder = file;
                                break;
                            }
                        }
                    }
                }
            } else {
                mPreloadVerFolder = null;
                mPreloadVersion = null;
            }
        } else {
            mPreloadVerFolder = null;
            mPreloadVersion = null;
        }

        final String[] dirs = mFolder.list();
        if (dirs != null) {
            for (int i = 0; i < dirs.length; i++) {
                final File file = new File(mFolder, dirs[i]);
                if (file.isDirectory()) {
                    Version version;

                    //if version is invalid, skip it
                    try {
                        version = new Version(dirs[i]);
                    } catch (IllegalArgumentException e) {
                        Log.w(getTag(), "buildVersionsInfo : failed in adding version : " + dirs[i]);
                        continue;
                    }

                    // check conf file if not empty
                    final File confFile = new File(file, "conf");
                    if (confFile.isDirectory()) {
                        final File[] files = confFile.listFiles();
                        if (files != null && files.length > 0) {
                            // ignore empty version
                            lRet.add(version);
                        }
                        else if (isForSanityCheckMode && (files != null && files.length == 0))
                        {
                            lRet.add(version);
                        }
                    }

                }

            }

            Collections.sort(lRet);
        }

        return lRet;
    }

    /**
     * Parse a files.json
     *
     * @param langKey The language key for which to get the files.json
     * @param version The version in which to find the files.json
     * @param isPreloaded True if preloaded language
     * @return The info object (contain as well a file size and URI's)
     *
     * @throws IOException If failed to read files associated with the language
     * key.
     */
    private FilesParserResult getLanguageFilesInfo(String langKey, Version version, boolean isPreloaded) throws IOException {
        ensureLocalFolder();

        FilesParserResult filesInfo = new FilesParserResult();

        if (null != langKey && null != version) {
            final File languageFolder;

            if (isPreloaded) {
                File f = new File(mPreloadFolder, "resources");
                languageFolder = new File(f, langKey);
            } else {
                final File file = new File(mFolder, version.toString());
                final File f = new File(file, "resources");
                languageFolder = new File(f, langKey);
            }

            if (languageFolder.isDirectory()) {
                final Uri baseUri = Uri.parse(languageFolder.getAbsolutePath());
                final FilesParser filesParser = new FilesParser(baseUri);
                final File filesJson = new File(languageFolder, "files.json");

                if (filesJson.isFile()) {
                    final InputStream filesJsonStream = new FileInputStream(filesJson);
                    final String json = IOUtils.streamToString(filesJsonStream);
                    filesInfo = filesParser.parse(json);
                }
            }
        }

        return filesInfo;
    }

    /**
     * Parse a given files.json, using its parent folder as base URI
     *
     * @param filesJson
     * @return
     * @throws IOException
     */
    private FilesParserResult parseLanguageFilesInfo(File filesJson) throws IOException {
        ensureLocalFolder();

        FilesParserResult filesInfo = new FilesParserResult();
        File languageFolder = filesJson.getParentFile();
        final Uri baseUri = Uri.parse(languageFolder.getAbsolutePath());
        final FilesParser filesParser = new FilesParser(baseUri);

        if (filesJson.isFile()) {
            final InputStream filesJsonStream = new FileInputStream(filesJson);
            final String json = IOUtils.streamToString(filesJsonStream);
            filesInfo = filesParser.parse(json);
        }

        return filesInfo;
    }

    /**
     * Fetch a total number of bytes of files.
     *
     * @param files Files from which to get the size.
     * @return The fetched file size, in bytes.
     */
    private int fetchFileSize(List<FileInfo> files) {
        int nRet = 0;

        for (FileInfo file : files) {
            nRet += file.getSize();
        }

        return nRet;
    }

    /**
     * Ensure the local folder exists and is valid (a latest.json file)
     *
     * @throws IOException
     */
    private void ensureLocalFolder() throws IOException {
        synchronized (mFolderLock) {
            final File latestFile = new File(mFolder, "latest.json");
            if (!mFolder.isDirectory() || !latestFile.isFile()) {
                if (mFolder.isDirectory()) {
                    FilesUtils.delete(mFolder);
                }

                // Create folder.
                if (!mFolder.isDirectory() && !mFolder.mkdirs()) {
                    throw new UnknownError("Can't create folder " + mFolder.getAbsolutePath());
                }

                // Look for asset archive.
                final AssetsLanguagesManager manager = new AssetsLanguagesManager();
                final int status = manager.copyAssets(mContext, mFolder);

                // Keep a copy of the asset latest.json as an asset file.
                if (latestFile.isFile()) {
                    final File assetFile = new File(latestFile.getAbsolutePath() + ".asset");
                    FilesUtils.copy(latestFile, assetFile);
                    assetFile.setReadable(true, false);
                    assetFile.setWritable(true);
                    assetFile.setExecutable(true, false);
                }

                // preload: check for latest.json entry in assets
                if (mPreloadFolder != null) {
                    copyLatestFromPreload("latest.json.preload");
                    if (status == 0) { // only if there is no default assets asset
                        copyLatestFromPreload("latest.json");
                    }
                }
            }

        }
    }

    private String getTag() {
        return TAG + ":" + mRepository.getName();
    }

    @Override
    public String toString() {
        return "RepositoryManager{" +
                "mRepository=" + mRepository +
                '}';
    }

    private String getLangKeyFromConfFileName(String confFileName) {
        //parse filename
        String langKey = null;

        if (confFileName != null && confFileName.endsWith(".conf")) {
            try {
                String[] filesplits = confFileName.split("\\.");
                if (filesplits.length == 2)
                    langKey = filesplits[0];
            } catch (Exception e) {
                Log.e(TAG, "Something went wrong while parsing filename " + confFileName, e);
                langKey = null;
            }
        }

        return langKey;
    }

    /**
     * Find and copy a latest.json from preload folder. Generate the correct latest.json in repository folder.
     */
    private void copyLatestFromPreload(String toLatestFilename) throws IOException {
        File lastest = null;
        final String dirs[] = mPreloadFolder.list();
        if (dirs != null && dirs.length > 0) {
            for (int i = 0; i < dirs.length; i++) {
                File file = new File(mPreloadFolder, dirs[i]);
                if (file.isDirectory()) {
                    //if version is invalid, skip it
                    try {
                        new Version(dirs[i]);
                    } catch (IllegalArgumentException e) {
                        continue;
                    }

                    // look for resource.json bundles
                    final File manifest = new File(file, "resources.json");
                    if (manifest.isFile()) {
                        lastest = new File(mFolder, toLatestFilename);
                        InputStream is = null;
                        try {
                            is = new FileInputStream(manifest);
                            IOUtils.write(IOUtils.streamToString(is), lastest);
                        } finally {
                            IOUtils.closeQuietly(is);
                        }
                        lastest.setReadable(true, false);
                        lastest.setWritable(true);
                        lastest.setExecutable(true, false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Find non preloaded version.
     */
    public List<Version> findNonPreloadVersions(String langKey) {
        final List<Version> versions = new ArrayList<Version>();
        if (mVersions == null) {
            mVersions = buildVersionsInfo(false);
        }
        for (Version version : mVersions) {
            File file = new File(mFolder, version.toString());
            File confFolder = new File(file, "conf");
            File confFile = new File(confFolder, langKey + ".conf");
            if (confFile.isFile()) {
                versions.add(version);
            }
        }

        return versions;
    }
}
