/*
 * An Android Service that exposes repository and language-download operations through a
 * ResourceManagerApi binder. onCreate optionally runs InitResourceManager by reflection, then
 * builds a Repository from the ResourceManagerConf settings. onBind creates the
 * ServerLanguagesManager and its RepositoryManager under a lock if they do not exist yet, checks
 * and syncs the repository, and returns the binder. Every binder method delegates to those two
 * managers, so they rely on onBind having run first. onTaskRemoved and onDestroy cancel the
 * downloads that are in progress, and onTaskRemoved also stops the service.
 */
package com.myscript.atk.resourcemanager;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.myscript.atk.resourcemanager.bean.Repository;
import com.myscript.atk.resourcemanager.callback.ResourceManagerDownloadCallback;
import com.myscript.atk.resourcemanager.internal.manager.RepositoryManager;
import com.myscript.atk.resourcemanager.internal.manager.ServerLanguagesManager;
import com.myscript.atk.resourcemanager.internal.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Small service to expose a ResourceManagerApi for the ResourceManagerConnection.
 */
public class ResourceManager extends Service {

    private static final String TAG = LogUtil.makeLogTag("ResourceManager");
    /**
     * Because this is a compile-time constant, the logging blocks that test it are dropped when it
     * is false.
     */
    private static final boolean DBG = DebugMode.RM_ACTIVATION_ALL_DBG;

    /**
     * Guards the lazy creation in onBind so that concurrent binds cannot create two manager pairs.
     */
    private final Object mLanguagesManagerLock = new Object();

    /**
     * Stays null until the first onBind; the binder methods dereference both managers without a
     * null check.
     */
    private ServerLanguagesManager mLanguagesManager;
    private RepositoryManager mRepositoryManager;

    /**
     * The same stub is returned to every client that binds.
     */
    private final ResourceManagerApi.Stub mBinder = new ResourceManagerApi.Stub() {

        @Override
        public int registerCallback(final ResourceManagerGlobalDownloadsCallback callback)
                throws RemoteException {
            // The returned id is what clients pass back to unregisterCallback, download and
            // clearPendingProgressCallbacks.
            return mLanguagesManager.addResourceManagerDownloadCallbacks(callback);
        }

        @Override
        public void unregisterCallback(int callbackId) {
            mLanguagesManager.removeResourceManagerDownloadCallbacks(callbackId);
        }

        @Override
        public void download(Language language, final ResourceManagerDownloadCallback callback,
                             int callbackId) {
            mLanguagesManager.download(language, callback, callbackId);
        }

        @Override
        public void cancelDownload(Language language) throws RemoteException {
            mLanguagesManager.cancelDownload(language);
        }

        @Override
        public List<Language> getCurrentDownloads() throws RemoteException {
            // Copying the set into a new ArrayList gives the List type that the binder interface
            // returns.
            return new ArrayList<>(mLanguagesManager.getCurrentDownloads());
        }

        @Override
        public void deleteLanguage(Language language) throws RemoteException {
            mRepositoryManager.remove(language);
        }

        @Override
        public List<String> getConfPaths() throws RemoteException {
            return new ArrayList<>(mRepositoryManager.getConfPaths());
        }

        @Override
        public String updateLanguageList() throws RemoteException {
            // Pull runs before sync; if either throws IOException, the error is logged and the
            // latest path is still returned.
            try {
                mRepositoryManager.pull();
                mRepositoryManager.sync();
            } catch (IOException e) {
                Log.e(TAG, "Error while synchronizing repository", e);
            }
            return mRepositoryManager.getLatestPath();
        }

        @Override
        public Language updateLanguage(Language language) throws RemoteException {
            // Stays null when the update throws IOException, so callers receive null on failure.
            Language result = null;
            try {
                result = new Language(mLanguagesManager.updateLanguage(language));
            } catch (IOException e) {
                Log.e(TAG, "Error while updating language " + language, e);
            }
            return result;
        }

        @Override
        public void clearPendingProgressCallbacks(int callbackId) {
            mLanguagesManager.clearPendingProgressCallbacksForClient(callbackId);
        }

    };

    /**
     * Built once in onCreate and handed to the ServerLanguagesManager in onBind.
     */
    private Repository mRepository;

    @Override
    public void onCreate() {
        super.onCreate();
        if (DBG) {
            Log.d(TAG, "onCreate");
        }
        // The configuration initializer is optional; failures to find or run it are ignored
        try {
            final Class<?> initResourceManager = Class
                    .forName("com.myscript.atk.resourcemanager.InitResourceManager");
            final Method initialize = initResourceManager.getDeclaredMethod("Initialize",
                    Resources.class);
            initialize.invoke(null, getResources());
        } catch (ClassNotFoundException e) {

        } catch (NoSuchMethodException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        } catch (InvocationTargetException e) {

        }

        // A non-empty external local folder is resolved under the external storage root. Otherwise
        // the configured local folder is resolved under the parent of the app's files directory,
        // for example a folder "res" becomes a "res" directory beside "files".
        final File localCacheFolder;
        final String uncheckedLocalCacheFolder;
        String externalCacheFolder = ResourceManagerConf.getExternalLocalFolder();
        if (!"".equals(externalCacheFolder)) {
            uncheckedLocalCacheFolder = externalCacheFolder;
            localCacheFolder = Environment.getExternalStorageDirectory();
        } else {
            uncheckedLocalCacheFolder = ResourceManagerConf.getLocalFolder();
            localCacheFolder = getApplicationContext().getFilesDir().getParentFile();
        }

        // The local cache folder is the base directory chosen above joined with the relative
        // folder name.
        mRepository = new Repository(
                ResourceManagerConf.getRepoName(), // Repo name
                Uri.parse(ResourceManagerConf.getRemoteUri()), // Repo Uri
                new File(localCacheFolder, uncheckedLocalCacheFolder), // local cache folder
                new File(ResourceManagerConf.getPreloadFolder()), // preload folder
                ResourceManagerConf.getAssetsFolder() // assets folder
        );

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DBG) {
            Log.d(TAG, "onStartCommand");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DBG) {
            Log.d(TAG, "onBind");
        }
        // The managers are created only once and are reused by later binds.
        synchronized (mLanguagesManagerLock) {
            if (mLanguagesManager == null) {
                mLanguagesManager = new ServerLanguagesManager(getApplicationContext(),
                        mRepository);
                mRepositoryManager = mLanguagesManager.getRepositoryManager();
            }
        }

        // This runs on every bind, not only the first, so each new binding triggers a sanity check
        // and a sync. A failure is only logged, and the binder is still returned.
        try {
            mRepositoryManager.checkRepositorySanity();
            mRepositoryManager.sync();
        } catch (IOException e) {
            Log.e(TAG, "Error while synchronizing repository", e);
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (DBG) {
            Log.d(TAG, "onUnbind");
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        try {
            // The manager is null if no client has ever bound, and there is nothing to cancel
            // then.
            if (mLanguagesManager != null) {
                final Set<Language> currentDownloads = mLanguagesManager.getCurrentDownloads();
                if (currentDownloads != null && ! currentDownloads.isEmpty()) {
                    for (final Language language : currentDownloads) {
                        mLanguagesManager.cancelDownload(language);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while cancelling downloads for onTaskRemoved : ", e);
        } finally {
            // Placing this in finally stops the service even when cancelling a download throws.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        if (DBG) {
            Log.d(TAG, "onDestroy");
        }
        try {
            // Uses the same cancellation loop as onTaskRemoved, but it is not followed by stopSelf
            // because the service is already being destroyed.
            if (mLanguagesManager != null) {
                final Set<Language> currentDownloads = mLanguagesManager.getCurrentDownloads();
                if (currentDownloads != null && ! currentDownloads.isEmpty()) {
                    for (final Language language : currentDownloads) {
                        mLanguagesManager.cancelDownload(language);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while cancelling downloads for onDestroy : ", e);
        }
        // The superclass is called only after the cancellation attempts, whether or not they
        // succeeded.
        super.onDestroy();
    }

}
