/*
 * Main memo-list screen. It hosts a MainFragment in the content frame, a category drawer, a
 * collapsing app bar and a search view, and keeps all of them in line with one mode value.
 * setViewStatus is the central switch: it records mViewState and mCurrentMainAction, reconfigures
 * the action bar, drawer lock and title, and forwards the mode to the fragment. Menu visibility,
 * the back and menu keys, saved state and the lifecycle callbacks all read that mode. onCreate
 * wires the drawer, fragment and content observers and starts a delayed init thread that builds
 * the search view, so the search view stays null for a short while after launch. The launch
 * intent's action chooses pick, export or search behaviour, and three content observers rebuild
 * the drawer and keep mSelectedCategory valid when memos, accounts or categories change.
 */
package com.lge.qmemoplus.ui.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.SearchManager;
import android.app.WindowConfiguration;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lge.abba.api.ILGAbbaSDK;
import com.lge.abba.api.LGAbbaConstants;
import com.lge.lgdynamicactionbar.AppBarLayout;
import com.lge.lgdynamicactionbar.CollapsingToolbarLayout;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.appwidget.QMemoPlusListAppWidgetProvider;
import com.lge.qmemoplus.data.MainProcessing;
import com.lge.qmemoplus.data.TrashAutoDeleteService;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.DataContract;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Category;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.ui.CommonUiConstant;
import com.lge.qmemoplus.ui.animation.ActionBarTitleAnimation;
import com.lge.qmemoplus.ui.category.CategoryEditActivity;
import com.lge.qmemoplus.ui.category.CategoryListDialog;
import com.lge.qmemoplus.ui.main.guide.ActivePenHelpGuidePopup;
import com.lge.qmemoplus.ui.menu.MenuActionProvider;
import com.lge.qmemoplus.ui.notice.AgreeAlertActivity;
import com.lge.qmemoplus.ui.notice.NoticeUiHelper;
import com.lge.qmemoplus.ui.setting.SettingsPreferenceFragment;
import com.lge.qmemoplus.ui.setting.SynchronizationSetting;
import com.lge.qmemoplus.ui.staggered.ViewStatus;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.LGAdManager;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.PermissionUtils;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.device.ThemeUtils;
import com.lge.qmemoplus.utils.storage.SDCardEjectReceiver;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnQueryTextListener so the search view built in createSearchView reports typing to
 * onQueryTextChange and onQueryTextSubmit. ComponentCallbacks2 supplies the onTrimMemory levels
 * used to drop the fragment's caches.
 */
public class MainActivity extends MemoCameraActivity implements SearchView.OnQueryTextListener, ComponentCallbacks2 {
    private static final String LOG_TAG = MainActivity.class.getSimpleName();
    /**
     * Debounce delay for search reloads. Each text change cancels the pending reload and posts a
     * new one, so typing "a", "b" and "c" within 300 ms ends in a single reload for "abc".
     */
    private static final int SEARCH_DELAY_MILLS = 300;
    /**
     * Selection cap applied by getLimitCountSelectable when a platform ACTION_GET_CONTENT request
     * allows multiple items but names no explicit MULTI_SELECT_LIMIT.
     */
    public static final int DEFAULT_SELECTABLE_LIMIT = 10;

    private Context mContext;
    private Toolbar mToolbar;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private DrawerListAdapter mDrawerAdapter;
    private LinearLayout mDrawerContent;

    /**
     * Title of the current category. selectItem, setTitle and the observers update it, and
     * returnToNormalMode restores it after locked or select modes have overwritten the visible
     * title.
     */
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private Menu mMenu;
    /**
     * Attached to the menu_button item in onPrepareOptionsMenu. performMenuAction refreshes its
     * category and counts just before it opens.
     */
    private MenuActionProvider mMenuActionProvider = null;

    /**
     * Stays null until the init thread posts createSearchView to the UI thread, which is why most
     * search paths check it first.
     */
    private SearchView mSearchView;

    // if change select mode(actionbar title animation)
    private View mSelectAllTitleView;

    private MainNavigationController mNavigationController;

    /**
     * Mirrors the last status passed to setViewStatus. The next call compares against it to decide
     * whether the title animation and toolbar fade run.
     */
    private int mViewState;
    /**
     * Action that goes with the current mode, such as select, share result or export.
     * performBackKeyUpAction reads it to decide between cancelling the whole activity and stepping
     * back one mode.
     */
    private int mCurrentMainAction;
    /**
     * Bundle keys written in onSaveInstanceState and read back in initMainFragment. The selected
     * ids are stored only for a plain multi-select.
     */
    private final String VIEW_STATE = "view_state";
    private final String CURRENT_MAIN_ACTION = "current_main_action";
    private final String SELECTED_LIST = "selected_list";
    private int mShareType = -1;
    /**
     * Sort order that mirrors the "preference_sort_by" preference. The sort dialog may adjust it
     * in the coloring and scratch categories, and changeSortBy persists it.
     */
    private int mCurrentSort = 0;

    /**
     * Category the user last picked in the drawer, or null for none. setCategoryList hands it to
     * each new adapter as the highlighted row, and the category observer uses it to detect a
     * deleted category.
     */
    private Category mSelectedCategory;
    private SDCardEjectReceiver mSDCardEjectReceiver;
    private TrashGuidePopup mTrashGuidePopup;
    private NoticeUiHelper mNoticeUiHelper;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private TextView mOneLineTitleView;
    private TextView mTwoLineTitleView;
    private TextView mDynamicActionBarTitleCollapsed;
    private TextView mDynamicActionBarTitleExpanded;
    /**
     * True between onMenuOpened and onPanelClosed. onLoadFinish skips invalidateOptionsMenu while
     * a panel is open.
     */
    private boolean mIsMenuOpended;

    private Context mThemeContext;
    private MainProcessing mMainAction;
    private MainFragment mMainFragment;
    /**
     * Set to true after a locked-memo request result has switched the screen into locked mode.
     */
    private boolean mHasResult;
    /**
     * Holds the value bindService returned. It prevents a second bind, makes onDestroy unbind, and
     * is reset when the service disconnects.
     */
    private boolean mIsAbbaServiceBound;

    private PreferenceManager mPreferenceManager = null;
    private PerformOptionsItemAction mPerformOptionItemsAction;
    /**
     * Display options captured in onCreate before any mode change. The default branch of
     * setViewStatus restores them after select or search modes switched to DISPLAY_SHOW_CUSTOM
     * only.
     */
    private int mActionBarDefaultOptions;

    /**
     * Non-null once runOnInitThread has started it, so the thread runs at most once per activity
     * instance. onDestroy drops the reference.
     */
    private Thread mInitThread;
    private ILGAbbaSDK mAbbaService;
    /**
     * Created with the activity on the UI thread, so posted search reloads run there. onDestroy
     * removes any pending reload.
     */
    private Handler mSearchDelayHandler = new Handler();

    // Listener
    private ContentObserver mMemoContentObserver;
    private ContentObserver mAccountContentObserver;
    private ContentObserver mCategoryContentObserver;

    /**
     * The drawer's last row is the "Add Category" entry, so position + 1 == count identifies it.
     * Only real category rows become mSelectedCategory and the adapter's highlighted row.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Runs for every row. For the add row it opens the create flow; for a category row it
            // stores the title, checks the row and closes the drawer.
            selectItem(position, (Category) parent.getItemAtPosition(position));

            // not "Add Category"
            if (mDrawerList.getCount() != position + 1) {
                mSelectedCategory = (Category) parent.getItemAtPosition(position);
                ((DrawerListAdapter) mDrawerList.getAdapter()).setLastCategory(mSelectedCategory);
            }
        }
    }

    /**
     * Holds the handlers for action bar items and hardware keys. An instance is created in
     * onCreateOptionsMenu, so mPerformOptionItemsAction is null until the options menu has been
     * created once.
     */
    private class PerformOptionsItemAction {
        private Context mContext;
        private MemoFacade mMemoFacade;

        public PerformOptionsItemAction(Context context) {
            mContext = context;
            mMemoFacade = new MemoFacade(mContext);
        }

        /**
         * When storage is full, the storage helper shows its dialog and the tap is still reported
         * as handled. Otherwise the editor opens with the current category id so the new memo
         * lands in the category on screen.
         */
        private boolean performNewMemoAction() {
            if (StorageUtils.isStorageFullAndShowDialog(StorageUtils.STORAGE_FULL_SIZE_KB, (Activity) mContext)) {
                return true;
            }
            Intent intent = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR");
            intent.putExtra("category_id", mCategoryManager.getCurrentCatId());
            startActivity(intent);
            return true;
        }

        private boolean performMenuAction() {
            // Clears any selection, then passes the provider the current category, the list size
            // and the number of locked memos (fetched in mCurrentSort order) so it can build its
            // popup from fresh numbers.
            mMainFragment.clearSelection();
            mMenuActionProvider.setCurrentInfo(mCategoryManager.getCurrentCatId(), mMainFragment.getItemCount(),
                    mMemoFacade.getMemosWithLockStatus(DataConstant.Memo.LOCK_STATUS_LOCKED, mCurrentSort).size());
            return true;
        }

        /**
         * Handles the up arrow for three modes. Search: the query and the fragment's search text
         * are cleared, the list reloads and normal mode returns. Locked list: returnToNormalMode.
         * Single-select pick: the activity finishes. In any other mode nothing happens, but the
         * tap is still consumed.
         */
        private boolean performNavigationUpAction() {
            if (mMainFragment.getViewStatus() == ViewStatus.VIEW_SEARCH_SELECT) {
                if (mSearchView != null) {
                    mSearchView.clearFocus();
                    mSearchView.setQuery(null, false);
                }
                mMainFragment.setSearchText(null);
                Log.d(LOG_TAG, "[performNavigationUpAction] refreshLoader ");
                mMainFragment.refreshLoader();
                getActionBar().setHomeAsUpIndicator(null);
                setViewStatus(ViewStatus.VIEW_NORMAL, 0, 0, null);
            } else if (mMainFragment.getViewStatus() == ViewStatus.VIEW_SHOW_LOCKED_MEMO) {
                returnToNormalMode();
            } else if (mMainFragment.getViewStatus() == ViewStatus.VIEW_SINGLE_SELECT) {
                finish();
            }
            return true;
        }

        /**
         * Same pattern as delete and move. When isDirectExecute allows it, item 0 is selected and
         * the action runs at once; otherwise multi-select opens carrying the action so the
         * fragment's confirm button runs it. For example, with one memo on screen the unlock
         * happens immediately, and with five a checkbox list appears first.
         */
        private boolean performUnlockAction() {
            if (mMainFragment == null) {
                return true;
            }
            int action = MainProcessing.ACTION_UNLOCK;
            if (isDirectExecute(action)) {
                mMainFragment.setSelectOnlySingleItem(0);
                mMainFragment.executeMainAction(action);
            } else {
                setViewStatus(ViewStatus.VIEW_MULTI_SELECT, 0, action, null);
            }
            return true;
        }

        /**
         * With exactly one memo, or in the trash when the fragment executes ACTION_EMPTY_TRASH
         * through another path, no selection screen is shown; with several memos the user picks
         * them first.
         */
        private boolean performDeleteAction() {
            if (mMainFragment == null) {
                return true;
            }
            int action = MainProcessing.ACTION_DELETE;
            if (isDirectExecute(action)) {
                mMainFragment.setSelectOnlySingleItem(0);
                mMainFragment.executeMainAction(action);
            } else {
                setViewStatus(ViewStatus.VIEW_MULTI_SELECT, 0, action, null);
            }
            return true;
        }

        /**
         * Bound to the restore item in onOptionsItemSelected, so restoring from the trash goes
         * through the move action and its selection flow.
         */
        private boolean performMoveAction() {
            if (mMainFragment == null) {
                return true;
            }
            int action = MainProcessing.ACTION_MOVE;
            if (isDirectExecute(action)) {
                mMainFragment.setSelectOnlySingleItem(0);
                mMainFragment.executeMainAction(action);
            } else {
                setViewStatus(ViewStatus.VIEW_MULTI_SELECT, 0, action, null);
            }
            return true;
        }

        /**
         * handleABBAFeature returns true only when it launched an external screen. Search mode is
         * skipped in that case and entered in every other case, including when it only binds the
         * service.
         */
        private boolean performSearchAction() {
            CommonUtils.addMLTLog(mContext, "Qmemo_Search");
            if (!handleABBAFeature()) {
                setViewStatus(ViewStatus.VIEW_SEARCH_SELECT, 0, MainProcessing.ACTION_SEARCH, null);
            }
            return true;
        }
    }

    /**
     * Called when the activity is first created.
     * */
    @Override protected void onCreate(Bundle savedInstanceState) {
        // Storage is checked before any receiver, observer or fragment is set up. The early finish
        // therefore leaves those fields null, and onDestroy checks them before releasing anything.
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "[LifeCycle][onCreate] " + this);

        if (!StorageUtils.isAvailableStorage()) {
            Log.d(LOG_TAG, "[onCreate] is not AvailableStorage");
            Toast.makeText(this, R.string.no_storage, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Window features must be requested before setContentView, so this line has to stay above
        // it.
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        mSDCardEjectReceiver = new SDCardEjectReceiver();
        // The receiver is registered once here and unregistered in onDestroy.
        registerReceiver(mSDCardEjectReceiver, mSDCardEjectReceiver.getIntentFilter());
        setContentView(R.layout.drawer_view);

        // Folder-type phones are locked to portrait. The same device check later hides the FAB,
        // keeps new_memo in the menu and changes how categories are added.
        if (DeviceInfoUtils.isFolderSmartPhone(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mPreferenceManager = new PreferenceManager(getApplicationContext());
        // Installs the toolbar as the action bar. Every getActionBar() call below depends on this
        // having run first.
        setDynamicActionBar();

        mTitle = mDrawerTitle = getTitle();
        mContext = this;
        // Themed context used to build the search view and inflate the select-all view, so both
        // match the action bar's theme rather than the window's.
        mThemeContext = getActionBar().getThemedContext();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerContent = (LinearLayout) findViewById(R.id.drawer_content_layout);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_tint, GravityCompat.START);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        mNavigationController = new MainNavigationController(getWindow(), this);
        mNavigationController.setDrawerLayout(mDrawerList);

        // The adapter must exist before setLastCategory, because selectItem reads the drawer count
        // and showAsSpecificCategory casts the adapter.
        setCategoryList();

        // Selects drawer row 0 with a null category and applies whatever title the category
        // manager returns for it.
        setLastCategory();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // The action bar's own title is hidden; titles are drawn by the collapsing app bar through
        // setAppBarTitle.
        getActionBar().setDisplayShowTitleEnabled(false);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            private boolean mIsOpened = false;
            private boolean mIsActive = false;

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (!mIsActive) {
                    mIsActive = true;
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // Any drag, settle or idle transition clears the highlight that D-pad navigation
                // may have left on a drawer row.
                mIsActive = false;          // init
                if (mDrawerList != null) {
                    View currentSelectedItem = mDrawerList.getSelectedView();
                    if (currentSelectedItem != null) {
                        currentSelectedItem.setSelected(false);
                    }
                }
            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override public void onDrawerClosed(View view) {
                // Switching categories happens here rather than in selectItem. selectItem only
                // stores the title and starts closing, so the list reloads for the new category
                // once the drawer has fully closed.
                mDrawerAdapter.notifyDataSetChanged();
                setTitle(mTitle);
                mMainFragment.changeCategory(mCategoryManager.getCurrentCatId());
                mIsOpened = false;
                changeFocusToActionbarContainer();
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override public void onDrawerOpened(View drawerView) {
                mIsOpened = true;
                super.onDrawerOpened(drawerView);
                // getDrawerId returns the toolbar id, so keyboard focus moves to the toolbar while
                // the drawer is open.
                getWindow().findViewById(getDrawerId()).requestFocus();
            }

            // Hiding the indicator also locks the drawer closed, so in select, search, pick and
            // locked modes a swipe cannot open it. setViewStatus toggles this for every mode.
            @Override public void setDrawerIndicatorEnabled(boolean enable) {
                super.setDrawerIndicatorEnabled(enable);
                if (enable) {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Must run before initMainAction, which hands the MainProcessing instance to
        // mMainFragment, and before the display options are captured.
        initMainFragment(savedInstanceState);
        mActionBarDefaultOptions = getActionBar().getDisplayOptions();
        initMainAction();

        registerContentObserver();
        mNoticeUiHelper = new NoticeUiHelper(this, mPreferenceManager);
        mNoticeUiHelper.runNoticeUiIfNeeded();

        runOnInitThread();

        showActivePenGuidePopup();
        showTrashGuide();
        // First launch only: the trash preference is switched on and the trash auto-delete alarm
        // is registered. The preference flag keeps this from running again.
        PreferenceManager preferences = TrashGuidePopup.getTrashGuidePref(this);
        if (!TrashGuidePopup.isEnabledTrash(preferences)) {
            TrashGuidePopup.setEnableTrash(preferences);
            TrashAutoDeleteService.registerAlarm(this);
        }

        // Only on builds with ad support: the GDPR flag is stored from a system property, then
        // consent settings are copied from global settings.
        if (LGAdManager.supportAd()) {
            if (SystemPropertyInfoUtils.isTargetGDPR()) {
                Log.d(LOG_TAG, "hwg EU GDPR is applied");
                mPreferenceManager.putData("pref_eu_gdpr_key", true);
            } else {
                Log.d(LOG_TAG, "hwg EU GDPR is not applied");
                mPreferenceManager.putData("pref_eu_gdpr_key", false);
            }
            initializeAdEulaSetting();
        }
    }

    /**
     * Copies consent values from Settings.Global into app preferences. On the first request
     * (request mark still false), content and analytics agreement are copied whenever the global
     * value is 1. On later launches each consent is re-read only while its local sync flag is
     * still false, content only on US builds, and a newly copied consent opens AgreeAlertActivity.
     * Later launches also apply the stored analytics preference to Firebase collection.
     */
    private void initializeAdEulaSetting() {
        // Copied on every launch, whichever branch follows; an unset global value becomes 0.
        int global_customized_service_over_age = Settings.Global.getInt(getContentResolver(),
                "customized_service_over_age", 0);
        Log.d(LOG_TAG, "global customized_service_over_age = " + global_customized_service_over_age);
        mPreferenceManager.putData("pref_adeula_agree_age", global_customized_service_over_age);

        boolean adEulaRequestFlag = mPreferenceManager.getData("pref_adeula_request_mark", false);
        int showAlertPopup = 0;
        if (!adEulaRequestFlag) { // first request sync with Global Settings
            int global_customized_content_service = Settings.Global.getInt(getContentResolver(),
                    "customized_content_service", 0);
            if (global_customized_content_service == 1) {
                Log.d(LOG_TAG, "global customized_content_service = agree");
                mPreferenceManager.putData("pref_adeula_content_agree", true);
                mPreferenceManager.putData("pref_content_service_key", true);
                // A date of 0, which is also the default when the setting is missing, or a
                // negative date is not stored, so any earlier stored date stays.
                Long global_customized_content_service_date = Settings.Global.getLong(getContentResolver(),
                        "customized_content_service_date", 0);
                Log.d(LOG_TAG, "global customized_content_service_date = " + global_customized_content_service_date);
                if (global_customized_content_service_date > 0) {
                    mPreferenceManager.putData("pref_content_service_date_key",
                            global_customized_content_service_date.longValue());
                }
                // The local flag marks this consent as synced, which stops the later-launch branch
                // from copying it again.
                mPreferenceManager.putData("pref_local_content_service_key", true);
                LGAdManager.pushAdEulaContentsHistory(getApplicationContext(), true);
            }
            int global_analytics_for_firebase = Settings.Global.getInt(getContentResolver(),
                    "analytics_for_firebase", 0);
            if (global_analytics_for_firebase == 1) {
                Log.d(LOG_TAG, "global analytics_for_firebase = agree");
                FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
                mPreferenceManager.putData("pref_adeula_analytics_agree", true);
                mPreferenceManager.putData("pref_analytics_key", true);
                Long global_analytics_for_firebase_date = Settings.Global.getLong(getContentResolver(),
                        "analytics_for_firebase_date", 0);
                Log.d(LOG_TAG, "global analytics_for_firebase_date = " + global_analytics_for_firebase_date);
                if (global_analytics_for_firebase_date > 0) {
                    mPreferenceManager.putData("pref_analytics_date_key",
                            global_analytics_for_firebase_date.longValue());
                }
                mPreferenceManager.putData("pref_local_analytics_key", true);
                LGAdManager.pushAdEulaAnalyticsHistory(getApplicationContext(), true);
            }
        } else {
            boolean localSyncContentSwitch = mPreferenceManager.getData(
                    "pref_local_content_service_key", false);
            // On later launches the content consent is re-synced only on US builds; the analytics
            // consent below has no such build check.
            if (!localSyncContentSwitch && SystemPropertyInfoUtils.isBuildTargetUS()) {
                int global_customized_content_service = Settings.Global.getInt(getContentResolver(),
                        "customized_content_service", 0);
                if (global_customized_content_service == 1) {
                    Log.d(LOG_TAG, "global customized_content_service = agree");
                    mPreferenceManager.putData("pref_adeula_content_agree", true);
                    mPreferenceManager.putData("pref_content_service_key", true);
                    Long global_customized_content_service_date = Settings.Global.getLong(getContentResolver(),
                            "customized_content_service_date", 0);
                    Log.d(LOG_TAG, "global customized_content_service_date = "
                            + global_customized_content_service_date);
                    if (global_customized_content_service_date > 0) {
                        mPreferenceManager.putData("pref_content_service_date_key",
                                global_customized_content_service_date.longValue());
                    }
                    mPreferenceManager.putData("pref_local_content_service_key", true);
                    LGAdManager.pushAdEulaContentsHistory(getApplicationContext(), true);
                    // Any consent newly copied on this launch sets the flag that opens the
                    // agreement alert at the end.
                    showAlertPopup = 1;
                }
            }
            boolean localSyncAnalyticsSwitch = mPreferenceManager.getData(
                    "pref_local_analytics_key", false);
            if (!localSyncAnalyticsSwitch) {
                int global_analytics_for_firebase = Settings.Global.getInt(getContentResolver(),
                        "analytics_for_firebase", 0);
                if (global_analytics_for_firebase == 1) {
                    Log.d(LOG_TAG, "global analytics_for_firebase = agree");
                    FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
                    mPreferenceManager.putData("pref_adeula_analytics_agree", true);
                    mPreferenceManager.putData("pref_analytics_key", true);
                    Long global_analytics_for_firebase_date = Settings.Global.getLong(getContentResolver(),
                            "analytics_for_firebase_date", 0);
                    Log.d(LOG_TAG, "global analytics_for_firebase_date = "
                            + global_analytics_for_firebase_date);
                    if (global_analytics_for_firebase_date > 0) {
                        mPreferenceManager.putData("pref_analytics_date_key",
                                global_analytics_for_firebase_date.longValue());
                    }
                    mPreferenceManager.putData("pref_local_analytics_key", true);
                    LGAdManager.pushAdEulaAnalyticsHistory(getApplicationContext(), true);
                    showAlertPopup = 1;
                }
            }
            // From here the stored preference decides collection, so a preference turned off
            // inside the app keeps collection off even while the global setting says agree.
            boolean isAnalyticsAgree = mPreferenceManager.getData("pref_analytics_key", false);
            if (isAnalyticsAgree) {
                FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
            } else {
                FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
            }
            if (showAlertPopup != 0) {
                Intent intent = new Intent(this, AgreeAlertActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Runs after mContext is assigned in onCreate; the popup appears only on devices reporting
     * active pen support.
     */
    private void showActivePenGuidePopup() {
        if (SystemPropertyInfoUtils.isActivePenSupported()) {
            new ActivePenHelpGuidePopup(mContext).show();
        }
    }

    /**
     * Installs the toolbar and caches the collapsing layout and title views. The offset listener
     * is added unless the system property asks to hide the dynamic action bar.
     */
    private void setDynamicActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setActionBar(mToolbar);

        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        mOneLineTitleView = (TextView) findViewById(android.R.id.text1);
        mTwoLineTitleView = (TextView) findViewById(android.R.id.text2);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        String hideDynamicActionBar = SystemProperties.get("ro.product.lge.hidedynamicactionbar", "false");
        Log.d(LOG_TAG, "hidedynamicactionbar = " + hideDynamicActionBar);
        if (!"true".equals(hideDynamicActionBar)) {
            mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    Log.d(LOG_TAG, "OnOffsetChanged verticalOffset = " + verticalOffset);

                    // In search mode, once the bar is fully collapsed (|offset| equals the total
                    // scroll range), expansion is disabled so the bar stays collapsed under the
                    // search field. setViewStatus re-enables it for the other modes.
                    if (mViewState == ViewStatus.VIEW_SEARCH_SELECT
                            && (Math.abs(verticalOffset) == Math.abs(appBarLayout.getTotalScrollRange()))) {
                        if (appBarLayout.getAppBarExpandEnable()) {
                            appBarLayout.setAppBarExpandEnable(false);
                        }
                    }
                    // The collapsed and expanded titles come from getSelectAllView, which
                    // setViewStatus calls before any switch to multi-select. Landscape always
                    // shows the collapsed title; portrait cross-fades the two titles by the
                    // offset.
                    if (mViewState == ViewStatus.VIEW_MULTI_SELECT) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            mDynamicActionBarTitleCollapsed.setVisibility(View.VISIBLE);
                            mDynamicActionBarTitleCollapsed.setAlpha(1.0f);
                            mDynamicActionBarTitleExpanded.setAlpha(0.0f);
                        } else {
                            CommonUtils.performDynamicTitleAnimation(MainActivity.this,
                                    mDynamicActionBarTitleCollapsed, mDynamicActionBarTitleExpanded,
                                    verticalOffset, appBarLayout.getTotalScrollRange());
                        }
                    }
                    // The offset runs from 0 when expanded to minus the range when collapsed, so
                    // this passes the visible extra height. For example, with a range of 300 and
                    // an offset of -120 the controller receives 180.
                    mNavigationController.onOffsetChanged(verticalOffset + appBarLayout.getTotalScrollRange());
                }

                @Override
                public void onTitlePaddingChanged(AppBarLayout appBarLayout, int start, int end) {
                }
            });
        }
    }

    /**
     * Hides or shows the whole title root. On hide the app bar title is blanked so it does not
     * draw behind a custom view; on show mTitle is restored only if the one-line title view holds
     * no text of its own.
     */
    private void setDynamicTitleViewVisibility(int visibility) {
        findViewById(R.id.actionbar_root).setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            // Set the app bar title if the one-line title view is empty
            if (!TextUtils.isEmpty(mTitle) && TextUtils.isEmpty(mOneLineTitleView.getText())) {
                mAppBarLayout.setAppBarTitle(mTitle.toString());
            }
        } else {
            mAppBarLayout.setAppBarTitle("");
        }
    }

    private void setToolbarMarginEnd(int marginEnd) {
        if (mToolbar == null) {
            return;
        }

        // Casts to FrameLayout params, so the toolbar's parent in the layout must be a
        // FrameLayout. Select and search modes pass 0; the others pass the standard margin
        // dimension.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mToolbar.getLayoutParams();
        layoutParams.setMarginEnd(marginEnd);
        mToolbar.setLayoutParams(layoutParams);
    }

    /**
     * Builds the search view on the themed context, expanded rather than iconified, with this
     * activity as the query listener and the search IME action. Inner framework views are found by
     * their "android:id/..." resource names. All lookups except the magnifier icon's are
     * null-checked.
     */
    private void createSearchView() {
        mSearchView = new SearchView(mThemeContext);
        mSearchView.setQueryHint(getString(R.string.sp_search_memos_NORMAL));
        mSearchView.setQuery(null, false);
        mSearchView.setIconified(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchView.clearFocus();

        // Setting for Back Key
        ImageView searchBackButton = (ImageView) mSearchView.findViewById(mSearchView.getContext().getResources()
                .getIdentifier("android:id/search_mag_icon", null, null));
        searchBackButton.setVisibility(View.VISIBLE);
        // The magnifier icon is shown and reused as a back button that leaves search through
        // performNavigationUpAction.
        searchBackButton.setOnClickListener(view -> mPerformOptionItemsAction.performNavigationUpAction());

        // Remove start margin of the search edit frame
        int searchFrameId = mSearchView.getContext().getResources().getIdentifier("android:id/search_edit_frame", null,
                null);
        View searchFrame = mSearchView.findViewById(searchFrameId);
        if (searchFrame != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchFrame.getLayoutParams();
            // The edit frame's start margin is removed so the text lines up with the toolbar
            // insets set in search mode.
            params.setMarginStart(0);
        }
        int searchSrcTextId = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null,
                null);
        TextView searchTextView = (TextView) mSearchView.findViewById(searchSrcTextId);
        if (searchTextView != null) {
            // Append private IME option
            StringBuilder privateImeBuilder = new StringBuilder();
            if (searchTextView.getPrivateImeOptions() != null) {
                privateImeBuilder.append(searchTextView.getPrivateImeOptions() + ",");
            }
            searchTextView.setPrivateImeOptions(privateImeBuilder.append("com.lge.android.editmode.noContent").toString());

            // Additional themes take their text and hint colours from theme attributes; otherwise
            // fixed colour resources are used.
            if (ThemeUtils.isAdditionalTheme(mContext)) {
                searchTextView.setHintTextColor(
                        ThemeUtils.getColor(mThemeContext, android.R.attr.textColorHint));
                searchTextView.setTextColor(
                        ThemeUtils.getColor(mThemeContext, android.R.attr.textColorPrimary));
            } else {
                searchTextView.setTextColor(getResources().getColor(R.color.action_bar_text_default_color));
                searchTextView.setHintTextColor(
                        getResources().getColor(R.color.secondary_text_default_material_light));
            }
        }

        // Setting for Cancel Button Color
        int searchCloseBtnId = mSearchView.getContext().getResources().getIdentifier("android:id/search_close_btn",
                null, null);
        ImageView searchCloseBtn = (ImageView) mSearchView.findViewById(searchCloseBtnId);
        if (searchCloseBtn != null) {
            searchCloseBtn.setColorFilter(getResources().getColor(R.color.action_bar_text_default_color, getTheme()));
        }
    }

    /**
     * Applies only to KR builds running in Korean; elsewhere it returns false and normal search
     * opens. The next-step value chooses the path: 1 launches the notice activity and returns
     * whether that worked, 2 binds the service and still lets search open, and any other value
     * does nothing.
     */
    private boolean handleABBAFeature() {
        if (!SystemPropertyInfoUtils.isBuildTargetKR()) {
            return false;
        }
        if (!Locale.getDefault().getLanguage().equals("ko")) {
            return false;
        }
        int nextStep = LGAbbaConstants.getSearchNextStep(this, "NOTICE_SEARCH_QMEMO");
        Log.d(LOG_TAG, "Abba getSearchNextStep = " + nextStep);
        switch (nextStep) {
            case 1:
                return startABBAActivity();
            case 2:
                bindABBAService();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The intent targets one fixed package, and in freeform mode it is launched in a freeform
     * window. A missing activity is caught and returns false, so the caller falls back to opening
     * normal search.
     */
    private boolean startABBAActivity() {
        final String ACTION_NOTICE = "com.lge.abba.ui.ACTION_NOTICE";
        Intent intent = new Intent(ACTION_NOTICE);
        intent.setPackage("com.lge.abba");
        intent.putExtra("start_type", 1006);
        ActivityOptions options = null;
        if (DeviceInfoUtils.isFreeformMode(this)) {
            options = ActivityOptions.makeBasic();
            options.setLaunchWindowingMode(WindowConfiguration.WINDOWING_MODE_FREEFORM);
        }
        try {
            if (options != null) {
                startActivity(intent, options.toBundle());
            } else {
                startActivity(intent);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            Log.d(LOG_TAG, "startABBAActivity " + e.getMessage());
        }
        return false;
    }

    /**
     * When a bind is already in place only the hint is refreshed. Otherwise the bind is requested
     * and the flag records whether it was accepted; the service itself arrives later in
     * onServiceConnected.
     */
    private void bindABBAService() {
        if (mIsAbbaServiceBound) {
            setSearchQueryHint();
            return;
        }
        Intent service = new Intent();
        service.setAction("com.lge.abba.action.sdk");
        service.setPackage("com.lge.abba");
        mIsAbbaServiceBound = bindService(service, mAbbaServiceConnection, Context.BIND_AUTO_CREATE);
        Log.d(LOG_TAG, "bindABBAService " + mIsAbbaServiceBound);
    }

    /**
     * On connect the service is passed to the fragment and the hint is refreshed. On disconnect
     * both references are cleared, the connection is unbound if it was bound, and the flag is
     * reset so the next search binds again.
     */
    private ServiceConnection mAbbaServiceConnection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(LOG_TAG, "ABBA onServiceConnected");
            mAbbaService = ILGAbbaSDK.Stub.asInterface(service);
            mMainFragment.setABBAService(mAbbaService);
            setSearchQueryHint();
        }

        @Override public void onServiceDisconnected(ComponentName className) {
            Log.d(LOG_TAG, "ABBA onServiceDisconnected");
            mMainFragment.setABBAService(null);
            mAbbaService = null;
            if (mIsAbbaServiceBound) {
                unbindService(this);
            }
            mIsAbbaServiceBound = false;
        }
    };

    private void setSearchQueryHint() {
        String hint = null;
        // Any exception from the remote call, including the one thrown when no service is
        // connected, leaves hint null, so the default hint is used.
        try {
            hint = mAbbaService.getAbbaSearchHint(108);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Trash category always gets the default hint, whatever the service offers.
        if (mSelectedCategory != null
                && mSelectedCategory.getId() == CategoryUtils.getDefaultCategoryId(mContext, "Trash")) {
            mSearchView.setQueryHint(getString(R.string.sp_search_memos_NORMAL));
        } else if (!TextUtils.isEmpty(hint)) {
            mSearchView.setQueryHint(hint);
        } else {
            mSearchView.setQueryHint(getString(R.string.sp_search_memos_NORMAL));
        }
    }

    /**
     * Turns screenWidthDp into pixels and shrinks the drawer to the screen width when it is wider.
     * Otherwise the width is reset to the drawer_width dimension. For example, 360 dp at density 3
     * gives 1080 px, so a 1200 px drawer becomes 1080 px wide.
     */
    private void scaleDrawer(Configuration newConfig) {
        int configDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newConfig.screenWidthDp,
                getResources().getDisplayMetrics());
        int drawerWidth = mDrawerContent.getWidth();
        ViewGroup.LayoutParams lp = mDrawerContent.getLayoutParams();
        if (drawerWidth > configDp) {
            lp.width = configDp;
            mDrawerContent.setLayoutParams(lp);
        } else {
            lp.width = (int) getResources().getDimension(R.dimen.drawer_width);
            mDrawerContent.setLayoutParams(lp);
        }
    }

    /**
     * Starts one background thread that sleeps 200 ms and starts the app-manager service off the
     * UI thread. It then posts search view creation, handling of an incoming search intent and the
     * sync prompt to the UI thread. Until that post runs, mSearchView is null.
     */
    private void runOnInitThread() {
        if (mInitThread == null) {
            mInitThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    DeviceInfoUtils.startSeviceForAppManager(MainActivity.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            createSearchView();
                            performSearchAction();
                            // The sync prompt is skipped on folder-type phones and light versions.
                            if (!DeviceInfoUtils.isFolderSmartPhone(mContext.getApplicationContext())
                                    && !DeviceInfoUtils.isLightVersion(mContext)) {
                                setSynchronization();
                            }
                        }
                    });
                }
            });
            mInitThread.start();
        }
    }

    /**
     * Handles only the two search-launch actions and only when they carry a non-empty query. If
     * the options menu has not been created yet, the helper is null and the query is dropped.
     * setQuery with submit true routes the query through onQueryTextSubmit.
     */
    private void performSearchAction() {
        Intent intent = getIntent();
        if ("com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction())
                || "com.lge.qmemoplus.intent.action.VIEW_LIST".equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (TextUtils.isEmpty(query)) {
                return;
            }
            if (mPerformOptionItemsAction == null || mSearchView == null) {
                return;
            }

            mPerformOptionItemsAction.performSearchAction();
            mSearchView.setQuery(query, true);
        }
    }

    private void setSynchronization() {
        SharedPreferences prefs = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String action = getIntent().getAction();

        // The registration task runs only when the "disable_sync_popup" flag is off, no sync mode
        // is set yet and the activity was not launched to pick memos for export.
        if (!prefs.getBoolean("disable_sync_popup", false)
                && SyncManager.getMode() == SyncManager.SyncMode.NONE
                && !"com.lge.qmemoplus.intent.action.SELECT_EXPORT_MEMOS".equals(action)) {
            new RegistSyncTask((Activity) mContext).execute();
        }
    }

    /**
     * Creates the MainProcessing instance shared with the fragment and wires the menu provider.
     * Camera URIs it reports are kept in mTempCameraUri; fragment actions follow the same
     * direct-or-select rule as the action bar items; direct actions open the sort dialog or start
     * a sync.
     */
    private void initMainAction() {
        mMainAction = new MainProcessing((Activity) mContext);
        mMainFragment.setMainAction(mMainAction);

        mMenuActionProvider = new MenuActionProvider(this);
        mMenuActionProvider.setOnUriListener(new MenuActionProvider.OnUriListener() {
            @Override public void setUri(Uri uri) {
                mTempCameraUri = uri;
            }
        });

        mMenuActionProvider.setOnMenuActionListener(new MenuActionProvider.OnMenuActionListener() {
            @Override public void onFragmentAction(String packageName, int no) {
                if (mMainFragment != null) {
                    if (isDirectExecute(no)) {
                        mMainFragment.setSelectOnlySingleItem(0);
                        mMainFragment.executeMainAction(no);
                    } else {
                        setViewStatus(ViewStatus.VIEW_MULTI_SELECT, 0, no, null);
                    }
                }
            }

            @Override public void onDirectAction(String packageName, int no) {
                // In the coloring and scratch categories a paper-colour sort falls back to
                // creation date, and the stored preference is not re-read, so the value set there
                // persists. Other categories reload the sort from preferences before the dialog
                // opens. The flag passed to sortBy is true only for those two categories.
                if (no == MainProcessing.ACTION_SORT) {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            changeSortBy(which);
                            dialog.dismiss();
                        }
                    };
                    boolean disableMLT = false;
                    if (isColoringOrScratch()) {
                        if (mCurrentSort == CommonUiConstant.SORT_BY_PAPER_COLOR) {
                            mCurrentSort = CommonUiConstant.SORT_BY_CREATED_DATE;
                        }
                        disableMLT = true;
                    } else {
                        mCurrentSort = mPreferenceManager.getData("preference_sort_by", 0);
                    }
                    MainDirectAction.sortBy(MainActivity.this, listener, mCurrentSort, disableMLT);
                } else if (no == MainProcessing.ACTION_SYNC_NOW) {
                    MainDirectAction.startSync(MainActivity.this);
                }
            }
        });
    }

    /**
     * No fragment means no direct execution. Emptying the trash always runs directly. Delete,
     * move, unlock, lock and share run directly only when the list holds exactly one memo, so with
     * one memo sharing skips the selection step. Every other action goes through selection.
     */
    private boolean isDirectExecute(int no) {
        if (mMainFragment == null) {
            return false;
        } else if (no == MainProcessing.ACTION_EMPTY_TRASH) {
            return true;
        } else if (no == MainProcessing.ACTION_DELETE || no == MainProcessing.ACTION_MOVE
                || no == MainProcessing.ACTION_UNLOCK || no == MainProcessing.ACTION_LOCK
                || no == MainProcessing.ACTION_SHARE) {
            return mMainFragment.getItemCount() == 1 ? true : false;
        }
        return false;
    }

    /**
     * Builds the fragment and its arguments from the launch action, then installs it. Pick
     * requests use Long.MIN_VALUE, the id that goes with the "all memos" title. OPEN_MAIN resolves
     * a category from its name extra, and other launches use the category_id extra. For both of
     * those, saved state overrides the id; for the other launches it also restores the mode,
     * action and selected ids.
     */
    private void initMainFragment(Bundle savedInstanceState) {
        mCurrentSort = mPreferenceManager.getData("preference_sort_by", 0);

        mMainFragment = new MainFragment();
        mMainFragment.setNavigationController(mNavigationController);
        mMainFragment.setSortBy(mCurrentSort);
        Bundle bundle = new Bundle();
        String action = getIntent().getAction();
        if ("com.lge.qmemoplus.action.GET_CONTENT".equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
            bundle.putLong("category_id", Long.MIN_VALUE);
        } else if ("com.lge.qmemoplus.action.OPEN_MAIN".equals(action)) {
            String cateName = getIntent().getStringExtra("original_category_name");
            long cateId = Long.MIN_VALUE;
            if (!TextUtils.isEmpty(cateName)) {
                cateId = CategoryUtils.getDefaultCategoryId(this, cateName);
            }
            // A recreated instance keeps the category it showed before, overriding the one named
            // in the launch intent.
            if (savedInstanceState != null) {
                cateId = savedInstanceState.getLong("category_id", Long.MIN_VALUE);
            }
            showAsSpecificCategory(cateId);
            bundle.putLong("category_id", cateId);
        } else {
            long oldCatId = getIntent().getLongExtra("category_id", Long.MIN_VALUE);
            if (savedInstanceState != null) {
                oldCatId = savedInstanceState.getLong("category_id", Long.MIN_VALUE);
                showAsSpecificCategory(oldCatId);
                mViewState = savedInstanceState.getInt(VIEW_STATE, 0);
                mCurrentMainAction = savedInstanceState.getInt(CURRENT_MAIN_ACTION, 0);
                bundle.putLongArray(SELECTED_LIST, savedInstanceState.getLongArray(SELECTED_LIST));
            }
            // An id of -1 is replaced by the category manager's current id before it reaches the
            // fragment.
            if (oldCatId == -1) {
                bundle.putLong("category_id", mCategoryManager.getCurrentCatId());
            } else {
                bundle.putLong("category_id", oldCatId);
            }
        }

        mMainFragment.setArguments(bundle);
        // commit is asynchronous, so the fragment's views exist only after the transaction runs;
        // later code that reaches into the fragment depends on this having happened.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mMainFragment).commit();

        mMainFragment.setOnMainFragmentListener(new MainFragment.OnMainFragmentListener() {
            @Override
            public void onFinishResultCancel() {
                finishResultCancel();
            }

            @Override
            public void onInitViewStatus() {
                setViewStatus(ViewStatus.VIEW_NORMAL, 0, 0, null);
            }

            @Override
            public void onChangeViewStatus(int viewStatus, int selectLimit, int no, String title) {
                setViewStatus(viewStatus, selectLimit, no, title);
            }

            @Override
            public void onLoadFinish(int status) {
                // Keyboard focus goes to the toolbar only when both the fragment and the activity
                // are in normal mode. The menu is rebuilt after every load because several items
                // depend on whether the list is empty.
                if (status == ViewStatus.VIEW_NORMAL && mViewState == ViewStatus.VIEW_NORMAL) {
                    getWindow().findViewById(getDrawerId()).requestFocus();
                }
                if (!mIsMenuOpended) {
                    invalidateOptionsMenu();
                }
            }

            @Override
            public boolean onItemLongClick(int pos, Memo row, View v, int firstItemPos, int lastItemPos) {
                // A long press in any mode other than multi-select enters multi-select with
                // ACTION_SELECT, first taking focus off the search field. The pressed memo is then
                // toggled, and the return value is true only when the mode actually changed.
                boolean setViewStatus = mViewState != ViewStatus.VIEW_MULTI_SELECT
                        && mViewState != ViewStatus.VIEW_MULTI_SELECT_LIMIT;
                if (setViewStatus) {
                    if (mViewState == ViewStatus.VIEW_SEARCH_SELECT && mSearchView != null) {
                        mSearchView.clearFocus();
                    }
                    setViewStatus(ViewStatus.VIEW_MULTI_SELECT, 0, MainProcessing.ACTION_SELECT, null);
                }

                mMainFragment.itemClick(v, pos);
                return setViewStatus;
            }

            @Override
            public void onRefreshRequested() {
                setCategoryList();
            }

            @Override
            public void onAnnounceNoContentsTalkback(String string) {
                // TalkBack hears the current title before the fragment's message, so users know
                // which category is empty.
                if (getActionBar().getTitle() != null) {
                    mDrawerLayout.announceForAccessibility(
                            getActionBar().getTitle() + " " + string);
                } else {
                    mDrawerLayout.announceForAccessibility(string);
                }
            }
        });
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        mIsMenuOpended = true;
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        mIsMenuOpended = false;
        super.onPanelClosed(featureId, menu);
    }

    /**
     * Returns RESULT_CANCELED with no data to the caller of a pick or export request, then closes.
     */
    private void finishResultCancel() {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.main, menu);
        // The item-action helper is created here, which makes it null before the first menu
        // creation.
        mPerformOptionItemsAction = new PerformOptionsItemAction(MainActivity.this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false when storage is unavailable keeps the menu from being displayed.
        if (!StorageUtils.isAvailableStorage()) {
            return false;
        }
        boolean isNormalMenuMode = isActionItemVisible();

        if (DeviceInfoUtils.isFolderSmartPhone(getApplicationContext())) {
            // new_memo is shown only on folder-type phones, where the FAB is hidden, and never in
            // the Trash.
            menu.findItem(R.id.new_memo).setVisible(isActionItemVisible() && !isSelectedCategory("Trash"));
        }
        // Outside the Trash the overflow button follows normal mode alone; in the Trash it also
        // needs at least one memo. Restore passes false, so it can appear only in a non-empty
        // Trash in normal mode.
        menu.findItem(R.id.menu_button).setVisible(isMenuItemVisibleOnTrashCat(isNormalMenuMode, true)).setActionProvider(mMenuActionProvider);
        menu.findItem(R.id.unlock).setVisible(isShowLockedMemosMode());
        menu.findItem(R.id.delete).setVisible(isShowTrashIcon(isNormalMenuMode));
        if (isSelectedCategory("Trash")) {
            menu.findItem(R.id.delete).setIcon(R.drawable.ic_t_delete_all_tint);
        }
        menu.findItem(R.id.restore).setVisible(isMenuItemVisibleOnTrashCat(isNormalMenuMode, false));
        // Search appears only in normal mode and never in the Scratch art, Coloring book or Trash
        // categories. For example, the Trash in normal mode with zero memos shows neither search,
        // the overflow button, restore nor delete.
        menu.findItem(R.id.search).setVisible(isNormalMenuMode
                && !(isSelectedCategory("Scratch art")
                || isSelectedCategory("Coloring book")
                || isSelectedCategory("Trash")));

        invalidateFabButton();

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The Trash never shows the add FAB. Select and search modes hide it, the locked list shows
     * it, and normal mode shows it except on folder-type phones.
     */
    private void invalidateFabButton() {
        if (mMainFragment == null) {
            return;
        }
        if (!isSelectedCategory("Trash")) {
            switch (mViewState) {
                case ViewStatus.VIEW_MULTI_SELECT:
                case ViewStatus.VIEW_MULTI_SELECT_LIMIT:
                case ViewStatus.VIEW_SINGLE_SELECT:
                case ViewStatus.VIEW_SEARCH_SELECT:
                    mMainFragment.setAddMemoFabVisibility(View.GONE);
                    break;
                case ViewStatus.VIEW_SHOW_LOCKED_MEMO:
                    mMainFragment.setAddMemoFabVisibility(View.VISIBLE);
                    break;
                default :
                    if (DeviceInfoUtils.isFolderSmartPhone(getApplicationContext())) {
                        mMainFragment.setAddMemoFabVisibility(View.GONE);
                    } else {
                        mMainFragment.setAddMemoFabVisibility(View.VISIBLE);
                    }
            }
        } else {
            mMainFragment.setAddMemoFabVisibility(View.GONE);
        }
    }

    @Override protected boolean isActionItemVisible() {
        return isNormalMenuMode();
    }

    private boolean isMenuItemVisibleOnTrashCat(boolean isNormalMenuMode, boolean otherVisible) {
        boolean visible;
        if (isSelectedCategory("Trash")) {
            visible = isNormalMenuMode && !isItemEmpty();
        } else {
            visible = isNormalMenuMode && otherVisible;
        }
        return visible;
    }

    private boolean isItemEmpty() {
        return mMainFragment == null || mMainFragment.getItemCount() <= 0;
    }

    /**
     * True only when mViewState is VIEW_NORMAL.
     */
    private boolean isNormalMenuMode() {
        final boolean isNormalMode = mViewState == ViewStatus.VIEW_NORMAL;
        final boolean isSearchMode = (mViewState == ViewStatus.VIEW_SEARCH_SELECT) && mSearchView != null;
        return isNormalMode && !isSearchMode;
    }

    /**
     * Unlock needs both the fragment's lock mode and the activity's mode to be the locked list,
     * and at least one memo.
     */
    private boolean isShowLockedMemosMode() {
        return mMainFragment.getLockMode() == ViewStatus.VIEW_SHOW_LOCKED_MEMO
                && mViewState == ViewStatus.VIEW_SHOW_LOCKED_MEMO && !isItemEmpty();
    }

    /**
     * An empty list never shows delete. On folder-type phones it shows only in the Trash in normal
     * mode. Otherwise it shows in the locked list, or in normal mode for the Trash, Scratch art
     * and Coloring book categories.
     */
    private boolean isShowTrashIcon(boolean isNormalMenuMode) {
        if (isItemEmpty()) {
            return false;
        }
        if (DeviceInfoUtils.isFolderSmartPhone(getApplicationContext())) {
            return isSelectedCategory("Trash") ? isNormalMenuMode : false;
        }
        if (mMainFragment.getLockMode() == ViewStatus.VIEW_SHOW_LOCKED_MEMO
                && mViewState == ViewStatus.VIEW_SHOW_LOCKED_MEMO) {
            return true;
        } else if (mViewState == ViewStatus.VIEW_NORMAL) {
            boolean isVisibleTrash = isSelectedCategory("Trash")
                    || isSelectedCategory("Scratch art")
                    || isSelectedCategory("Coloring book");
            return isNormalMenuMode ? isVisibleTrash : false;
        }
        return false;
    }

    /**
     * Compares the manager's current id with the default category id looked up by name on each
     * call.
     */
    @Override protected boolean isSelectedCategory(String catName) {
        return mCategoryManager.getCurrentCatId() == CategoryUtils.getDefaultCategoryId(mContext, catName);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles home while its indicator is enabled. When select or search
        // modes disable it, home falls through to performNavigationUpAction.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.menu_button :
                return mPerformOptionItemsAction.performMenuAction();

            case R.id.new_memo :
                return mPerformOptionItemsAction.performNewMemoAction();

            case R.id.unlock :
                return mPerformOptionItemsAction.performUnlockAction();

            case R.id.restore :
                return mPerformOptionItemsAction.performMoveAction();

            case R.id.search :
                return mPerformOptionItemsAction.performSearchAction();

            case R.id.delete :
                return mPerformOptionItemsAction.performDeleteAction();

            case android.R.id.home :
                return mPerformOptionItemsAction.performNavigationUpAction();

            default :
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The dialog closes on every button, but only the positive button saves. The name is trimmed,
     * so "  Work  " is saved as "Work". A blank name shows enter_name, a result of -1 from
     * addCategory shows already_exists, and success rebuilds the drawer.
     */
    private DialogInterface.OnClickListener getCategorySaveClickListener(final CategoryListDialog categoryListDialog) {
        return new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }

                EditText input = categoryListDialog.getNameEditor();
                int icon = categoryListDialog.getSelectedIcon();
                if (input != null && !TextUtils.isEmpty(input.getText().toString().trim())) {
                    if (mCategoryManager.addCategory(input.getText().toString().trim(), icon) == -1) {
                        Toast.makeText(MainActivity.this, R.string.already_exists, Toast.LENGTH_SHORT).show();
                    } else {
                        setCategoryList();
                        CommonUtils.addMLTLog(MainActivity.this.getApplicationContext(), "Qmemo_AddCategory");
                    }
                } else {
                    Toast.makeText(mContext, R.string.enter_name, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private void selectItem(int position, Category cat) {
        // The last row is the add entry: folder-type phones open CategoryEditActivity as a new
        // task, other devices show the create dialog. For category rows the fragment is not
        // reloaded here; onDrawerClosed does that once the drawer finishes closing.
        if (mDrawerList.getCount() == position + 1) {
            if (DeviceInfoUtils.isFolderSmartPhone(mContext)) {
                Intent intent = new Intent(mContext, CategoryEditActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                CategoryListDialog categoryListDialog = new CategoryListDialog(this);
                categoryListDialog.showCategoryListDialog(R.string.new_category, getCategorySaveClickListener(categoryListDialog));
            }
        } else {
            mTitle = mCategoryManager.setCategoryForInit(cat);
            mDrawerList.setItemChecked(position, true);
            mDrawerLayout.closeDrawer(mDrawerContent);
        }
    }

    /**
     * Every generic motion, key and touch event reports user input to the fragment before normal
     * dispatch.
     */
    @Override public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        mMainFragment.inputUserEvent();
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        mMainFragment.inputUserEvent();
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        mMainFragment.inputUserEvent();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Manages D-pad focus between the drawer, toolbar, list and buttons. While the drawer is open,
     * down focuses the first drawer row, up focuses the toolbar, escape closes the drawer, and
     * every key is consumed except escape.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        Window window = getWindow();

        if (mDrawerLayout.isDrawerOpen(mDrawerContent)) {
            mDrawerLayout.setFocusable(true);
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                mDrawerList.requestFocus();
                mDrawerList.playSoundEffect(SoundEffectConstants.CLICK);
                if (mDrawerList.getChildCount() > 0) {
                    mDrawerList.setSelection(0);
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                window.findViewById(getDrawerId()).requestFocus();
            } else if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                mDrawerLayout.closeDrawers();
                return super.onKeyDown(keyCode, event);
            }
            return true;
        } else {
            mDrawerLayout.setFocusable(false);
        }

        // Back in search mode only clears the field's focus here; leaving search happens on key up
        // in performBackKeyUpAction.
        if (keyCode == KeyEvent.KEYCODE_BACK && mViewState == ViewStatus.VIEW_SEARCH_SELECT
                && mSearchView != null) {
            mSearchView.clearFocus();
            return super.onKeyDown(keyCode, event);
        }

        ViewGroup contentView = mMainFragment.getListView();
        // An empty list is made unfocusable and the key gets default handling, so focus cannot get
        // stuck on a list with no rows.
        if (contentView.getChildCount() == 0) {
            contentView.setFocusable(false);
            return super.onKeyDown(keyCode, event);
        } else {
            contentView.setFocusable(true);
        }
        View currentFocus = window.getCurrentFocus();
        View view = mMainFragment.getView();
        // From the cancel, OK or add buttons, up moves focus back into the list, replayed there as
        // a down key up.
        if (currentFocus == view.findViewById(R.id.btn_cancel)
                || currentFocus == view.findViewById(R.id.btn_ok)
                || currentFocus == view.findViewById(R.id.add_memo_fab)) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                focusToListView(KeyEvent.KEYCODE_DPAD_DOWN, null);
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up moves focus to the toolbar only when focus has been lost or sits on a container,
            // as checked in changeFocusToActionbarContainer.
            if (changeFocusToActionbarContainer()) {
                mDrawerList.playSoundEffect(SoundEffectConstants.CLICK);
                return true;
            }
        } else if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                && !mDrawerLayout.isDrawerOpen(mDrawerContent)) {
            // Enter on the list itself is consumed here. Elsewhere in normal mode, when focus is
            // on the content root, the drawer root or nowhere, the toolbar takes focus before
            // default handling runs.
            if (currentFocus != contentView) {
                if (mViewState == ViewStatus.VIEW_NORMAL) {
                    if (currentFocus == window.findViewById(R.id.content)
                            || currentFocus == null
                            || currentFocus == window.findViewById(R.id.drawer_layout)) {
                        window.findViewById(getDrawerId()).requestFocus();
                    }
                }
                return super.onKeyDown(keyCode, event);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && !mDrawerLayout.isDrawerOpen(mDrawerContent)) {
            KeyEvent event2 = event;
            // Going down from the select-all checkbox into a one-row list passes no key event on
            // to the list.
            if (currentFocus == window.findViewById(R.id.check_all)) {
                if (contentView.getChildCount() == 1) {
                    event2 = null;
                }
            }
            focusToListView(keyCode, event2);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean changeFocusToActionbarContainer() {
        View currentFocus = getWindow().getCurrentFocus();
        ViewGroup listView = mMainFragment.getListView();
        // Focus goes to the toolbar only in normal mode and only when it sits on the drawer root,
        // the fragment root, nowhere, or an empty list.
        if (currentFocus == mDrawerLayout || currentFocus == mMainFragment.getView()
                || currentFocus == null || (currentFocus == listView && mMainFragment.getItemCount() == 0)) {
            if (mViewState == ViewStatus.VIEW_NORMAL) {
                getWindow().findViewById(getDrawerId()).requestFocus();
                return true;
            }
        }
        return false;
    }

    private void focusToListView(int keyCode, KeyEvent event) {
        // The search field gives up focus first so the list can take it, and the key is then
        // replayed on the list as a key up.
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
        mMainFragment.getListView().requestFocus();
        mMainFragment.getListView().onKeyUp(keyCode, event);
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent() and the mode handling in onResume keep using the
        // intent that created the activity.
        DeviceInfoUtils.startSeviceForAppManager(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Every title change goes through here so mTitle, the action bar title and the collapsing
        // app bar title stay the same.
        mTitle = title;
        getActionBar().setTitle(mTitle);
        if (mAppBarLayout != null) {
            mAppBarLayout.setAppBarTitle(mTitle.toString());
        }
    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        // Open menus are closed, the drawer is rescaled to the new width, and the navigation
        // controller and fragment are refreshed for the new orientation and current mode.
        super.onConfigurationChanged(newConfig);

        mDrawerToggle.onConfigurationChanged(newConfig);
        if (mMenu != null) {
            mMenu.close();
        }
        if (mMenuActionProvider != null) {
            mMenuActionProvider.close();
        }
        scaleDrawer(newConfig);

        if (mMainFragment != null && mNavigationController != null) {
            mMainFragment.setNavigationController(mNavigationController);
            mNavigationController.onConfigurationChanged(newConfig.orientation, mMainFragment.getViewStatus());
            mMainFragment.reSetOrientation();
        }
        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    public void onMovedToDisplay(int displayId, Configuration config) {
        super.onMovedToDisplay(displayId, config);
        Log.d(LOG_TAG, "onMovedToDisplay = " + displayId);
        if (mMainFragment != null && mNavigationController != null) {
            mNavigationController.onMovedToDisplay(config.orientation, mMainFragment.getViewStatus());
        }
    }

    /**
     * Chooses the mode from the launch intent on every resume. Pick requests collapse the bar and
     * choose by limit: -1 single select, 0 unlimited multi-select, above 0 a capped multi-select,
     * so MULTI_SELECT_LIMIT=3 gives VIEW_MULTI_SELECT_LIMIT with a cap of 3. Export opens
     * multi-select for the category in the extra. Otherwise normal mode is reset, or a restored
     * multi-select is reapplied with its saved action.
     */
    @Override protected void onResume() {
        Log.d(LOG_TAG, "[LifeCycle][onResume] " + this);
        super.onResume();

        // Set Intent type
        Intent i = getIntent();
        String action = i.getAction();
        String type = i.getType();
        String replyAction = i.getStringExtra("ACTIONBAR_TITLE");

        if ("com.lge.qmemoplus.action.GET_CONTENT".equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
            mAppBarLayout.setExpanded(false);
            int selectTypeOrLimit = getLimitCountSelectable(i);
            mCurrentMainAction = MainProcessing.ACTION_SHARE_RESULT;
            setShareType(type);
            if (selectTypeOrLimit == -1) {
                setViewStatus(ViewStatus.VIEW_SINGLE_SELECT, 0, MainProcessing.ACTION_SHARE_RESULT, replyAction);
            } else if (selectTypeOrLimit == 0) {
                setViewStatus(ViewStatus.VIEW_MULTI_SELECT, 0, MainProcessing.ACTION_SHARE_RESULT, replyAction);
            } else if (selectTypeOrLimit > 0) {
                setViewStatus(ViewStatus.VIEW_MULTI_SELECT_LIMIT, selectTypeOrLimit, MainProcessing.ACTION_SHARE_RESULT,
                        replyAction);
            }
            mMainFragment.setBackupMode(true);
            Log.d(LOG_TAG, "[onResume] selectTypeOrLimit " + selectTypeOrLimit);
        } else if ("com.lge.qmemoplus.intent.action.SELECT_EXPORT_MEMOS".equals(action)) {
            setViewStatus(ViewStatus.VIEW_MULTI_SELECT, 0, MainProcessing.ACTION_EXPORT, null);
            mAppBarLayout.setExpanded(false);
            long catId = i.getLongExtra("category_id", Long.MIN_VALUE);
            mCategoryManager.setCurrentCatId(catId);
            mMainFragment.setBackupMode(true);
        } else if (isNormalMenuMode()) {
            setViewStatus(ViewStatus.VIEW_NORMAL, 0, 0, null);
            mCurrentMainAction = 0;
        } else if (mViewState == ViewStatus.VIEW_MULTI_SELECT) {
            // Covers a recreated activity whose saved multi-select state was loaded in
            // initMainFragment.
            setViewStatus(mViewState, 0, mCurrentMainAction, null);
        }
        CommonUtils.updateSystemUiVisibility(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "[LifeCycle][onPause] " + this);
        // Leaving the locked list 200 ms after pausing locks it again, except in multi-window mode
        // or when the user is opening a locked memo in the editor.
        if (mMainFragment.getLockMode() == ViewStatus.VIEW_SHOW_LOCKED_MEMO
                && !isInMultiWindowMode()
                && !mMainFragment.isJumpToLockedEditor()) {
            // Leave the locked list with a short delay
            new Handler().postDelayed(() -> returnToNormalMode(), 200L);
        }
        // Re-syncs the fragment with the manager's current category whenever the screen pauses.
        mMainFragment.changeCategory(mCategoryManager.getCurrentCatId());
    }

    @Override protected void onStop() {
        super.onStop();
        // Instances launched for a search finish once they are no longer visible, so returning
        // later starts a fresh one.
        if ("com.google.android.gms.actions.SEARCH_ACTION".equals(getIntent().getAction())
                || "com.lge.qmemoplus.intent.action.VIEW_LIST".equals(getIntent().getAction())) {
            finish();
        }
    }

    /**
     * Only the platform ACTION_GET_CONTENT with EXTRA_ALLOW_MULTIPLE present and true and no
     * MULTI_SELECT_LIMIT gets the default cap of 10. Otherwise the MULTI_SELECT_LIMIT extra is
     * returned, or -1 when absent. So EXTRA_ALLOW_MULTIPLE=false with no limit yields -1, single
     * select.
     */
    private int getLimitCountSelectable(Intent intent) {
        int limitCount;
        int limitIntentCount = intent.getIntExtra("MULTI_SELECT_LIMIT", -1);
        boolean hasExtraAllowMul = intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        if (Intent.ACTION_GET_CONTENT.equals(intent.getAction()) && hasExtraAllowMul
                && !intent.hasExtra("MULTI_SELECT_LIMIT")
                && intent.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE)) {
            limitCount = MainActivity.DEFAULT_SELECTABLE_LIMIT;
        } else {
            limitCount = limitIntentCount;
        }
        return limitCount;
    }

    private void setShareType(String type) {
        if ("*/*".equals(type)) {
            mShareType = 1;
        } else if ("application/x-qmemoplus".equals(type)) {
            mShareType = 0;
        } else {
            mShareType = -1;
        }
        mMainFragment.setShareType(mShareType);
    }

    /**
     * Each call builds a new adapter from the manager's list, with mSelectedCategory as the
     * highlighted row; the observers, locked mode and category creation all rely on this full
     * rebuild.
     */
    private void setCategoryList() {
        List<Category> categoryList = mCategoryManager.getCategoryList();
        mDrawerAdapter = new DrawerListAdapter(this, categoryList, mSelectedCategory);
        mDrawerList.setAdapter(mDrawerAdapter);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // With the drawer open but the list unfocused, releasing up clears any leftover row
        // highlight.
        if (mDrawerLayout.isDrawerOpen(mDrawerContent) && !mDrawerList.isFocused()) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                View view = mDrawerList.getSelectedView();
                if (view != null) {
                    view.setSelected(false);
                }
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = performBackKeyUpAction();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            result = performMenuKeyUpAction();
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH && mViewState == ViewStatus.VIEW_NORMAL) {
            result = mPerformOptionItemsAction.performSearchAction();
        }

        if (result) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Routes results from the Drive sign-in, the notice screens and the locked-memo screens.
     * Successful locked-memo authentication, or returning OK from a locked memo, puts the screen
     * in locked mode with the locked_memos title.
     */
    @Override protected void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(LOG_TAG, "[onActivityResult] requestCode : " + requestCode + ", resultCode : " + resultCode);

        switch (requestCode) {
            case SettingsPreferenceFragment.REQUEST_DRIVE_AUTHORIZATION :
                if (resultCode == RESULT_OK) {
                    new SynchronizationSetting((Activity) mContext, null).performAddingDriveAccount();
                }
                break;

            case CommonUiConstant.REQ_CODE_EULA :
            case 10010 :
                mNoticeUiHelper.onActivityResult(requestCode, resultCode, intent);
                break;

            case CommonUiConstant.REQ_CODE_REQUEST_AUTH_FOR_SHOWING_LOCK :
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                setViewStatus(ViewStatus.VIEW_SHOW_LOCKED_MEMO, 0, MainProcessing.ACTION_SHOW_LOCKED_MEMO,
                        getResources().getString(R.string.locked_memos));
                mHasResult = true;
                break;

            case CommonUiConstant.REQ_CODE_OPENED_LOCKED_MEMO :
                // The jump flag is cleared first so onPause can lock the list again after
                // returning from the locked editor.
                mMainFragment.resetJumpToLockedEditor();
                if (resultCode == CommonUiConstant.RESULT_CODE_EXIT_LOCKMODE) {    // change to normal mode
                    Logd.d(LOG_TAG, "[onActivityResult] try to back to normal mode" + this);
                    returnToNormalMode();
                }
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                setViewStatus(ViewStatus.VIEW_SHOW_LOCKED_MEMO, 0, MainProcessing.ACTION_SHOW_LOCKED_MEMO,
                        getResources().getString(R.string.locked_memos));
                mHasResult = true;
                break;

            default :
                break;
        }
    }

    /**
     * Central mode switch. The new mode and action are stored before invalidateOptionsMenu so the
     * rebuilt menu reads them. The select-all view is installed as the custom view every time,
     * then each branch sets the title, home, drawer lock, toolbar margin and app bar expansion and
     * informs the fragment. A fade runs only when the mode actually changes.
     */
    private void setViewStatus(int viewStatus, int countSelectable, int currentAction, String actionTitle) {
        boolean isAnimStart = mViewState != viewStatus;
        mCurrentMainAction = currentAction;
        mViewState = viewStatus;
        invalidateOptionsMenu();
        ActionBar actionbar = getActionBar();
        actionbar.setCustomView(getSelectAllView(), new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.MATCH_PARENT));
        switch (viewStatus) {
            // select modes: custom select-all view in the action bar
            case ViewStatus.VIEW_MULTI_SELECT :
            // Multi-select shows only the custom select-all view with no home arrow and a locked
            // drawer. Expansion is re-enabled in case search disabled it, and the fragment
            // receives the custom view so it can drive the select-all checkbox.
            case ViewStatus.VIEW_MULTI_SELECT_LIMIT : {
                setDynamicTitleViewVisibility(View.GONE);
                mCollapsingToolbarLayout.setTitleEnabled(false);
                actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                actionbar.setDisplayHomeAsUpEnabled(false);
                setToolbarMarginEnd(0);
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mNavigationController.changeStgvScrollArea(viewStatus);

                if (!mAppBarLayout.getAppBarExpandEnable()) {
                    mAppBarLayout.setAppBarExpandEnable(true);
                    mAppBarLayout.requestLayout();
                }

                if (isAnimStart) {
                    ActionBarTitleAnimation.start(findViewById(R.id.actionbar_root),
                                                  actionbar.getCustomView(),
                                                  (CheckBox) mSelectAllTitleView.findViewById(R.id.check_box),
                                                  true);
                }
                mMainFragment.setViewStatus(viewStatus, actionbar.getCustomView(), countSelectable,
                        currentAction, actionTitle);
                break;
            }
            // normal mode: drawer indicator and default title
            default : {
                // Listed before three of the cases, but Java matches case labels first, so this
                // branch handles only statuses without a label, such as VIEW_NORMAL. It restores
                // the captured display options, the title, the drawer indicator and the margin,
                // and collapses the search view.
                if (isAnimStart) {
                    ActionBarTitleAnimation.start(findViewById(R.id.actionbar_root),
                                                  actionbar.getCustomView(),
                                                  (CheckBox) mSelectAllTitleView.findViewById(R.id.check_box),
                                                  false);
                }
                setDynamicTitleViewVisibility(View.VISIBLE);
                mCollapsingToolbarLayout.setTitleEnabled(true);
                actionbar.setDisplayOptions(mActionBarDefaultOptions);
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setDisplayShowCustomEnabled(false);
                setToolbarMarginEnd(getResources().getDimensionPixelSize(R.dimen.actionbar_margin_start_end));
                if (mSearchView != null) {
                    mSearchView.onActionViewCollapsed();
                }
                mDrawerToggle.setDrawerIndicatorEnabled(true);
                mNavigationController.changeStgvScrollArea(viewStatus);

                if (!mAppBarLayout.getAppBarExpandEnable()) {
                    mAppBarLayout.setAppBarExpandEnable(true);
                    mAppBarLayout.requestLayout();
                }

                mMainFragment.setViewStatus(viewStatus, null, 0, currentAction, actionTitle);
                break;
            }
            // pick mode: titled with the given or default "select memo" text
            case ViewStatus.VIEW_SINGLE_SELECT : {
                // Pick requests without a caller-supplied title get the select_memo string, shown
                // in both title views and the action bar.
                if (TextUtils.isEmpty(actionTitle)) {
                    actionTitle = getResources().getString(R.string.select_memo);
                }
                setDynamicTitleViewVisibility(View.VISIBLE);
                mOneLineTitleView.setText(actionTitle);
                mTwoLineTitleView.setText(actionTitle);
                mCollapsingToolbarLayout.setTitleEnabled(true);
                actionbar.setTitle(actionTitle);
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setDisplayShowCustomEnabled(false);
                setToolbarMarginEnd(getResources().getDimensionPixelSize(R.dimen.actionbar_margin_start_end));
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mNavigationController.changeStgvScrollArea(viewStatus);

                if (!mAppBarLayout.getAppBarExpandEnable()) {
                    mAppBarLayout.setAppBarExpandEnable(true);
                    mAppBarLayout.requestLayout();
                }

                mMainFragment.setViewStatus(viewStatus, null, countSelectable, currentAction, actionTitle);
                break;
            }
            // search mode: search view as the custom action bar view
            case ViewStatus.VIEW_SEARCH_SELECT : {
                if (isAnimStart) {
                    ActionBarTitleAnimation.start(findViewById(R.id.actionbar_root),
                                                  actionbar.getCustomView(),
                                                  (CheckBox) mSelectAllTitleView.findViewById(R.id.check_box),
                                                  false);
                }
                setDynamicTitleViewVisibility(View.GONE);
                mCollapsingToolbarLayout.setTitleEnabled(false);
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                actionbar.setDisplayHomeAsUpEnabled(false);
                actionbar.setDisplayShowCustomEnabled(true);
                actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                setToolbarMarginEnd(0);
                if (mSearchView != null) {
                    // The search view replaces the select-all view, and both toolbar insets are
                    // set to the search margin dimension so the field keeps a gap on each side.
                    actionbar.setCustomView(mSearchView, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                            Toolbar.LayoutParams.MATCH_PARENT));
                    mSearchView.onActionViewExpanded();

                    int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.search_view_left_right_margin);
                    Toolbar actionbarToolbar = (Toolbar) actionbar.getCustomView().getParent();
                    actionbarToolbar.setContentInsetsAbsolute(horizontalMargin, horizontalMargin);
                }
                // Collapsing the bar with animation lets the offset listener disable expansion
                // once it is fully collapsed.
                mAppBarLayout.setExpanded(false, true);
                mNavigationController.changeStgvScrollArea(viewStatus);
                mMainFragment.setViewStatus(viewStatus, null, 0, currentAction, actionTitle);
                break;
            }
            // locked memos mode: secure window
            case ViewStatus.VIEW_SHOW_LOCKED_MEMO : {
                if (isAnimStart) {
                    ActionBarTitleAnimation.start(findViewById(R.id.actionbar_root),
                                                  actionbar.getCustomView(),
                                                  (CheckBox) mSelectAllTitleView.findViewById(R.id.check_box),
                                                  false);
                }
                setDynamicTitleViewVisibility(View.VISIBLE);
                mOneLineTitleView.setText(actionTitle);
                mTwoLineTitleView.setText(actionTitle);
                mCollapsingToolbarLayout.setTitleEnabled(true);
                actionbar.setTitle(actionTitle);
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setDisplayShowCustomEnabled(false);
                setToolbarMarginEnd(getResources().getDimensionPixelSize(R.dimen.actionbar_margin_start_end));
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mNavigationController.changeStgvScrollArea(viewStatus);

                if (!mAppBarLayout.getAppBarExpandEnable()) {
                    mAppBarLayout.setAppBarExpandEnable(true);
                    mAppBarLayout.requestLayout();
                }

                mMainFragment.setViewStatus(viewStatus, null, countSelectable, currentAction, actionTitle);
                // FLAG_SECURE stays on for as long as locked memos are listed; returnToNormalMode
                // clears it.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                setCategoryList();
                break;
            }
        }

        if (isAnimStart) {
            startActionbarAnimation();
        }
    }

    /**
     * Inflated once on the themed context and cached. It also fills the collapsed and expanded
     * title fields that the offset listener animates in multi-select.
     */
    private View getSelectAllView() {
        if (mSelectAllTitleView != null) {
            return mSelectAllTitleView;
        }

        LayoutInflater inflater = (LayoutInflater) mThemeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSelectAllTitleView = inflater.inflate(R.layout.select_all_title_view, null);

        CheckBox selectAllCheckbox = (CheckBox) mSelectAllTitleView.findViewById(R.id.check_box);
        mDynamicActionBarTitleCollapsed = (TextView) mSelectAllTitleView.findViewById(R.id.title_collapsed);
        mDynamicActionBarTitleExpanded = (TextView) mSelectAllTitleView.findViewById(R.id.title_expanded);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectAllCheckbox.getLayoutParams();
        layoutParams.setMarginStart(
                getResources().getDimensionPixelSize(R.dimen.action_bar_select_all_margin_start));
        selectAllCheckbox.setLayoutParams(layoutParams);
        return mSelectAllTitleView;
    }

    public void startActionbarAnimation() {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        // Fades the toolbar from transparent to opaque after a mode change.
        View actionBarView = window.getDecorView().findViewById(R.id.main_toolbar);
        if (actionBarView != null) {
            actionBarView.setAlpha(0);
            actionBarView.animate().alpha(1).start();
        }
    }

    /**
     * The field loses focus, the fragment gets the query, and a reload is posted after the
     * debounce delay, replacing any pending one. Returning false leaves SearchView's own submit
     * handling in place.
     */
    @Override public boolean onQueryTextSubmit(String query) {
        if (mSearchView == null) {
            return false;
        }
        mSearchView.clearFocus();
        if (query != null) {
            mMainFragment.setSearchText(query);
            mSearchDelayHandler.removeCallbacksAndMessages(null);
            mSearchDelayHandler.postDelayed(() -> {
                Log.d(LOG_TAG, "[onQueryTextSubmit] refreshLoader searchText ");
                mMainFragment.refreshLoader(true);
            }, null, SEARCH_DELAY_MILLS);
        }
        return false;
    }

    @Override public boolean onQueryTextChange(String query) {
        if (mSearchView == null) {
            return false;
        } else if (!mSearchView.isShown() && TextUtils.isEmpty(query)) {
            return false;
        } else if (query.equals(mMainFragment.getSearchText())) {
            return false;
        }
        mMainFragment.setSearchText(query);
        mSearchDelayHandler.removeCallbacksAndMessages(null);
        mSearchDelayHandler.postDelayed(() -> {
            Log.d(LOG_TAG, "[onQueryTextChange] refreshLoader searchText ");
            mMainFragment.refreshLoader(true);
        }, null, SEARCH_DELAY_MILLS);
        return false;
    }

    @Override
    protected void onDestroy() {
        // Releases everything onCreate registered, each behind a null or bound check because an
        // early finish in onCreate leaves them unset.
        super.onDestroy();
        Log.d(LOG_TAG, "[LifeCycle][onDestroy] " + this);
        unRegisterContentObserver();
        if (mSDCardEjectReceiver != null) {
            unregisterReceiver(mSDCardEjectReceiver);
            mSDCardEjectReceiver = null;
        }
        if (mTrashGuidePopup != null) {
            mTrashGuidePopup.dismiss();
            mTrashGuidePopup = null;
        }
        if (mAbbaServiceConnection != null && mIsAbbaServiceBound) {
            unbindService(mAbbaServiceConnection);
        }
        if (mMainFragment != null) {
            mMainFragment.setABBAService(null);
        }
        if (mSearchDelayHandler != null) {
            mSearchDelayHandler.removeCallbacksAndMessages(null);
        }
        mInitThread = null;
    }

    /**
     * Maps the dialog index to a sort: 0 creation date, 1 last update, 2 paper colour (or user
     * order in the coloring and scratch categories), 3 user order, anything else creation date. It
     * returns early when mCurrentSort equals the index. Otherwise the sort is persisted, the
     * fragment reloads, and the list widget provider is told the order changed.
     */
    private void changeSortBy(int which) {
        // Log the chosen sort category and map the dialog choice to a sort order
        int sort;
        if (which == 0) {
            CommonUtils.addMLTLog(mContext, "Qmemo_Sort", "Creation");
            sort = CommonUiConstant.SORT_BY_CREATED_DATE;
        } else if (which == 1) {
            CommonUtils.addMLTLog(mContext, "Qmemo_Sort", "RecentModified");
            sort = CommonUiConstant.SORT_BY_UPDATE_DATE;
        } else if (which == 2) {
            if (!isColoringOrScratch()) {
                CommonUtils.addMLTLog(mContext, "Qmemo_Sort", "BackgroundColor");
                sort = CommonUiConstant.SORT_BY_PAPER_COLOR;
            } else {
                CommonUtils.addMLTLog(mContext, "Qmemo_Sort", "UserChanged");
                sort = CommonUiConstant.SORT_BY_USER_CHANGE;
            }
        } else if (which == 3) {
            CommonUtils.addMLTLog(mContext, "Qmemo_Sort", "UserChanged");
            sort = CommonUiConstant.SORT_BY_USER_CHANGE;
        } else {
            sort = CommonUiConstant.SORT_BY_CREATED_DATE;
        }

        if (mCurrentSort == which) {
            Log.d(LOG_TAG, "sort by is not changed");
            return;
        }
        mPreferenceManager.putData("preference_sort_by", sort);
        mCurrentSort = sort;
        mMainFragment.setSortBy(mCurrentSort);
        Log.d(LOG_TAG, "[changeSortBy] refreshLoader mCurrentSort " + mCurrentSort);
        mMainFragment.refreshLoader(true);

        Intent actionIntent = new Intent("com.lge.qmemoplus.action.SORT_ORDER_CHANGED");
        actionIntent.setClass(this, QMemoPlusListAppWidgetProvider.class);
        sendBroadcast(actionIntent);
    }

    /**
     * True for the Coloring book and Scratch art categories, where paper-colour sorting is
     * replaced.
     */
    private boolean isColoringOrScratch() {
        return isSelectedCategory("Coloring book")
                || isSelectedCategory("Scratch art");
    }

    private void registerContentObserver() {
        ContentResolver resolver = getContentResolver();
        // Each observer's Handler is created here on the UI thread, so onChange runs there. On
        // memo changes the drawer is rebuilt, the highlighted row is realigned with the fragment's
        // category, and the list reloads.
        mMemoContentObserver = new ContentObserver(new Handler()) {
            @Override public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                setCategoryList();
                if (mMainFragment.getCurrentCategoryId()
                        != ((DrawerListAdapter) mDrawerList.getAdapter()).getLastCategory().getId()) {
                    showAsSpecificCategory(mMainFragment.getCurrentCategoryId());
                }
                Log.d(LOG_TAG, "[registerContentObserver] refreshLoader mMemoContentObserver ");
                mMainFragment.refreshLoader();
            }
        };

        // Any account change resets the screen to all memos and clears the drawer selection.
        mAccountContentObserver = new ContentObserver(new Handler()) {
            @Override public void onChange(boolean selfChange) {
                super.onChange(selfChange);

                mSelectedCategory = null;
                setCategoryList();
                mCategoryManager.setCurrentCatId(Long.MIN_VALUE);
                mMainFragment.changeCategory(mCategoryManager.getCurrentCatId());
                setTitle(getResources().getString(R.string.all_memos)); // set all memo list
            }
        };

        // After a category change the selected category is searched for in the new list. If found,
        // its title is refreshed, which covers renames. If missing, or if nothing was selected,
        // the view falls back to all memos with no highlighted row.
        mCategoryContentObserver = new ContentObserver(new Handler()) {
            @Override public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                setCategoryList();
                List<Category> categories = ((DrawerListAdapter) mDrawerList.getAdapter()).getCategories();

                boolean lastCatWasDeleted = true;
                for (Category category : categories) {
                    if (mSelectedCategory != null && category.getId() == mSelectedCategory.getId()) {
                        lastCatWasDeleted = false;
                        setTitle(mCategoryManager.setCategoryForInit(category));
                        break;
                    }
                }
                if (lastCatWasDeleted) {
                    mCategoryManager.setCurrentCatId(Long.MIN_VALUE);
                    mMainFragment.changeCategory(mCategoryManager.getCurrentCatId());
                    setTitle(getResources().getString(R.string.all_memos)); // set all memo list
                    ((DrawerListAdapter) mDrawerList.getAdapter()).setLastCategory(null);
                    mSelectedCategory = ((DrawerListAdapter) mDrawerList.getAdapter()).getLastCategory();
                }
            }
        };

        // Passing true also reports changes on descendant URIs of each base URI.
        resolver.registerContentObserver(DataContract.Memo.CONTENT_URI, true, mMemoContentObserver);
        resolver.registerContentObserver(DataContract.Category.ACCOUNT_URI, true, mAccountContentObserver);
        resolver.registerContentObserver(DataContract.Category.CATEGORY_URI, true, mCategoryContentObserver);
    }

    private void unRegisterContentObserver() {
        ContentResolver resolver = getContentResolver();
        // Each observer is nulled after unregistering so a repeated call does nothing.
        if (mMemoContentObserver != null) {
            resolver.unregisterContentObserver(mMemoContentObserver);
            mMemoContentObserver = null;
        }
        if (mAccountContentObserver != null) {
            resolver.unregisterContentObserver(mAccountContentObserver);
            mAccountContentObserver = null;
        }
        if (mCategoryContentObserver != null) {
            resolver.unregisterContentObserver(mCategoryContentObserver);
            mCategoryContentObserver = null;
        }
    }

    /**
     * Selects row 0 with no category object and shows the resulting title; onCreate calls it right
     * after the drawer adapter is built.
     */
    private void setLastCategory() {
        selectItem(0, null);
        setTitle(mTitle);
    }

    /**
     * Order matters: the secure flag is cleared and any delete dialog dismissed before the
     * category title and the fragment's lock mode are restored, then the list reloads without
     * locked memos and normal mode is applied.
     */
    private void returnToNormalMode() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        mMainFragment.dismissDeleteDialog();
        setTitle(mTitle);
        mMainFragment.setLockMode(ViewStatus.VIEW_NORMAL);
        Log.d(LOG_TAG, "[returnToNormalMode] refreshLoader");
        mMainFragment.refreshLoader();
        setViewStatus(ViewStatus.VIEW_NORMAL, 0, 0, null);
    }

    /**
     * Steps back one level on back key up. An open drawer closes. Pick and export requests cancel
     * and finish, returning false with finish already called. Normal mode returns false for
     * default handling. Search clears and returns to normal. Locked multi-select returns to the
     * locked list, and the locked list returns to normal.
     */
    private boolean performBackKeyUpAction() {
        if (mMainFragment == null) {
            return false;
        } else if (mDrawerLayout.isDrawerOpen(mDrawerContent)) {
            mDrawerLayout.closeDrawers();
            return true;
        } else if (mCurrentMainAction == MainProcessing.ACTION_SHARE_RESULT
                || mCurrentMainAction == MainProcessing.ACTION_EXPORT) {
            finishResultCancel();
            return false;
        } else if (mMainFragment.getViewStatus() == ViewStatus.VIEW_NORMAL) {
            return false;
        } else if (mMainFragment.getViewStatus() == ViewStatus.VIEW_SEARCH_SELECT) {
            getActionBar().setHomeAsUpIndicator(null);
            if (mSearchView != null) {
                mSearchView.setQuery(null, false);
            }
            mMainFragment.setSearchText(null);
            setViewStatus(ViewStatus.VIEW_NORMAL, 0, 0, null);
            return true;
        } else if (mMainFragment.getLockMode() == ViewStatus.VIEW_SHOW_LOCKED_MEMO
                && mMainFragment.getViewStatus() == ViewStatus.VIEW_MULTI_SELECT) {
            setViewStatus(ViewStatus.VIEW_SHOW_LOCKED_MEMO, 0, MainProcessing.ACTION_SHOW_LOCKED_MEMO,
                    getResources().getString(R.string.locked_memos));
            return true;
        } else if (mMainFragment.getViewStatus() == ViewStatus.VIEW_SHOW_LOCKED_MEMO) {
            returnToNormalMode();
            return true;
        }

        // A selection started from search results returns to search. For example, long-press a
        // result, then back: the search field comes back instead of the full list.
        if (mMainFragment.getLockMode() == ViewStatus.VIEW_SEARCH_SELECT
                && mMainFragment.getViewStatus() == ViewStatus.VIEW_MULTI_SELECT
                && mCurrentMainAction == MainProcessing.ACTION_SELECT) {
            setViewStatus(ViewStatus.VIEW_SEARCH_SELECT, 0, MainProcessing.ACTION_SEARCH, null);
            return true;
        }

        setViewStatus(ViewStatus.VIEW_NORMAL, 0, 0, null);
        return true;
    }

    private boolean performMenuKeyUpAction() {
        if (mMainFragment == null) {
            return false;
        }

        // In normal mode with the drawer closed, the menu key opens the overflow provider.
        if (mMainFragment.getViewStatus() == ViewStatus.VIEW_NORMAL
                && mDrawerLayout != null && mDrawerContent != null
                && !mDrawerLayout.isDrawerOpen(mDrawerContent)
                && mMenu != null) {
            mMenu.performIdentifierAction(R.id.menu_button, 0);
            return true;
        }

        // On folder-type phones in multi-select, the menu key presses the OK button when it is
        // enabled.
        if ((mMainFragment.getViewStatus() == ViewStatus.VIEW_MULTI_SELECT
                || mMainFragment.getViewStatus() == ViewStatus.VIEW_MULTI_SELECT_LIMIT)
                && DeviceInfoUtils.isFolderSmartPhone(mContext)) {
            View view = mMainFragment.getView().findViewById(R.id.btn_ok);
            if (view != null && view.isEnabled()) {
                view.callOnClick();
                return true;
            }
        }
        return false;
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        // Menus are closed before the state is saved.
        closeOptionsMenu();
        if (mMenuActionProvider != null) {
            mMenuActionProvider.close();
        }

        if (mCategoryManager != null) {
            outState.putLong("category_id", mCategoryManager.getCurrentCatId());
        }

        // Selection survives recreation only for a plain multi-select. Selections started from
        // search or from the locked list are not saved, so they start over in normal handling.
        if (mViewState == ViewStatus.VIEW_MULTI_SELECT
                && mMainFragment.getLockMode() != ViewStatus.VIEW_SEARCH_SELECT
                && mMainFragment.getLockMode() != ViewStatus.VIEW_SHOW_LOCKED_MEMO) {
            outState.putInt(VIEW_STATE, mViewState);
            outState.putInt(CURRENT_MAIN_ACTION, mCurrentMainAction);
            outState.putLongArray(SELECTED_LIST, getSelectedIdList(mMainFragment.getSelectedList()));
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns null for a null or empty list, otherwise the memo ids in list order; three selected
     * memos give an array of three ids.
     */
    private long[] getSelectedIdList(ArrayList<Memo> selectedMemoList) {
        long[] idArray = null;
        if (selectedMemoList != null && !selectedMemoList.isEmpty()) {
            int size = selectedMemoList.size();
            idArray = new long[size];
            for (int i = 0; i < size; i++) {
                idArray[i] = selectedMemoList.get(i).getId();
            }
        }
        return idArray;
    }

    /**
     * When the popup's listener fires, the screen switches to the Trash: its row is found in the
     * adapter, selected and highlighted, and the fragment's category is changed directly. A
     * negative trash id or a missing category leaves the screen as it is.
     */
    private void showTrashGuide() {
        mTrashGuidePopup = new TrashGuidePopup(this);
        mTrashGuidePopup.setOnTrashGuidePopupListener(() -> {
            long trashCatId = CategoryUtils.getDefaultCategoryId(mContext, "Trash");
            if (trashCatId < 0) {
                return;
            }
            CategoryFacade api = new CategoryFacade(mContext);
            mSelectedCategory = api.getCategory(trashCatId);
            if (mSelectedCategory == null) {
                return;
            }
            DrawerListAdapter adapter = (DrawerListAdapter) mDrawerList.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                Category category = (Category) adapter.getItem(i);
                if (mSelectedCategory != null && category.getId() == mSelectedCategory.getId()) {
                    selectItem(i, mSelectedCategory);
                    setTitle(mCategoryManager.setCategoryForInit(category));
                    adapter.setLastCategory(mSelectedCategory);
                    break;
                }
            }
            mMainFragment.changeCategory(trashCatId);
        });
        mTrashGuidePopup.show();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Entering multi-window leaves the locked list, matching the multi-window exception in
        // onPause.
        if (isInMultiWindowMode && mMainFragment.getViewStatus() == ViewStatus.VIEW_SHOW_LOCKED_MEMO) {
            returnToNormalMode();
        }
        CommonUtils.updateSystemUiVisibility(this);
        if (mMainFragment != null && mNavigationController != null) {
            mNavigationController.onMultiWindowModeChanged(isInMultiWindowMode, mMainFragment.getViewStatus());
        }
    }

    /**
     * Long.MIN_VALUE is ignored. Otherwise the category is loaded and becomes the title and
     * highlighted drawer row, which needs the adapter from setCategoryList to exist already.
     */
    private void showAsSpecificCategory(long catId) {
        if (catId == Long.MIN_VALUE) {
            return;
        }
        mSelectedCategory = new CategoryFacade(this).getCategory(catId);
        setTitle(mCategoryManager.setCategoryForInit(mSelectedCategory));
        ((DrawerListAdapter) mDrawerList.getAdapter()).setLastCategory(mSelectedCategory);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d(LOG_TAG, "onTrimMemory / level = " + level);
        // Fragment caches are dropped at the BACKGROUND, MODERATE and COMPLETE levels; all other
        // levels are only logged.
        switch (level) {
            case TRIM_MEMORY_BACKGROUND :
            case TRIM_MEMORY_MODERATE :
            case TRIM_MEMORY_COMPLETE :
                if (mMainFragment != null) {
                    mMainFragment.removeCacheAll();
                }
                break;
            default : break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 10000, any denied permission requests permissions again and finishes
        // the activity, and an empty result array finishes it as well.
        if (requestCode == 10000) {
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        // a permission was denied: request again and close
                        PermissionUtils.requestPermissionsIfNeeded(this);
                        finish();
                        return;
                    }
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onEnterAnimationComplete() {
        if (mMainFragment != null) {
            mMainFragment.onEnterAnimationComplete();
        }
        super.onEnterAnimationComplete();
    }

    /**
     * Updates the cached sort only; it neither persists it nor reloads the list.
     */
    public void setSortBy(int sortBy) {
        mCurrentSort = sortBy;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration config) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, config);

        if (isInMultiWindowMode && mMainFragment.getViewStatus() == ViewStatus.VIEW_SHOW_LOCKED_MEMO) {
            returnToNormalMode();
        }

        // Besides leaving the locked list, builds with ad support ask the fragment to check its ad
        // view after the window mode changes.
        if (LGAdManager.supportAd()) {
            mMainFragment.checkAdView();
        }
    }

    /**
     * Returns the toolbar id; the drawer and key handling use it as the target for toolbar focus.
     */
    private int getDrawerId() {
        return R.id.main_toolbar;
    }
}
