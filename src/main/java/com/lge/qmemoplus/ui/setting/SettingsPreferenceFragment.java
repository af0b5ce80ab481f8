/*
 * Builds and runs the settings screen from the settings_preferences XML resource. The screen has
 * account and sync rows, import and backup, pen and gallery switches, and consent and analytics
 * rows. onCreate inflates that resource, caches each row in a field, wires this fragment as the
 * click and change listener, and removes rows the device cannot use. A content observer on the
 * account URI reruns that wiring whenever the accounts change. Clicks and toggles go through
 * onPreferenceClick and onPreferenceChange to helpers that store values through PreferenceManager
 * or start activities, and request-coded results come back in onActivityResult. Switching accounts
 * needs idle sync and no unsynced memos; otherwise a dialog offers to sync first.
 */
package com.lge.qmemoplus.ui.setting;

import android.accounts.Account;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.intentsync.IntentSyncManager;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.data.RelatedPackages;
import com.lge.qmemoplus.database.AccountFacade;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.DataContract;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.network.evernote.EvernoteSyncManager;
import com.lge.qmemoplus.ui.editor.EditorConstant;
import com.lge.qmemoplus.ui.imported.ImportListActivity;
import com.lge.qmemoplus.ui.notice.CheckAdEulaActivity;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.LGAdManager;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.NetworkUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * The ISettingManager overrides are addDriveAccount, addEvernoteAccount and
 * refreshSettingPreferences. They are the methods a SynchronizationSetting can call back, since
 * this fragment is passed as its second constructor argument.
 */
public class SettingsPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener, ISettingManager {
    private static final String LOG_TAG = SettingsPreferenceFragment.class.getSimpleName();

    /**
     * Compared with ContentResolver.getIsSyncable, where 0 means the account is not syncable for
     * the provider authority.
     */
    public static final int NOT_SYNCABLE_STATUS = 0;

    /**
     * These keys must match the keys in settings_preferences, because initPreferences finds rows
     * by them and the string switches in onPreferenceClick and onPreferenceChange dispatch on
     * them.
     */
    public static final String PREF_SYNC_ACCOUNT_CATEGORY_KEY = "pref_sync_accounts_key";
    public static final String PREF_ADD_ACCOUNT_KEY = "pref_add_account_key";
    public static final String PREF_SYNC_ACCOUNT_INFO_KEY = "pref_account_info_key";
    public static final String PREF_SWITCH_ACCOUNT_KEY = "pref_switch_account_key";
    public static final String PREF_MANAGE_IMPORT_KEY = "pref_import_key";
    public static final String PREF_MANAGE_BACKUP_KEY = "pref_backup_key";
    public static final String PREF_MANAGE_KEY = "pref_manage_key";
    public static final String PREF_SYNC_ON_WIFI_KEY = "pref_sync_on_wifi_key";

    /**
     * Gives the account rows a fixed position through setOrder, so they always sort as info,
     * switch, add, Wi-Fi only, sync settings, whatever order initAccountPref adds them in.
     */
    public enum SyncPrefOrder {
        ACCOUNT_INFO(0),
        SWITCH_ACCOUNT(1),
        ADD_ACCOUNT(2),
        WIFI_ONLY(3),
        SYNC_SETTINGS(4);

        /**
         * Read by setPreferences when it sets each row's order.
         */
        public int mOrderValue;

        private SyncPrefOrder(int order) {
            mOrderValue = order;
        }
    }

    public static final String PREF_SAVE_AT_GALLERY_KEY = "pref_save_at_gallery_key";
    public static final String PREF_PEN_SOUND = "pref_pen_sound";
    public static final String PREF_DRAW_WITH_PEN_ONLY_KEY = "pref_draw_with_pen_only_key";
    public static final String PREF_ANALYTICS_SERVICE_KEY = "pref_analytics_key";
    public static final String PREF_CONTENT_SERVICE_KEY = "pref_content_service_key";

    /**
     * Package and activity class of the external component that loadAdEulaAnalytics starts by
     * explicit class name.
     */
    private static final String PACKAGE = "com.lge.adeula";
    private static final String CLASS = PACKAGE + ".AdEulaActivity";

    /**
     * Fragment tag looked up in onDetach to release that fragment's target.
     */
    private static final String DIAG_SYNC_ON_WIFI_TAG = "sync_on_wifi";

    /**
     * Request codes that onActivityResult switches on; they must stay distinct from each other.
     */
    public static final int REQUEST_DRIVE_ACCOUNT_PICKER = 5001;
    public static final int REQUEST_DRIVE_AUTHORIZATION = 5002;
    public static final int REQUEST_EVERNOTE_LOGIN = 5003;
    public static final int REQUEST_ADEULA_ANALYTICS = 5004;

    /**
     * Row references filled by initPreferences. Removing a row from its category does not clear
     * the field, so later setChecked or setTitle calls still reach the detached object.
     */
    private PreferenceScreen mPreferenceScreen = null;

    private Preference mImportPref = null;
    private Preference mBackupPref = null;
    private Preference mAccountAddPref = null;
    private Preference mAccountInfoPref = null;
    private Preference mAccountSwitchPref = null;
    private SwitchPreference mSyncOnWiFiPref = null;
    private Preference mEvernoteSyncSettingPref = null;

    private PreferenceCategory mAccountsCategory = null;
    private PreferenceCategory mManageCategory = null;

    private SwitchPreference mPenSoundPref = null;
    private SwitchPreference mSaveAtGallery = null;
    private SwitchPreference mPenOnlyDrawPref = null;
    private SwitchPreference mContentServicePref = null;
    private Preference mAnalyticsPref = null;

    /**
     * OAuth2 credential used only to build the account chooser intent. It is created in onCreate
     * and recreated on demand by getGoogleAccountCredential.
     */
    private GoogleAccountCredential mCredential;
    private PreferenceManager mPreferenceManager;
    private AccountFacade mAccountFacade;
    private MemoFacade mMemoFacade;
    /**
     * Registered in onCreate and unregistered in onDestroy; on each change it reruns
     * setPreferences.
     */
    private ContentObserver mContentObserver;
    private BroadcastReceiver mChangeReceiver;

    /**
     * Locale at creation or at the last handled locale change; onConfigurationChanged compares
     * against it to detect a language switch.
     */
    private Locale mLocale;
    /**
     * mDialog holds the latest import, Wi-Fi warning or save-to dialog, and mAlert holds the
     * switch-account warning. dismissDialogs closes both on a locale change.
     */
    private AlertDialog mDialog = null;
    private AlertDialog mAlert = null;

    /**
     * Display id seen at creation or at the last handled change. Both initSupportPref and
     * onConfigurationChanged test it against 4.
     */
    private int mDisplayId = 0;

    /**
     * Popup menus keyed by the visible row title, rebuilt by init on every resume. A list tap is
     * intercepted only when the tapped row's title equals one of these keys.
     */
    HashMap<String, CustomPopupMenu> mMenus = new HashMap<String, CustomPopupMenu>();
    /**
     * Last popup shown from a list tap, kept so a locale change can dismiss it.
     */
    CustomPopupMenu mPopup = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logd.d(LOG_TAG, "[lifecycle] onCreate. " + this);

        // The instance survives activity recreation, so fields such as mLocale and mDisplayId
        // persist and onCreate does not run again for this instance.
        setRetainInstance(true);
        // Must come before initPreferences, because findPreference only finds rows once the
        // hierarchy is inflated.
        addPreferencesFromResource(R.xml.settings_preferences);
        mPreferenceManager = new PreferenceManager(getActivity());
        mAccountFacade = new AccountFacade(getActivity());
        mMemoFacade = new MemoFacade(getActivity());
        mDisplayId = DeviceInfoUtils.getDisplayId(getContext());

        // Order matters: setPreferences dereferences the fields initPreferences fills, so swapping
        // them would throw NullPointerException.
        initGoogleAccountCredential();
        initPreferences();
        setPreferences();

        // Registered only after the rows are wired, since the observer calls setPreferences.
        registerContentObserver();
        mLocale = Locale.getDefault();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logd.d(LOG_TAG, "[lifecycle] onResume. " + this);
        // Builds mMenus before the listener below is installed, because that listener reads it.
        init();

        // Add item click listener
        ListView listView = (ListView) ((ViewGroup) getView()).findViewById(android.R.id.list);
        // Replaces the list's click handling. Rows with no popup are handed back to the preference
        // screen, so their normal click path through onPreferenceClick still runs.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Reads the tapped row's title text to find its popup in mMenus.
                String item = ((TextView) view.findViewById(android.R.id.title)).getText().toString();
                Logd.d(LOG_TAG, "[onItemClick] selected. " + item);
                if (mMenus.get(item) == null) {
                    // Forwards the tap by position alone; parent and view are not needed for the
                    // screen to find and click the row.
                    getPreferenceScreen().onItemClick(null, null, position, 0);
                    return;
                } else if (item.equalsIgnoreCase(getResources().getString(R.string.import_txt))) {
                    // Without an SD card there is nothing to choose, so import opens internal
                    // storage directly, as importMemo does.
                    if (!StorageUtils.isExistExternalSDCard(getActivity())) {
                        startImportActivity(StorageUtils.STORAGE_TYPE_INTERNAL);
                        return;
                    } else {
                        // Keeps the shown popup so onConfigurationChanged can close it. Selecting
                        // an entry reaches the listener from getOnSelectedListener.
                        mPopup = mMenus.get(item).show(parent, position);
                    }
                } else if (item.equalsIgnoreCase(getResources().getString(R.string.backup))) {
                    // On devices without pen support, backup skips the file-type popup and opens
                    // export directly, as backupMemo does.
                    if (SystemPropertyInfoUtils.isPenSupported(getContext().getApplicationContext())) {
                        mPopup = mMenus.get(item).show(parent, position);
                    } else {
                        Intent intent = new Intent("com.lge.qmemoplus.intent.action.SELECT_EXPORT_MEMOS");
                        startActivity(intent);
                    }
                }
            }
        });

        // Re-reads the stored values on every resume, so anything written while this fragment was
        // paused is shown. Pen sound defaults to on, pen-only to the device's default pen mode,
        // and content service to off.
        mPenSoundPref.setChecked(mPreferenceManager.getData(PREF_PEN_SOUND, true));
        mPenOnlyDrawPref.setChecked(
                mPreferenceManager.getData(PREF_DRAW_WITH_PEN_ONLY_KEY, DeviceInfoUtils.getDefaultPenMode(getContext())));
        mContentServicePref.setChecked(mPreferenceManager.getData(PREF_CONTENT_SERVICE_KEY, false));
    }

    /**
     * Rebuilds both popups with current strings and SD-card state. Entry indexes match the switch
     * cases in getOnSelectedListener: import has 0 for internal and 1 for SD card; backup has 0
     * for the memo file and 1 for coloring and scratch.
     */
    private void init() {
        // Two entries when an external SD card exists, otherwise one. With one entry, index 1 can
        // never be selected.
        String nameTxt[] = StorageUtils.isExistExternalSDCard(getContext()) ?
                new String[] {
                        getContext().getString(R.string.internal_storage),
                        getContext().getString(R.string.sd_card)
                } : new String[] {
                        getContext().getString(R.string.internal_storage)
                };
        String appName = getContext().getString(R.string.app_name);

        String text_coloring = getContext().getString(R.string.coloring_scratch_file);

        String nameBackup[] = new String[] {
                getContext().getString(R.string.lqm_file, appName),
                text_coloring
        };

        // Drops the previous menus so popups built with older strings or an older SD-card state
        // are not reused.
        mMenus.clear();

        mMenus.put(getResources().getString(R.string.import_txt),
                getMenu(PREF_MANAGE_IMPORT_KEY, nameTxt));

        mMenus.put(getResources().getString(R.string.backup),
                getMenu(PREF_MANAGE_BACKUP_KEY, nameBackup));
    }

    /**
     * Returns a listener that acts on the tag set in getMenu, which is the entry index. Keys other
     * than import and backup get null, which getMenu passes straight to setOnSelectedListener.
     */
    private CustomPopupMenu.OnSelectedListener getOnSelectedListener(String key) {
        if (key.equalsIgnoreCase(SettingsPreferenceFragment.PREF_MANAGE_IMPORT_KEY)) {
            return new CustomPopupMenu.OnSelectedListener() {
                @Override
                public void onSelected(View v) {
                    // The tag is the Integer boxed by setTag(i), unboxed here; any index other
                    // than 0 or 1 does nothing.
                    switch ((int) v.getTag()) {
                        case 0:
                            startImportActivity(StorageUtils.STORAGE_TYPE_INTERNAL);
                            break;

                        case 1:
                            startImportActivity(StorageUtils.STORAGE_TYPE_SDCARD);
                            break;

                        default:
                            break;
                    }
                }
            };
        } else if (key.equalsIgnoreCase(SettingsPreferenceFragment.PREF_MANAGE_BACKUP_KEY)) {
            return new CustomPopupMenu.OnSelectedListener() {
                @Override
                public void onSelected(View v) {
                    Intent intent = new Intent("com.lge.qmemoplus.intent.action.SELECT_EXPORT_MEMOS");
                    // Index 1, the coloring and scratch entry, adds the category_id extra. Index 0
                    // starts export with no extra.
                    if (((int) v.getTag()) == 1) {
                        intent.putExtra("category_id", EditorConstant.CATEGORY_ID_COLORING_SCRATCH_VIEW);
                    }
                    startActivity(intent);
                }
            };
        }

        return null;
    }

    /**
     * Inflates one row layout per item, with a background picked by position. For example, two
     * items give top then bottom, and three give top, middle, bottom. A single item takes only the
     * top background, because the i == 0 test wins.
     */
    private CustomPopupMenu getMenu(String key, String[] items) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        CustomPopupMenu menu = new CustomPopupMenu(getContext());
        for (int i = 0; i < items.length; i++) {
            ViewGroup m = (ViewGroup) inflater.inflate(R.layout.row, null);
            TextView t = (TextView) m.findViewById(R.id.text);

            t.setText(items[i]);

            if (i == 0) {
                m.setBackground(getResources().getDrawable(R.drawable.ripple_top, getContext().getTheme()));
            } else if (i == (items.length - 1)) {
                m.setBackground(getResources().getDrawable(R.drawable.ripple_bottom, getContext().getTheme()));
            } else {
                m.setBackground(getResources().getDrawable(R.drawable.ripple_middle, getContext().getTheme()));
            }

            menu.addMenu(m);
            // Stores the entry index, which the selected listener reads back to tell entries
            // apart.
            m.setTag(i);
        }
        menu.setOnSelectedListener(getOnSelectedListener(key));

        return menu;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        Logd.d(LOG_TAG, "[onConfigurationChanged]");
        super.onConfigurationChanged(config);
        // Titles set from code do not follow a locale change, so setPreferenceString reapplies
        // them. Open dialogs and the popup are closed because their text is in the old language.
        // The locale is then stored for the next comparison.
        if (mLocale.equals(config.locale) == false) {
            Logd.d(LOG_TAG, "[onConfigurationChanged] locale changed");
            ActionBar actionBar = getActivity().getActionBar();
            actionBar.setTitle(R.string.action_settings);

            setPreferenceString();
            dismissDialogs();
            mLocale = config.locale;

            if (mPopup != null && mPopup.isShowing()) {
                mPopup.dismiss();
            }

        } else {
            // Only a change of display id is handled. The branches mirror the display-id check in
            // initSupportPref, so leaving that display puts the pen-only row back on a pen device
            // and entering it removes the row again.
            if (mDisplayId != DeviceInfoUtils.getDisplayId(getContext())) {
                if (mDisplayId == 4) {
                    if (SystemPropertyInfoUtils.isPenSupported(getContext())) {
                        mManageCategory.addPreference(mPenOnlyDrawPref);
                    }
                    mSaveAtGallery.setLayoutResource(33751187);
                } else if (DeviceInfoUtils.getDisplayId(getContext()) == 4) {
                    mManageCategory.removePreference(mPenOnlyDrawPref);
                    if (LGAdManager.supportAd()) {
                        mSaveAtGallery.setLayoutResource(33751187);
                    } else {
                        mSaveAtGallery.setLayoutResource(33751159);
                    }
                }
                // Stores the current display so a later change is measured against it.
                mDisplayId = DeviceInfoUtils.getDisplayId(getContext());
            }
        }
    }

    /**
     * Closes and forgets only dialogs that are showing; a reference to a dialog that is not
     * showing is kept.
     */
    private void dismissDialogs() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }

        if (mAlert != null && mAlert.isShowing()) {
            mAlert.dismiss();
            mAlert = null;
        }
    }

    /**
     * The casts assume the XML declares these rows as PreferenceCategory or SwitchPreference; any
     * other type would throw ClassCastException.
     */
    private void initPreferences() {
        mPreferenceScreen = getPreferenceScreen();
        mImportPref = findPreference(PREF_MANAGE_IMPORT_KEY);
        mBackupPref = findPreference(PREF_MANAGE_BACKUP_KEY);

        mAccountsCategory = (PreferenceCategory) findPreference(PREF_SYNC_ACCOUNT_CATEGORY_KEY);
        mAccountAddPref = findPreference(PREF_ADD_ACCOUNT_KEY);
        mAccountInfoPref = findPreference(PREF_SYNC_ACCOUNT_INFO_KEY);
        mAccountSwitchPref = findPreference(PREF_SWITCH_ACCOUNT_KEY);
        mSyncOnWiFiPref = (SwitchPreference) findPreference(PREF_SYNC_ON_WIFI_KEY);

        // Runs right after mSyncOnWiFiPref is found, since it sets that switch from the stored
        // value, which defaults to off.
        refreshSettingPreferences();

        // This sync-settings row is not in the XML. It is created here and added only by
        // initAccountPref, in Evernote mode.
        mEvernoteSyncSettingPref = new Preference(getActivity());

        mManageCategory = (PreferenceCategory) findPreference(PREF_MANAGE_KEY);
        mPenSoundPref = (SwitchPreference) findPreference(PREF_PEN_SOUND);
        mSaveAtGallery = (SwitchPreference) findPreference(PREF_SAVE_AT_GALLERY_KEY);
        mPenOnlyDrawPref = (SwitchPreference) findPreference(PREF_DRAW_WITH_PEN_ONLY_KEY);
        mContentServicePref = (SwitchPreference) findPreference(PREF_CONTENT_SERVICE_KEY);
        mAnalyticsPref = findPreference(PREF_ANALYTICS_SERVICE_KEY);
    }

    /**
     * Runs from onCreate and again from the content observer on each account change. Every step
     * must therefore be repeatable: listeners are simply reset, and initAccountPref clears and
     * refills its category.
     */
    private void setPreferences() {
        mImportPref.setOnPreferenceClickListener(this);
        mBackupPref.setOnPreferenceClickListener(this);
        mAccountAddPref.setOnPreferenceClickListener(this);
        // setOrder fixes each row's position whatever order initAccountPref adds rows in.
        mAccountAddPref.setOrder(SyncPrefOrder.ADD_ACCOUNT.mOrderValue);
        mAccountInfoPref.setOnPreferenceClickListener(this);
        mAccountInfoPref.setOrder(SyncPrefOrder.ACCOUNT_INFO.mOrderValue);
        mAccountSwitchPref.setOnPreferenceClickListener(this);
        mAccountSwitchPref.setOrder(SyncPrefOrder.SWITCH_ACCOUNT.mOrderValue);
        mSyncOnWiFiPref.setOnPreferenceChangeListener(this);
        mSyncOnWiFiPref.setOrder(SyncPrefOrder.WIFI_ONLY.mOrderValue);
        mEvernoteSyncSettingPref.setTitle(R.string.sync_settings);
        mEvernoteSyncSettingPref.setSummary(R.string.change_settings_in_evernote);
        mEvernoteSyncSettingPref.setOrder(SyncPrefOrder.SYNC_SETTINGS.mOrderValue);

        // initSavePref must run before initSupportPref. Traced together, the backup row ends with
        // layout 33751187 when the device supports pen or supportAd() is true, and 33751159
        // otherwise.
        initAccountPref();
        initSavePref();
        initSupportPref();

        mPenSoundPref.setOnPreferenceChangeListener(this);
        mPenSoundPref.setOnPreferenceClickListener(this);
        mSaveAtGallery.setOnPreferenceChangeListener(this);
        mPenOnlyDrawPref.setOnPreferenceChangeListener(this);
        mContentServicePref.setOnPreferenceChangeListener(this);
        mContentServicePref.setOnPreferenceClickListener(this);
        mAnalyticsPref.setOnPreferenceClickListener(this);
        mContentServicePref.setTitle(R.string.adeula_st_customized_content_service_title_gdpr);
    }

    /**
     * Hides rows the device cannot use. Once removed, only the pen-only row is ever re-added, by
     * onConfigurationChanged, and only on a pen device.
     */
    private void initSupportPref() {
        // Without pen support, both pen switches are unchecked before removal, and the gallery row
        // is removed along with them.
        if (!SystemPropertyInfoUtils.isPenSupported(getContext())) {
            mPenSoundPref.setChecked(false);
            mPenOnlyDrawPref.setChecked(false);
            mManageCategory.removePreference(mPenSoundPref);
            mManageCategory.removePreference(mSaveAtGallery);
            mManageCategory.removePreference(mPenOnlyDrawPref);
        } else {
            // The gallery label is put into the save-to title, so the title names the app the copy
            // is saved to.
            mSaveAtGallery.setTitle(getString(R.string.save_copy_to, RelatedPackages.getGalleryLabel(getContext())));
            mSaveAtGallery.setSummary(getString(R.string.save_as_image_whenever_you_tap));
            mPenOnlyDrawPref.setTitle(getString(R.string.draw_with_pen_only));
            mPenOnlyDrawPref.setSummary(getString(R.string.draw_with_pen_only_desc));

            if (mDisplayId == 4) {
                mManageCategory.removePreference(mPenOnlyDrawPref);
                if (LGAdManager.supportAd()) {
                    mSaveAtGallery.setLayoutResource(33751187);
                } else {
                    mSaveAtGallery.setLayoutResource(33751159);
                }
            }
        }

        // Any one of these three device checks removes the whole account category. initAccountPref
        // still refills the category on account changes, but it stays off screen.
        if (SystemPropertyInfoUtils.isGmsUnsupportedModel(getContext())
                || DeviceInfoUtils.isLightVersion(getActivity())
                || DeviceInfoUtils.isFolderSmartPhone(getActivity())) {
            mPreferenceScreen.removePreference(mAccountsCategory);
        }

        // Folder phones also lose the pen-sound row; removing a row that is already gone has no
        // effect.
        if (DeviceInfoUtils.isFolderSmartPhone(getActivity())) {
            mManageCategory.removePreference(mPenSoundPref);
        }

        // With ad support, backup and, on pen devices, pen-only use layout 33751187. Without it,
        // pen-only uses 33751159 and both the content-service and analytics rows are removed.
        if (LGAdManager.supportAd()) {
            mBackupPref.setLayoutResource(33751187);
            if (SystemPropertyInfoUtils.isPenSupported(getContext())) {
                mPenOnlyDrawPref.setLayoutResource(33751187);
            }
        } else {
            if (SystemPropertyInfoUtils.isPenSupported(getContext())) {
                mPenOnlyDrawPref.setLayoutResource(33751159);
            }
            mManageCategory.removePreference(mContentServicePref);
            mManageCategory.removePreference(mAnalyticsPref);
        }
    }

    /**
     * Sets the default backup layout, then the pen-device layout; initSupportPref may change it
     * again.
     */
    private void initSavePref() {
        mBackupPref.setLayoutResource(33751159);
        if (SystemPropertyInfoUtils.isPenSupported(getContext())) {
            mBackupPref.setLayoutResource(33751187);
        }
    }

    /**
     * Rebuilds the account category from the stored accounts list. A "phone" entry adds only the
     * add-account row; any other entry fills the single shared info row. With several non-phone
     * entries, the title and icon come from the last one iterated.
     */
    private void initAccountPref() {
        mAccountsCategory.removeAll();
        for (String account : mAccountFacade.getAccounts()) {
            if (account.equals("phone")) {
                mAccountsCategory.addPreference(mAccountAddPref);
                continue;
            }

            mAccountInfoPref.setTitle(account);
            mAccountsCategory.addPreference(mAccountInfoPref);
            mAccountsCategory.addPreference(mAccountSwitchPref);
            if (SyncManager.getMode() == SyncManager.SyncMode.DRIVE) {
                mAccountInfoPref.setIcon(RelatedPackages.getGoogleAccountIcon(getActivity()));
                // Wi-Fi-only devices have no mobile data, so the Wi-Fi-only flag is forced on and
                // the switch is never shown.
                if (DeviceInfoUtils.isWifiOnly(getActivity())) {
                    mPreferenceManager.putData(PREF_SYNC_ON_WIFI_KEY, true);
                } else {
                    mAccountsCategory.addPreference(mSyncOnWiFiPref);
                }
            } else if (SyncManager.getMode() == SyncManager.SyncMode.EVERNOTE) {
                mAccountInfoPref.setIcon(R.drawable.ic_app_evernote);
                mAccountsCategory.addPreference(mEvernoteSyncSettingPref);
            }
        }
    }

    /**
     * The info row's title holds the account name set by initAccountPref. It is wrapped as a
     * Google-type Account, so system sync settings open for that account; with no title, the
     * general screen opens instead.
     */
    private void startDriveAccountInfo(Preference preference) {
        if (preference.getTitle() != null) {
            Account account = new Account(preference.getTitle().toString(),
                    "com.google");
            Intent intent = new Intent("android.settings.ACCOUNT_SYNC_SETTINGS");
            intent.putExtra("account", account);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(LOG_TAG, e.getMessage());
            }
        } else {
            Intent intent = new Intent("android.settings.ACCOUNT_SYNC_SETTINGS");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(LOG_TAG, e.getMessage());
            }
        }
    }

    private void startEvernoteAccountInfo() {
        try {
            startActivity(IntentSyncManager.getAccountSettingsIntent());
        } catch (ActivityNotFoundException e) {
            Log.w(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Returning false lets the framework go on to any intent or fragment declared on the row;
     * returning true ends the click here.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == null) {
            return false;
        }

        switch (preference.getKey()) {
            case PREF_MANAGE_IMPORT_KEY:
                importMemo();
                break;

            case PREF_MANAGE_BACKUP_KEY:
                backupMemo();
                break;

            case PREF_ADD_ACCOUNT_KEY:
                addDriveAccount();
                break;

            case PREF_SWITCH_ACCOUNT_KEY:
                // checkAccountSwitchable may already have shown a toast or the sync warning
                // dialog; the click stops there.
                if (!checkAccountSwitchable()) {
                    return false;
                }
                addDriveAccount();
                break;

            case PREF_SYNC_ACCOUNT_INFO_KEY:
                // Opens the account screen of the current sync mode; with neither mode active the
                // click does nothing.
                if (SyncManager.getMode() == SyncManager.SyncMode.DRIVE) {
                    startDriveAccountInfo(preference);
                } else if (SyncManager.getMode() == SyncManager.SyncMode.EVERNOTE) {
                    startEvernoteAccountInfo();
                }
                break;

            case PREF_PEN_SOUND:
                showSettingPenSoundActivity();
                return false;

            case PREF_CONTENT_SERVICE_KEY:
                showContentServiceActivity();
                return false;

            case PREF_ANALYTICS_SERVICE_KEY:
                showAnalyticsService();
                return false;

            default:
                break;
        }
        return true;
    }

    private void showSettingPenSoundActivity() {
        startActivity(new Intent(getActivity(), SettingsPenSoundActivity.class));
    }

    private void showContentServiceActivity() {
        startActivity(new Intent(getActivity(), CustomizedServiceActivity.class));
    }

    /**
     * Without the stored consent flag, this only opens the consent check activity and leaves the
     * switch alone. With consent, it stores on, the time, and the local flag, records the history,
     * and logs the change.
     */
    private void setContentService() {
        boolean agree = mPreferenceManager.getData("pref_adeula_content_agree", false);
        if (agree == false) {
            Intent intent = new Intent(getActivity(), CheckAdEulaActivity.class);
            startActivity(intent);
        } else {
            mContentServicePref.setChecked(true);
            mPreferenceManager.putData(PREF_CONTENT_SERVICE_KEY, true);
            mPreferenceManager.putData("pref_content_service_date_key", System.currentTimeMillis());
            mPreferenceManager.putData("pref_local_content_service_key", true);
            LGAdManager.pushAdEulaContentsHistory(getContext(), true);
            CommonUtils.addMLTLog(getActivity().getApplicationContext(),
                    "Qmemo_CustomizedContentService",
                    "On");
        }
    }

    /**
     * If either the analytics flag or the consent flag is already stored, the external analytics
     * screen opens directly; otherwise the consent check comes first.
     */
    private void showAnalyticsService() {
        boolean adeulaAgree = mPreferenceManager.getData("pref_adeula_content_agree", false);
        boolean analyticsAgree = mPreferenceManager.getData(PREF_ANALYTICS_SERVICE_KEY, false);
        if (analyticsAgree || adeulaAgree) {
            loadAdEulaAnalytics();
        } else {
            Intent intent = new Intent(getActivity(), CheckAdEulaActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Starts the external component by explicit class name. "agreed" carries the current stored
     * analytics choice, and the outcome returns under REQUEST_ADEULA_ANALYTICS.
     */
    private void loadAdEulaAnalytics() {
        Intent intent = new Intent();
        intent.setClassName(PACKAGE, CLASS);
        intent.putExtra("type", 2);
        intent.putExtra("subject", 2);
        intent.putExtra("agreed", mPreferenceManager.getData(PREF_ANALYTICS_SERVICE_KEY, false));
        Long date = mPreferenceManager.getData("pref_analytics_date_key", 0L);
        // The stored date defaults to 0, so a date never saved is left out of the intent rather
        // than sent as 0.
        if (date > 0) {
            intent.putExtra("date", date);
        }
        intent.putExtra("package", getContext().getPackageName());
        startActivityForResult(intent, SettingsPreferenceFragment.REQUEST_ADEULA_ANALYTICS);
    }

    /**
     * Checks the network first, then Play services. Each failure gives the user feedback, a toast
     * or the store page, and returns false.
     */
    private boolean isDriveAccountChangeable() {
        if (!NetworkUtils.checkNetworkEnabled(getActivity())) {
            Toast.makeText(getActivity(), R.string.network_unavailable_message, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!DeviceInfoUtils.isGooglePlayServiceAvailable(getActivity())) {
            DeviceInfoUtils.openGooglePlayServiceMarketPage(getActivity());
            return false;
        }
        return true;
    }

    /**
     * Returns true only when not already in Evernote mode, the network is on, the app state is 1,
     * the version code is at least 1070420, and the user is logged in. Every other path returns
     * false after its side effect. For example, version 1070419 opens the store page.
     */
    private boolean isEvernoteAccountChangeable() {
        if (SyncManager.getMode() == SyncManager.SyncMode.EVERNOTE) {
            return false;
        } else if (!NetworkUtils.checkNetworkEnabled(getActivity())) {
            Toast.makeText(getActivity(), R.string.network_unavailable_message, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            int state = DeviceInfoUtils.getAppState(getActivity(), "com.evernote");
            if (state == 3) {
                startMarketToEvernotePage();
            } else if (state == 1) {
                int versionCode = DeviceInfoUtils.getAppVersionCode(getActivity(), "com.evernote");
                if (versionCode < 1070420) {
                    startMarketToEvernotePage();
                } else {
                    // When not logged in, login starts for a result. onActivityResult then calls
                    // addEvernoteAccount(true), which runs this check again.
                    if (!IntentSyncManager.isUserLoggedIn(getActivity())) {
                        try {
                            startActivityForResult(IntentSyncManager.getLoginActivityIntent(), REQUEST_EVERNOTE_LOGIN);
                        } catch (ActivityNotFoundException e) {
                            Log.w(LOG_TAG, e.getMessage());
                        }
                    } else {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Opens the store listing; a device with no store handler only logs the exception.
     */
    private void startMarketToEvernotePage() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.evernote"));

        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Called from the change listener before the switch flips, so isChecked still shows the old
     * value. When turning off, a warning asks for confirmation: confirm stores off, while cancel
     * or back restores on. When turning on, the value is stored directly.
     */
    private void checkSyncOnWifi() {
        if (mSyncOnWiFiPref.isChecked()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.sync_on_wifi_only);
            builder.setMessage(R.string.warning_network_message);

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // No Case : Check Setting_Preferences
                    mPreferenceManager.putData(PREF_SYNC_ON_WIFI_KEY, true);
                    mSyncOnWiFiPref.setChecked(true);
                }
            });

            builder.setPositiveButton(R.string.sp_TurnOff_NORMAL, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Yes Case : Uncheck CheckBox
                    mPreferenceManager.putData(PREF_SYNC_ON_WIFI_KEY, false);
                    mSyncOnWiFiPref.setChecked(false);
                }
            });

            // Use cancel key, occurs cancel event. It's same with "NO"
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Check Setting_Preferences
                    dialog.dismiss();
                    mPreferenceManager.putData(PREF_SYNC_ON_WIFI_KEY, true);
                    mSyncOnWiFiPref.setChecked(true);
                }
            });

            // Kept in mDialog so a locale change can dismiss it.
            mDialog = builder.create();
            mDialog.show();
        } else {
            mPreferenceManager.putData(PREF_SYNC_ON_WIFI_KEY, true);
            mSyncOnWiFiPref.setChecked(true);
        }
    }

    /**
     * Logs the new value, stores it, and sets the switch to match.
     */
    private void checkPenSound(Object newValue) {
        boolean checked = (boolean) newValue;

        CommonUtils.addMLTLog(getActivity().getApplicationContext(),
                "Qmemo_PenSound",
                checked ? "On" : "Off");

        mPreferenceManager.putData(PREF_PEN_SOUND, checked);
        mPenSoundPref.setChecked(checked);
        Log.d(LOG_TAG, "[checkPenSound] " + checked);
    }

    /**
     * Only logs and stores the value; onPreferenceChange returns true, so the framework flips the
     * switch itself.
     */
    private void checkSaveAtGallery(Object newValue) {
        boolean checked = (boolean) newValue;

        CommonUtils.addMLTLog(getActivity().getApplicationContext(),
                "Qmemo_SaveAtGallery",
                checked ? "On" : "Off");

        mPreferenceManager.putData(PREF_SAVE_AT_GALLERY_KEY, checked);

    }

    private void checkPenOnlyDraw(Object newValue) {
        boolean checked = (boolean) newValue;

        CommonUtils.addMLTLog(getActivity().getApplicationContext(),
                "Qmemo_PenOnlyDraw",
                checked ? "On" : "Off");

        mPenOnlyDrawPref.setChecked(checked);
        mPreferenceManager.putData(PREF_DRAW_WITH_PEN_ONLY_KEY, checked);
    }

    /**
     * Turning on goes through setContentService's consent check. Turning off stores off, the time,
     * and the local flag, and logs it; this branch records no history entry.
     */
    private void checkContentService(Object newValue) {
        boolean checked = (boolean) newValue;
        if (checked) {
            setContentService();
        } else {
            mContentServicePref.setChecked(false);
            mPreferenceManager.putData(PREF_CONTENT_SERVICE_KEY, false);
            mPreferenceManager.putData("pref_content_service_date_key", System.currentTimeMillis());
            mPreferenceManager.putData("pref_local_content_service_key", true);
            CommonUtils.addMLTLog(getActivity().getApplicationContext(),
                    "Qmemo_CustomizedContentService",
                    "Off");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_DRIVE_ACCOUNT_PICKER:
                // The chooser's result carries the picked name under the "authAccount" extra; any
                // missing piece ends handling.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra("authAccount");
                    if (accountName == null) {
                        return;
                    }

                    // Picking the account already in use does nothing.
                    if (AccountManager.getAccount().equals(accountName)) {
                        Log.d(LOG_TAG, "Same account : return");
                        return;
                    }

                    GoogleAccountManager accountManager = new GoogleAccountManager(getActivity());
                    // The picked name is resolved to a device Account before being handed to
                    // SynchronizationSetting.
                    new SynchronizationSetting(getActivity(), this).performDriveAccess(accountManager.getAccountByName(accountName));
                }
                break;

            case REQUEST_DRIVE_AUTHORIZATION:
                if (resultCode == Activity.RESULT_OK) {
                    new SynchronizationSetting(getActivity(), this).performAddingDriveAccount();
                } else {
                    // Authorization not granted reopens the account chooser, so the user picks
                    // again instead of leaving the flow.
                    startActivityForResult(getGoogleAccountCredential().newChooseAccountIntent(), REQUEST_DRIVE_ACCOUNT_PICKER);
                }
                break;

            case REQUEST_EVERNOTE_LOGIN:
                // Checks the login state instead of resultCode, so any outcome that leaves the
                // user logged in continues adding the account.
                if (IntentSyncManager.isUserLoggedIn(getActivity())) {
                    addEvernoteAccount(true);
                }
                break;

            case REQUEST_ADEULA_ANALYTICS:
                Log.d(LOG_TAG, "REQUEST_ADEULA_ANALYTICS : resultCode=" + resultCode);
                // Only result codes 2 and 0 change anything; any other code is just logged.
                if (resultCode == 2) {
                    FirebaseAnalytics.getInstance(getContext()).setAnalyticsCollectionEnabled(true);
                    // History is recorded only when the stored choice actually changes, here from
                    // off to on; the store step that follows also stamps the time and sets the
                    // local flag.
                    if (mPreferenceManager.getData(PREF_ANALYTICS_SERVICE_KEY, false) == false) {
                        LGAdManager.pushAdEulaAnalyticsHistory(getContext(), true);
                    }
                    mPreferenceManager.putData(PREF_ANALYTICS_SERVICE_KEY, true);
                    mPreferenceManager.putData("pref_analytics_date_key", System.currentTimeMillis());
                    mPreferenceManager.putData("pref_local_analytics_key", true);
                } else if (resultCode == 0) {
                    FirebaseAnalytics.getInstance(getContext()).setAnalyticsCollectionEnabled(false);
                    // Mirrors the branch above: history is recorded only when going from on to
                    // off, and the time is updated only when the local flag was set before.
                    if (mPreferenceManager.getData(PREF_ANALYTICS_SERVICE_KEY, false)) {
                        LGAdManager.pushAdEulaAnalyticsHistory(getContext(), false);
                    }
                    mPreferenceManager.putData(PREF_ANALYTICS_SERVICE_KEY, false);
                    if (mPreferenceManager.getData("pref_local_analytics_key", false)) {
                        mPreferenceManager.putData("pref_analytics_date_key", System.currentTimeMillis());
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logd.d(LOG_TAG, "[lifecycle] onDestroy. " + this);
        // Balances the registration done in onCreate.
        unRegisterContentObserver();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logd.d(LOG_TAG, "[lifecycle] onPause. " + this);
    }

    @Override
    public void onDetach() {
        Logd.d(LOG_TAG, "[lifecycle] onDetach. " + this);
        // Clears that dialog fragment's target so it no longer points to this fragment once
        // detached.
        Fragment frag = getFragmentManager().findFragmentByTag(DIAG_SYNC_ON_WIFI_TAG);
        if (frag != null) {
            frag.setTargetFragment(null, 0);
        }

        super.onDetach();
    }

    private void registerContentObserver() {
        Activity activity = getActivity();
        ContentResolver cr = activity.getContentResolver();
        // The Handler is bound to the thread creating it here, so onChange runs on that thread and
        // can update preference rows.
        mContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                setPreferences();
            }
        };
        // Passing true also notifies on changes to URIs below the account URI.
        cr.registerContentObserver(DataContract.Category.ACCOUNT_URI, true, mContentObserver);
    }

    private void unRegisterContentObserver() {
        // Nothing was registered, so there is nothing to remove.
        if (mContentObserver == null) {
            return;
        }

        Activity activity = getActivity();
        ContentResolver cr = activity.getContentResolver();
        try {
            cr.unregisterContentObserver(mContentObserver);
        } catch (IllegalArgumentException e) {
            Log.w(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Reapplies every title and summary that code sets, including the code-made Evernote row. Pen
     * rows are updated only on pen devices, and the consent rows only when supportAd() is true,
     * since those rows are on screen only then.
     */
    private void setPreferenceString() {
        mAccountsCategory.setTitle(R.string.accounts);
        mAccountAddPref.setTitle(R.string.add_account);
        mAccountSwitchPref.setTitle(R.string.switch_account);
        mAccountSwitchPref.setSummary(R.string.switch_account_desc);
        mSyncOnWiFiPref.setTitle(R.string.sync_on_wifi_only);
        mSyncOnWiFiPref.setSummary(R.string.sync_on_wifi_only_msg2);
        mImportPref.setTitle(R.string.import_button);
        mImportPref.setSummary(R.string.import_desc);
        mBackupPref.setTitle(R.string.backup);
        mBackupPref.setSummary(R.string.backup_desc);

        mManageCategory.setTitle(R.string.manage);
        mEvernoteSyncSettingPref.setTitle(R.string.sync_settings);
        mEvernoteSyncSettingPref.setSummary(R.string.change_settings_in_evernote);

        if (SystemPropertyInfoUtils.isPenSupported(getContext())) {
            mSaveAtGallery.setTitle(getString(R.string.save_copy_to, RelatedPackages.getGalleryLabel(getContext())));
            mSaveAtGallery.setSummary(getString(R.string.save_as_image_whenever_you_tap));
            mPenSoundPref.setTitle(getString(R.string.drawing_sound));
            mPenSoundPref.setSummary(getString(R.string.drawing_sound_desc));
            mPenOnlyDrawPref.setTitle(getString(R.string.draw_with_pen_only));
            mPenOnlyDrawPref.setSummary(getString(R.string.draw_with_pen_only_desc));
        }

        if (LGAdManager.supportAd()) {
            mContentServicePref.setTitle(R.string.adeula_st_customized_content_service_title_gdpr);
            mAnalyticsPref.setTitle(R.string.google_analytics);
        }
    }

    /**
     * Offers three choices before switching. Sync now starts a sync and does not switch. Yes
     * switches anyway through addDriveAccount. No just closes.
     */
    private void neededSyncBeforeSwitchAccount() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.switch_account);
        builder.setMessage(R.string.switch_account_sync_warn_msg);
        builder.setNeutralButton(R.string.sync_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (!NetworkUtils.checkNetworkEnabled(getActivity())) {
                    Toast.makeText(getActivity(), R.string.network_unavailable_message, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (SyncManager.getMode() == SyncManager.SyncMode.DRIVE) {
                    // In Drive mode, sync also requires the Wi-Fi-only setting to allow it now;
                    // otherwise the user is told to turn that setting off.
                    if (!NetworkUtils.isEnableSyncOnWiFi(getActivity())) {
                        Toast.makeText(getActivity(), R.string.turn_off_wifi_only, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final GoogleAccountManager accountManager = new GoogleAccountManager(getActivity());
                    Account account = accountManager.getAccountByName(AccountManager.getAccount());
                    Bundle bundle = new Bundle();
                    // The manual flag makes the request user-started, so it runs despite auto-sync
                    // being off or a sync backoff.
                    bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                    ContentResolver.requestSync(account, "com.lge.qmemoplus.provider", bundle);
                } else if (SyncManager.getMode() == SyncManager.SyncMode.EVERNOTE) {
                    EvernoteSyncManager.performFullSync(getActivity());
                }
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                addDriveAccount();
            }
        });

        mAlert = builder.create();

        // Buttons exist only once the dialog is shown. Each has at least one line, so a total
        // above 3 means some label wraps. For example, 1 + 1 + 2 = 4 shrinks all three labels to
        // 12dp.
        mAlert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveBut = mAlert.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negativeBut = mAlert.getButton(DialogInterface.BUTTON_NEGATIVE);
                Button neutralBut = mAlert.getButton(DialogInterface.BUTTON_NEUTRAL);
                int lineCount = positiveBut.getLineCount() + negativeBut.getLineCount()
                        + neutralBut.getLineCount();
                if (lineCount > 3) {
                    positiveBut.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                    negativeBut.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                    neutralBut.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                }
            }
        });
        mAlert.show();
    }

    /**
     * In Drive mode the account must exist on the device and be syncable, with no sync pending or
     * running. In Evernote mode no sync may be active. With no mode, the switch is refused.
     */
    private boolean checkAccountSwitchable() {
        if (SyncManager.getMode() == SyncManager.SyncMode.DRIVE) {
            GoogleAccountManager accountManager = new GoogleAccountManager(getActivity());
            Account account = accountManager
                    .getAccountByName(AccountManager.getAccount());

            if (account == null) {
                Log.d(LOG_TAG, "[checkAccountSwitchable] account is null");
                return false;
            }

            try {
                if (ContentResolver.getIsSyncable(account, "com.lge.qmemoplus.provider") == NOT_SYNCABLE_STATUS
                        || ContentResolver.isSyncPending(account, "com.lge.qmemoplus.provider")
                        || ContentResolver.isSyncActive(account, "com.lge.qmemoplus.provider")) {
                    Log.d(LOG_TAG, "sync is now active status");
                    Toast.makeText(getActivity(), R.string.sync_in_progress, Toast.LENGTH_SHORT).show();
                    return false;
                }
            } catch (IllegalArgumentException e) {
                Toast.makeText(getActivity(), R.string.sync_in_progress, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (SyncManager.getMode() == SyncManager.SyncMode.EVERNOTE) {
            if (EvernoteSyncManager.isSyncActive()) {
                Toast.makeText(getActivity(), R.string.sync_in_progress, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Log.w(LOG_TAG, "checkAccountSwitchable / sync mode is NONE. is it possible?");
            return false;
        }

        // Any memo still needing sync, deleted locally, or with an unfinished sync blocks the
        // switch and shows the sync warning instead.
        if (mMemoFacade.getMemoCountsForSync(AccountManager.getAccount(),
                new int[] {
                        DataConstant.Memo.SYNC_STATUS_NEEDED,
                        DataConstant.Memo.SYNC_STATUS_DELETED,
                        DataConstant.Memo.SYNC_STATUS_NOT_COMPLETE
                }) > 0) {
            neededSyncBeforeSwitchAccount();
            return false;
        }
        return true;
    }

    /**
     * Both add-account and switch-account come here. After the checks pass, the account chooser
     * opens, and its result is handled under REQUEST_DRIVE_ACCOUNT_PICKER.
     */
    @Override
    public boolean addDriveAccount() {
        if (!isDriveAccountChangeable()) {
            return false;
        }
        startActivityForResult(getGoogleAccountCredential().newChooseAccountIntent(), REQUEST_DRIVE_ACCOUNT_PICKER);
        return true;
    }

    @Override
    public boolean addEvernoteAccount(boolean neatAdding) {
        if (!isEvernoteAccountChangeable()) {
            return false;
        }
        // neatAdding is passed through unchanged.
        new SynchronizationSetting(getActivity(), this).performAddingEvernoteAccount(neatAdding);
        return true;
    }

    private void initGoogleAccountCredential() {
        String[] scope = new String[] {
                "https://www.googleapis.com/auth/drive",
                "https://www.googleapis.com/auth/drive.appdata"
        };
        // The credential is scoped to Drive and Drive app data; the shown code uses it only to
        // build the chooser intent.
        mCredential = GoogleAccountCredential.usingOAuth2(getActivity(), Arrays.asList(scope));
    }

    private GoogleAccountCredential getGoogleAccountCredential() {
        if (mCredential == null) {
            initGoogleAccountCredential();
        }
        return mCredential;
    }

    @Override
    public void refreshSettingPreferences() {
        // The flag defaults to off when nothing is stored.
        mSyncOnWiFiPref.setChecked(mPreferenceManager.getData(PREF_SYNC_ON_WIFI_KEY, false));
    }

    /**
     * Returning true lets the framework apply newValue to the switch; unknown keys return false,
     * which rejects the change.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == null) {
            return false;
        }

        switch (preference.getKey()) {
            case PREF_SYNC_ON_WIFI_KEY:
                // Returns true even while the warning dialog is open, so the switch flips at once
                // and the dialog's buttons set the final state.
                checkSyncOnWifi();
                break;

            case PREF_PEN_SOUND: {
                checkPenSound(newValue);
                break;
            }
            case PREF_SAVE_AT_GALLERY_KEY: {
                checkSaveAtGallery(newValue);
                break;
            }
            case PREF_DRAW_WITH_PEN_ONLY_KEY: {
                checkPenOnlyDraw(newValue);
                break;
            }
            case PREF_CONTENT_SERVICE_KEY: {
                checkContentService(newValue);
                break;
            }
            default:
                return false;
        }
        return true;
    }

    private void importMemo() {
        if (!StorageUtils.isExistExternalSDCard(getActivity())) {
            startImportActivity(StorageUtils.STORAGE_TYPE_INTERNAL);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.import_from);
        CharSequence[] item = new CharSequence[] {
                getActivity().getString(R.string.internal_storage), getActivity().getString(R.string.sd_card)
        };
        builder.setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                // Any index other than 1 maps to 0, so only the second item selects the SD card.
                int position = item != 1 ? 0 : 1;
                startImportActivity(position);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        mDialog = builder.create();
        mDialog.show();
    }

    private void startImportActivity(int storage) {
        Intent intent = new Intent(getActivity(), ImportListActivity.class);
        // The storage choice travels in the "importFrom" extra; the activity starts from the host
        // activity.
        intent.putExtra("importFrom", storage);
        getActivity().startActivity(intent);
    }

    private void backupMemo() {
        // Pen devices get a choice between memo and coloring exports; others open the memo export
        // directly.
        if (SystemPropertyInfoUtils.isPenSupported(getContext().getApplicationContext())) {
            showBackupDialog();
        } else {
            Intent intent = new Intent("com.lge.qmemoplus.intent.action.SELECT_EXPORT_MEMOS");
            startActivity(intent);
        }
    }

    /**
     * Builder reused only by makeSaveToDialog.
     */
    private AlertDialog.Builder mBuilder = null;

    private void makeSaveToDialog(int index) {
        mBuilder = new AlertDialog.Builder(getActivity());
        mBuilder.setTitle(R.string.default_saved_app);

        String galleryText = RelatedPackages.getGalleryLabel(getActivity());
        String qSlimText = getActivity().getString(R.string.app_name);
        String saveText = getActivity().getString(R.string.none);
        mBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
            }
        });

        // Stored in mDialog so dismissDialogs can close it on a locale change.
        mDialog = mBuilder.create();
        mDialog.show();

    }

    private void showBackupDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.backup));
        String sNote = getContext().getString(R.string.app_name);
        String sColoring = getContext().getString(R.string.coloring);
        String sScrapbook = getContext().getString(R.string.scratch);
        String text_coloring = getContext().getString(R.string.coloring_scratch_file);

        // Item order matters: index 1 is the coloring and scratch entry that adds the category_id
        // extra below.
        CharSequence[] item = new CharSequence[] {
                getContext().getString(R.string.lqm_file, sNote),
                text_coloring
        };

        builder.setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                final Intent intent = new Intent("com.lge.qmemoplus.intent.action.SELECT_EXPORT_MEMOS");

                if (item == 1) {
                    intent.putExtra("category_id", EditorConstant.CATEGORY_ID_COLORING_SCRATCH_VIEW);
                }
                startActivity(intent);
            }
        });
        // Back or an outside tap dismisses without starting export.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
