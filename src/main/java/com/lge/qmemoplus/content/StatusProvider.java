/*
 * Exposes app status and a few settings to other processes through a content provider whose path
 * matcher routes each request. Reads come back through getType as strings, mostly "true" or
 * "false", built from preferences, permission checks and device checks. Two settings are written
 * through insert. The call method reports the memo count and the storage the memos use in
 * kilobytes. Query, update and delete return null or zero. No state is kept between requests:
 * every handler builds its helpers from getContext() when it runs.
 */
package com.lge.qmemoplus.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.backup.QMemoPlusBackupAgent;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.emoji.MyEmoticonSaveUtils;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.popani.PopAniStatus;
import com.lge.qmemoplus.utils.PermissionUtils;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.EulaUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

import java.io.File;
import java.util.List;
import java.util.Set;

public class StatusProvider extends ContentProvider {
    public static final String AUTHORITY = "com.lge.qmemoplus.status";

    private static final String ISSHOW_POPANI_PATH = "isShowPopAni";
    private static final String SYNC_MODE_PATH = "syncMode";
    public static final String ACCOUNT_NAME_PATH = "accountName";
    private static final String EULA_AGREED_PATH = "eulaAgreed";
    private static final String KCC_POLICY_AGREED_PATH = "kccPolicyAgreed";
    private static final String LOCATION_ACCESS_AGREED_PATH = "locationAccessAgreed";
    private static final String ISSHOW_GIFEDIT_PATH = "isShowGifEdit";
    private static final String IS_ENABLE_PEN_SOUND_PATH = "isEnablePenSound";
    private static final String SET_ENABLE_PEN_SOUND_PATH = "setEnablePenSound";
    private static final String IS_SUPPORT_MY_EMOTICON_PATH = "isSupportMyEmoticon";
    private static final String MY_EMOTICON_FOLDER_PATH = "emoticonFolder";
    private static final String IS_ENABLE_DRAW_ONLY_PEN_PATH = "isEnableDrawOnlyPen";
    private static final String SET_ENABLE_DRAW_ONLY_PEN_PATH = "setEnableDrawOnlyPen";
    private static final String IS_RECORDING_GIF_PATH = "isRecordingGif";
    private static final String IS_SCREEN_MEMO_TRANSLUCENT_MODE = "isScreenMemoTranslucent";
    /**
     * Match codes for the paths above; the static block binds each path to one code, and the
     * numbers only need to be distinct.
     */
    private static final int ISSHOW_POPANI = 1;
    private static final int SYNC_MODE = 2;
    private static final int ACCOUNT_NAME = 3;
    private static final int EULA_AGREED = 4;
    private static final int KCC_POLICY_AGREED = 5;
    private static final int LOCATION_ACCESS_AGREED = 6;
    private static final int ISSHOW_GIFEDIT = 7;
    private static final int IS_ENABLE_PEN_SOUND = 8;
    private static final int SET_ENABLE_PEN_SOUND = 9;
    private static final int IS_SUPPORT_MY_EMOTICON = 10;
    private static final int MY_EMOTICON_FOLDER = 11;
    private static final int IS_ENABLE_DRAW_ONLY_PEN = 12;
    private static final int SET_ENABLE_DRAW_ONLY_PEN = 13;
    private static final int IS_RECORDING_GIF = 14;
    private static final int IS_SCREEN_MEMO_TRANSLUCENT = 15;
    /**
     * Database file measured by the size request; its length counts only when the file exists.
     */
    private static final String DBFILE_NAME = "qmemoplus.db";

    /**
     * Method names accepted by call and the Bundle keys their results are stored under.
     */
    private static final String GET_ALL_MEMOS_COUNT = "getAllMemosCount";
    private static final String GET_ALL_MEMOS_FILE_SIZE = "getAllMemosFileSize";
    private static final String KEY_MEMO_COUNT = "memo_count";
    private static final String KEY_MEMO_SIZE = "memo_size";

    /**
     * Rooted at NO_MATCH, so an unregistered path matches no case and falls through every switch
     * below.
     */
    private static final UriMatcher URI_MATCHER  = new UriMatcher (UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, ISSHOW_POPANI_PATH, ISSHOW_POPANI);
        URI_MATCHER.addURI(AUTHORITY, SYNC_MODE_PATH, SYNC_MODE);
        URI_MATCHER.addURI(AUTHORITY, ACCOUNT_NAME_PATH, ACCOUNT_NAME);
        URI_MATCHER.addURI(AUTHORITY, EULA_AGREED_PATH, EULA_AGREED);
        URI_MATCHER.addURI(AUTHORITY, KCC_POLICY_AGREED_PATH, KCC_POLICY_AGREED);
        URI_MATCHER.addURI(AUTHORITY, LOCATION_ACCESS_AGREED_PATH, LOCATION_ACCESS_AGREED);
        URI_MATCHER.addURI(AUTHORITY, ISSHOW_GIFEDIT_PATH, ISSHOW_GIFEDIT);
        URI_MATCHER.addURI(AUTHORITY, IS_ENABLE_PEN_SOUND_PATH, IS_ENABLE_PEN_SOUND);
        URI_MATCHER.addURI(AUTHORITY, SET_ENABLE_PEN_SOUND_PATH, SET_ENABLE_PEN_SOUND);
        URI_MATCHER.addURI(AUTHORITY, IS_SUPPORT_MY_EMOTICON_PATH, IS_SUPPORT_MY_EMOTICON);
        URI_MATCHER.addURI(AUTHORITY, MY_EMOTICON_FOLDER_PATH, MY_EMOTICON_FOLDER);
        URI_MATCHER.addURI(AUTHORITY, IS_ENABLE_DRAW_ONLY_PEN_PATH, IS_ENABLE_DRAW_ONLY_PEN);
        URI_MATCHER.addURI(AUTHORITY, SET_ENABLE_DRAW_ONLY_PEN_PATH, SET_ENABLE_DRAW_ONLY_PEN);
        URI_MATCHER.addURI(AUTHORITY, IS_RECORDING_GIF_PATH, IS_RECORDING_GIF);
        URI_MATCHER.addURI(AUTHORITY, IS_SCREEN_MEMO_TRANSLUCENT_MODE, IS_SCREEN_MEMO_TRANSLUCENT);
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up, since each request creates its own helpers.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // getType is used as a read channel here rather than for MIME types: the caller picks a
        // status by path and gets back a plain string.
        switch (URI_MATCHER.match(uri)) {
            case ISSHOW_POPANI:
                return PopAniStatus.getPopAniPreference(getContext())
                        ? "true" : "false";
            case SYNC_MODE:
                // Sync mode is initialised on every request before getMode is read.
                SyncManager.initSyncMode(getContext());
                return SyncManager.getMode().toString();
            case ACCOUNT_NAME:
                return getAccountName();
            case EULA_AGREED:
                return EulaUtils.isEulaAgreed(getContext())
                        ? "true" : "false";
            case KCC_POLICY_AGREED:
                return PermissionUtils.checkAllGrantedRequiredPermission(getContext())
                        ? "true" : "false";
            case LOCATION_ACCESS_AGREED:
                return PermissionUtils.checkGrantedLocationPermission(getContext())
                        ? "true" : "false";
            case ISSHOW_GIFEDIT:
                return PopAniStatus.getGifEditPreference(getContext())
                        ? "true" : "false";
            case IS_ENABLE_PEN_SOUND:
                return new PreferenceManager(getContext()).getData("pref_pen_sound", true)
                        ? "true" : "false";
            case IS_SUPPORT_MY_EMOTICON:
                // Since || binds tighter than ?:, either condition alone yields "true".
                return DeviceInfoUtils.isPremiumMemoryTier(getContext())
                        || SystemPropertyInfoUtils.isPenSupported(getContext())
                        ? "true" : "false";
            case MY_EMOTICON_FOLDER:
                return MyEmoticonSaveUtils.getSavingDirName(getContext());
            case IS_ENABLE_DRAW_ONLY_PEN:
                // When the preference was never written, the device's default pen mode is used as
                // the fallback.
                return new PreferenceManager(getContext()).getData(
                        "pref_draw_with_pen_only_key",
                        DeviceInfoUtils.getDefaultPenMode(getContext()))
                            ? "true" : "false";
            case IS_RECORDING_GIF:
                return PopAniStatus.getGifRecordingPreference(getContext())
                        ? "true" : "false";
            case IS_SCREEN_MEMO_TRANSLUCENT:
                return (new PreferenceManager(getContext())).getData(
                        "is_screen_memo_translucent", false)
                        ? "true" : "false";
        }
        // Reached for unmatched paths and for the two set paths, which are handled only by insert.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // values must be non-null for the two set paths, because keySet() is called on it
        // directly.
        switch (URI_MATCHER.match(uri)) {
            case SET_ENABLE_PEN_SOUND:
                Set<String> penSoundSet = values.keySet();
                PreferenceManager penSoundPrefs =
                        new PreferenceManager(getContext());
                for (String s : penSoundSet) {
                    // Any key containing "enable" counts. If several such keys are present, each
                    // writes in turn and the last one iterated wins.
                    if (s.contains("enable")) {
                        // Only the exact string "on" stores true; any other value, including null,
                        // stores false.
                        penSoundPrefs.putData("pref_pen_sound",
                                "on".equals(values.getAsString(s)));
                    }
                }
                break;
            case SET_ENABLE_DRAW_ONLY_PEN:
                Set<String> penDrawSet = values.keySet();
                PreferenceManager penDrawPrefs =
                        new PreferenceManager(getContext());
                for (String s : penDrawSet) {
                    if (s.contains("enable")) {
                        penDrawPrefs.putData("pref_draw_with_pen_only_key",
                                "on".equals(values.getAsString(s)));
                    }
                }
                break;
        }
        // Returns null whether or not a preference was written, so callers cannot tell success
        // from an unmatched path.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Status reads go through getType, so this always returns null.
        return null;
    }

    /**
     * Returns the cached account, or initialises AccountManager once and rereads it when the cache
     * is null or empty; the result can still be empty.
     */
    private String getAccountName() {
        String account = AccountManager.getAccount();
        if (TextUtils.isEmpty(account)) {
            AccountManager.initIfNeeded(new AccountManager(getContext()));
            account = AccountManager.getAccount();
        }
        return account;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (GET_ALL_MEMOS_COUNT.equals(method)) {
            // The count is the size of the list returned for the current account with an empty
            // second argument, so every matching memo is loaded just to be counted.
            List<Memo> list = new MemoFacade(getContext()).getMemos(AccountManager.getAccount(), "");

            Bundle bundle = new Bundle();
            bundle.putInt(KEY_MEMO_COUNT, list.size());
            return bundle;
        } else if (GET_ALL_MEMOS_FILE_SIZE.equals(method)) {
            // Starts from the database file's length, or 0 when the file does not exist yet.
            File file = getContext().getDatabasePath(DBFILE_NAME);
            long size = 0;
            if (file.exists()) {
                size = file.length();
            }

            QMemoPlusBackupAgent.FileWalker fileWalker = new QMemoPlusBackupAgent.FileWalker();
            // Adds the private "locked_memo" directory as a secondary path before the attachment
            // size is read. getDir creates that directory if it is missing.
            fileWalker.addSecondaryPath(getContext().getDir("locked_memo",
                    Context.MODE_PRIVATE).getAbsolutePath());

            // Example: a 40,000-byte database plus 10,000 bytes of attachments gives 50,000 bytes,
            // which becomes 48 KB.
            int sizeKB = changeKiloByte(size + fileWalker.getAttachmentSize());
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_MEMO_SIZE, sizeKB);
            return bundle;
        }
        // Unknown method names go to the base implementation.
        return super.call(method, arg, extras);
    }

    /**
     * Rounds down to whole kilobytes, but any positive size under 1024 reports 1, so non-empty
     * data never shows 0. Examples: 500 gives 1, 2,047 gives 1, 2,048 gives 2. Sizes of 2^41 bytes
     * and above overflow the int cast.
     */
    private int changeKiloByte(long size) {
        if (size <= 0) {
            return 0;
        } else if (size > 0 && size < 1024) {
            return 1;
        } else {
            return ((int) (size / 1024));
        }
    }
}
