/*
 * Keeps the app's account table, the in-memory current account and the sync preferences in step
 * with the Google accounts on the device. The current account name lives in the static
 * sCurrentAccount, which setAccount also pushes to CategoryUtils; initIfNeeded loads it from the
 * settings preferences before it runs performDriveAccountSetting, whose pruning loop compares
 * against it. performDriveAccountSetting drops extra accounts and, when the one configured account
 * has left the device, moves its memos back to the local default account and turns sync off.
 * setSyncFrequency schedules periodic sync for configured accounts still on the device, and
 * configureChangeAccount switches the table to a newly chosen account.
 */
package com.lge.qmemoplus.account;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.data.MemoDeleteManager;
import com.lge.qmemoplus.database.AccountFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.DrawingArtFacade;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.MemoObject;
import com.lge.qmemoplus.database.entity.MemoPath;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountManager {
    private static final String LOG_TAG = AccountManager.class.getSimpleName();

    /**
     * Shared across all instances and read by performDriveAccountSetting; it is set only through
     * setAccount, so CategoryUtils stays in step.
     */
    private static String sCurrentAccount;

    private Context mContext;

    private boolean mIsUnsupportedModel;
    private boolean mIsLightVersion;
    private boolean mIsFolderModel;

    /**
     * The device checks are read once here; performDriveAccountSetting and setSyncFrequency stop
     * early on their results.
     */
    public AccountManager(Context context) {
        this.mContext = context;

        mIsUnsupportedModel = SystemPropertyInfoUtils.isGmsUnsupportedModel(mContext);
        mIsLightVersion = DeviceInfoUtils.isLightVersion(mContext);
        mIsFolderModel = DeviceInfoUtils.isFolderSmartPhone(mContext);
    }

    /**
     * Reconciles the account table with the device's Google accounts after an account change,
     * stopping early on unsupported models or in Evernote mode.
     */
    public void performDriveAccountSetting() {
        Log.d(LOG_TAG, "performAccountSetting");

        if (mIsUnsupportedModel) {
            Log.d(LOG_TAG, "performAccountSetting stop. unsupportedModel = " + mIsUnsupportedModel);
            return;
        }

        // evernote sync mode
        if (SyncManager.SyncMode.EVERNOTE == SyncManager.getMode()) {
            Log.d(LOG_TAG, "evernote sync mode so stop.");
            return;
        }

        // remove deleted account (remain only configured account)
        AccountFacade accountFacade = new AccountFacade(mContext);
        List<String> qmemoAccounts = accountFacade.getAccounts();

        GoogleAccountManager gam = new GoogleAccountManager(mContext);
        List<String> deviceAccounts = new ArrayList<>();
        if (qmemoAccounts.size() > 1) {
            for (String account : qmemoAccounts) {
                // do not remain all not current accounts
                if (!sCurrentAccount.equals(account)) {
                    accountFacade.deleteAccount(account);
                    AccountUtils.initLastChangeId(mContext, account);
                }
            }
        }

        // Re-read after pruning; the local default row is dropped from the list so that only
        // Google account names are compared below.
        qmemoAccounts = accountFacade.getAccounts();
        qmemoAccounts.remove(AccountConstant.DEFAULT_ACCOUNT);
        // Device accounts other than the current one are marked not syncable for the app's
        // provider.
        for (int i = 0; i < gam.getAccounts().length; i++) {
            deviceAccounts.add(gam.getAccounts()[i].name);
            if (!gam.getAccounts()[i].name.equals(sCurrentAccount)) {
                ContentResolver.setIsSyncable(gam.getAccounts()[i],
                        "com.lge.qmemoplus.provider",
                        0);
            }
        }

        // light version and folder models stop here
        if (mIsLightVersion || mIsFolderModel) {
            Log.d(LOG_TAG, "LightViersion: " + mIsLightVersion
                    + ", FolderModel: " + mIsFolderModel
                    + ". model. so performAccountSetting stop.");
            return;
        }

        // 1. Keep only the accounts that no longer exist on the device
        for (Account a : gam.getAccounts()) {
            for (String qa : accountFacade.getAccounts()) {
                if (a.name.equals(qa)) {
                    qmemoAccounts.remove(a.name);
                    deviceAccounts.remove(a.name);
                }
            }
        }

        // 2. Remove the data that belong to deleted account
        if (qmemoAccounts.size() == 1) {
            final String previousAccount = qmemoAccounts.get(0);
            MemoFacade memoFacade = new MemoFacade(mContext);
            List<Memo> memos = memoFacade.getMemosForSync(previousAccount);
            List<Memo> memosNew = new ArrayList<>();
            List<MemoObject> memoObjectsNew = new ArrayList<>();
            List<MemoPath> memoPathsNew = new ArrayList<>();
            for (Memo memo : memos) {
                // Only memos still wanted locally survive, and their objects and paths are
                // collected as well, so the three lists are written back in bulk after the loop.
                if (memo.getIsSynced() == DataConstant.Memo.SYNC_STATUS_DELETED
                        || memo.getIsSynced() == DataConstant.Memo.SYNC_STATUS_NOT_COMPLETE) {
                    // Delete memos in these sync states
                    memoFacade.deleteMemo(memo.getId());
                } else {
                    // 1. Reset driveId, evernoteId
                    // 2. Reset isSynced
                    memo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NEEDED);
                    memo.setDriveId(null);
                    memo.setEvernoteId(null);
                    List<MemoObject> memoObjects = memoFacade.loadMemoObjects(memo.getId());
                    for (MemoObject memoObject : memoObjects) {
                        memoObject.setDriveId(null);
                        memoObjectsNew.add(memoObject);
                    }
                    List<MemoPath> memoPaths = memoFacade.loadMemoPaths(memo.getId());
                    for (MemoPath memoPath : memoPaths) {
                        memoPath.setDriveId(null);
                        memoPathsNew.add(memoPath);
                    }
                    memosNew.add(memo);
                }
            }
            memoFacade.updateMemos(memosNew, false);
            memoFacade.updateMemoObjects(memoObjectsNew);
            memoFacade.updateMemoPaths(memoPathsNew);

            // db account
            setAccount(AccountConstant.DEFAULT_ACCOUNT);
            accountFacade.changeAccountName(previousAccount,
                    AccountConstant.DEFAULT_ACCOUNT);
            AccountUtils.initLastChangeId(mContext, previousAccount);
            SharedPreferences prefs = mContext.getSharedPreferences(
                    AccountConstant.PREF_NAME, Context.MODE_PRIVATE);
            prefs.edit().remove(AccountConstant.PREF_KEY_ACCOUNT_CURRENT).apply();
            new PreferenceManager(mContext).remove("pref_sync_on_wifi_key");

            // sync mode off
            SyncManager.saveSyncMode(mContext, 0);

            SyncManager.initSyncMode(mContext);
        }
    }

    /**
     * Adds periodic sync for each configured Google account that still exists on the device; the
     * default row, empty names and names unknown to the device are skipped.
     */
    public void setSyncFrequency() {
        Log.d(LOG_TAG, "setSyncFrequency");

        if (mIsUnsupportedModel || mIsLightVersion || mIsFolderModel) {
            Log.d(LOG_TAG, "Unsupported model. so setSyncFrequency stop.");
            return;
        }

        // evernote sync mode
        if (SyncManager.SyncMode.EVERNOTE == SyncManager.getMode()) {
            Log.d(LOG_TAG, "evernote sync mode so stop.");
            return;
        }

        // get all accounts from db account table
        AccountFacade accountFacade = new AccountFacade(mContext);
        List<String> accounts = accountFacade.getAccounts();

        // To get a instance of account in the device
        GoogleAccountManager gam = new GoogleAccountManager(mContext);

        for (String accountName : accounts) {
            if (AccountConstant.DEFAULT_ACCOUNT.equals(accountName)) {
                // default account is skipped
                continue;
            }

            // for safety
            if (TextUtils.isEmpty(accountName)) {
                Log.d(LOG_TAG, "account is empty, weird");
                continue;
            }

            Account account = gam.getAccountByName(accountName);

            if (account == null) {
                Log.d(LOG_TAG, "null account filtered");
                continue;
            }

            // setSyncFrequency
            ContentResolver.addPeriodicSync(account,
                    "com.lge.qmemoplus.provider",
                    new Bundle(),
                    7200L);
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Synchronized on the class so that concurrent callers cannot run the one-time setup twice;
     * the setup runs while the preference flag is absent or true, and then the flag is set to
     * false.
     */
    public static synchronized void initIfNeeded(AccountManager manager) {
        // accounts
        SharedPreferences prefs = manager.getContext().getSharedPreferences(
                AccountConstant.PREF_NAME, Context.MODE_PRIVATE);
        boolean needed = prefs.getBoolean(AccountConstant.PREF_KEY_ACCOUNT_INIT_NEEDED, true);
        if (needed) {
            AccountFacade accountFacade = new AccountFacade(manager.getContext());
            // An empty table gets the local default row, so the table has at least one row before
            // the current account is set.
            if (accountFacade.getAccounts().size() == 0){
                accountFacade.addAccount(AccountConstant.DEFAULT_ACCOUNT);
            }

            // The current account must be set before performDriveAccountSetting, whose pruning
            // loop compares each row against it.
            setAccount(prefs.getString(AccountConstant.PREF_KEY_ACCOUNT_CURRENT,
                    AccountConstant.DEFAULT_ACCOUNT));
            manager.performDriveAccountSetting();

            // done
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(AccountConstant.PREF_KEY_ACCOUNT_INIT_NEEDED, false);
            editor.apply();
        }
        // Runs on every call. After the setup it re-reads the preference because
        // performDriveAccountSetting may have removed it, in which case the default name is used.
        setAccount(manager.getContext().getSharedPreferences(AccountConstant.PREF_NAME,
                Context.MODE_PRIVATE).getString(AccountConstant.PREF_KEY_ACCOUNT_CURRENT,
                AccountConstant.DEFAULT_ACCOUNT));
        // coloring samples
        if (SystemPropertyInfoUtils.isPenSupported(manager.getContext())) {
            createColorings(manager.getContext());
        }
    }

    /**
     * Each sample category is created with its sample only when getDefaultCategoryId returns -1
     * for it, so repeated calls add nothing once both exist.
     */
    private static void createColorings(Context context) {
        long categoryId = CategoryUtils.getDefaultCategoryId(context,
                "Coloring book");
        if(categoryId == -1) {
            DrawingArtFacade drawingArtFacade = new DrawingArtFacade(context);
            CategoryUtils.makeDefaultCategory(context, "Coloring book");
            drawingArtFacade.createColoringSample();
        }
        categoryId = CategoryUtils.getDefaultCategoryId(context,
                "Scratch art");
        if(categoryId == -1){
            DrawingArtFacade scratchArtFacade = new DrawingArtFacade(context);
            CategoryUtils.makeDefaultCategory(context, "Scratch art");
            scratchArtFacade.createScratchSample();
        }
    }

    public static String getAccount() {
        return sCurrentAccount;
    }

    /**
     * Also forwards the name to CategoryUtils, so both hold the same current account.
     */
    public static void setAccount(String account) {
        sCurrentAccount = account;
        notifyAccount(account);
    }

    private static void notifyAccount(String account) {
        // CategoryUtils
        CategoryUtils.setAccount(account);
    }

    /**
     * Only persists the name to the settings preferences; the in-memory value changes through
     * setAccount.
     */
    public static void saveCurrentAccount(Context context, String account) {
        SharedPreferences prefs = context.getSharedPreferences(
                AccountConstant.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(AccountConstant.PREF_KEY_ACCOUNT_CURRENT, account);
        editor.apply();
    }

    /**
     * Switches the table to a newly chosen account. A local default row is renamed in place;
     * otherwise every existing row loses its memos, change id and syncable flag before the new row
     * is added.
     */
    public void configureChangeAccount(String account) {
        AccountFacade accountFacade = new AccountFacade(mContext);
        MemoFacade memoFacade = new MemoFacade(mContext);
        final MemoDeleteManager memoDeleteManager = new MemoDeleteManager(mContext, true);
        // To get a instance of account in the device
        GoogleAccountManager gam = new GoogleAccountManager(mContext);

        // whether the default account exists
        boolean changed = false;
        // Here changed only records whether the default row was found, and it decides between
        // renaming and replacing.
        for (String a: accountFacade.getAccounts()) {
            if (a.equals(AccountConstant.DEFAULT_ACCOUNT)) {
                changed = true;
                break;
            }
        }
        if (changed) {
            // change
            accountFacade.changeAccountName(
                    AccountConstant.DEFAULT_ACCOUNT,
                    account);
        } else {
            // delete
            for (String a: accountFacade.getAccounts()) {
                // del memo
                ArrayList<Memo> memos =
                        (ArrayList<Memo>) memoFacade.getMemosForSync(a);
                memoDeleteManager.deleteMemos(memos, false, true);
                // del account
                accountFacade.deleteAccount(a);
                AccountUtils.initLastChangeId(mContext, a);
                // remove sync mode
                new PreferenceManager(mContext).remove("pref_sync_on_wifi_key");
                //setIsSyncable
                Account acc = gam.getAccountByName(a);
                if (acc != null) {
                    ContentResolver.setIsSyncable(acc,
                            "com.lge.qmemoplus.provider",
                            0);
                }
            }
            // add
            accountFacade.addAccount(account);
        }

        // The change broadcast goes out only when old accounts were replaced, not after a rename.
        if (!changed) {
            MemoChangeBroadcast.sendChangeAccount(mContext);
        }
    }
}
