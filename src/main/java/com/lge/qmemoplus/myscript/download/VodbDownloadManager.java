/*
 * Downloads handwriting-recognition language resources through a single ResourceManagerClient and
 * keeps a local list of downloadable languages in a LanguageListUtil. needToDownloadLanguage is
 * the entry point: it reads the latest language-list file in the app's private "Data" directory
 * and maps the device locale to a supported language. It then either asks for a switch by
 * broadcast, shows a toast, or shows a confirm dialog. Confirming runs storage and network checks,
 * connects, refreshes the list from the server and requests the download. The shared global
 * download callback drives notifications and toasts, and disconnects once nothing is downloading.
 */
package com.lge.qmemoplus.myscript.download;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.LocaleList;
import android.text.TextUtils;

import com.lge.qmemoplus.myscript.MyScriptConfig;
import com.lge.qmemoplus.myscript.data.MyScriptLanguage;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.storage.StorageUtils;
import com.myscript.atk.resourcemanager.ConnectionCallbacks;
import com.myscript.atk.resourcemanager.GlobalDownloadsCallback;
import com.myscript.atk.resourcemanager.Language;
import com.myscript.atk.resourcemanager.ResourceManagerClient;
import com.myscript.atk.resourcemanager.ResourceManagerConf;
import com.myscript.atk.resourcemanager.task.PendingResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton; the connection state of mResourceManager and the list in mLanguageListUtil are shared
 * by every caller of getInstance.
 */
public class VodbDownloadManager {
    private static final String TAG = "[VodbDownloadManager] ";
    /**
     * Result codes of getConnectivityStatus; only TYPE_NOT_CONNECTED is compared against, so Wi-Fi
     * and mobile are treated alike.
     */
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_MOBILE = 2;
    private static final int TYPE_NOT_CONNECTED = 0;

    private static VodbDownloadManager sInstance = null;

    private final DownloadDialogs mDialogs;
    private final DownloadToasts mToasts;
    private final DownloadNotification mDownloadNotification;
    /**
     * Created once by getDownloadCallback and registered again on each connection attempt, so
     * every attempt reuses the same instance.
     */
    private GlobalDownloadsCallback mDownloadCallback = null;
    private final Context mAppContext;
    /**
     * Absolute path of the latest language-list file. It is set lazily by getLatestFilePath,
     * overwritten by needToDownloadLanguage, and replaced by the path the server returns after
     * updateLanguageList.
     */
    private String mLatestFilePath = null;
    /**
     * Created by the first list rebuild, local or server-driven; later rebuilds call reConfigure
     * on the same object.
     */
    private LanguageListUtil mLanguageListUtil = null;
    private ResourceManagerClient mResourceManager = null;

    private VodbDownloadManager(Context context) {
        mAppContext = context;
        // The client is bound to this app's package name but stays disconnected until
        // connectServer runs.
        mResourceManager = new ResourceManagerClient.Builder(mAppContext, mAppContext.getPackageName()).build();
        mDialogs = new DownloadDialogs();
        mToasts = new DownloadToasts();
        mDownloadNotification = new DownloadNotification(mAppContext);
        // If the notification service goes away, every in-progress download is cancelled, but only
        // while the client is connected; otherwise nothing is done.
        mDownloadNotification.setCallback(new DownloadNotification.IDownloadNotification() {
            @Override
            public void onServiceRemoved() {
                if (mResourceManager == null || !mResourceManager.isConnected()) {
                    Logd.d(TAG, "[onServiceRemoved] download service is not available");
                    return;
                }
                List<Language> downloading = mResourceManager.getDownloadingLanguages();
                Logd.d(TAG, "[onServiceRemoved] downloading size : " + downloading.size());
                for (Language l : downloading) {
                    mResourceManager.cancelDownload(l);
                }
                Logd.d(TAG, "[onServiceRemoved] all canceled");
            }
        });
    }

    /**
     * Stores the application context, so the singleton does not keep an Activity alive; the
     * context argument matters only on the first call.
     */
    public static VodbDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (VodbDownloadManager.class) {
                sInstance = new VodbDownloadManager(context.getApplicationContext());
            }
        }

        return sInstance;
    }

    /**
     * Resolves the latest-list file under the private "Data" directory once and caches it in
     * mLatestFilePath.
     */
    private String getLatestFilePath() {
        if (mLatestFilePath == null) {
            File file = new File(mAppContext.getDir("Data", Context.MODE_PRIVATE), MyScriptConfig.getLatestJsonPath());
            mLatestFilePath = file.getAbsolutePath();
        }
        return mLatestFilePath;
    }

    /**
     * Rebuilds the language list offline from local files only: the latest file plus a single conf
     * file whose name is the VODB version path followed by "conf".
     */
    private void rebuildLanguageList() {
        String conf = MyScriptConfig.getVodbVersionPath();
        File confFile = new File(mAppContext.getDir("Data", Context.MODE_PRIVATE), conf + "conf");
        List<String> list = new ArrayList<>();
        list.add(confFile.getAbsolutePath());
        rebuildLanguageListFromVODB(getLatestFilePath(), list);
    }

    /**
     * Returns false only when the locale's language is already available and a switch was
     * broadcast. It returns true when the user must wait: either a download dialog appeared or a
     * "downloading" toast was shown.
     */
    public boolean needToDownloadLanguage(Context context) {
        File f = new File(mAppContext.getDir("Data", Context.MODE_PRIVATE), MyScriptConfig.getLatestJsonPath());
        mLatestFilePath = f.getAbsolutePath();
        Logd.d(TAG, "latest path : " + mLatestFilePath);
        // With no latest file the list has never been fetched, so the user is prompted for the
        // locale's supported language, with no local lookup.
        if (!f.exists()) {
            Logd.w(TAG, "latest is not exist.");
            disconnectServer();
            // Only the first locale of the default list is used; getDownloadSupportedLanguage
            // narrows it, for example from "fr_CA" to "fr" and finally to "en_US".
            showDownloadConfirmDialog(context, getDownloadSupportedLanguage(LocaleList.getDefault().get(0).toString()).getISO());
            return true;
        } else {
            // The list is refreshed from local files before the lookup, so a language finished
            // since the last rebuild is found.
            rebuildLanguageList();
            String languageKey = LocaleList.getDefault().get(0).toString();
            Language queriedLanguage = getLanguageFromISO(languageKey);
            // isDownloading answers false while disconnected, so this toast path is taken only
            // when a connection is open.
            if (queriedLanguage != null && isDownloading(queriedLanguage)) {
                Logd.d(TAG, "[startHere] languageKey : " + queriedLanguage.getLanguageKey() + ", is downloading");
                mToasts.showLanguageIsDownloadingToast(context);
                return true;
            }
            Logd.d(TAG, "[startHere] languageKey : " + languageKey
                    + ", queriedLanguage : " + queriedLanguage
                    + ", available : " + (queriedLanguage != null && queriedLanguage.isAvailable()));
            // A language missing from the list is prompted by its supported ISO code. A listed but
            // unavailable one is prompted by its own key, which getLanguageFromISO can resolve
            // again later.
            if (queriedLanguage == null || !queriedLanguage.isAvailable()) {
                showDownloadConfirmDialog(context, queriedLanguage == null
                        ? getDownloadSupportedLanguage(languageKey).getISO() : queriedLanguage.getLanguageKey());
                return true;
            } else {
                if (queriedLanguage.isAvailable()) {
                    // Asks the recognition side to switch to the available language; the key
                    // travels in the "extra_vodb_language_key" extra.
                    Intent changeVodb = new Intent("com.lge.MyScriptSolution.ChangeVodb");
                    changeVodb.putExtra("extra_vodb_language_key", queriedLanguage.getLanguageKey());
                    mAppContext.sendBroadcast(changeVodb);
                    Logd.d(TAG, "request to change vodb : " + queriedLanguage.getLanguageKey());
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * Membership relies on Language equality; when the client is not connected the answer is
     * always false.
     */
    public boolean isDownloading(Language lan) {
        if (mResourceManager != null && mResourceManager.isConnected()) {
            List<Language> downloading = mResourceManager.getDownloadingLanguages();
            Logd.d(TAG, "[isDownloading] ask : " + lan.getLanguageKey() + ", downloading : " + downloading.size());
            boolean result = downloading.contains(lan);
            Logd.d(TAG, "[isDownloading] result : " + result);
            return result;
        }
        Logd.d(TAG, "[isDownloading] ask : " + lan.getLanguageKey() + ", resource manager is not ready");
        return false;
    }

    /**
     * Confirming starts doDownloadLanguage with the captured key. Cancelling only disconnects, and
     * disconnectServer skips that while any download is running.
     */
    private void showDownloadConfirmDialog(final Context context, final String languageKey) {
        mDialogs.showDownloadConfirmDialog(context,
                new Runnable() {
                    @Override
                    public void run() {
                        Logd.d(TAG, "[showDownloadConfirmDialog] download clicked. download : " + languageKey);
                        doDownloadLanguage(context, languageKey);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        Logd.d(TAG, "[showDownloadConfirmDialog] cancel download clicked. - disconnect server");
                        disconnectServer();
                    }
                });
    }

    /**
     * Checks, in order, that storage is usable, that at least 102400 is free (in StorageUtils'
     * units), and that the network is up. Each failure shows its own message, disconnects and
     * stops before any connection is made.
     */
    private void doDownloadLanguage(final Context context, final String languageKey) {
        Logd.d(TAG, "[doDownloadLanguage] languageKey : " + languageKey);
        if (!StorageUtils.isAvailableStorage()) {
            Logd.d(TAG, "[doDownloadLanguage] storage is not available");
            mToasts.showStorageNotAvailableToast(context);
            disconnectServer();
            return;
        }

        if (!StorageUtils.hasEnoughMemory(102400)) {
            Logd.d(TAG, "[doDownloadLanguage] storage is full");
            mDialogs.showStorageFullPopup(context);
            disconnectServer();
            return;
        }

        if (getConnectivityStatus(context) == TYPE_NOT_CONNECTED) {
            Logd.d(TAG, "[doDownloadLanguage] network is not available");
            mToasts.showNetworkErrorToast(context);
            disconnectServer();
            return;
        }

        // The download request runs only after connectServer has connected and refreshed the list,
        // or at once if the client was already connected.
        connectServer(new Runnable() {
            @Override
            public void run() {
                Logd.d(TAG, "ready to download : " + languageKey);
                // Looked up after the server refresh, so the server's list is used. A key that
                // still does not resolve produces no request and no message.
                Language selectLanguage = getLanguageFromISO(languageKey);
                Logd.d(TAG, "try to download selectLanguage lang : " + selectLanguage);
                if (mResourceManager != null && mResourceManager.isConnected()) {
                    if (selectLanguage != null) {
                        Logd.d(TAG, "download request : " + selectLanguage);
                        // execute starts the pending download; start, progress and outcome arrive
                        // through the global download callback.
                        mResourceManager.downloadLanguage(selectLanguage).execute();
                    }
                } else {
                    Logd.d(TAG, "resource manager is not ready...");
                }
            }
        });
    }

    /**
     * A new connection always refreshes the language list before afterConnect runs. A connection
     * failure or list failure shows the network toast, and afterConnect never runs.
     */
    private void connectServer(final Runnable afterConnect) {
        if (!mResourceManager.isConnected()) {
            Logd.d(TAG, "[connectServer] not connected. try to connect");
            // Registered before connect so the first download's start event is not missed.
            mResourceManager.addGlobalDownloadCallback(getDownloadCallback());
            mResourceManager.connect(new ConnectionCallbacks() {
                @Override
                public void onConnected() {
                    Logd.d(TAG, "[connectServer] ### connected ### url : " + ResourceManagerConf.getRemoteUri());

                    Runnable onFail = new Runnable() {
                        @Override
                        public void run() {
                            mToasts.showNetworkErrorToast(mAppContext);
                        }
                    };

                    // Asynchronous; the callback rebuilds mLanguageListUtil from the server's
                    // files before continuing with afterConnect.
                    mResourceManager.updateLanguageList()
                            .setCallback(getUpdateLanguageListCallback(afterConnect, onFail));
                    Logd.d(TAG, "[onConnected] : conf : " + mResourceManager.getConfPaths());
                }

                @Override
                public void onConnectionFailed(Throwable throwable) {
                    Logd.d(TAG, "[connectServer] ### onConnectionFailed  ### : " + throwable);
                    mToasts.showNetworkErrorToast(mAppContext);
                }
            });
        } else {
            Logd.d(TAG, "[connectServer] already connected. try to download");
            afterConnect.run();
        }
    }

    /**
     * onResult treats an empty returned path as failure. Otherwise it stores the path, rebuilds
     * the list from the server's conf paths, and only then runs afterConnected. onFailure runs
     * onFail only.
     */
    private PendingResult.Callback<String> getUpdateLanguageListCallback(
            final Runnable afterConnected, final Runnable onFail) {
        return new PendingResult.Callback<String>() {
            @Override
            public void onResult(final String latestFile) {
                Logd.d(TAG, "[updateListDone] latest file : " + latestFile);
                mLatestFilePath = latestFile;
                if (TextUtils.isEmpty(mLatestFilePath)) {
                    Logd.w(TAG, "[updateListDone] latest path is empty..");
                    onFail.run();
                    return;
                }
                // These are the client's conf paths, not the single local conf file used by
                // rebuildLanguageList.
                final List<String> conf = mResourceManager.getConfPaths();
                Logd.d(TAG, "[updateListDone] conf path : " + conf);
                if (mLanguageListUtil == null) {
                    mLanguageListUtil = new LanguageListUtil(mLatestFilePath, conf);
                } else {
                    mLanguageListUtil.reConfigure(mLatestFilePath, conf);
                }
                // The returned count is only logged; an empty list still continues into
                // afterConnected, where the lookup then finds nothing.
                int listSize = mLanguageListUtil.buildList();
                Logd.d(TAG, "[builtResult] download available language count : " + listSize);
                afterConnected.run();
            }

            @Override
            public void onFailure(Throwable throwable) {
                onFail.run();
                Logd.e(TAG, String.format("Error when fetching languages (%s)", throwable.getMessage()));
            }
        };
    }

    /**
     * Shared by every download. Each outcome except progress ends with an attempt to disconnect,
     * so the connection closes once the last active download finishes.
     */
    private GlobalDownloadsCallback getDownloadCallback() {
        if (mDownloadCallback == null) {
            mDownloadCallback = new GlobalDownloadsCallback() {
                @Override
                public void onLanguageDownloadStart(Language language) {
                    Logd.d(TAG, "[onLanguageDownloadStart] language : " + language);
                    // Clears any earlier notification for the same key, such as a cancelled one,
                    // before posting the new progress notification.
                    dismissNotification(language.getLanguageKey());
                    mDownloadNotification.postNotification(language.getLanguageKey(), language.getDisplayName());
                }

                @Override
                public void onLanguageDownloadProgress(Language language, int total, int current) {
                    Logd.d(TAG, "[onLanguageDownloadProgress] language : " + language + ", progress : " + current + ", max : " + total);
                    mDownloadNotification.updateNotification(language.getLanguageKey(), language.getDisplayName(), total, current);
                }

                @Override
                public void onLanguageDownloadSuccess(Language language) {
                    Logd.d(TAG, "[onLanguageDownloadSuccess] language : " + language);
                    mToasts.showDownloadDoneToast(mAppContext, language.getDisplayName());
                    mDownloadNotification.dismissNotification(language.getLanguageKey());
                    // Disconnects, then rebuilds from local files, so getLanguageFromISO sees the
                    // new language without a connection.
                    disconnectServer();
                    rebuildLanguageList();
                }

                @Override
                public void onLanguageDownloadCanceled(Language lan) {
                    Logd.d(TAG, "[onLanguageDownloadCanceled] lan : " + lan);
                    mDownloadNotification.canceledNotification(lan.getLanguageKey(), lan.getDisplayName());
                    disconnectServer();
                }

                @Override
                public void onLanguageDownloadError(Language language, Throwable throwable) {
                    Logd.d(TAG, "[onLanguageDownloadError] language : " + language + ", throwable : " + throwable);
                    // Error and cancel both mark the notification as cancelled; only the error
                    // path also shows the network toast.
                    throwable.printStackTrace();
                    mDownloadNotification.canceledNotification(language.getLanguageKey(), language.getDisplayName());
                    mToasts.showNetworkErrorToast(mAppContext);
                    disconnectServer();
                }
            };
        }
        return mDownloadCallback;
    }

    /**
     * Disconnects only when no language is downloading, so cancelling a dialog or finishing one
     * download does not stop another in progress.
     */
    public void disconnectServer() {
        if (mResourceManager != null && mResourceManager.isConnected()) {
            List<Language> downloading = mResourceManager.getDownloadingLanguages();
            Logd.d(TAG, "[disconnectServer] downloading : " + downloading.size());
            if (downloading == null || downloading.size() == 0) {
                mResourceManager.disconnect();
            }
        }
    }

    public void dismissNotification(String language) {
        Logd.d(TAG, "[dismissNotification] language : " + language);
        mDownloadNotification.dismissNotification(language);
    }

    /**
     * Acts only while connected. The key is resolved through getLanguageFromISO, which maps it to
     * a supported language before matching.
     */
    public void cancelDownloadByNotification(String languageKey) {
        Logd.d(TAG, "[cancelDownloadByNotification] notification button clicked. language : " + languageKey);
        if (mResourceManager != null && mResourceManager.isConnected()) {
            Language language = getLanguageFromISO(languageKey);
            Logd.d(TAG, "[cancelDownloadByNotification] request cancel : " + language
                    + ", isAvailable : " + language.isAvailable()
                    + ", isUpToDate : " + language.isUpToDate());
            mResourceManager.cancelDownload(language);
        } else {
            Logd.w(TAG, "[cancelDownloadByNotification] resource manager is not ready..");
        }
    }

    /**
     * Two rounds over the list. The first compares the supported ISO with each full key. The
     * second compares it with each key stripped of its country, so a supported code "ko" matches a
     * list key "ko_KR". Returns null when the list is null or nothing matches.
     */
    public Language getLanguageFromISO(String key) {
        if (mLanguageListUtil == null) {
            // Builds the list lazily from local files if neither a local nor a server rebuild has
            // happened yet.
            rebuildLanguageList();
        }
        final MyScriptLanguage supportedLanguage = getDownloadSupportedLanguage(key);
        List<Language> list = mLanguageListUtil.getLanguages();

        Language language = null;
        if (list == null) {
            return null;
        }
        for (Language e : list) {
            if (e != null && supportedLanguage.getISO().equalsIgnoreCase(e.getLanguageKey())) {
                language = e;
                break;
            }
        }
        Logd.d(TAG, "[getLanguageFromISO] first round"
                + " : supportedLanguage : " + supportedLanguage
                + ", language : " + language);
        if (language == null) {
            for (Language e : list) {
                if (e != null && supportedLanguage.getISO()
                        .equalsIgnoreCase(getIsoCodeWithoutCountry(e.getLanguageKey()))) {
                    language = e;
                    break;
                }
            }
            Logd.d(TAG, "[getLanguageFromISO] second round"
                    + " : supportedLanguage : " + supportedLanguage
                    + ", language : " + language);
        }
        return language;
    }

    /**
     * Drops everything from the first underscore: "en_US" gives "en", "en" stays "en", and null or
     * empty gives "".
     */
    public static String getIsoCodeWithoutCountry(String code) {
        if (code == null || code.length() == 0) {
            return "";
        }
        final int index = code.indexOf('_');
        if (index < 0) {
            return code;
        } else {
            return code.substring(0, index);
        }
    }

    /**
     * Falls back in three steps: the full locale code, then its language part, then "en_US". For
     * example, "de_CH" tries "de_CH", then "de", then "en_US".
     */
    public MyScriptLanguage getDownloadSupportedLanguage(String languageIso) {
        Logd.d(TAG, "[getDownloadSupportedLanguage] languageIso " + languageIso);
        com.lge.qmemoplus.myscript.data.Language lan = com.lge.qmemoplus.myscript.data.Language.get(languageIso);
        Logd.d(TAG, "[getDownloadSupportedLanguage] lan " + lan);
        MyScriptLanguage supportedLanguage = MyScriptLanguage.get(lan);
        Logd.d(TAG, "[getDownloadSupportedLanguage] supportedLanguage " + supportedLanguage);
        if (supportedLanguage == null) {
            Logd.d(TAG, "[getDownloadSupportedLanguage]"
                    + " language is not supported by myscript. check general language");
            Logd.d(TAG, "[getDownloadSupportedLanguage]"
                    + " general language : " + com.lge.qmemoplus.myscript.data.Language.getIsoCodeWithoutCountry(languageIso));
            supportedLanguage =
                    MyScriptLanguage.get(
                            com.lge.qmemoplus.myscript.data.Language.get(
                                    com.lge.qmemoplus.myscript.data.Language.getIsoCodeWithoutCountry(languageIso)));
            if (supportedLanguage == null) {
                Logd.d(TAG, "[getDownloadSupportedLanguage]"
                        + " general language is not available. use english");
                supportedLanguage =
                        MyScriptLanguage.get(
                                com.lge.qmemoplus.myscript.data.Language.get("en_US"));
            }
        }
        return supportedLanguage;
    }

    /**
     * Shared by local rebuilds; creates the util on first use and reconfigures it afterwards, then
     * builds the list and ignores the count.
     */
    private void rebuildLanguageListFromVODB(String latestPath, final List<String> conf) {
        Logd.d(TAG, "latest : " + latestPath + ", conf : " + conf);
        if (mLanguageListUtil == null) {
            mLanguageListUtil = new LanguageListUtil(latestPath, conf);
        } else {
            mLanguageListUtil.reConfigure(latestPath, conf);
        }
        mLanguageListUtil.buildList();
    }

    /**
     * Only an active Wi-Fi or mobile network counts as connected; no active network, or any other
     * type, gives TYPE_NOT_CONNECTED.
     */
    private int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }
}
