package com.myscript.atk.resourcemanager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.myscript.atk.resourcemanager.internal.connection.BlockingServiceConnection;
import com.myscript.atk.resourcemanager.internal.proxy.GlobalDownloadCallbackProxy;
import com.myscript.atk.resourcemanager.internal.task.PendingResultBase;
import com.myscript.atk.resourcemanager.internal.utils.LogUtil;
import com.myscript.atk.resourcemanager.task.PendingProgressResult;
import com.myscript.atk.resourcemanager.task.PendingResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's entry to the ResourceManager service of a package. connect binds the service and,
 * once the binder has arrived, reports onConnected on the main thread; every other call works on
 * that connection. Global download callbacks added here hear about every download of the service
 * while connected.
 */
public class ResourceManagerClient {

    private static final String TAG = LogUtil.makeLogTag("ResourceManagerClient");

    private final Context mContext;
    private final String mPackageName;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final GlobalDownloadCallbackProxy mGlobalDownloadCallbackProxy = new GlobalDownloadCallbackProxy();
    private final List<GlobalDownloadsCallback> mGlobalDownloadsCallbacks = new ArrayList<>();

    private volatile ResourceManagerConnection mConnection;
    private BlockingServiceConnection mServiceConnection;

    private final PendingResultBase.PendingResultHandler mPendingResultHandler = new PendingResultBase.PendingResultHandler() {
        @Override
        public void registerPendingResult(PendingResult<?> pendingResult) {
        }

        @Override
        public void unregisterPendingResult(PendingResult<?> pendingResult) {
        }

        @Override
        public void onOrfanException(Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }
    };

    public static class Builder {

        private final Context mContext;
        private final String mPackageName;

        /**
         * @param packageName the package whose ResourceManager service is used
         */
        public Builder(Context context, String packageName) {
            mContext = context;
            mPackageName = packageName;
        }

        public ResourceManagerClient build() {
            return new ResourceManagerClient(mContext, mPackageName);
        }
    }

    private ResourceManagerClient(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
    }

    public boolean isConnected() {
        return mConnection != null;
    }

    /**
     * Binds the service. A call while connected, or while a bind is under way, does nothing.
     */
    public synchronized void connect(final ConnectionCallbacks callbacks) {
        if (mConnection != null || mServiceConnection != null) {
            return;
        }
        final BlockingServiceConnection serviceConnection = new BlockingServiceConnection();
        final Intent intent = new Intent();
        intent.setClassName(mPackageName, ResourceManager.class.getName());
        if (!mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onConnectionFailed(new IllegalStateException("ResourceManager service not found in " + mPackageName));
                }
            });
            return;
        }
        mServiceConnection = serviceConnection;
        // The binder arrives on the main thread, so the wait for it runs in the background.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResourceManagerConnection connection = new ResourceManagerConnection(serviceConnection,
                            mGlobalDownloadCallbackProxy);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (ResourceManagerClient.this) {
                                if (mServiceConnection != serviceConnection) {
                                    return;
                                }
                                mConnection = connection;
                            }
                            callbacks.onConnected();
                        }
                    });
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (ResourceManagerClient.this) {
                                if (mServiceConnection != serviceConnection) {
                                    return;
                                }
                                mServiceConnection = null;
                            }
                            mContext.unbindService(serviceConnection);
                            callbacks.onConnectionFailed(e);
                        }
                    });
                }
            }
        }, "ResourceManagerClient-connect").start();
    }

    /**
     * Cancels the pending results of the connection and unbinds the service.
     */
    public synchronized void disconnect() {
        if (mConnection != null) {
            mConnection.disconnect(mContext);
        } else if (mServiceConnection != null) {
            mContext.unbindService(mServiceConnection);
        }
        mConnection = null;
        mServiceConnection = null;
    }

    /**
     * Adding a callback that is already there does nothing, so it hears each event once.
     */
    public void addGlobalDownloadCallback(GlobalDownloadsCallback callback) {
        if (!mGlobalDownloadsCallbacks.contains(callback)) {
            mGlobalDownloadsCallbacks.add(callback);
            mGlobalDownloadCallbackProxy.addGlobalDownloadCallback(callback);
        }
    }

    public void removeGlobalDownloadCallback(GlobalDownloadsCallback callback) {
        mGlobalDownloadsCallbacks.remove(callback);
        mGlobalDownloadCallbackProxy.removeGlobalDownloadCallback(callback);
    }

    /**
     * Fetches the language list from the server; the result is the path of the stored latest
     * list, or null when there is none.
     */
    public PendingResult<String> updateLanguageList() {
        return new PendingResultBase<String>(mPendingResultHandler) {
            @Override
            protected String get() throws Exception {
                return connection().updateLanguageList();
            }
        };
    }

    /**
     * Folders holding the ".conf" files of the installed languages, newest version first. Empty
     * when not connected.
     */
    public List<String> getConfPaths() {
        final ResourceManagerConnection connection = mConnection;
        return connection == null ? new ArrayList<String>() : connection.getConfPaths();
    }

    public PendingProgressResult<Language> downloadLanguage(Language language) {
        return connection().downloadLanguage(language);
    }

    public void cancelDownload(Language language) {
        final ResourceManagerConnection connection = mConnection;
        if (connection != null) {
            connection.cancelDownload(language);
        }
    }

    /**
     * Empty when not connected.
     */
    public List<Language> getDownloadingLanguages() {
        final ResourceManagerConnection connection = mConnection;
        return connection == null ? new ArrayList<Language>() : connection.getDownloadingLanguages();
    }

    /**
     * Removes the language's files and returns its state afterwards, or null when not connected.
     */
    public Language deleteLanguage(Language language) {
        final ResourceManagerConnection connection = mConnection;
        return connection == null ? null : connection.deleteLanguage(language);
    }

    private ResourceManagerConnection connection() {
        final ResourceManagerConnection connection = mConnection;
        if (connection == null) {
            throw new IllegalStateException("ResourceManagerClient is not connected");
        }
        return connection;
    }
}
