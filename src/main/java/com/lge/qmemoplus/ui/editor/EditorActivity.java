/*
 * Runs the memo editor screen. onCreate loads or inserts a Memo row, finds the text, drawing,
 * scroll and bottom-bar views, and hands them one shared TouchManager and UndoRedoManager; toolbar
 * callbacks then switch between text, drawing and search modes. Saves go through SaveTaskBuilder
 * or PreSaveBeforeActionTask. Each takes a key from MemoSaveManagerHelper.prepare on the UI
 * thread, calls doSaveMemo, releases the key in onPostExecute and broadcasts the change. Lifecycle
 * callbacks decide the memo's fate: onPause saves or finishes, and onDestroy and onNewIntent
 * delete a memo that isEmptyMemo reports blank. A floating home-touch-lock checkbox, panel-memo
 * broadcasts and a wearable data channel for checkbox state all follow the same id in mMemoId, and
 * a non-null mSaveTask stops onPause, excuteSaveTask and saveMemoForMoveCategory from starting
 * another save.
 */
package com.lge.qmemoplus.ui.editor;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LGActivityTrigger;
import android.app.ProgressDialog;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.hardware.display.DisplayManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.colorpicker.OnColorChangedListenerWrapper;
import com.lge.qmemoplus.common.view.LongImageScrollChangeMediator;
import com.lge.qmemoplus.common.view.LongImageScrollChangeNotifier;
import com.lge.qmemoplus.common.widget.CheckBoxForCheckingVisibility;
import com.lge.qmemoplus.data.MainProcessing;
import com.lge.qmemoplus.data.OnLockFinishListener;
import com.lge.qmemoplus.data.TrashAutoDeleteService;
import com.lge.qmemoplus.database.DataConstant;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.myscript.download.VodbDownloadManager;
import com.lge.qmemoplus.ui.CommonUiConstant;
import com.lge.qmemoplus.ui.common.GestureNavigationManager;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.guide.QGuideLayout;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.penprime.activepen.IPenButtonListener;
import com.lge.qmemoplus.ui.editor.penprime.activepen.PenButtonController;
import com.lge.qmemoplus.ui.editor.player.CancelAudioNotiCallback;
import com.lge.qmemoplus.ui.editor.player.QAudioManager;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.text.QActionModeCallback;
import com.lge.qmemoplus.ui.editor.text.TextToolbarSupplier;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.PenSelectorLayout;
import com.lge.qmemoplus.ui.editor.toolbar.ToolBarConfig;
import com.lge.qmemoplus.ui.editor.toolbar.pentool.PaletteSet;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.ui.editor.views.QTextView;
import com.lge.qmemoplus.ui.editor.views.QViewLayout;
import com.lge.qmemoplus.ui.main.TrashGuidePopup;
import com.lge.qmemoplus.ui.menu.EditorMenuActionProvider;
import com.lge.qmemoplus.ui.notice.NoticeUiHelper;
import com.lge.qmemoplus.ui.quicktray.EasyInsertFragment;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.media.BitmapUtils;
import com.lge.qmemoplus.utils.storage.SDCardEjectReceiver;
import com.lge.qmemoplus.utils.storage.StorageUtils;
import com.lge.systemservice.core.OneHandOperationManager;
import android.view.MotionEvent;
import android.view.WindowManager;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.ui.editor.guide.IScroller;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import com.lge.qmemoplus.data.InsertObjectManager;
import com.lge.qmemoplus.data.MemoDeleteManager;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.share.IncomingShare;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import java.util.ArrayList;
import java.util.UUID;
import android.content.res.Resources;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.reminder.ReminderManager;
import com.lge.qmemoplus.ui.editor.font.FontManager;
import com.lge.qmemoplus.ui.editor.text.TextToolbar;
import java.io.File;
import android.accounts.Account;
import android.app.ActionBar;
import android.content.ContentResolver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;
import com.lge.privacylock.util.PrivacyLock;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.ui.dialog.LockPanelMemoDialogHelper;
import com.lge.qmemoplus.ui.setting.SettingsPenSoundActivity;
import com.lge.qmemoplus.utils.ScreenCaptureUtil;
import com.lge.qmemoplus.utils.data.DesignUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Window;
import android.widget.ImageButton;
import com.lge.qmemoplus.common.colorpicker.BasicLayoutColorPickerWrapper;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolbarHolder;
import com.lge.qmemoplus.ui.editor.toolbar.TabletEditorToolbar;
import android.content.ComponentName;
import android.view.KeyEvent;
import android.widget.EditText;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.lge.qmemoplus.appwidget.AppWidgetMemoVoiceRecorverActivity;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolBarSettings;
import com.lge.qmemoplus.ui.editor.views.QAudioView;
import com.lge.qmemoplus.ui.editor.views.QImageView;
import com.lge.qmemoplus.ui.editor.views.QTextUtils;
import com.lge.qmemoplus.ui.editor.views.QVideoView;
import com.lge.qmemoplus.ui.editor.views.QView;
import java.util.List;
import android.animation.Animator;
import android.app.ActivityManagerEx;
import android.os.RemoteException;
import android.view.IWindowManager;
import android.view.SoundEffectConstants;
import android.view.WindowManagerGlobal;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import com.lge.qmemoplus.common.view.LongImageScrollChangeObserver;
import com.lge.qmemoplus.ui.highlight.HighlightManager;
import android.content.pm.PackageManager;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import com.lge.qmemoplus.compatible.evernote.EvernoteExportManager;
import com.lge.qmemoplus.ui.editor.views.QEmptyView;
import java.util.concurrent.CountDownLatch;

/**
 * Several listener interfaces let other components call back into this activity: copy-all from the
 * text action mode, wearable client connection callbacks, lock completion from MainProcessing,
 * long-image scroll observers, the text toolbar supplier and stylus side-button events from
 * PenButtonController.
 */
public class EditorActivity extends Activity implements QActionModeCallback.OnCopyAllListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, OnLockFinishListener, LongImageScrollChangeNotifier, TextToolbarSupplier, IPenButtonListener, ActivityCompat.OnRequestPermissionsResultCallback {
	private static final String TAG = EditorActivity.class.getSimpleName();
	private static final String MEMO_DEFAULT_PAPER_STYLE = "memo_default_paper_style";
	public static final int DURATION_TRANSITION = 100;
	/**
	 * Debounce delay for search typing. Each change to the query cancels the pending highlight and
	 * schedules a new one this many milliseconds later, so typing "abc" quickly runs the highlight
	 * once, 300 ms after the last letter.
	 */
	private static final int SEARCH_DELAY_MILLS = 300;
	/**
	 * Factor applied to the initial display density in isDisplaySizeMax. The current density
	 * counts as maximal when it is at least this many times the initial one; for example, an
	 * initial density of 420 gives a threshold of (int) 537.6 = 537.
	 */
	private static final float DISPLAY_MAXSIZE_CONSTANT = 1.28f;

	/**
	 * Receives the local ACTION_SEND broadcasts registered in onCreate and passes a checkbox state
	 * to the view layout. "object_id" names the object and "object_type" carries the state string;
	 * an intent without object_id reads as -1 and is ignored.
	 */
	public class WearableReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			long memoId = intent.getLongExtra("object_id", -1);
			String isCheckString = intent.getStringExtra("object_type");
			if (memoId != -1) {
				mQViewLayout.updateCheckbox(memoId, isCheckString);
			}
		}
	}

	private View mActionBar;
	private LGActivityTrigger mActivityTrigger;
	/**
	 * Created in initAttachManager only when a memo loaded. It handles dropped and picked
	 * attachments, keeps the camera temp file path and consumes activity results for request codes
	 * 0 to 6.
	 */
	AttachManager mAttachManager;
	private CancelAudioNotiCallback mAudioNotiCancelCallback;
	private EditorBottomLayout mBottomLayout;
	private ViewGroup mBtnDown;
	private ImageView mBtnDownArrow;
	private View mBtnGap;
	private ViewGroup mBtnUp;
	private ImageView mBtnUpArrow;
	Context mContext;
	/**
	 * The memo being edited. It is null when a requested id no longer loads, and
	 * checkEditableMemoAndFinish then finishes the activity; isEmptyMemo treats null as blank.
	 */
	Memo mCurrentMemo;
	/**
	 * Last color chosen in the HSB space of the paper picker that matches no palette entry.
	 * onCreate seeds it from the touch layout's paper color, and getPaperStyleView feeds it back
	 * into the picker.
	 */
	private int mCustomPaperColor;
	private DrawViewGroup mDrawView;
	EasyInsertFragment mEasyInsertFragment;
	private EditorFragment mEditorFragment;
	EditorToolbar mEditorToolbar;
	protected Dialog mEmptyDialog;
	FragmentTransaction mFragTransaction;
	private FrameLayout mFragmentLayout;
	FragmentManager mFragmentManager;
	FrameLayout mFrameLayout;
	GestureNavigationManager mGestureNavigationManager;
	private GoogleApiClient mGoogleApiClient;
	private HelpGuidePopup mHelpGuidePopup;
	private CheckBoxForCheckingVisibility mHomeTouchLockButton;
	/**
	 * True when no memo id could be resolved, so setCurrentMemo inserts a fresh default memo. It
	 * drives the help guide, the first-IME handling in setEditorMode and the MEMO_UPDATE_NEW
	 * broadcast.
	 */
	protected boolean mIsNewNote;
	/**
	 * Set for a new note in initOperation and cleared the first time setEditorMode handles text
	 * mode, so setTextEditMode runs on that first pass and later passes only check the soft input.
	 */
	private boolean mIsShowingFirstIME;
	private LongImageScrollChangeMediator mLongImageMediator;
	private MainProcessing mMainProcessing;
	protected MemoSaveManagerHelper mMemoSaveManagerHelper;
	private Menu mMenu;
	private ViewGroup mNaviBg;
	private ViewGroup mNaviLayout;
	private NavigationLockGuidePopup mNaviLockGuidePopup;
	private NoticeUiHelper mNoticeUiHelper;
	OneHandOperationManager mOneHandManager;
	private PaletteSet mPaletteSet;
	private BroadcastReceiver mPanelRefreshReceiver;
	private AlertDialog mPaperStyleDiag;
	private QMainRootLayout mParentLayout;
	private PenManager mPenManager;
	protected PenSelectorLayout mPenSelectorLayout;
	public SharedPreferences mPrefs;
	public SharedPreferences.Editor mPrefsEditor;
	private ProgressDialog mProgDiag;
	private QGuideLayout mQGuideLayout;
	private QVerticalScrollView mQVerticalScrollView;
	QViewLayout mQViewLayout;
	private SDCardEjectReceiver mSDCardEjectReceiver;
	private String mSaveKeyword;
	private Integer mSystemUiVisibility;
	private TouchLayout mTouchLayout;
	private TouchManager mTouchManager;
	private View mTouchMarginView;
	private UndoRedoManager mUndoRedoManager;
	private WearableReceiver mWearableReceiver;
	/**
	 * Database id of the memo; it stays MEMO_NO_ID until loadMemo resolves one or setCurrentMemo
	 * inserts a new row.
	 */
	long mMemoId = EditorConstant.MEMO_NO_ID;
	/**
	 * Set when the delete dialog removes the memo outright. onPause then takes the empty-memo path
	 * instead of saving, and the saved toast is suppressed.
	 */
	private boolean mIsDeleted = false;
	/**
	 * Set when the delete dialog chooses a move to Trash. doSave switches the category to Trash,
	 * and the dismiss listener shows the moved-to-trash toast instead of "saved".
	 */
	private boolean mIsMovedToTrash = false;
	private ViewStub mPenSelectorStub = null;
	private PreferenceManager mPreferenceManager = null;
	/**
	 * Passed to doSaveMemo to mark changes made outside the views: objects imported from an
	 * intent, a category change or a move to Trash. SaveTaskBuilder resets it after each run.
	 */
	private boolean mIsAdditionalChanged = false;
	/**
	 * Entry channel of this editor. setChannel switches it to CHANNEL_EDITOR_OUTSIDE for share and
	 * external create intents; broadcasts carry it so a receiving editor can tell its own updates
	 * from another editor's.
	 */
	private int mChannel = EditorConstant.CHANNEL_EDITOR_NORMAL;
	/**
	 * Value of the "new_memo_widget" extra, or -1. Any value of 0 or more makes savedSendBroadcast
	 * send MEMO_UPDATE_NEW carrying that value.
	 */
	private int mIsNewMemoFromWidgetId = -1;
	/**
	 * Limits MEMO_UPDATE_NEW to the first broadcast of this editor; later saves send MEMO_UPDATE.
	 */
	private boolean mIsSendNewMemoMessage = false;
	/**
	 * True while the memo is being synced. isEmptyMemo then reports false, so a syncing memo is
	 * not deleted as blank when the activity closes.
	 */
	private boolean mIsLoadBlocking = false;
	/**
	 * Records that actionInsert unchecked a home-touch lock that was on when the insert panel
	 * opened.
	 */
	protected boolean mIsHomeTouchLockStatus = false;
	private boolean mIsPanelMemo = false;
	/**
	 * Set when a panel update arrives while paused. onResume then restarts instead of resuming,
	 * and onPause and onDestroy skip saving and the blank-memo delete.
	 */
	private boolean mRestartSelfReserved = false;
	private boolean mOnPaused = false;
	/**
	 * Set by ActivityTrigger when this editor turns into a popup window. onPause then saves on the
	 * UI thread without finishing, and onSaveInstanceState keeps the memo; it is cleared once the
	 * state is saved.
	 */
	private boolean mPausedOnPopUpWindow = false;
	private boolean mIsTablet = false;
	protected boolean mIsTabletLayout = false;
	private boolean mIsFromQuickMode = false;
	private EditorMenuActionProvider mMenuActionProvider = null;
	private boolean mIsChangedAutoLink = false;
	private boolean mIsSearchMode = false;
	/**
	 * True when the editor opened with a "search_keyword" extra. Back and the search back button
	 * then leave search mode instead of saving and finishing.
	 */
	private boolean mIsSearchModeByLaunching = false;
	private Handler mSearchDelayHandler = new Handler();
	/**
	 * Width and height of the view layout, captured on each window focus change.
	 */
	private int pointX = 0;
	private int pointY = 0;
	PenButtonController mPenButtonController = null;
	/**
	 * Tool id recorded when the stylus button switches to the eraser, so returnToLastSelectedTool
	 * can switch back.
	 */
	private int mLastSelectedTool = 0;
	/**
	 * Set by needToChangeTool while the eraser is selected. The next ACTION_UP seen by
	 * dispatchTouchEvent restores the last tool and clears it.
	 */
	private boolean mNeedToChangeTool = false;
	/**
	 * Lock state the user wants while drawing. It is kept apart from the checkbox because text
	 * mode unchecks and hides the button, and drawing mode restores this value.
	 */
	private boolean mSavedHomeTouchLockButtonStatus = true;
	/**
	 * Event times of the stylus button press and release. onGenericMotionEvent compares their
	 * difference with 800 ms.
	 */
	private long mPenButtonPressTime = 0;
	private long mPenButtonReleaseTime = 0;

	/**
	 * Any message dismisses the processing dialog on the UI thread; checkPanelSaving posts one
	 * timed to the panel-save timeout.
	 */
	private Handler mDismissHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismissProcessingDialog();
				}
			});
			return true;
		}
	});

	/**
	 * Click handler of the lock checkbox. It flips the remembered state and shows a toast whose
	 * text follows the checkbox's checked state at that moment, reusing one Toast instance.
	 */
	private View.OnClickListener mOnClickListenerForSoundEffect = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mSavedHomeTouchLockButtonStatus = !mSavedHomeTouchLockButtonStatus;
			Logd.d(TAG, "[onClick] mSavedHomeTouchLockButtonStatus : " + mSavedHomeTouchLockButtonStatus);
			if (mToastForHomeTouchButtonsLock == null) {
				mToastForHomeTouchButtonsLock = Toast.makeText(EditorActivity.this,
						R.string.sp_home_touch_buttons_locked, Toast.LENGTH_SHORT);
			}
			mToastForHomeTouchButtonsLock.setText(mHomeTouchLockButton.isChecked()
					? R.string.sp_home_touch_buttons_locked : R.string.sp_home_touch_buttons_unlocked);
			mToastForHomeTouchButtonsLock.show();
		}
	};

	/**
	 * One shared Toast, created lazily by the click and key-up handlers, so repeated lock messages
	 * replace each other instead of queuing.
	 */
	private Toast mToastForHomeTouchButtonsLock = null;

	/**
	 * Applies the lock state. Checked passes 3 to disableGestureNavigation and takes a
	 * one-hand-operation block; unchecked passes 2 and releases it. It then sets the window's
	 * button-lock state and re-places the button.
	 */
	private CompoundButton.OnCheckedChangeListener mOnHomeTouchLockButtonCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Logd.d(TAG, "[onCheckedChanged] checked : " + isChecked);
			if (isChecked) {
				mGestureNavigationManager.disableGestureNavigation(3);
				// mOneHandManager stays null when its class is missing at runtime, because
				// onCreate catches the NoClassDefFoundError.
				if (mOneHandManager != null) {
					mOneHandManager.acquireBlock("QmemoEditor");
				}
			} else {
				mGestureNavigationManager.disableGestureNavigation(2);
				if (mOneHandManager != null) {
					mOneHandManager.releaseBlock("QmemoEditor");
				}
			}
			CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Hometouchlock");
			DeviceInfoUtils.setHomeTouchButtonsLockState(getApplicationContext(), getWindow(),
					(StatusBarManager) getSystemService("statusbar"), isChecked);
			updateHomeTouchLockMargin();
		}
	};

	/**
	 * Read when the processing dialog is dismissed. False suppresses the saved toast once, and the
	 * dismiss listener sets it back to true.
	 */
	public boolean mShowSavedToast = true;
	private AsyncTask<Void, Void, Boolean> mSaveTask = null;

	/**
	 * Color picks in the bottom text toolbar go to the bottom layout; if a text view has focus it
	 * is also marked as being in a color operation.
	 */
	private OnColorChangedListenerWrapper mOnColorChangedListener = new OnColorChangedListenerWrapper() {
		@Override
		public void onColorChanged(int color) {
			mBottomLayout.onColorChanged(color);
			if (mQViewLayout.getFocusedChild() instanceof QTextView) {
				((QTextView) mQViewLayout.getFocusedChild()).setColorOperation(true);
			}
		}
	};

	/**
	 * Each checkbox touch in the page is pushed to connected wearables as checked (1) or
	 * unchecked.
	 */
	private QViewLayout.OnCheckboxListener mOnCheckboxListener = new QViewLayout.OnCheckboxListener() {
		@Override
		public void onCheckBoxTouch(long objectId, int isChecked) {
			sendObjectIdToWearable(objectId, isChecked);
		}
	};

	DisplayManager.DisplayListener mDisplayListener = null;

	/**
	 * Saves what a recreated instance needs to reopen the same memo in the same state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// In freeform mode the lock state is not written, so a restore reads false from getBoolean
		// in onCreate's posted runnable.
		boolean isMultiWindow = DeviceInfoUtils.isFreeformMode(this);
		boolean isHomeTouchLockButtonChecked = (mHomeTouchLockButton != null) ? mHomeTouchLockButton.isChecked() : false;
		Logd.d(TAG, "[onSaveInstanceState] isFreeformMode : " + isMultiWindow
				+ ", isHomeLockChecked : " + isHomeTouchLockButtonChecked);
		// Lets initMemo reload the same memo after recreation even when the intent carries no
		// extras.
		outState.putLong("memo_id", mMemoId);

		// Keeps the camera capture path so initAttachManager can hand it back when the camera
		// result arrives after recreation.
		if (mAttachManager != null) {
			outState.putString("TEMP_URI", mAttachManager.getTempCameraFilePath());
		}

		if (!isMultiWindow) {
			outState.putBoolean("home_touch_status", isHomeTouchLockButtonChecked);
		}

		// keep the memo when paused on a popup window or when it is empty
		outState.putInt("keepEmptyMemo",
				(mPausedOnPopUpWindow || isEmptyMemo()) ? 1 : 0);
		// Cleared here so the popup-window state affects only the pause that just happened.
		mPausedOnPopUpWindow = false;

		super.onSaveInstanceState(outState);
	}

	/**
	 * Builds the editor in a fixed order: storage check, layout, memo load, posted lock-button
	 * setup, memo checks, receivers, then search and pen-button helpers.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logd.d(TAG, "[Lifecycle] onCreate");
		// Creates or fetches the VodbDownloadManager singleton with the application context; the
		// instance is not kept here.
		VodbDownloadManager.getInstance(getApplicationContext());
		mPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
		mContext = this;
		mPrefsEditor = mPrefs.edit();
		// Resets three preference flags on every creation. insertFlag is later read to tell
		// whether the easy-insert panel is open.
		mPrefsEditor.putBoolean("insertFlag", false);
		mPrefsEditor.putBoolean("metaFlag", false);
		mPrefsEditor.putBoolean("focusFlag", false);
		mPrefsEditor.apply();

		// Without usable storage nothing can be saved, so a toast is shown and the activity
		// finishes before any view or receiver is set up.
		if (!StorageUtils.isAvailableStorage()) {
			Log.d(TAG, "[onCreate] is not AvailableStorage");
			Toast.makeText(this, R.string.no_storage, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Registered here and unregistered in onDestroy.
		mSDCardEjectReceiver = new SDCardEjectReceiver();
		registerReceiver(mSDCardEjectReceiver, mSDCardEjectReceiver.getIntentFilter());

		setTitle(R.string.edit_box);

		setContentView(R.layout.editor_activity);

		// Folder-type phones are held in portrait.
		if (DeviceInfoUtils.isFolderSmartPhone(getApplicationContext())) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Checks free space against a 102400 threshold, the same value used again before insert
		// and share.
		StorageUtils.isStorageFullAndShowDialogFinish(102400, this);
		BitmapUtils.calcMaxTextureSize();

		// The managers are created before initLayout because the views receive them there.
		mUndoRedoManager = new UndoRedoManager();

		mTouchManager = new TouchManager();
		mTouchManager.setMode(TouchManager.Mode.EDITOR);

		// mIsTabletLayout can change at runtime through multi-window or configuration changes;
		// mIsTablet is read once from the device.
		mIsTabletLayout = DeviceInfoUtils.isTabletLayout(this);
		mIsTablet = DeviceInfoUtils.isTablet();
		setChannel(getIntent());

		mPenManager = new PenManager();

		// initLayout must come before initMemo, since setCurrentMemo draws into mTouchLayout,
		// mBottomLayout and mDrawView, which are found there.
		initLayout();
		initMemo(savedInstanceState);
		try {
			mOneHandManager = new OneHandOperationManager(mContext);
		} catch (NoClassDefFoundError e) {
			Log.d(TAG, "[OneHandOperation] " + e.getMessage());
		}
		mGestureNavigationManager = new GestureNavigationManager(this, mParentLayout);
		// Posted so it runs after the first layout pass, once initOperation has built the toolbar.
		// The lock button is hidden and unchecked in text mode, shown with the wanted state
		// otherwise, and hidden again in freeform mode.
		mParentLayout.post(new Runnable() {
			@Override
			public void run() {
				boolean isMultiWindow = DeviceInfoUtils.isFreeformMode(EditorActivity.this);
				// A fresh start takes the device's pen-only setting; a restore takes the saved
				// checkbox state.
				boolean isChecked = savedInstanceState == null ? DeviceInfoUtils.isEnableDrawWithOnlyPen(getApplicationContext())
						: savedInstanceState.getBoolean("home_touch_status");
				Logd.d(TAG, "getTextButton selected : " + mEditorToolbar.getTextButton().isSelected()
						+ ", isFreeform mode : " + isMultiWindow + ", isChecked : " + isChecked
						+ ", savedInstanceState : " + savedInstanceState);
				mSavedHomeTouchLockButtonStatus = isChecked;
				if (mEditorToolbar.getTextButton().isSelected()) {
					if (mHomeTouchLockButton != null) {
						mHomeTouchLockButton.setChecked(false);
						mHomeTouchLockButton.setVisibility(View.GONE);
					}
					if (!mIsNewNote) { //Qmemo+ doesn't show meta info view for text memo at new note
						mBottomLayout.metaInfoViewLayout(true);
					}
					if (mTouchMarginView != null) {
						mTouchMarginView.setVisibility(View.GONE);
					}
				} else {
					if (mHomeTouchLockButton != null) {
						mHomeTouchLockButton.setVisibility(View.VISIBLE);
						mHomeTouchLockButton.setChecked(mSavedHomeTouchLockButtonStatus);
					}
					mBottomLayout.metaInfoViewLayout(false);
					if (mTouchMarginView != null) {
						mTouchMarginView.setVisibility(View.VISIBLE);
					}
				}

				if (mHomeTouchLockButton != null && isMultiWindow) {
					mHomeTouchLockButton.setChecked(false);
					mHomeTouchLockButton.setVisibility(View.GONE);
				}
				// Passes the button's visibility; 0 (View.VISIBLE) lets the navigation-lock guide
				// show while the pen is selected.
				showNaviLockHelpGuide(mHomeTouchLockButton.getVisibility());
			}
		});

		// Only an editable memo gets panel detection, the attach manager, the toolbar and the save
		// helper; otherwise the activity is already finishing.
		if (checkEditableMemoAndFinish(savedInstanceState)) {
			mIsPanelMemo = checkPanelMemo();

			initAttachManager(mDrawView, savedInstanceState);

			initOperation();
			// Cleared here because a syncing memo returns false above, which leaves the flag set
			// and keeps isEmptyMemo from reporting that memo blank.
			mIsLoadBlocking = false;
			mNoticeUiHelper = new NoticeUiHelper(this, getPreferenceManager());
			mNoticeUiHelper.runNoticeUiIfNeeded();
		}

		QAudioManager.registBroadcastReceiver(getApplicationContext());
		mAudioNotiCancelCallback = new CancelAudioNotiCallback();
		getApplication().registerActivityLifecycleCallbacks(mAudioNotiCancelCallback);

		// Built here, connected in onStart and disconnected in onStop. It pushes checkbox states
		// to connected wearables.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		initMenuActionProvider();
		// register receiver
		IntentFilter wearableIntentFilter = new IntentFilter(Intent.ACTION_SEND);
		// Registered through LocalBroadcastManager, so only broadcasts sent inside this process
		// reach it; onDestroy unregisters it.
		mWearableReceiver = new WearableReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(mWearableReceiver, wearableIntentFilter);

		// The custom color starts as the paper color setCurrentMemo applied, and the drawing view
		// gets its spoken name.
		mCustomPaperColor = mTouchLayout.getPaperColor();
		setPaperColorContentDescription(mCustomPaperColor);

		// On a run where Trash is not yet enabled, enables it and registers the auto-delete alarm.
		PreferenceManager preferenceManager = TrashGuidePopup.getTrashGuidePref(this);
		if (!TrashGuidePopup.isEnabledTrash(preferenceManager)) {
			TrashGuidePopup.setEnableTrash(preferenceManager);
			TrashAutoDeleteService.registerAlarm(this);
		}
		initQViewLayoutGlobalLayout();
		// May finish the activity after all setup when a locked memo was opened by a non-lock
		// action.
		validateAbnormalCaller();

		searchNavigationViewInit();
		mPenButtonController = new PenButtonController(this);

		// Captures the decor view's system UI flags once.
		if (mSystemUiVisibility == null) {
			View v = getWindow().getDecorView();
			if (v != null) {
				mSystemUiVisibility = new Integer(v.getSystemUiVisibility());
				Log.d(TAG, "mSystemUiVisibility : " + mSystemUiVisibility);
			}
		}

		final ZoomLayout zoomLayout = (ZoomLayout)findViewById(R.id.zoomlayout);
		// When a pinch zoom ends, long-image views are told so they can rescale.
		zoomLayout.setOnZoomChangedListener(new ZoomLayout.IZoomLayoutCallback() {

			@Override
			public void onScaleEnd(float zoomSize) {
				mLongImageMediator.onScaleEnd();
			}

		});
		getWindow().getDecorView().setBackgroundColor(getColorForeground(this));
		// Waits until the menu button view exists, widens it to the configured width, rebuilds the
		// menu and removes itself. Layout passes before the menu is inflated leave the listener in
		// place.
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				View homeView = findViewById(R.id.menu_button);
				if (homeView != null) {
					homeView.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.new_actionbar_menu_width);
					invalidateOptionsMenu();
					getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
		Log.d(TAG, "[onCreate] " + this);
	}

	/**
	 * Resolves colorForeground from the current theme, giving 0 when the attribute is missing, and
	 * recycles the TypedArray before returning.
	 */
	private int getColorForeground(Context context) {
		int attrs[] = {
				android.R.attr.colorForeground
		};
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs);
		int color = typedArray.getColor(0, 0);
		typedArray.recycle();
		return color;
	}

	/**
	 * Finishes when a locked memo was opened by any action other than OPEN_LOCK_MEMO; with no memo
	 * loaded it does nothing.
	 */
	private void validateAbnormalCaller() {
		if (mCurrentMemo == null) {
			return;
		}
		if (mCurrentMemo.getIsLocked() == DataConstant.Memo.LOCK_STATUS_LOCKED && !"com.lge.qmemoplus.action.OPEN_LOCK_MEMO".equals(getIntent().getAction())) {
			Log.d(TAG, "[validateAbnormalCaller] weird calling so finish");
			finish();
		}
	}

    /**
     * For a new note in text mode, it tries on each layout pass to put focus on text and removes
     * itself once requestFocusOnText succeeds. In every other case it removes itself on the first
     * pass.
     */
    private void initQViewLayoutGlobalLayout() {
        mQViewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mIsNewNote && mEditorToolbar.getTextButton().isSelected()) {
                    if (mQViewLayout.requestFocusOnText()) {
                        mQViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                } else {
                    mQViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Sets the drawing view's spoken description from the palette name at the index where
     * colorCode matches. It relies on the color list and the name array sharing an order: a color
     * at index 2 gets nameList[2]. With no match it uses the custom-color string.
     */
    private void setPaperColorContentDescription(int colorCode) {
        int[] colorList = MemoColorManager.instance(getApplicationContext()).getMemoColorList();
        String[] nameList = getResources().getStringArray(R.array.paper_color_list);
        for (int i = 0; i < colorList.length; i++) {
            if (colorCode == colorList[i]) {
                mDrawView.setContentDescription(nameList[i]);
                return;
            }
        }
        mDrawView.setContentDescription(getString(R.string.custom_color));
    }

    /**
     * Marks the editor as opened from outside when the intent comes from one specific package,
     * carries the memo MIME type, is a send, send-multiple or create-note action, or already says
     * CHANNEL_EDITOR_OUTSIDE. Otherwise mChannel keeps its normal default.
     */
    private void setChannel(Intent extra) {
        int from = extra.getIntExtra("CHANNEL", EditorConstant.CHANNEL_EDITOR_NORMAL);
        if ("com.lge.snappage".equals(extra.getPackage())
                || "application/lg.qmemo".equals(extra.getType())
                || Intent.ACTION_SEND.equals(extra.getAction())
                || Intent.ACTION_SEND_MULTIPLE.equals(extra.getAction())
                || "com.google.android.gms.actions.CREATE_NOTE".equals(extra.getAction())
                || from == EditorConstant.CHANNEL_EDITOR_OUTSIDE) {
            mChannel = EditorConstant.CHANNEL_EDITOR_OUTSIDE;
        }
    }

    /**
     * Menu item ids chosen in the provider's dropdown are routed to actionMenuItem.
     */
    private void initMenuActionProvider() {
        mMenuActionProvider = new EditorMenuActionProvider(this);
        mMenuActionProvider.setUndoRedoManager(mUndoRedoManager);
        mMenuActionProvider.setOnMenuActionListener(new EditorMenuActionProvider.OnEditorMenuActionListener() {
            @Override
            public void onMenuAction(int itemId) {
                actionMenuItem(itemId);
            }
        });
    }

    protected int getChannel() {
        return mChannel;
    }

    /**
     * For a panel memo whose stored saving channel belongs to another editor, shows "please wait"
     * until the stored timeout. For example, a timeout 5000 ms ahead schedules the dismiss in 5000
     * ms, and an expired timeout does nothing. A channel of -1, this editor's own channel, or a
     * non-panel memo dismisses any open dialog.
     */
    private void checkPanelSaving() {
        int channel = PanelUtils.getPanelSavingChannel(this);
        long timeout = PanelUtils.getPanelSavingTimeout(this);
        if (mIsPanelMemo && channel > -1 && channel != getChannel()) {
            long now = System.currentTimeMillis();
            // send delayed message for timeout
            if (timeout > now) {
                showProcessingDialog(getString(R.string.please_wait));
                mDismissHandler.sendEmptyMessageDelayed(0, timeout - now);
            }
        } else {
            dismissProcessingDialog();
        }
    }

    /**
     * Treats the memo as a panel memo when this is a PanelEditorActivity or the stored panel id
     * equals mMemoId; only then is the refresh receiver registered.
     */
    private boolean checkPanelMemo() {
        long memoIdFromPanel = PanelUtils.getPanelId(getApplicationContext());
        if (!(this instanceof PanelEditorActivity) && (memoIdFromPanel == EditorConstant.MEMO_NO_ID || memoIdFromPanel != mMemoId)) {
            return false;
        }

        // panel editor. for refresh front panel
        registerPanelRefreshReceiver();

        return true;
    }

    private void registerPanelRefreshReceiver() {
        mPanelRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "mPanelRefreshReceiver::" + intent.getAction());

                // An update for this memo from another channel means the stored content changed
                // elsewhere. The editor reloads by restarting, or defers the restart to onResume
                // while paused.
                if ("com.lge.qmemoplus.action.MEMO_UPDATE_NEW".equals(intent.getAction())
                        || "com.lge.qmemoplus.action.MEMO_UPDATE".equals(intent.getAction())) {
                    long memoId = intent.getLongExtra("memo_id", EditorConstant.MEMO_NO_ID);
                    int channel = intent.getIntExtra("CHANNEL", EditorConstant.CHANNEL_EDITOR_NORMAL);
                    Log.d(TAG, "ACTION_MEMO_UPDATE::" + memoId + " " + channel);

                    if (channel != getChannel() && memoId == mMemoId) {
                        if (mOnPaused) {
                            mRestartSelfReserved = true;
                        } else {
                            restartSelf();
                        }
                        dismissProcessingDialog();
                    }
                } else if ("com.lge.qmemoplus.action.MEMO_DELETE".equals(intent.getAction())
                        || ("com.lge.qmemoplus.action.MEMO_MOVE".equals(intent.getAction()) && isTrashCategory(intent))) {
                    finishIfMemoObsoleted(intent.getLongArrayExtra("memo_id_list"));
                } else if ("com.lge.qmemoplus.intent.action.ACTION_CLOSE_ANOTHER_EDITOR".equals(intent.getAction())) {
                    // Another editor asked others to close; editors on the same channel stay open.
                    if (getChannel() != intent.getIntExtra("CHANNEL", EditorConstant.CHANNEL_EDITOR_NORMAL)) {
                        Log.d(TAG, "ACTION_CLOSE_ANOTHER_EDITOR::finish");
                        finish();
                    }
                }
            }

            // Finishes on the first id in the list that equals mMemoId.
            private void finishIfMemoObsoleted(long[] memoIds) {
                for (long memoId : memoIds) {
                    if (memoId == mMemoId) {
                        Log.d(TAG, "mPanelRefreshReceiver::panel memo obsoleted.");
                        finish();
                        return;
                    }
                }
            }

            private boolean isTrashCategory(Intent intent) {
                // Long.MIN_VALUE is the default, so a move without a category_id is not taken as a
                // move to Trash.
                return intent.getLongExtra("category_id", Long.MIN_VALUE)
                        == CategoryUtils.getDefaultCategoryId(getApplicationContext(), "Trash");
            }
        };
        registerReceiver(mPanelRefreshReceiver, getPanelIntentFilter());
    }

    private IntentFilter getPanelIntentFilter() {
        // Actions routed to the panel refresh receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lge.qmemoplus.ACTION_PANEL_OPENED");
        intentFilter.addAction("com.lge.qmemoplus.action.MEMO_UPDATE_NEW");
        intentFilter.addAction("com.lge.qmemoplus.action.MEMO_UPDATE");
        intentFilter.addAction("com.lge.qmemoplus.action.MEMO_DELETE");
        intentFilter.addAction("com.lge.qmemoplus.action.MEMO_MOVE");
        intentFilter.addAction("com.lge.qmemoplus.intent.action.ACTION_CLOSE_ANOTHER_EDITOR");
        return intentFilter;
    }

    /**
     * Looks up the editor views and connects them to the shared managers and to each other.
     */
    private void initLayout() {
        // The fragment comes from the layout set in onCreate, so setContentView must have run
        // before this.
        mEditorFragment = ((EditorFragment) getFragmentManager().findFragmentById(R.id.fragment_drawing));
        mEditorFragment.setTouchManager(mTouchManager);
        mParentLayout = ((QMainRootLayout) findViewById(R.id.editor_main));
        mFragmentLayout = (FrameLayout) findViewById(R.id.fragment_layout);
        mQVerticalScrollView = ((QVerticalScrollView) findViewById(R.id.scrollView));
        mTouchLayout = ((TouchLayout) findViewById(R.id.touchView));
        mTouchLayout.setTouchManager(mTouchManager);
        mFrameLayout = (FrameLayout) findViewById(R.id.easy_insert_frame);
        mQViewLayout = ((QViewLayout) findViewById(R.id.q_object_manager));
        mDrawView = (DrawViewGroup) findViewById(R.id.drawView);
        mQGuideLayout = (QGuideLayout) findViewById(R.id.q_guideline);
        // The touch margin exists only on pen-capable devices. It swallows finger touches (on
        // passive-pen devices only those with pressure above 0.1) and lets pen and other tool
        // types through.
        if (SystemPropertyInfoUtils.isPenSupported(getApplicationContext())) {
            mTouchMarginView = findViewById(R.id.touchMarginView);
            mTouchMarginView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int toolType = event.getToolType(0);
                    if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
                        if (SystemPropertyInfoUtils.isPassivePenSupported(mContext)) {
                            return !(event.getPressure() <= 0.1f);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        // Text and drawing views share one undo manager, touch manager and guide line, so undo
        // history, mode and guide hints stay consistent between them.
        mQViewLayout.setUndoRedoManager(mUndoRedoManager);
        mQViewLayout.setQMainRootLayout(mParentLayout);
        mQViewLayout.setQGuideLine(mQGuideLayout);
        mQViewLayout.setTouchManager(mTouchManager);
        mDrawView.setQGuideLine(mQGuideLayout);
        mDrawView.setPenManager(mPenManager, mUndoRedoManager);
        mQGuideLayout.setQVerticalScrollView(mQVerticalScrollView);
        mQGuideLayout.addScroller(mQVerticalScrollView);
        mQGuideLayout.addScroller((IScroller) findViewById(R.id.horScrollView));

        mQViewLayout.setQVerticalScrollView(mQVerticalScrollView);
        mQVerticalScrollView.setQViewLayout(mQViewLayout);

        // Must run before the QViewLayout touch listener below, which takes mBottomLayout.
        initTextToolbarLayout();

        // When a stroke starts with a pen-type tool, its color is added to the recent colors; the
        // toolbar palette is told the color in either case.
        mDrawView.setOnDrawingEventListener(new DrawViewGroup.OnDrawingEventListener() {
            @Override
            public void onDrawingStart(int color) {
                if (mEditorToolbar.getEditorToolbarSettings().isKindOfPenType()) {
                    mPaletteSet.addRecentlyUsedColor(color);
                }
                if (mEditorToolbar != null) {
                    mEditorToolbar.notifyPaletteSetChanged(color);
                }
            }
        });

        mQViewLayout.setOnTouchListener(new QViewLayoutTouchListener(this, mQViewLayout, mBottomLayout, mTouchManager));
        mQViewLayout.setOnChildListener(new QViewLayout.OnChildListener() {
            @Override
            public void onChildLongClick(View child) {
                // hide text style tool bar
                mBottomLayout.hide();
            }
        });
        mQViewLayout.setOnCheckboxListener(mOnCheckboxListener);

        mEditorFragment.addScrollChangedListener(mDrawView);
        homeTouchLockButtonInflate();

        if (DeviceInfoUtils.isLightVersion(getApplicationContext())) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Observers receive scroll changes scaled by the fragment scale times the zoom scale, for
        // example 2.0 × 1.5 = 3.0.
        mLongImageMediator = new LongImageScrollChangeMediator(mQVerticalScrollView, mQViewLayout, true) {
            @Override
            public float getScale() {
                Logd.d("fragment scale : " + mEditorFragment.getScale() + ", zoomScale : " + mEditorFragment.getZoomScale());
                return mEditorFragment.getScale() * mEditorFragment.getZoomScale();
            }
        };
        // In search mode, scrolling or tapping the page hides the search keyboard. The touch
        // layout's own click sound is turned off, and the search exit plays one explicitly.
        mQVerticalScrollView.setOnScrollStartListener(getScrollListenerForSearch());
        mTouchLayout.setSoundEffectsEnabled(false);
        mTouchLayout.setOnClickListener(getClickListenerForSearch());

        // A down touch anywhere first tries to close an open toolbar sub-popup, and the result of
        // dismissSubPopup decides whether that down is intercepted.
        mParentLayout.setOnInterceptTouchEventListener(new QMainRootLayout.onInterceptTouchEventLisener() {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    return mEditorToolbar.dismissSubPopup();
                } else {
                    return false;
                }
            }
        });
        mParentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A zero-size layout is skipped; any real layout change re-places the lock button
                // for the new size.
                if (left == 0 && top == 0 && right == 0 && bottom == 0) {
                    return;
                }
                updateHomeTouchLockMargin();
            }
        });

        mNaviLockGuidePopup = new NavigationLockGuidePopup(this);

        // Edge-display models use different foreground and scrollbar drawables.
        if (SystemPropertyInfoUtils.isEdgeDisplayModel()) {
            mFragmentLayout.setForeground(getDrawable(R.drawable.editor_content_foreground_top_edge));
            mQVerticalScrollView.setVerticalScrollbarThumbDrawable(getDrawable(R.drawable.editor_vertical_scrollbar_edge));
        }
    }

    /**
     * Content committed from an image keyboard is attached as an image through the attach manager.
     */
    public void onImageKeyboardCommitContent(InputContentInfoCompat inputContentInfo) {
        Log.d(TAG, "onImageKeyboardCommitContent: " + "uri : " + inputContentInfo.getContentUri());
        mAttachManager.attachImageOnImageKeyboard(inputContentInfo);
    }

    /**
     * Undoes scalePenSelectorLayout: wrap-content heights, full width and scale 1. Tablet layout
     * only.
     */
    private void resetScalePenSelectorLayout() {
        if (!mIsTabletLayout) {
            return;
        }

        Log.d(TAG, "[resetScalePenSelectorLayout] ");
        View penSelectorWrapper = findViewById(R.id.penSelectorWrapper);
        ViewGroup.LayoutParams wrapperParams = penSelectorWrapper.getLayoutParams();
        wrapperParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        penSelectorWrapper.setLayoutParams(wrapperParams);

        ViewGroup.LayoutParams penSelectorLayoutParams = mPenSelectorLayout.getLayoutParams();
        penSelectorLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        penSelectorLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mPenSelectorLayout.setLayoutParams(penSelectorLayoutParams);

        mPenSelectorLayout.setScaleX(1.0f);
        mPenSelectorLayout.setScaleY(1.0f);
    }

    /**
     * Scales the pen selector by newScaleType divided by the device's larger side, and enlarges
     * its layout size by the inverse. For example, 1000 against a device size of 2000 gives scale
     * 0.5: the wrapper height becomes half the summed selector height, and the selector is laid
     * out 4000 px wide and twice that height, then scaled by 0.5 from its top-left pivot. Tablet
     * layout only.
     */
    private void scalePenSelectorLayout(int newScaleType) {
        if (!mIsTabletLayout) {
            return;
        }

        float baseDeviceSize = DeviceInfoUtils.getRealDeviceMaxSize(getApplicationContext());
        float scale = ((float) newScaleType / baseDeviceSize);
        float originalScale = (1 / scale);
        int pslHeihgt = getResources().getDimensionPixelSize(R.dimen.psl_height)
                + getResources().getDimensionPixelSize(R.dimen.psl_color_picker_layout_margin_top)
                + getResources().getDimensionPixelSize(R.dimen.psl_color_picker_layout_margin_bottom);
        Log.d(TAG, "pslHeight" + pslHeihgt);
        View penSelectorWrapper = findViewById(R.id.penSelectorWrapper);
        ViewGroup.LayoutParams wrapperParams = penSelectorWrapper.getLayoutParams();
        wrapperParams.height = (int) (pslHeihgt * scale);

        ViewGroup.LayoutParams penSelectorLayoutParams = mPenSelectorLayout.getLayoutParams();
        penSelectorLayoutParams.width = (int) (baseDeviceSize * originalScale);
        penSelectorLayoutParams.height = (int) (pslHeihgt * originalScale);
        mPenSelectorLayout.setPivotX(0);
        mPenSelectorLayout.setPivotY(0);

        mPenSelectorLayout.setScaleX(scale);
        mPenSelectorLayout.setScaleY(scale);
    }

    /**
     * Connects the bottom text toolbar: a visible toolbar asks for the soft keyboard to stay
     * shown, a hidden one asks for it hidden, and size changes make the root layout re-measure its
     * children.
     */
    private void initTextToolbarLayout() {
        mBottomLayout = ((EditorBottomLayout) findViewById(R.id.textToolBarLayout));
        mBottomLayout.setOnColorChangeListener(mOnColorChangedListener);
        mBottomLayout.setOnMetaInfoViewVisibilityListener(new EditorBottomLayout.OnTextToolbarVisibilityListener() {
            @Override
            public void onTextToolbarVisibilityChanged(int visibility) {
                if (visibility == View.VISIBLE) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                } else {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION);
                }
            }

            @Override
            public void onBottomLayoutSizeChanged() {
                mParentLayout.refreshChildSize(mParentLayout.getMeasuredHeight());
            }
        });
        mBottomLayout.setOnToolbarSelectListener(mQViewLayout);
        mBottomLayout.enablePopUpView(mParentLayout);
        mBottomLayout.setChannel(getChannel());
    }

    /**
     * Resolves which memo to edit, or prepares a new one, and applies the memo's lock and autolink
     * state globally.
     */
    private void initMemo(Bundle savedInstanceState) {
        long categoryId = -1;
        long memoIdFromSaveState = EditorConstant.MEMO_NO_ID;

        // An id from saved state takes precedence over anything in the intent.
        if (savedInstanceState != null) {
            memoIdFromSaveState = savedInstanceState.getLong("memo_id", EditorConstant.MEMO_NO_ID);
        }

        MemoFacade memoFacade = new MemoFacade(getApplicationContext());
        getSharedPreferences("settings", Context.MODE_PRIVATE);
        Intent extraIntent = getIntent();
        // No extras and no saved id means a blank new memo. Long.MIN_VALUE marks "no category
        // chosen" and is replaced by the default "My memos" category below.
        if (extraIntent.getExtras() == null && memoIdFromSaveState == EditorConstant.MEMO_NO_ID) {
            mMemoId = EditorConstant.MEMO_NO_ID;
            categoryId = Long.MIN_VALUE;
        } else {
            categoryId = loadMemo(memoIdFromSaveState, memoFacade, extraIntent);
        }

        Logd.d(TAG, "[onCreate] extra MemoID = " + mMemoId + ", mCategoryId = " + categoryId);

        mIsNewNote = false;

        // The memo counts as new whenever no id was resolved, including when an external-note id
        // from the intent matched no memo.
        if (mMemoId == EditorConstant.MEMO_NO_ID) {
            mIsNewNote = true;
        }

        if (extraIntent.getExtras() != null) {
            mIsNewMemoFromWidgetId = extraIntent.getExtras().getInt("new_memo_widget", -1);
            mIsFromQuickMode = extraIntent.getExtras().getBoolean("from_quickmode", false);
        }

        if (categoryId == Long.MIN_VALUE) {
            categoryId = CategoryUtils.getDefaultCategoryId(getApplicationContext(), "My memos");
        }
        setCurrentMemo(mIsNewNote, categoryId, memoFacade);

        // Lock mode is global StatusManager state. A locked memo also gets FLAG_SECURE, which
        // keeps the window out of screenshots and non-secure displays.
        setLockMode();
        setAutolinkMode();

        if (extraIntent.getExtras() != null) {
            mIsChangedAutoLink = extraIntent.getBooleanExtra("extra_changed_autolink", false);
        }
    }

    private void setLockMode() {
        if (mCurrentMemo == null) {
            return;
        }
        if (mCurrentMemo.getIsLocked() == DataConstant.Memo.LOCK_STATUS_LOCKED) {
            StatusManager.setLockMode(StatusManager.LockMode.LOCK);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            StatusManager.setLockMode(StatusManager.LockMode.UNLOCK);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private void setAutolinkMode() {
        if (mCurrentMemo == null) {
            return;
        }
        if (mCurrentMemo.getIsAutoLinked() == DataConstant.Memo.AUTOLINK_STATUS_LINKED) {
            StatusManager.setAutolinkMode(true);
        } else {
            StatusManager.setAutolinkMode(false);
        }
    }

    /**
     * Resolves the id from saved state, then the "memo_id" extra, then the data URI's query
     * parameter. An external-note id in the intent, when present, takes precedence for loading and
     * overwrites mMemoId. Returns the memo's category if it still exists, the intent's category_id
     * for a new memo, or Long.MIN_VALUE for "use the default".
     */
    private long loadMemo(long memoId, MemoFacade mf, Intent intent) {
        if (memoId != EditorConstant.MEMO_NO_ID) {
            mMemoId = memoId;
        } else {
            mMemoId = intent.getLongExtra("memo_id", EditorConstant.MEMO_NO_ID);
            if (mMemoId == EditorConstant.MEMO_NO_ID) {
                Uri data = intent.getData();
                if (data != null) {
                    // A missing or non-numeric query parameter leaves the id at -1; it is read
                    // only when neither the argument nor the "memo_id" extra gave an id.
                    try {
                        mMemoId = Long.parseLong(data.getQueryParameter("memo_id"));
                    } catch (NumberFormatException e) {
                        mMemoId = EditorConstant.MEMO_NO_ID;
                    }
                }
            }
        }

        long categoryId = intent.getLongExtra("category_id", Long.MIN_VALUE);

        String evernoteIdParam =  EditorActivityUtils.getEvernoteIdFrom(this, intent);
        if (!TextUtils.isEmpty(evernoteIdParam)) {
            mCurrentMemo = mf.loadMemo(evernoteIdParam);
            if (mCurrentMemo != null) {
                mMemoId = mCurrentMemo.getId();
            }
        } else if (mMemoId != EditorConstant.MEMO_NO_ID) {
            mCurrentMemo = mf.loadMemo(mMemoId);
        } else {
            // For a new memo any category_id other than -1 is returned as is, which includes
            // Long.MIN_VALUE when the extra is missing.
            if (categoryId != -1) {
                return categoryId;
            }
        }

        // An id that no longer loads leaves mCurrentMemo null; setCurrentMemo tries once more and
        // onCreate then finishes.
        if (mCurrentMemo == null) {
            return Long.MIN_VALUE;
        }
        return getAvailableCategoryId(mCurrentMemo.getCategoryId());
    }

    /**
     * Returns Long.MIN_VALUE when the category no longer exists, so initMemo falls back to the
     * default category.
     */
    private long getAvailableCategoryId(long category_id) {

        CategoryFacade cf = new CategoryFacade(this);
        if (cf.getCategory(category_id) == null) {
            return Long.MIN_VALUE;
        }

        return category_id;
    }

    /**
     * Existing memo: loads it, applies its paper to the views and starts LoadAsyncTask. New memo:
     * inserts a default row at once so files and the drawing cache have a real id.
     */
    private void setCurrentMemo(boolean newNote, long category_id, MemoFacade mf) {
        if (!newNote) {
            if (mCurrentMemo == null) {
                mCurrentMemo = mf.loadMemo(mMemoId);
            }
            if (mCurrentMemo == null) {
                return;
            }

            // The drawing cache is keyed by id and lock state.
            mDrawView.initDrawingsCache(mMemoId, mCurrentMemo.getIsLocked());

            // Overwrites the category with the resolved one, which is the default category when
            // the memo's own category was removed.
            mCurrentMemo.setCategoryId(category_id);
            mEditorFragment.mLoadedHeight = mCurrentMemo.getDrawLayoutHeight();
            // A memo without a uid gets a random UUID, written back immediately.
            if (TextUtils.isEmpty(mCurrentMemo.getUid())) {
                mCurrentMemo.setUid(UUID.randomUUID().toString());
                mf.updateMemo(mCurrentMemo);
            }
            mCurrentMemo.setId(mMemoId);
            if (mMemoId == EditorConstant.MEMO_NO_ID) {
                Log.d(TAG, "wrong memo id");
            } else {

                // style 2 uses a texture background instead of the paper color
                if (mCurrentMemo.getStyle() == DataConstant.Memo.MEMO_STYLE_TEXTURE) {
                    // Texture style uses a texture background and ignores the stored color.
                    mTouchLayout.setPaperTextureBackground();
                } else {
                    mTouchLayout.setPaperColor(mCurrentMemo.getColor());
                }

                mTouchLayout.setPaperStyle(mCurrentMemo.getStyle(), mCurrentMemo.getFontSizePx(),
                        mCurrentMemo.getDeviceWidth());
                mBottomLayout.setPaperStyle(mCurrentMemo.getStyle());
                mBottomLayout.setPaperColor(mCurrentMemo.getColor());

                // Fills the views from storage off the UI thread while a loading spinner shows.
                new LoadAsyncTask().execute();
            }
        } else {
            // saving QMemo instance
            mCurrentMemo = MemoConstruct.getDefaultMemo(getApplicationContext());
            // A new memo starts with no sync needed, the default memo color, the last chosen paper
            // style (0 if none), unlocked unless the "lock_mode" extra is true, and marked empty.
            mCurrentMemo.setIsSynced(DataConstant.Memo.SYNC_STATUS_NO_NEED);
            mCurrentMemo.setCategoryId(category_id);
            mCurrentMemo.setColor(MemoColorManager.instance(getApplicationContext())
                    .getMemoDefaultColor());
            if (mPreferenceManager == null) {
                mPreferenceManager = new PreferenceManager(getApplicationContext());
            }
            mCurrentMemo.setStyle(mPreferenceManager.getData(
                    "memo_default_paper_style", 0));
            Bundle extras = getIntent().getExtras();
            int isLocked = DataConstant.Memo.LOCK_STATUS_UNLOCKED;
            if (extras != null && getIntent().getExtras().getBoolean("lock_mode", false)) {
                isLocked = DataConstant.Memo.LOCK_STATUS_LOCKED;
            }
            mCurrentMemo.setIsLocked(isLocked);
            mCurrentMemo.setIsEmpty(DataConstant.Memo.MEMO_EMPTY);
            mCurrentMemo.setFontSizePx(DimenUtils.getFontSizeOriginalPxForDB(getApplicationContext()));
            if (TextUtils.isEmpty(mCurrentMemo.getUid())) {
                mCurrentMemo.setUid(UUID.randomUUID().toString());
            }
            // The row is inserted now. If the memo is still blank when the editor closes,
            // onDestroy or onNewIntent deletes it.
            mMemoId = mf.saveMemo(mCurrentMemo);

            mDrawView.initDrawingsCache(mMemoId, mCurrentMemo.getIsLocked());
            mCurrentMemo.setId(mMemoId);

            // Creates the memo's storage folder on a background thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtils.makeQMemoPlusDir(getApplicationContext(), mMemoId, mCurrentMemo.getIsLocked());
                }
            }).start();

            mTouchLayout.setPaperStyle(mCurrentMemo.getStyle());
            if (mCurrentMemo.getStyle() == DataConstant.Memo.MEMO_STYLE_TEXTURE) {
                mTouchLayout.setPaperTextureBackground();
            } else {
                mTouchLayout.setPaperColor(mCurrentMemo.getColor());
            }
            mBottomLayout.setPaperStyle(mCurrentMemo.getStyle());
            mBottomLayout.setPaperColor(mCurrentMemo.getColor());

            // A new memo gets an empty text view unless the intent brings shared content, which
            // fills the page instead.
            boolean isNeedToSetupEmptyTextView = true;
            if (hasIncomingObject(getIntent())) {
            	isNeedToSetupEmptyTextView = false;
            }
            setupEmptyTextView(isNeedToSetupEmptyTextView);
        }
    }

    /**
     * When isHide is true, adds one empty QTextView sized from the memo's font size and device
     * width.
     */
    private void setupEmptyTextView(boolean isHide) {

        if (isHide) {
            QTextView view = new QTextView(this, mCurrentMemo.getFontSizePx(),
                    mCurrentMemo.getDeviceWidth(), mTouchManager, mUndoRedoManager);
            mQViewLayout.addView(view);
        }

        // in landscape, add an empty view to the layout
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mQViewLayout.addQEmptyView();
        }

    }

    /**
     * Returns true when the memo loaded and is not mid-sync. A missing memo finishes; if the saved
     * state asked to keep the memo, a new instance with the same action is started first. A
     * syncing memo leaves mIsLoadBlocking set so the blank-memo delete in onDestroy skips it.
     */
    private boolean checkEditableMemoAndFinish(Bundle savedInstanceState) {
        if (mCurrentMemo == null) {

            // if savedInstanceState's keepEmptyMemo value is 1, restart the activity instead of only finishing
        	if (savedInstanceState != null && savedInstanceState.getInt("keepEmptyMemo") == 1) {
        		Intent recreateInstance = new Intent(this.getIntent().getAction());
                overridePendingTransition( 0, 0);
                startActivity(recreateInstance);
                finish();
        	} else {
        		Toast.makeText(this, R.string.memos_deleted, Toast.LENGTH_SHORT).show();
                finish();
        	}
            return false;
        }

        if (mCurrentMemo.getIsSynced() == DataConstant.Memo.SYNC_STATUS_SYNCING) {
            mIsLoadBlocking = true;
            Toast.makeText(this, R.string.sync_in_progress, Toast.LENGTH_SHORT).show();
            finishAfterTransition();
            return false;
        }
        return true;
    }

    /**
     * Shared content counts only with extras present, a non-empty SHARE_LIST or a send,
     * send-multiple or create-note action, and hasEnoughMemory passing for 10240 × 10 = 102400.
     */
    private boolean hasIncomingObject(Intent intent) {
        boolean hasIncomingObject = false;

        if (intent.getExtras() != null) {
	        ArrayList<String> shared_list = intent.getExtras().getStringArrayList("SHARE_LIST");
	        if ((shared_list != null && shared_list.size() > 0)
	            || Intent.ACTION_SEND.equals(intent.getAction())
	            || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())
	            || "com.google.android.gms.actions.CREATE_NOTE".equals(intent.getAction())) {
	            hasIncomingObject = StorageUtils.hasEnoughMemory(10240 * 10);
	        }
        }

        return hasIncomingObject;
    }

    /**
     * Runs once the memo is known to be editable: builds the toolbar, imports shared content for a
     * new memo, and creates the save helper and processing helpers.
     */
    private void initOperation() {
        mQViewLayout.setCurrentMemoInfo(mCurrentMemo.getId(),
        		mCurrentMemo.getFontSizePx(), mCurrentMemo.getDeviceWidth());
        // Builds the toolbar; every later read of mEditorToolbar depends on this.
        setCustomActionBar();

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            // Only a new memo imports shared content. Missing lists start empty and are filled
            // from the intent in the background.
            if (mIsNewNote) {
            	ArrayList<String> shared_list = intent.getExtras().getStringArrayList("SHARE_LIST");
            	ArrayList<Integer> type_list = intent.getExtras().getIntegerArrayList("TYPE_LIST");
            	if (shared_list == null) {
            		shared_list = new ArrayList<String>();
	            	type_list = new ArrayList<Integer>();
            	}
            	if (hasIncomingObject(intent)) {
                	attachObjectFromIntent(intent, shared_list, type_list, mEditorToolbar.getTextButton().isSelected());
                	// Removes the share preference's "busy_file" entry once the import has
                	// started.
                	PreferenceManager preferenceManager = new PreferenceManager(getApplicationContext(), "share");
                    if (preferenceManager.contains("busy_file")) {
                    	preferenceManager.remove("busy_file");
                    }
                }
            }
        }

        createMemoSaveManagerHelper();

        mPreferenceManager = new PreferenceManager(getApplicationContext());
        mMainProcessing = new MainProcessing(this);

        if (mPreferenceManager == null) {
            mPreferenceManager = new PreferenceManager(getApplicationContext());
        }

        // New notes keep the first-IME pass for setEditorMode; existing memos open in viewer mode.
        if (mIsNewNote) {
            mIsShowingFirstIME = true;
        } else {
            mBottomLayout.setViewerMode();
        }
        mMemoSaveManagerHelper.setIsNewMemo(mIsNewNote);

        showHelpGuide();

    }

    /**
     * Protected so subclasses can supply their own helper; panel memos save on the normal editor
     * channel.
     */
    protected MemoSaveManagerHelper createMemoSaveManagerHelper() {
        mMemoSaveManagerHelper = new MemoSaveManagerHelper(this, mMemoId, mCurrentMemo, mDrawView, mQViewLayout, mBottomLayout, mIsPanelMemo);
        if (mIsPanelMemo) {
            mMemoSaveManagerHelper.setEditorChannel(EditorConstant.CHANNEL_EDITOR_NORMAL);
        }
        return mMemoSaveManagerHelper;
    }

    /**
     * A new intent either stays in this instance (same memo) or replaces the instance, deleting a
     * blank current memo first.
     */
    @Override
    protected void onNewIntent (Intent intent) {
        Log.d(TAG, "[onNewIntent]");
        super.onNewIntent(intent);

        long newMemoId = EditorConstant.MEMO_NO_ID;
        if (intent.getExtras() != null) {
            newMemoId = intent.getExtras().getLong("memo_id", EditorConstant.MEMO_NO_ID);

            String evernoteIdParam =  EditorActivityUtils.getEvernoteIdFrom(this, intent);
            if (!TextUtils.isEmpty(evernoteIdParam)) {
                MemoFacade mf = new MemoFacade(getApplicationContext());
                Memo memo = mf.loadMemo(evernoteIdParam);
                if (memo != null) {
                    newMemoId = memo.getId();
                }
            }

            // A widget new-memo request, or a launch whose referrer host is the floating bar
            // package, asks for a new memo even when no id was given.
            boolean needNewMemo = false;
            int newMemoType = intent.getExtras().getInt("new_memo_widget", -1);

            if (newMemoType != -1) {
                needNewMemo = true;
            }

            boolean isFromQuickTask = false;
            Uri referrerUri = getReferrer();
            if (referrerUri != null && "com.lge.floatingbar".equals(referrerUri.getHost())) {
                isFromQuickTask = true;
            }
            Log.d(TAG, "[OnNewIntent] isFromQuickTask " +  isFromQuickTask);
            if (isFromQuickTask) {
                needNewMemo = true;
            }

            // An intent without an id that does not ask for a new memo gets the current id, so the
            // restart below reopens this memo.
            if (newMemoId == EditorConstant.MEMO_NO_ID && !needNewMemo) {
                if (mCurrentMemo != null) {
                    intent.putExtra("memo_id", mCurrentMemo.getId());
                }
            }
            Log.d(TAG, "[onNewIntent] memoId " + newMemoId + ", mMemoId " + mMemoId);

            // Same memo: this instance stays, and only an audio-stop extra is acted on.
            if (newMemoId == mMemoId) {
                boolean isAudioStop = intent.getExtras().getBoolean("com.lge.qmemoplus.action.STOP_AUDIO", false);
                Log.d(TAG, "[onNewIntent]isAudioStop : " + isAudioStop);
                if (isAudioStop) {
                    QAudioManager.stop();
                    QAudioManager.cancelNotification(getApplicationContext());
                }
                return;
            }
        }

        // A blank memo is deleted before switching away. If the new intent names that same id, the
        // user is told it was deleted and nothing restarts.
        if (isEmptyMemo()) {
            new MemoDeleteManager(getApplicationContext(), true)
                    .deleteMemo(mMemoId, SyncManager.isLogicalDelete());

            if (mMemoId == newMemoId) {
                Toast.makeText(this, R.string.memos_deleted, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        // Otherwise this instance finishes and a new one starts for the new intent.
        finish();
        startActivity(intent);
    }

    /**
     * Imports shared content into a new memo with a progress dialog, inserting the objects and
     * reloading the views in the background.
     */
    private void attachObjectFromIntent(final Intent intent, final ArrayList<String> shared_list,
    		final ArrayList<Integer> type_list, final boolean textMode) {

        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Log.d(TAG, "[attachObjectFromIntent][onPreExecute] ");
                showProcessingDialog(SystemPropertyInfoUtils.isSoftBankModel() ?
                        getString(R.string.attaching_for, getString(R.string.app_name)) :
                        getString(R.string.attaching));
            }

            @Override
            protected Integer doInBackground(Void... params) {
                int result = -1;
                Log.d(TAG, "[attachObjectFromIntent][doInBackground] textMode : " + textMode);
                // Fills shared_list and type_list from the intent's data.
                new IncomingShare(getApplicationContext()).dataMiningFromIntent(intent, shared_list, type_list);
                if (shared_list != null && type_list != null &&
                    shared_list.size() > 0 && type_list.size() > 0) {
                	// Inserts the objects into the memo's storage, then reloads the views from it:
                	// flag 0 when the text button was selected, 1 otherwise.
                	result = new InsertObjectManager(getApplicationContext(), mCurrentMemo)
                            .insertObjectListForEditor(intent, shared_list, type_list);

                    if (textMode) {
                        loadMemoOnViews(0);
                    } else {
                        loadMemoOnViews(1);
                    }
                } else {
                    Log.w(TAG, "[attachObjectFromIntent][doInBackground] cannot insert");
                }

                Log.d(TAG, "[attachObjectFromIntent][doInBackground][end] result : " + result);
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                Log.d(TAG, "[attachObjectFromIntent][onPostExecute] ");
                dismissProcessingDialog();
                // Marks the memo as changed so the next save writes it even without edits in the
                // views.
                mIsAdditionalChanged = true;
                // Result 1 counts as success. Any other value shows the manager's error message if
                // there is one, and adds an empty text view when the page has no children.
                if (result != 1) {
                    final String errorMsg = InsertObjectManager.getErrorMessage(getApplicationContext(), result);
                    if (!TextUtils.isEmpty(errorMsg)) {
                        Toast.makeText(EditorActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    setupEmptyTextView(mQViewLayout.getChildCount() != 0 ? false : true);
                }
                mBottomLayout.loadMemo(mCurrentMemo);
                // Tablets switch to drawing mode after an import.
                if (mIsTablet) {
                    drawingModeSelect();
                }
            }
        }.execute();
    }

    /**
     * Needs a loaded memo. Creates the attach manager, makes dragRoot accept drops, and restores a
     * camera temp path from saved state.
     */
    protected void initAttachManager(View dragRoot, Bundle savedInstanceState) {
        Log.d(TAG, "[initAttachManager] savedInstanceState : " + savedInstanceState
                + ", mCurrentMemo : " + mCurrentMemo);
        if (mCurrentMemo == null) {
            return;
        }
        mAttachManager = new AttachManager(this, mMemoId, mCurrentMemo.getFontSizePx(),
                mCurrentMemo.getDeviceWidth(), mQViewLayout, mIsPanelMemo);
        mAttachManager.setViewDropListener(dragRoot);

        if (savedInstanceState == null) return;
        String uriPath = savedInstanceState.getString("TEMP_URI", null);
        if (uriPath != null) {
            mAttachManager.setTempCameraFilePath(uriPath);
        }
    }

    /**
     * Synchronized with dismissProcessingDialog, and replaces any open dialog. Its dismiss
     * listener picks the post-save message: moved-to-trash, the "saved to" variant for quick mode,
     * plain "saved", or nothing when the toast was suppressed, the memo was deleted or storage is
     * gone.
     */
    protected synchronized void showProcessingDialog(String message) {
        dismissProcessingDialog();
        mProgDiag = ProgressDialog.show(EditorActivity.this, null, message);
        Log.d(TAG, "[showProcessingDialog] " + message);
        mProgDiag.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
                Logd.d(TAG, "[onDismiss], mShowSavedToast : " + mShowSavedToast
                        + ", mIsMovedToTrash : " + mIsMovedToTrash
                        + ", mIsDeleted : " + mIsDeleted
                        + ", mIsFromQuickMode : " + mIsFromQuickMode);
                if (!mShowSavedToast || mIsMovedToTrash ||
                        mIsDeleted || !(StorageUtils.isAvailableStorage())) {
                    if (mIsMovedToTrash) {
                        Toast.makeText(EditorActivity.this, R.string.moved_to_trash, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (mIsFromQuickMode) {
                        showSavedToToast();
                    } else {
                        showSavedToast();
                    }
                }
                mShowSavedToast = true;
			}
        });
    }

    /**
     * Dismissal can throw if the window is already gone; the exception is only printed.
     */
    private synchronized void dismissProcessingDialog() {
        Log.d(TAG, "[dismissProcessingDialog]");
        try {
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
                mProgDiag = null;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Tablet layout or panel memo uses the tablet rules. Otherwise it makes sure a tool is
     * selected, then handles the text or drawing mode for a new note or the soft input for an
     * existing one.
     */
    private void setEditorMode() {
        if (mEditorToolbar == null) return;
        if (mIsTabletLayout || mIsPanelMemo) {
            setTabletEditorMode();
            return;
        }
        checkToolBarButtonSelectedState();
        if (mIsNewNote) {
            if (mEditorToolbar.getTextButton().isSelected()) {
                if (mIsShowingFirstIME) {
                    mIsShowingFirstIME = false;
                    mBottomLayout.setTextEditMode();
                    if (mTouchMarginView != null) mTouchMarginView.setVisibility(View.GONE);
                } else {
                    mBottomLayout.checkSoftInputView();
                }
            } else {
                mBottomLayout.setDrawingMode();
            }
        } else {
            if (mEditorToolbar.getTextButton().isSelected()) {
                mBottomLayout.checkSoftInputView();
            }
        }
    }

    void setTabletEditorMode() {
        // Note select default mode
        if (mEditorToolbar.getTextButton().isSelected()) {
            // Text keeps text mode; with none of text, pen, eraser or lasso selected, pen mode is
            // forced.
            textModeSelect(true);
            return;
        } else if (!mEditorToolbar.getTextButton().isSelected() &&
                !mEditorToolbar.getPenButton().isSelected()     &&
                !mEditorToolbar.getEraserButton().isSelected()  &&
                !mEditorToolbar.getLassoButton().isSelected()) {

            // show default which is pen mode on tablet
            forcePenMode();
        }
    }

    /**
     * Selects the normal pen, enters drawing mode and opens the pen selector, which shows only on
     * tablet layout.
     */
    void forcePenMode() {
        mEditorToolbar.setButtonSelected(ToolBarConfig.NORMAL_PEN);
        drawingModeSelect();
        toggleSelectorLayout(true);
    }

    /**
     * With none of the six tool buttons selected, tablets get pen mode and other devices get the
     * text button selected, without text-mode setup here.
     */
    private void checkToolBarButtonSelectedState() {
        if (!mEditorToolbar.getTextButton().isSelected() && !mEditorToolbar.getPenButton().isSelected()
                && !mEditorToolbar.getEraserButton().isSelected() && !mEditorToolbar.getLassoButton().isSelected()
                && !mEditorToolbar.getCalliButton().isSelected() && !mEditorToolbar.getFavoriteButton().isSelected()) {
            if (mIsTablet) {
                forcePenMode();
            } else {
                mEditorToolbar.setButtonSelected(ToolBarConfig.TEXT);
            }
        }
    }

    /**
     * Locked memos leave multi-window: result 1000 and finish. Leaving multi-window undoes the pen
     * selector scaling.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        Log.d(TAG, "onMultiWindowModeChanged");
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode && StatusManager.getLockMode().isLock()) {
            setResult(1000);
            finish();
        }
        if (!isInMultiWindowMode) {
            resetScalePenSelectorLayout();
        }
        mBottomLayout.changeDialogForMultiWindow();
        mEditorFragment.refreshOrientation(getResources().getConfiguration());
        // Updates mIsTabletLayout and relayouts only when it actually changed
        if (!isFinishing() && !isDestroyed() && (mIsTabletLayout != (mIsTabletLayout = DeviceInfoUtils.isTabletLayout(this)))) {
            tabletLayoutChanger();
        }
        updateSystemUiVisibility();
    }

    /**
     * Reapplies mode, memo content, lock state and lock-button placement each time the editor
     * comes to the front.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "[lifecycle] onResume");
        super.onResume();

        mOnPaused = false;
        // Paired with unRegisterDisplayChangedListener in onPause; a new listener is created on
        // every resume.
        registerDisplayChangedListener();
        mGestureNavigationManager.checkDisalbeGestureNavNeed();

        FontManager fontManager = FontManager.getInstance(getApplicationContext());
        fontManager.connect();

        if (mEditorToolbar != null) {
            mEditorToolbar.onResume();
        }

        // A restart reserved while paused happens here, before any other resume work.
        if (mRestartSelfReserved) {
            Log.d(TAG, "onResume:restartSelf:" + getChannel());
            restartSelf();
            return;
        } else if (mIsPanelMemo) {
            // A panel memo whose row is gone closes this editor, clears the stored home panel id
            // and reopens the panel screen.
            checkPanelSaving();
            MemoFacade memoFacade = new MemoFacade(getApplicationContext());
            Memo loadedMemo = memoFacade.loadMemo(mMemoId);
            if (loadedMemo == null) {
                Log.d(TAG, "panel memo is null");
                finish();
                new PreferenceManager(getApplicationContext()).remove("HOME_PANEL_MEMO_ID");
                startActivity(new Intent("com.lge.qmemoplus.action.OPEN_PANEL"));
            }
        }

        setEditorMode();
        mBottomLayout.onResumed();
        // The touch manager follows the toolbar: text selects EDITOR, anything else DRAW.
        if (mEditorToolbar.getTextButton().isSelected()) {
            mTouchManager.setMode(TouchManager.Mode.EDITOR);
        } else {
            mTouchManager.setMode(TouchManager.Mode.DRAW);
        }
        mBottomLayout.loadMemo(mCurrentMemo);
        // A temporary unlock reverts to lock, and its temporary files are deleted.
        if (StatusManager.getLockMode().isTempUnLock()) {
            returnToLockMode();
            deleteLockTempFiles();
        }
        mQViewLayout.hideSoftInputUsingToolbar();
        // Search mode overrides the touch mode chosen above.
        if (mIsSearchMode) {
            mTouchManager.setMode(TouchManager.Mode.SEARCH_MODE);
        }
        // In drawing mode the lock button stays hidden while the easy-insert panel is open
        // (insertFlag true); otherwise it is restored, except in freeform mode.
        if (mTouchManager.getMode() == TouchManager.Mode.DRAW
                && mHomeTouchLockButton != null) {
            if (mPrefs.getBoolean("insertFlag", true)) {
                mHomeTouchLockButton.setVisibility(View.GONE);
            } else if (!DeviceInfoUtils.isFreeformMode(this)) {
                mHomeTouchLockButton.setChecked(mSavedHomeTouchLockButtonStatus);
                mHomeTouchLockButton.setVisibility(View.VISIBLE);
            }
        }
        mDrawView.refreshPenSound();
        mDrawView.getDrawingMode();
        mTouchLayout.getDrawingMode();

        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        // Runs once before the next draw to place the lock button; returning false cancels that
        // frame's draw.
        decorView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        decorView.getViewTreeObserver().removeOnPreDrawListener(this);
                        updateHomeTouchLockMargin();
                        return false;
                    }
                });
        updateSystemUiVisibility();
        Log.d(TAG, "[onResume]");
    }

    /**
     * Deletes the temporary lock directory on a background thread.
     */
    protected void deleteLockTempFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.delete(new File(StatusManager.getLockTempDir(getApplicationContext())));
            }
        }).start();
    }

    /**
     * Leaving a locked memo through home or another app finishes it with result 1000.
     */
    @Override
    protected void onUserLeaveHint() {
        Log.d(TAG, "[onUserLeaveHint] ... is locked ? " + StatusManager.getLockMode().isLock());
        if (StatusManager.getLockMode().isLock()) {
            setResult(1000);
            finish();
        }

        super.onUserLeaveHint();
    }

    /**
     * Persists toolbar state and saves or drops the memo as the editor goes to the background.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "[lifecycle] onPause");

        FontManager fontManager = FontManager.getInstance(getApplicationContext());
        fontManager.disconnect();

        // Undo history is cleared on each pause.
        mUndoRedoManager.clear();

        // Without storage, everything below is skipped, including the save and setting
        // mOnPaused. The display listener is still unregistered.
        if (!StorageUtils.isAvailableStorage()) {
            // Without storage everything below is skipped; only the display listener is removed.
            unRegisterDisplayChangedListener();
            return;
        }

        // A locked memo leaves search mode first, so the save check below does not skip it.
        if (StatusManager.getLockMode().isLock() && mIsSearchMode) {
            setSearchMode(false);
        }

        if (mEditorToolbar != null) {
            mEditorToolbar.saveToolbarSettings();
            mBottomLayout.dismiss(mEditorToolbar.getTextButton().isSelected());
            mEditorToolbar.dismissPentoolManager();
        }

        if (mSearchDelayHandler != null) {
            mSearchDelayHandler.removeCallbacksAndMessages(null);
        }
        // No save while a restart is pending or in search mode; search mode saves through
        // saveBeforeSearch.
        if (!mRestartSelfReserved && !mIsSearchMode) {
            // Blank or deleted memos are not saved; doForEmptyMemoOnPause decides whether to
            // finish.
            if (mIsDeleted || isEmptyMemo()) {
                doForEmptyMemoOnPause();
            } else {
                Log.d(TAG, "[onPause] saveMemo");
                // Skipped while another save task is running.
                if (mSaveTask == null) {
                    boolean isInMultiWindowMode = DeviceInfoUtils.isMultiWindow(this);
                    Logd.d(TAG, "save start. isMultiwindow ? " + isInMultiWindowMode + ", mPausedOnPopUpWindow : " + mPausedOnPopUpWindow);
                    // A normal pause saves in the background. In multi-window or a popup window it
                    // saves during onPreExecute on the UI thread and keeps the activity open.
                    if (!isInMultiWindowMode && !mPausedOnPopUpWindow) {
                        saveOnPause();
                    } else {
                        SaveTaskBuilder builder = new SaveTaskBuilder();
                        builder.setFinishAfterSave(false).setSaveInUiThread(true);
                        builder.setFromOnPauseboolean(true).setFromQuickMode(mIsFromQuickMode);
                        builder.execute();
                    }
                }
            }
        }
        mOnPaused = true;

        // Closes the menu and dropdown only when the activity is really finishing.
        if (isFinishing()) {
            if (mMenu != null) {
                mMenu.close();
            }
            if (mMenuActionProvider != null) {
                mMenuActionProvider.close();
            }
        }
        DeviceInfoUtils.disableSwipeInGestureHome(getApplicationContext(), false);
        unRegisterDisplayChangedListener();
        Log.d(TAG, "[onPause]");
    }

    /**
     * A locked blank memo outside multi-window finishes; the delete itself happens in onDestroy.
     * Subclasses can override.
     */
    protected void doForEmptyMemoOnPause() {
        if (StatusManager.getLockMode().isLock() && !isInMultiWindowMode()) {
            finish();
        }
    }

    /**
     * A locked memo outside multi-window finishes after the save; otherwise the editor stays.
     * fromOnPause true lets the task show the saved toast.
     */
    protected void saveOnPause() {
        SaveTaskBuilder builder = new SaveTaskBuilder();
        boolean isLockMode = StatusManager.getLockMode().isLock();
        if (isLockMode && !isInMultiWindowMode()) {
            builder.setFinishAfterSave(true);
        } else {
            builder.setFinishAfterSave(false);
        }
        builder.setFromOnPauseboolean(true).setFromQuickMode(mIsFromQuickMode);
        builder.execute();
    }

    /**
     * Turns a temporary unlock back into a full lock; other states are untouched.
     */
    private void returnToLockMode() {
        if (StatusManager.getLockMode().isTempUnLock()) {
            StatusManager.setLockMode(StatusManager.LockMode.LOCK);
        }
    }

    /**
     * Back with no panel, guide, bottom bar or search to close ends here, logging the event and
     * saving.
     */
    public void onBackPressedUp() {
        CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Backkey_Save");
        saveBlockedAndFinish();
    }

    /**
     * Shared by back, the save button and the save menu item. It clears transient UI and stops
     * this memo's audio, then handles a blank memo (new: finish; existing: confirm first) or
     * starts a finishing save. Without storage it does nothing and the activity stays.
     */
    protected void saveBlockedAndFinish() {
        disableTransitionExitAnimation();
        mDrawView.clearRecognitionWorkingView();
        mQViewLayout.clearFocus();
        stopAudio();
        if (!StorageUtils.isAvailableStorage()) {
            return;
        }
        if (isEmptyMemo()) {
            if (mIsNewNote) {
                onBlankMemoConfirmed();
            } else {
                mEmptyDialog = showAndGetEmptyDialog();
                mEmptyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mEmptyDialog = null;
                    }
                });
            }
        } else {
            excuteSaveTask();
        }
    }

    /**
     * Stops playback only when the audio manager is playing this memo.
     */
    protected void stopAudio() {
        if (mMemoId == QAudioManager.getMemoId()) {
            QAudioManager.stop();
            QAudioManager.cancelNotification(getApplicationContext());
        }
    }

    /**
     * Stores the task in mSaveTask before running it, so a second tap or onPause does not start
     * another save; onPostExecute clears it. fromOnPause false makes the task return RESULT_OK.
     */
    protected void excuteSaveTask() {
        if (mSaveTask == null) {
            mSaveTask = new SaveTaskBuilder();
            SaveTaskBuilder builder = (SaveTaskBuilder) mSaveTask;
            builder.setFinishAfterSave(true).setFromOnPauseboolean(false);
            builder.setFromQuickMode(mIsFromQuickMode);
            builder.execute();
        }
    }

    /**
     * Starts the finishing save used for a move to Trash, unless a save is already running.
     */
    private void saveMemoForMoveCategory() {
        if (mSaveTask == null) {
            SaveTaskBuilder builder = makeSaveBuilderForMove();
            builder.execute();
            mSaveTask = builder;
        }
    }

    /**
     * Protected so subclasses can change how the move save is built.
     */
    protected SaveTaskBuilder makeSaveBuilderForMove() {
        return new SaveTaskBuilder().setFinishAfterSave(true).setFromOnPauseboolean(false);
    }

    /**
     * Called back by MainProcessing after lockMemo; returns RESULT_OK and closes.
     */
    @Override
    public void onLockFinished(long id) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public TextToolbar getTextToolbar() {
        return mBottomLayout == null ? null : mBottomLayout.getTextToolbar();
    }

    /**
     * Lets long-image views release resources before a save.
     */
    public void reduceResources() {
        if (mLongImageMediator != null) {
            mLongImageMediator.reduceResources();
        }
    }

    protected void showProcessingSavingDialog() {
        Log.d(TAG, "[showProcessingSavingDialog]");
        showProcessingDialog(getString(R.string.saving));
    }

    protected void showSavedToToast() {
        Resources resources = getApplicationContext().getResources();
        String text = resources.getString(R.string.saved_to,
                resources.getString(R.string.app_name));
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void showSavedToast() {
        Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
    }

    /**
     * After a save, a move to Trash broadcasts the move. Otherwise the first save of a new or
     * widget memo sends MEMO_UPDATE_NEW (with the widget value when it is 0 or more) and later
     * saves send MEMO_UPDATE, each carrying channel, id and category to widgets and to PenPrime.
     */
    private void savedSendBroadcast() {
        if (mIsMovedToTrash) {
            long[] memoIds = new long[1];
            memoIds[0] = mCurrentMemo.getId();
            MemoChangeBroadcast.sendMoveMemo(getApplicationContext(), memoIds,
                    CategoryUtils.getDefaultCategoryId(getApplicationContext(), "Trash"), false);
        } else {
            Intent intent;
            if ((mIsNewNote || (mIsNewMemoFromWidgetId >= 0)) && !mIsSendNewMemoMessage) {
                intent = new Intent("com.lge.qmemoplus.action.MEMO_UPDATE_NEW");
                if (mIsNewMemoFromWidgetId >= 0) {
                    intent.putExtra("new_memo_widget", mIsNewMemoFromWidgetId);
                }
                mIsSendNewMemoMessage = true;
            } else {
                intent = new Intent("com.lge.qmemoplus.action.MEMO_UPDATE");
            }
            intent.putExtra("CHANNEL", getChannel());
            intent.putExtra("memo_id", mMemoId);
            intent.putExtra("category_id", mCurrentMemo.getCategoryId());
            MemoChangeBroadcast.sendIntentToWidgets(this, intent);
            MemoChangeBroadcast.sendIntentToPenPrime(this, intent);
        }
    }

    /**
     * Routes results to the attach manager, the lock flow, the reminder location or the notice
     * helper by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "[onActivityResult] " + requestCode + ", result : " + resultCode);
        // Codes 0 to 6 go to the attach manager. Lock mode returns from its temporary unlock,
        // cancelled results stop here, and a locked popup-window editor finishes instead of
        // attaching.
        if (requestCode >= 0
                && requestCode <= 6) {
            returnToLockMode();
            if (resultCode != RESULT_OK) {
                return;
            }
            if (DeviceInfoUtils.isPopupWindows(mContext) && StatusManager.getLockMode().isLock()) {
                finish();
                StatusManager.setLockMode(StatusManager.LockMode.LOCK);
                return;
            }
            mAttachManager.attachForActivityResult(requestCode, intent);
        } else if (requestCode == CommonUiConstant.REQ_CODE_SET_LOCK) {
            if (resultCode != RESULT_OK) {
                return;
            }
            setLockMode(PreSaveBeforeActionTask.ACTION_MODE_LOCK);
        } else if (requestCode == 10009) {
            if (resultCode == RESULT_OK) {
                if (mBottomLayout != null) {
                    ReminderManager.getInstance(this).refreshCurrentLocation();
                }
            }
        } else if (requestCode == CommonUiConstant.REQ_CODE_EULA || requestCode == CommonUiConstant.REQ_CODE_KCC_POLICY) {
            if (mNoticeUiHelper != null) {
                mNoticeUiHelper.onActivityResult(requestCode, resultCode, intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Releases views, receivers, dialogs and clients, and deletes the memo if it is still blank.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQViewLayout.clearHighlightsListInfo();

        getActionBar().setCustomView(null);

        dismissProcessingDialog();
        if (mHelpGuidePopup != null) {
            mHelpGuidePopup.dismiss();
            mHelpGuidePopup = null;
        }
        // A memo still blank at this point is deleted with SyncManager's logical-delete setting,
        // unless a restart is pending that will reopen it.
        if (mCurrentMemo != null) {
            if (isEmptyMemo() && !mRestartSelfReserved) {
                MemoDeleteManager deleteManager = new MemoDeleteManager(getApplicationContext(), true);
                deleteManager.deleteMemo(mMemoId, SyncManager.isLogicalDelete());
            }
        }
        if (mEditorFragment != null) {
            mEditorFragment.dispose();
        }
        stopAudio();
        if (mAudioNotiCancelCallback != null) {
            getApplication().unregisterActivityLifecycleCallbacks(mAudioNotiCancelCallback);
            mAudioNotiCancelCallback = null;
        }
        // Unchecking runs the change listener, which releases the gesture and one-hand blocks.
        if (mHomeTouchLockButton != null) {
            mHomeTouchLockButton.setChecked(false);
        }
        if (mGoogleApiClient != null && (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())) {
            mGoogleApiClient.disconnect();
        }
        if (mSDCardEjectReceiver != null) {
            unregisterReceiver(mSDCardEjectReceiver);
            mSDCardEjectReceiver = null;
        }
        if (mQGuideLayout != null) {
            mQGuideLayout.dispose();
        }

        if (mEmptyDialog != null) {
            if (mEmptyDialog.isShowing()) {
                mEmptyDialog.dismiss();
            }
            mEmptyDialog = null;
        }
        Log.d(TAG, "[onDestroy]");
        unregisterBroadcastReceivers();
        if (mPenManager != null) {
            mPenManager.disposeWorkBitmaps();
        }
    }

    /**
     * Removes the wearable, panel and audio receivers registered during creation.
     */
    private void unregisterBroadcastReceivers() {
        if (mWearableReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mWearableReceiver);
            mWearableReceiver = null;
        }
        if (mPanelRefreshReceiver != null) {
            unregisterReceiver(mPanelRefreshReceiver);
        }

        QAudioManager.unregistBroadcastReceiver(getApplicationContext());
    }

    /**
     * Blank means no browser URL, location, reminder text or weather, no objects in the view
     * layout, no strokes, and no sync in progress. A missing memo counts as blank.
     */
    protected boolean isEmptyMemo() {
        if (mCurrentMemo == null) {
            return true;
        }

        return TextUtils.isEmpty(mCurrentMemo.getBrowserUrl())
                && TextUtils.isEmpty(mCurrentMemo.getLocation())
                && TextUtils.isEmpty(mCurrentMemo.getReminderText())
                && TextUtils.isEmpty(mCurrentMemo.getWeather())
                && mQViewLayout.isEmpty()
                && mDrawView.isEmpty()
                && !mIsLoadBlocking;
    }

    /**
     * Asks before closing an existing memo that has become blank; OK finishes, and onDestroy then
     * deletes it.
     */
    private android.app.Dialog showAndGetEmptyDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(R.string.blank_memo_dialog);
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                onBlankMemoConfirmed();
            }
        });
        return alertDialogBuilder.show();
    }

    /**
     * Locked memos return RESULT_OK before finishing; subclasses can override.
     */
    protected void onBlankMemoConfirmed() {
        if (StatusManager.getLockMode().isLock()) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Handles an item id from the menu action provider. In multi-window mode the keyboard is
     * hidden before any item runs.
     */
    private void actionMenuItem(int id) {

        if (isInMultiWindowMode()) {
            mQViewLayout.hideSoftInput();
            mBottomLayout.onMenuDropDownShowing(mEditorToolbar.getTextButton().isSelected());
        }

        switch (id) {
            case 0:
                saveBlockedAndFinish();
                break;
            case 1:
                // Delete, share and search close the easy-insert panel first.
                insertLayoutChecker();
                showDeleteDialog();
                break;
            case 2:
                actionInsert();
                break;
            case 3:
                insertLayoutChecker();
                actionShare();
                break;
            case 4:
                mQViewLayout.hideSoftInput();
                mBottomLayout.onMenuDropDownShowing(mEditorToolbar.getTextButton().isSelected());
                changeCategory();
                break;
            case 5:
                actionLock();
                break;
            case 6:
                actionUnlock();
                break;
            case 7:
                showPaperStyleDialog();
                break;
            case 8:
                actionAutolink();
                break;
            case 9:
                mUndoRedoManager.undo();
                break;
            case 10:
                mUndoRedoManager.redo();
                break;
            case 11:
                // Leaves handwriting-to-text conversion, selects text and enters text mode 200 ms
                // later through the toolbar's handler.
                mDrawView.setDrawToTextConvertMode(false);
                mEditorToolbar.setButtonSelected(ToolBarConfig.TEXT);
                mEditorToolbar.postDelayed(() -> textModeSelect(true), 200);
                break;
            case 12:
                Intent intent = new Intent(this, SettingsPenSoundActivity.class);
                startActivity(intent);
                break;
            case 13:
                insertLayoutChecker();
                setSearchMode(true).withSearchFocus();
                break;
            case 14:
                // Toggles pen-only drawing, then refreshes the drawing mode of the fragment, draw
                // view and touch layout.
                switchPenMode();
                mEditorFragment.onPenModeChanged();
                mDrawView.getDrawingMode();
                mTouchLayout.getDrawingMode();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles autolink on the stored memo, then finishes and reopens through the action matching
     * the memo kind (panel, locked or normal) with "extra_changed_autolink" set.
     */
    private void actionAutolink() {

        if (mCurrentMemo.getIsAutoLinked() == DataConstant.Memo.AUTOLINK_STATUS_LINKED) {
            mCurrentMemo.setIsAutoLinked(DataConstant.Memo.AUTOLINK_STATUS_UNLINKED);
        } else {
            mCurrentMemo.setIsAutoLinked(DataConstant.Memo.AUTOLINK_STATUS_LINKED);
        }
        MemoFacade mfacade = new MemoFacade(this);
        mfacade.updateMemo(mCurrentMemo, false);
        finish();
        Intent i;
        if (mIsPanelMemo) {
            i = new Intent("com.lge.qmemoplus.action.OPEN_PANEL");
        } else if (mCurrentMemo.getIsLocked() == DataConstant.Memo.LOCK_STATUS_LOCKED) {
            i = new Intent("com.lge.qmemoplus.action.OPEN_LOCK_MEMO");
        } else {
            i = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR");
        }
        i.putExtra("memo_id", mMemoId);
        i.putExtra("extra_changed_autolink", true);
        overridePendingTransition(0, 0);
        startActivity(i);
    }

    /**
     * Looks up the view layout again and records its size; gesture navigation is rechecked when
     * focus returns.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logd.d(TAG, "[onWindowFocusChanged] has " + hasFocus);
        mQViewLayout = (QViewLayout) findViewById(R.id.q_object_manager);
        pointX = mQViewLayout.getWidth();
        pointY = mQViewLayout.getHeight();
        if (mGestureNavigationManager != null && hasFocus) {
            mGestureNavigationManager.checkDisalbeGestureNavNeed();
        }
    }

    /**
     * Opens the easy-insert panel. It marks insertFlag, hides the keyboard, unchecks and hides the
     * lock button (recording it was on) and the touch margin, waits 100 ms, tints the frame with
     * the meta-info color mixed with the default memo color, and replaces the frame's fragment.
     */
    private void actionInsert() {
        if (StorageUtils.isStorageFullAndShowDialog(102400, this)) {
            return;
        }

        if (!mPrefs.getBoolean("insertFlag", false)) {
            mPrefsEditor = mPrefs.edit();
            mPrefsEditor.putBoolean("insertFlag", true);
            mPrefsEditor.apply();
        }

        mQViewLayout.hideSoftInput();
        mBottomLayout.onMenuDropDownShowing(mEditorToolbar.getTextButton().isSelected());

        if (mHomeTouchLockButton != null) {
            if (mHomeTouchLockButton.isChecked()) {
                mHomeTouchLockButton.setChecked(false);
                mIsHomeTouchLockStatus = true;
            }
            mHomeTouchLockButton.setVisibility(View.GONE);
            if (mTouchMarginView != null) {
                mTouchMarginView.setVisibility(View.GONE);
            }
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int bgColor = mContext.getColor(R.color.meta_info_background);
        int color = MemoColorManager.instance(mContext).getMemoDefaultColor();
        bgColor = DesignUtils.changeRGB(bgColor, color);

        if (mFrameLayout != null) {
            mFrameLayout.setVisibility(View.VISIBLE);
            mFrameLayout.setBackgroundColor(bgColor);
        }
        mFragmentManager = getFragmentManager();
        mFragTransaction = mFragmentManager.beginTransaction();
        mEasyInsertFragment = new EasyInsertFragment(mAttachManager, mBottomLayout);
        mFragTransaction.replace(R.id.easy_insert_frame,  mEasyInsertFragment);
        mFragTransaction.commit();
    }

    /**
     * Shows or hides the easy-insert frame when it exists.
     */
    public void frameLayoutVisible(boolean boolValue) {
        if (mFrameLayout != null) {
            if (!boolValue) {
                mFrameLayout.setVisibility(View.GONE);
            } else {
                mFrameLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops audio and hides input, checks storage, restores the lock button for drawing, then
     * opens the share dialog.
     */
    private void actionShare() {
        QAudioManager.stop();
        mQViewLayout.hideSoftInput();
        mBottomLayout.onMenuDropDownShowing(mEditorToolbar.getTextButton().isSelected());

        if (StorageUtils.isStorageFullAndShowDialog(102400, this)) {
            return;
        }

        showHomeTouchLockButton();

        showShareDialog();
    }

    private void actionLock() {
        // Sync checking
        if (isSyncingStatus()) {
            // Do nothing
            return;
        }

        // Refused while a sync is active; isSyncingStatus shows the toast.
        lockMemoWithPanelCheck();
    }

    private void actionUnlock() {
        // Sync checking
        if (isSyncingStatus()) {
            // Do nothing
            return;
        }

        setLockMode(PreSaveBeforeActionTask.ACTION_MODE_UNLOCK);
    }

    /**
     * Dialog is displayed only when current memo is panel memo
     */
    private void lockMemoWithPanelCheck() {
        if (mIsPanelMemo) {
            LockPanelMemoDialogHelper.showAndGetLockDialog(this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            lockMemoIfExistPrivacyLock();
                            dialog.dismiss();
                        }
                    });
        } else {
            lockMemoIfExistPrivacyLock();
        }
    }

    /**
     * Asks ContentResolver whether sync is running for the app's provider on the stored account,
     * typed "com.google"; if so, shows the in-progress toast.
     */
    private boolean isSyncingStatus() {
        //Check current sync active status
        Account account = new Account(AccountManager.getAccount(), "com.google");
        boolean isActive = ContentResolver.isSyncActive(account, "com.lge.qmemoplus.provider");
        if (isActive) {
            Log.d(TAG, "sync is now active status");
            // sync is in progress, display toast and return
            Toast.makeText(this, R.string.sync_in_progress, Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    /**
     * Without a privacy lock set up, the setup screen opens and the lock resumes in
     * onActivityResult with REQ_CODE_SET_LOCK; otherwise the memo is locked now.
     */
    private void lockMemoIfExistPrivacyLock() {
        if (!PrivacyLock.existLock(getApplicationContext())) {
            PrivacyLock.startSetLock(this, CommonUiConstant.REQ_CODE_SET_LOCK, true);
        } else {
            setLockMode(PreSaveBeforeActionTask.ACTION_MODE_LOCK);
        }
    }

    /**
     * Stops audio, then saves through PreSaveBeforeActionTask, which locks or unlocks once the
     * save is done.
     */
    private void setLockMode(int mode) {
        QAudioManager.stop();
        QAudioManager.cancelNotification(getApplicationContext());
        mSaveTask = new PreSaveBeforeActionTask(mode);
        mSaveTask.execute();
    }

    /**
     * Wraps the current memo in a one-item list for MainProcessing, which calls onLockFinished
     * here when done.
     */
    private void lockMemo(boolean isLock) {
        ArrayList<Memo> memoList = new ArrayList<>();
        memoList.add(mCurrentMemo);
        mMainProcessing.lockMemo(memoList, isLock, true, this);
    }

    /**
     * Flips pen-only drawing. The wanted lock state becomes the new pen-only value; for example,
     * pen-only true gives lock false and pen-only turns false. The button shows that state in
     * drawing mode outside freeform; otherwise it is unchecked and hidden.
     */
    private void switchPenMode() {
        boolean isPenOnly = DeviceInfoUtils.isEnableDrawWithOnlyPen(this);
        mSavedHomeTouchLockButtonStatus = !isPenOnly;
        isPenOnly = !isPenOnly;
        if (!mEditorToolbar.getTextButton().isSelected() && !DeviceInfoUtils.isFreeformMode(this)) {
            mHomeTouchLockButton.setChecked(mSavedHomeTouchLockButtonStatus);
            mHomeTouchLockButton.setVisibility(View.VISIBLE);
        } else {
            mHomeTouchLockButton.setChecked(false);
            mHomeTouchLockButton.setVisibility(View.GONE);
        }
        DeviceInfoUtils.setEnableDrawWithOnlyPen(this, isPenOnly);
    }

    /**
     * Builds the toolbar and wires its buttons to mode changes, save, capture and clear-all, then
     * applies the launch mode.
     */
    private void setCustomActionBar() {

        buildCustomActionBar();
        mPaletteSet = mEditorToolbar.getPaletteSet();

        //Editor toolbar listener
        mEditorToolbar.setOnEditorToolbarListener(new EditorToolbar.OnEditorToolbarListener() {

            // Undo and redo close the guide so it does not point at a view that changed.
            @Override
            public void onUndoButtonSelect() {
                mQGuideLayout.end();
            }

            @Override
            public void onRedoButtonSelect() {
                mQGuideLayout.end();
            }

            @Override
            public void onShareButtonSelect() {
            }

            @Override
            public void onTextButtonSelect(boolean needsInputChecker) {
                // Text mode re-enables both scroll views and leaves handwriting conversion.
                QVerticalScrollView.enable();
                QHorizontalScrollView.enable();
                mDrawView.setDrawToTextConvertMode(false);
                textModeSelect(true, needsInputChecker);
            }

            @Override
            public void onPenButtonSelect() {
                // Pen, favorite, eraser and scratch eraser share one path: drawing mode with the
                // pen selector shown.
                mDrawView.setDrawToTextConvertMode(false);
                drawingModeSelect();
                toggleSelectorLayout(true);
            }

            @Override
            public void onFavoriteButtonSelect() {
                mDrawView.setDrawToTextConvertMode(false);
                drawingModeSelect();
                toggleSelectorLayout(true);
            }

            @Override
            public void onEraserButtonSelect() {
                mDrawView.setDrawToTextConvertMode(false);
                drawingModeSelect();
                toggleSelectorLayout(true);
            }

            @Override
            public void onScratchEraserButtonSelect() {
                mDrawView.setDrawToTextConvertMode(false);
                drawingModeSelect();
                toggleSelectorLayout(true);
            }

            @Override
            public void onClearAllSelect() {
                // Once the stored flag is true, clear-all runs without asking.
                PreferenceManager preferenceManager = new PreferenceManager(EditorActivity.this);
                boolean show = preferenceManager.getData("DO_NOT_SHOW_CLEAR_ALL_DIAG", false);
                if (show) {
                    mDrawView.clear(false, true);
                } else {
                    showClearAllDialog();
                }

            }

            // Builds the confirm dialog from platform layout resources by id; the "do not show
            // again" box starts checked, and OK stores the flag only if it stays checked.
            private void showClearAllDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
                LayoutInflater inflater = LayoutInflater.from(EditorActivity.this);
                View view = inflater.inflate(33751061, null);
                LinearLayout content = (LinearLayout) view.findViewById(android.R.id.content);
                View titleView = inflater.inflate(33751045, content, false);
                View checkBoxView = inflater.inflate(33751052, content, false);
                content.addView(titleView);
                content.addView(checkBoxView);

                TextView titleTextView = (TextView) titleView.findViewById(android.R.id.text1);
                titleTextView.setText(R.string.clear_all_confirm);

                final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(android.R.id.checkbox);
                checkBox.setText(R.string.do_not_show_this_again);
                checkBox.setChecked(true);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                builder.setView(view);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (checkBox.isChecked()) {
                            PreferenceManager preferenceManager = new PreferenceManager(EditorActivity.this);
                            preferenceManager.putData("DO_NOT_SHOW_CLEAR_ALL_DIAG", true);
                        }
                        mDrawView.clear(false, true);
                    }
                });
                builder.create().show();
            }

            @Override
            public boolean onLassoButtonSelect() {
                // Lasso uses drawing mode but hides the pen selector.
                mDrawView.setDrawToTextConvertMode(false);
                drawingModeSelect();
                toggleSelectorLayout(false);
                return true;
            }

            @Override
            public boolean onCropButtonSelect() {
                return false;
            }

            @Override
            public void onSaveButtonSelect() {
                mQGuideLayout.end();
                saveBlockedAndFinish();
            }

            @Override
            public void onConvertFontButtonSelect() {
                // Font conversion switches the draw view to converting strokes into text while in
                // drawing mode.
                mDrawView.setDrawToTextConvertMode(true);
                drawingModeSelect();
            }

            @Override
            public void onConvertFontLassoButtonSelect() {
            }

            @Override
            public void onInstantCaptureButtonSelect() {
                Logd.d(TAG, "[onInstantCaptureButtonSelect] clicked");
                // Captures the screen and attaches the resulting image to the memo.
                Uri fileUri = ScreenCaptureUtil.screenshot(mContext);
                Logd.d(TAG, "[onInstantCaptureButtonSelect] fileUri : " + fileUri);

                boolean hasAttached = mAttachManager.attachInnerImage(fileUri);
                Log.d(TAG, "onInstantCaptureButtonSelect] attached : " + hasAttached);
            }

            @Override
            public void onMenuClick() {
            }
        });

        // In search mode the search back button leaves search; otherwise it saves and finishes
        // like back.
        mEditorToolbar.setOnSearchBackListener(() -> {
                    if (mIsSearchMode || mIsSearchModeByLaunching) {
                        mIsSearchModeByLaunching = false;
                        setSearchMode(false);
                    } else {
                        mQGuideLayout.end();
                        saveBlockedAndFinish();
                    }
                }
        );

        // Applies the launch action's mode, then lets the bottom layout query the toolbar's state.
        setInitialEditorMode();
        mBottomLayout.setEditorStatusChecker(mEditorToolbar);
    }

    /**
     * Puts the toolbar into the action bar's custom view at full width with no content insets,
     * rebuilding it first if it was never created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        //Check if toolbar is null, recreate again
        if (mEditorToolbar == null) {
            Log.d(TAG, "[onCreateOptionsMenu] mEditorToolbar is null");
            setCustomActionBar();
        }

        actionBar.setCustomView(mEditorToolbar, params);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsRelative(0, 0);

        mMenu = menu;
        getMenuInflater().inflate(R.menu.editor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Attaches the dropdown provider and hides the menu button in search mode.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_button);
        item.setActionProvider(mMenuActionProvider);
        item.setTitleCondensed(item.getTitle() + " " + getString(R.string.button));
        if (mIsSearchMode) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The menu button refreshes the provider with current state; other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_button) {
            return super.onOptionsItemSelected(item);
        }

        onMenuButtonSelected(isEmptyMemo());
        CommonUtils.addMLTLog(this.getApplicationContext(), "Qmemo_Toolbar", "Menu");
        return true;
    }

    /**
     * Gives the provider the category, blank state, channel and the undo, redo and text button
     * visibilities, from which it builds the dropdown.
     */
    protected void onMenuButtonSelected(boolean isEmpty) {
        mMenuActionProvider.setCurrentInfo(
                mCurrentMemo.getCategoryId(),
                isEmpty,
                getChannel(),
                mEditorToolbar.getUndoButton().getVisibility(),
                mEditorToolbar.getRedoButton().getVisibility(),
                mEditorToolbar.getTextButton().getVisibility());
        mQGuideLayout.end();
    }

    /**
     * Build action bar for custom toolbar
     */
    private void buildCustomActionBar() {
        // The toolbar comes from EditorToolbarHolder for the current layout type. Its own menu
        // button is hidden because the action bar menu item replaces it.
        Context actionbarContext = getActionBar().getThemedContext();

        mEditorToolbar = EditorToolbarHolder.getEditorToolbar(this, actionbarContext,
                mIsTabletLayout, mPenManager, mUndoRedoManager);
        mEditorToolbar.resetSelected(new EditorToolbar.OnResetCallback() {
            @Override
            public void onResetToPen() {
                Logd.d(TAG, "onResetToPen");
                Handler handler = new Handler();
                handler.post(() -> EditorActivity.this.mDrawView.requestFocus());
            }

            @Override
            public void onResetToText() {
                Logd.d(TAG, "onResetToText");
            }
        });

        if (mIsTabletLayout) {
            boolean needInflate = false;

            // The stub is inflated once: no stub yet, or an inflated id of -1, triggers inflation,
            // and later rebuilds reuse the selector.
            if (mPenSelectorStub == null || mPenSelectorStub.getInflatedId() == -1) {
                needInflate = true;
            }

            // if not re-inflated, just init penManager
            if (needInflate) {
                mPenSelectorStub = findViewById(R.id.pen_tablet);
                mPenSelectorLayout = (PenSelectorLayout) mPenSelectorStub.inflate();
                mPenSelectorLayout.setPenManager(mPenManager);
                ((TabletEditorToolbar)mEditorToolbar).setPenSelectorLayout(mPenSelectorLayout);

                // show selector layout after inflating stub layout
                toggleSelectorLayout(true);
            } else {
                mPenSelectorLayout.setPenManager(mPenManager);
                ((TabletEditorToolbar)mEditorToolbar).setPenSelectorLayout(mPenSelectorLayout);
            }

            if (isInMultiWindowMode()) {
                // Converts the window width from dp to px, for example 600 dp at density 2.0 gives
                // 1200 px, and scales the selector to it.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        getResources().getConfiguration().screenWidthDp,
                        getResources().getDisplayMetrics());
                scalePenSelectorLayout(size);
            }
        }

        mEditorToolbar.getMenuButton().setVisibility(View.GONE);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Reattaches the rebuilt toolbar to the action bar after a layout type change.
     */
    private void changedToolbar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        actionBar.setCustomView(mEditorToolbar, layoutParams);
        ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsRelative(0, 0);
    }

    /**
     * Actions for text editing
     */
    private void doTextModeSelect(boolean needFocus, boolean setHandwriting) {
        Logd.d(TAG, "textmode select. needFocus : " + needFocus + ", setHandwriting : " + setHandwriting);
        mQGuideLayout.end();

        mTouchManager.setMode(TouchManager.Mode.EDITOR);
        mQViewLayout.setTextEditMode();

        // Text edit mode needs focus to actually land on text; otherwise the bottom bar shows
        // viewer mode.
        if (needFocus && mQViewLayout.requestFocusOnText(setHandwriting)) {
            mBottomLayout.setTextEditMode();

            if (mTouchMarginView != null) {
                mTouchMarginView.setVisibility(View.GONE);
            }
        } else {
            mBottomLayout.setViewerMode();
        }

        mQViewLayout.setEnabledOnEveryCheckboxHandler(true);
        toggleSelectorLayout(false);

        // Hide lock button & unlock for other mode except drawing mode.
        if (mHomeTouchLockButton != null) {
            if (mHomeTouchLockButton.isChecked() && !DeviceInfoUtils.isFreeformMode(this)) {
                // The unlock toast shows only if the lock was on and the window is not freeform.
                Toast.makeText(this, R.string.sp_home_touch_buttons_unlocked, Toast.LENGTH_SHORT).show();
            }
            mHomeTouchLockButton.setChecked(false);
            mHomeTouchLockButton.setVisibility(View.GONE);
        }

        // Hide touch margin if editor mode
        if (mTouchMarginView != null) {
            mTouchMarginView.setVisibility(View.GONE);
        }
    }

    /**
     * Both overloads funnel into doTextModeSelect; this one never sets handwriting.
     */
    private void textModeSelect(boolean needFocus) {
        doTextModeSelect(needFocus, false);
    }

    private void textModeSelect(boolean needFocus, boolean setHandwriting) {
        doTextModeSelect(needFocus, setHandwriting);
    }

    /**
     * Switches to drawing mode: DRAW touch mode, keyboard hidden, checkbox handlers off, focus on
     * the draw view. The lock button is restored 100 ms later with its wanted state, with a toast
     * when that differs from the checkbox.
     */
    private void drawingModeSelect() {
        mQGuideLayout.end();

        mTouchManager.setMode(TouchManager.Mode.DRAW);
        mBottomLayout.setDrawingMode();
        mQViewLayout.setDrawingMode();
        mQViewLayout.hideSoftInput();

        mQViewLayout.setEnabledOnEveryCheckboxHandler(false);
        mDrawView.requestFocus();

        if (mHomeTouchLockButton != null && !DeviceInfoUtils.isFreeformMode(this)) {
            mParentLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Restore the saved lock state of the button
                    mHomeTouchLockButton.setVisibility(View.VISIBLE);
                    if (mHomeTouchLockButton.isChecked() != mSavedHomeTouchLockButtonStatus) {
                        Toast.makeText(EditorActivity.this, mSavedHomeTouchLockButtonStatus ?
                                R.string.sp_home_touch_buttons_locked : R.string.sp_home_touch_buttons_unlocked,
                                Toast.LENGTH_SHORT).show();
                    }
                    mHomeTouchLockButton.setChecked(mSavedHomeTouchLockButtonStatus);
                    showNaviLockHelpGuide(0);
                }
            }, 100L);
        }

        // Show touch margin if draw mode
        if (mTouchMarginView != null) {
            mTouchMarginView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Make pen selector layout shown or hidden, only for tablet layout.
     * On other layouts the pen selector is hidden.
     *
     * @param show
     *            true for all pen selector views are shown
     */
    protected void toggleSelectorLayout(boolean show) {
        final View penSelectorShadow = findViewById(R.id.penSelectorShadow);
        final View penSelectorWrapper = findViewById(R.id.penSelectorWrapper);

        // phone
        if (!mIsTabletLayout) {
            // Off tablet layout the selector is hidden whenever it is visible, whatever show says.
            if (mPenSelectorLayout != null
                    && View.VISIBLE == mPenSelectorLayout.getVisibility()) {
                mPenSelectorLayout.setVisibility(View.GONE);
                penSelectorShadow.setVisibility(View.GONE);
                penSelectorWrapper.setVisibility(View.GONE);
            }
            return;
        }

        // tablet
        if (show && View.GONE == mPenSelectorLayout.getVisibility()) {
            // On tablets, show only takes effect when the selector is gone; calling it while
            // visible hides it.
            penSelectorShadow.setVisibility(View.VISIBLE);
            mPenSelectorLayout.setVisibility(View.VISIBLE);
            penSelectorWrapper.setVisibility(View.VISIBLE);

            penSelectorWrapper.bringToFront();
            mPenSelectorLayout.bringToFront();
            penSelectorShadow.bringToFront();
        } else {
            mPenSelectorLayout.setVisibility(View.GONE);
            penSelectorShadow.setVisibility(View.GONE);
            penSelectorWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Force mode if new note is 'Text' or 'Pen'
     */
    private void setInitialEditorMode() {
        String action = getIntent().getAction();
        // A "showIME" extra or the text action forces text mode. The pen action, or one specific
        // carrier model check, forces pen mode only on non-tablets, since tablets get pen mode
        // from setTabletEditorMode.
        if (getIntent().getBooleanExtra("showIME", false)
                || "com.lge.qmemoplus.action.OPEN_EDITOR_TEXT".equals(action)) {
            mEditorToolbar.setButtonSelected(ToolBarConfig.TEXT);
            textModeSelect(true);
        } else if ("com.lge.qmemoplus.action.OPEN_EDITOR_PEN".equals(action)) {
            if (!DeviceInfoUtils.isTablet()) {
                forcePenMode();
            }
        } else if (SystemPropertyInfoUtils.isSoftBankModel()) {
            if (!DeviceInfoUtils.isTablet()) {
                forcePenMode();
            }
        }
    }

    /**
     * Shares the memo with its current views and change flags so the share output matches what is
     * on screen.
     */
    private void showShareDialog() {
        ShareInEditor defaultShareInEditor = new ShareInEditor(this, mCurrentMemo,
                mIsAdditionalChanged, mIsChangedAutoLink, mQViewLayout,
                mDrawView, mQVerticalScrollView, mParentLayout, mBottomLayout);

        defaultShareInEditor.showShareAsDialog();
    }

    private void showDeleteDialog() {
        // Check this note is in trash already.
        long trashId = CategoryUtils.getDefaultCategoryId(
                getApplicationContext(), "Trash");
        // Locked memos and memos already in Trash are deleted outright; others move to Trash
        // through a finishing save. The title says "permanently" in the first case.
        final boolean isTrashFolder = (mCurrentMemo.getCategoryId() == trashId);
        final boolean isLock = StatusManager.getLockMode().isLock();

        android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Tells the delete manager whether the memo existed before this session.
                boolean isExitingNote = !mIsNewNote;
                if (isLock || isTrashFolder) {
                    MemoDeleteManager memoDeleteManager = new MemoDeleteManager(
                            getApplicationContext(), isExitingNote);
                    memoDeleteManager.deleteMemo(mCurrentMemo, SyncManager.isLogicalDelete());
                    mIsDeleted = true;

                    Toast.makeText(EditorActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                    mEditorToolbar.saveToolbarSettings();
                    // The memo's color becomes the default color for new memos.
                    MemoColorManager.instance(getApplicationContext())
                            .setMemoDefaultColor(mCurrentMemo.getColor());

                    if (StatusManager.getLockMode().isLock()) {
                        setResult(RESULT_OK);
                    }
                    finish();
                    onDeleteFinished(true);
                } else {
                    mIsMovedToTrash = true;
                    saveMemoForMoveCategory();
                    onDeleteFinished(false);
                }
            }
        };

        String contentStr = getString(R.string.delete_this_memo);
        MemoDeleteManager.showDeleteDialog(this,
                isLock || isTrashFolder ? getString(R.string.delete_memo_permanently) : contentStr,
                R.string.cancel, R.string.delete, listener);
    }

    /**
     * get custom view for changing the paper style
     */
    private View getPaperStyleView() {
        // The three buttons stand for plain, lined and texture paper. A click writes style and
        // color into mCurrentMemo only; OK in the dialog applies them to the views and Cancel
        // restores them from the touch layout.
        View content = android.view.View.inflate(this, R.layout.dialog_paperstyle_view, null);
        ImageButton style1 = (ImageButton) content.findViewById(R.id.paper_style_button1);
        ImageButton style2 = (ImageButton) content.findViewById(R.id.paper_style_button2);
        ImageButton style3 = (ImageButton) content.findViewById(R.id.paper_style_button3);
        LinearLayout colorPickerContainer = (LinearLayout) content.findViewById(R.id.color_picker_container);
        ViewStub colorPickerStub;

        if (mTouchLayout.getPaperStyle() == DataConstant.Memo.MEMO_STYLE_LINE) {
            style2.setSelected(true);
            colorPickerContainer.setVisibility(View.VISIBLE);
        } else if (mTouchLayout.getPaperStyle() == DataConstant.Memo.MEMO_STYLE_TEXTURE) {
            style3.setSelected(true);
            colorPickerContainer.setVisibility(View.GONE);
        } else {
            style1.setSelected(true);
            colorPickerContainer.setVisibility(View.VISIBLE);
        }

        style1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                style1.setSelected(true);
                style2.setSelected(false);
                style3.setSelected(false);
                mCurrentMemo.setStyle(DataConstant.Memo.MEMO_STYLE_NONE);
                mCurrentMemo.setColor(((ColorDrawable) style1.getBackground()).getColor());
                colorPickerContainer.setVisibility(View.VISIBLE);
            }
        });

        style2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                style1.setSelected(false);
                style2.setSelected(true);
                style3.setSelected(false);
                mCurrentMemo.setStyle(DataConstant.Memo.MEMO_STYLE_LINE);
                mCurrentMemo.setColor(((ColorDrawable) style2.getBackground()).getColor());
                colorPickerContainer.setVisibility(View.VISIBLE);
            }
        });

        style3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                style1.setSelected(false);
                style2.setSelected(false);
                style3.setSelected(true);
                mCurrentMemo.setStyle(DataConstant.Memo.MEMO_STYLE_TEXTURE);
                // Texture hides the color picker and stores white.
                mCurrentMemo.setColor(Color.WHITE);
                colorPickerContainer.setVisibility(View.GONE);
            }
        });

        final int[] colorList = MemoColorManager.instance(getApplicationContext()).getMemoColorList();
        final BasicLayoutColorPickerWrapper colorPicker = new BasicLayoutColorPickerWrapper(this);

        if (colorPicker.isSUIInstalled()) {
            colorPickerStub = (ViewStub) content.findViewById(R.id.colorPickerStub);
            colorPicker.setColorPicker(colorPickerStub.inflate());

            // Texture paper, or a color missing from the palette, shows the default memo color in
            // the picker instead.
            int currentPaperColor = mTouchLayout.getPaperColor();
            // Check the texture paper style before checking the paper color
            if (mTouchLayout.getPaperStyle() == DataConstant.Memo.MEMO_STYLE_TEXTURE) {
                currentPaperColor = MemoColorManager.instance(getApplicationContext())
                        .getMemoDefaultColor();
                // Otherwise the paper color needs to be checked if it's in the list
            } else if (!MemoColorManager.instance(getApplicationContext())
                    .isIncludedColorList(currentPaperColor)) {
                currentPaperColor = MemoColorManager.instance(getApplicationContext())
                        .getMemoDefaultColor();
            }
            style1.setBackgroundColor(currentPaperColor);
            style2.setBackgroundColor(currentPaperColor);
            colorPicker.setColorList(colorList, getResources().getStringArray(R.array.paper_color_list));
            // Checks index 0 first, then moves the check to the matching palette entry if there is
            // one.
            colorPicker.setInitialCheckedColorWithoutFeedBack(0);
            colorPicker.setColorToHSBColorSpace(mCustomPaperColor, false);
            colorPicker.setPreviewColor(currentPaperColor);

            for (int i = 0; i < colorList.length; i++) {
                if (currentPaperColor == colorList[i]) {
                    colorPicker.setInitialCheckedColorWithoutFeedBack(i);
                    break;
                }
            }

            colorPicker.setOnColorChangeListener(new OnColorChangedListenerWrapper() {

                /*
                 * While the HSB space is shown, a color that is not in the palette list
                 * is kept as the custom paper color.
                 */

                @Override
                public void onColorChanged(int color) {
                    mCurrentMemo.setColor(color);
                    // custom stays 13 when no palette entry matches. Only then, and only with the
                    // HSB space visible, is the color kept as the custom paper color.
                    int custom = 13;

                    if (colorPicker.getHSBSpaceVisibility()) {
                        for (int i = 0; i < colorList.length; i++) {
                            if (color == colorList[i]) {
                                custom = i;
                            }
                        }
                        if (custom == 13) {
                            mCustomPaperColor = color;
                        }
                    }
                    // For Talkback
                    setPaperColorContentDescription(color);
                    style1.setBackgroundColor(color);
                    style2.setBackgroundColor(color);
                }
            });

        }

        return content;
    }

    /**
     * On OK, a color outside the palette falls back to the default color. The style becomes the
     * default style for new memos, the color the default memo color, and both are applied to the
     * touch layout and bottom bar.
     */
    private void showPaperStyleDialog() {
        AlertDialog.Builder paperStyleDialog = new AlertDialog.Builder(this);
        paperStyleDialog.setTitle(R.string.paper_style);

        paperStyleDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mCurrentMemo.setStyle(mTouchLayout.getPaperStyle());
                mCurrentMemo.setColor(mTouchLayout.getPaperColor());
            }
        });

        paperStyleDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCurrentMemo.setStyle(mTouchLayout.getPaperStyle());
                mCurrentMemo.setColor(mTouchLayout.getPaperColor());
            }
        });

        paperStyleDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int style = mCurrentMemo.getStyle();
                int bgColor = mCurrentMemo.getColor();

                if (!MemoColorManager.instance(getApplicationContext()).isIncludedColorList(bgColor)) {
                    bgColor = MemoColorManager.instance(getApplicationContext()).getMemoDefaultColor();
                }

                if (mPreferenceManager == null) {
                    mPreferenceManager = new PreferenceManager(getApplicationContext());
                }
                mPreferenceManager.putData("memo_default_paper_style", style);

                mTouchLayout.setPaperStyle(style);
                if (style == DataConstant.Memo.MEMO_STYLE_TEXTURE) {
                    mTouchLayout.setPaperTextureBackground();
                } else {
                    mTouchLayout.setPaperColor(bgColor);
                }

                MemoColorManager.instance(getApplicationContext()).setMemoDefaultColor(bgColor);

                mBottomLayout.setPaperStyle(style);
                mBottomLayout.setPaperColor(bgColor);

                CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_PaperStyle",
                        mCurrentMemo.getColor(), "PaperType" + style);

                mParentLayout.invalidate();
                mTouchLayout.invalidate();
            }
        });

        paperStyleDialog.setView(getPaperStyleView());

        mPaperStyleDiag = paperStyleDialog.create();
        mPaperStyleDiag.show();
    }

    /**
     * Locked memos leave multi-window as in the one-argument overload. An open paper-style dialog
     * is resized to 60% of the shorter screen side on tablets and 80% on phones, for example 1440
     * px gives 864 or 1152, and goes back to wrap-content outside multi-window.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration config) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, config);

        if (isInMultiWindowMode && StatusManager.getLockMode().isLock()) {
            setResult(1000);
            finish();
        }

        if (mPaperStyleDiag != null && mPaperStyleDiag.isShowing()) {
            Window diagWindow = mPaperStyleDiag.getWindow();
            if (diagWindow != null) {
                if (isInMultiWindowMode) {
                    if (mIsTablet) {
                        diagWindow.setLayout((int) (DeviceInfoUtils.getRealDeviceMinSize(this) * 0.6),
                                WindowManager.LayoutParams.WRAP_CONTENT);
                    } else {
                        diagWindow.setLayout((int) (DeviceInfoUtils.getRealDeviceMinSize(this) * 0.8),
                                WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                } else {
                    diagWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
        }

        mBottomLayout.changeDialogForMultiWindow();
        updateSystemUiVisibility();
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the lock is on, navigation-bar keys are consumed, the pressed icon from onKeyDown
        // is reset and a "locked" toast shows.
        if (mHomeTouchLockButton != null && mHomeTouchLockButton.isChecked()
                && DeviceInfoUtils.isNavigationBarKey(keyCode)) {
            mHomeTouchLockButton.setButtonDrawable(R.drawable.checkbox_home_touch_buttons_lock);
            if (mToastForHomeTouchButtonsLock == null) {
                mToastForHomeTouchButtonsLock = Toast.makeText(this, R.string.sp_home_touch_buttons_locked,
                        Toast.LENGTH_SHORT);
            }
            mToastForHomeTouchButtonsLock.show();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mMenu!= null) {
                mMenu.performIdentifierAction(R.id.menu_button, 0);
            }
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // The search key opens search only on a non-blank memo that is not already in search.
            if (!mIsSearchMode && !isEmptyMemo()) {
                setSearchMode(true).withSearchFocus();
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Back unwinds one layer per press: the easy-insert panel first (when insertFlag is true),
     * then the guide, then the bottom layout's own handling, then search mode, and finally save
     * and finish.
     */
    @Override
    public void onBackPressed() {
        disableTransitionExitAnimation();

        if(mPrefs.getBoolean("insertFlag", true)){
            mPrefsEditor = mPrefs.edit();
            mPrefsEditor.putBoolean("insertFlag", false);
            mPrefsEditor.apply();
            mFrameLayout.setVisibility(View.GONE);
            // Closing the panel restores the meta-info view for text, or the lock button state for
            // drawing outside freeform.
            if (mTouchManager.getMode() == TouchManager.Mode.EDITOR) {
                mBottomLayout.metaInfoViewLayout(true);
                if (mHomeTouchLockButton != null) {
                    mHomeTouchLockButton.setVisibility(View.GONE);
                }
                if (mTouchMarginView != null) {
                    mTouchMarginView.setVisibility(View.GONE);
                }
            } else {
                mBottomLayout.metaInfoViewLayout(false);
                if (mHomeTouchLockButton != null && !DeviceInfoUtils.isFreeformMode(this)) {
                    mHomeTouchLockButton.setVisibility(View.VISIBLE);
                    mHomeTouchLockButton.setChecked(mSavedHomeTouchLockButtonStatus);
                }
                if (mTouchMarginView != null) {
                    mTouchMarginView.setVisibility(View.GONE);
                }
            }
        } else {
            if(mQGuideLayout.getVisibility() == View.VISIBLE){
                mQGuideLayout.end();
            } else {
                if(mBottomLayout.onBackPressed()) {
                } else {
                    if(mIsSearchMode || mIsSearchModeByLaunching) {
                        mIsSearchModeByLaunching = false;
                        setSearchMode(false);
                    } else {
                        onBackPressedUp();
                    }
                }
            }
        }
    }
    
    /**
     * Closes the easy-insert panel when insertFlag says it is open.
     */
    public void insertLayoutChecker(){
        if(mPrefs.getBoolean("insertFlag", true)){
            mPrefsEditor = mPrefs.edit();
            mPrefsEditor.putBoolean("insertFlag", false);
            mPrefsEditor.apply();
            mFrameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the category picker for this memo; the choice goes to
     * CategoryChangeDialogOnClickListener.
     */
    private void changeCategory() {
        ArrayList<Memo> selectedMemoList = new ArrayList<Memo>();
        selectedMemoList.add(mCurrentMemo);
        mMainProcessing.showCategoryChangeDialog(mCurrentMemo.getCategoryId(), null, selectedMemoList,
                new CategoryChangeDialogOnClickListener());
    }

    @Override
    public void onCopyAll() {
        Log.d(TAG, "onCopyAll called");
        mQViewLayout.onCopyAll();
    }

    /**
     * Reloads objects with the given flag and the drawing for this memo; LoadAsyncTask and the
     * attach task call it from background threads.
     */
    private void loadMemoOnViews(int flag) {
        mQViewLayout.loadMemo(flag);
        getDrawView().load(mMemoId, false);
    }
    
    /**
     * Adds the checkbox once, directly on the decor view, raised with z 1 so it sits above the
     * content.
     */
    private void homeTouchLockButtonInflate() {
        if (mHomeTouchLockButton == null) {
            mHomeTouchLockButton = (CheckBoxForCheckingVisibility) LayoutInflater.from(this).inflate(
                    R.layout.button_toggle_home_touch, null);
            mHomeTouchLockButton.setOnClickListener(mOnClickListenerForSoundEffect);
            mHomeTouchLockButton.setOnCheckedChangeListener(mOnHomeTouchLockButtonCheckedChangeListener);
            updateHomeTouchLockMargin();
            
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.addView(mHomeTouchLockButton);
            
            mHomeTouchLockButton.setZ(1.0f);
        }
    }
    
    /**
     * Start and end margins are the design margin plus the navigation bar size on the start side;
     * the bottom margin is the base plus the bar height for the current rotation. For example, 24
     * + 0 at the sides and 40 + 126 = 166 at the bottom.
     */
    private void updateHomeTouchLockMargin() {
        if (mHomeTouchLockButton == null) {
            return;
        }
        
        Context curContext = DeviceInfoUtils.createDisplayContext(this);
        int displayId = mContext.getDisplay().getDisplayId();

        // Display id 4 reads the window manager from mContext; any other display uses the display
        // context.
        WindowManager windowManager = (WindowManager) (displayId == 4 ? mContext
                : curContext).getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHomeTouchLockButton.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.BOTTOM);
        }
        int startMargin;
        if (SystemPropertyInfoUtils.isEdgeDisplayModel()) {
            startMargin = getResources().getDimensionPixelSize(
                R.dimen.home_touch_lock_button_edge_margin);
        } else {
            startMargin = getResources().getDimensionPixelSize(
                R.dimen.content_foreground_padding_start_end);
        }
        View decorView = getWindow().getDecorView();
        int naviSizeForStartMargin = DeviceInfoUtils.getNaviBarHeightForStartMargin(this, decorView);
        int totalStartMargin = startMargin + naviSizeForStartMargin;
        
        lp.setMarginStart(totalStartMargin);
        lp.setMarginEnd(totalStartMargin);

        int naviSizeForBottomMargin = DeviceInfoUtils.getNaviBarHeightForBottomMargin(this, rotation, decorView);
        int bottomMargin = getResources().getDimensionPixelSize(
                        R.dimen.home_touch_lock_button_bottom_margin);
        
        lp.bottomMargin = bottomMargin + naviSizeForBottomMargin;
            
        mHomeTouchLockButton.setLayoutParams(lp);
        
        Logd.d(TAG, "[updateHomeTouchLockMargin] startMargin : " + startMargin + ", naviSizeForStartMargin : "
                + naviSizeForStartMargin + ", bottomMargin : " + bottomMargin + ", naviSizeForBottomMargin : "
                + naviSizeForBottomMargin + ", rotation : " + rotation);
    }
    
    /**
     * Rebuilds the toolbar for the new layout type, carrying over its settings and selected
     * button. Selection 1 reopens drawing mode with the pen selector, and search mode is
     * re-entered with the saved keyword.
     */
    private void tabletLayoutChanger() {
        int buttonSelection = mEditorToolbar.getButtonSelected();
        EditorToolBarSettings toolBarSettings = mEditorToolbar.getEditorToolbarSettings();
        setCustomActionBar();
        mEditorToolbar.setEditorToolbarSettings(toolBarSettings);
        changedToolbar();

        mEditorToolbar.setButtonSelected(buttonSelection);

        if (mIsTabletLayout || SystemPropertyInfoUtils.isPenSupported(getApplicationContext())) {
            if (buttonSelection == 1) {
                drawingModeSelect();
                toggleSelectorLayout(true);
            }
        } else {
            toggleSelectorLayout(false);
        }

        if (mIsSearchMode) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
            setSearchMode(true).withSearchFocus();
            mEditorToolbar.setSearchKeyword(mSaveKeyword);
        }
    }
    
    /**
     * Re-places popups and layout pieces for the new configuration and switches toolbar types when
     * the tablet layout flips.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
        updateSystemUiVisibility();

        if (mEditorToolbar == null) {
            return;
        }
        mEditorToolbar.dismissPentoolManager();
        mEditorToolbar.initPentoolPosition();
        if (mMenu != null) mMenu.close();
        if (mMenuActionProvider != null) mMenuActionProvider.close();
        boolean tmpIsTabletLayout = DeviceInfoUtils.isTabletLayout(this);
        if (mIsTabletLayout != tmpIsTabletLayout) {
            mIsTabletLayout = tmpIsTabletLayout;
            tabletLayoutChanger();
        }
        
         boolean isTextToolbarSelected = mEditorToolbar.getTextButton().isSelected();
         boolean isTextColorSelected =
         mBottomLayout.getTextToolbar().getColorButtonBG().isSelected();
        
         // With the text toolbar showing and no category dialog open, the keyboard reopens if the
         // text color button was selected, and the color picker layout is updated.
         if(isTextToolbarSelected && mBottomLayout.isTextToolbarShowing() && !mMainProcessing.isCategoryDialogShowing()) {
             if(isTextColorSelected) {
                 mQViewLayout.showSoftInput();
             }
             mBottomLayout.updateColorPickerLayout();
         }

        if (mHelpGuidePopup!= null) {
            mHelpGuidePopup.refresh();
        }

        mAttachManager.checkSharePopup();

        if (isInMultiWindowMode()) {
            int width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newConfig.screenWidthDp,
                    getResources().getDisplayMetrics()));
            scalePenSelectorLayout(width);
	    }

        // An open search navigation is re-placed for the new orientation.
        if(mNaviLayout.getVisibility() == View.VISIBLE){
            setNaviLayoutBottomPadding(getResources().getConfiguration().orientation);
        }

        if (mTouchMarginView != null) {
            // The touch margin shows only in portrait, not on display 4, and not in text mode.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
                    && !(mContext.getDisplay().getDisplayId() == 4)
                    && !mEditorToolbar.getTextButton().isSelected()) {
                mTouchMarginView.setVisibility(View.VISIBLE);
            } else {
                mTouchMarginView.setVisibility(View.GONE);
            }
        }

        mBottomLayout.setBottomRoation(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        mBottomLayout.changeDialogForMultiWindow();

        showPenUnusableToast();
    }

    /**
     * Shows the help guide for a new memo or a new voice memo, using the panel guide for panel
     * memos and the tablet guide on tablets.
     */
    private void showHelpGuide() {
        if (!mIsNewNote && !isNewVoiceMemo()) {
            return; // show only for a new memo
        }

        if (mIsPanelMemo) {
            mHelpGuidePopup = new PanelHelpGuidePopup(this, mIsTablet);
        } else if (mIsTablet) {
            mHelpGuidePopup = new HelpGuidePopup(this, mIsTablet);
        } else {
            return; // do not show for a smart phone memo
        }

        mHelpGuidePopup.show();
    }

    /**
     * True when the widget voice recorder activity started this one for a result;
     * getCallingActivity is null for a plain start, so that case is false.
     */
    private boolean isNewVoiceMemo() {
        ComponentName callingActivity = new ComponentName(EditorActivity.this,
                AppWidgetMemoVoiceRecorverActivity.class);
        if (callingActivity.equals(getCallingActivity())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * While the guide is visible, up or down closes it and refocuses its selected view, and left
     * or right is consumed unless the guide can move that way. Otherwise left and right are
     * consumed while an audio, video or image view has focus.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (mQGuideLayout.getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                View currentFocus = mQGuideLayout.getSelectedView();
                mQGuideLayout.end();
                if (currentFocus != null) {
                    currentFocus.requestFocus();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (!mQGuideLayout.isFocusMovable(keyCode)) {
                    return true;
                }
            }
        } else {
            View currentFocus = mQViewLayout.getFocusedChild();

            if(currentFocus != null) {
                if ((currentFocus instanceof QAudioView || currentFocus instanceof QVideoView)
                        || currentFocus instanceof QImageView || currentFocus instanceof ImageView)
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                        return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ctrl+Z undoes and Ctrl+Shift+Z redoes.
        if (keyCode == KeyEvent.KEYCODE_Z) {
            int metaState = event.getMetaState();
            if ((metaState & KeyEvent.META_CTRL_ON) != 0) {
                if ((metaState & KeyEvent.META_SHIFT_ON) != 0) {
                    mUndoRedoManager.redo();
                    return true;
                }
                else {
                    mUndoRedoManager.undo();
                    return true;
                }
            }
        }
        // While the lock is on, navigation-bar keys are consumed and the button shows its pressed
        // icon; onKeyUp resets it.
        if(mHomeTouchLockButton != null && mHomeTouchLockButton.isChecked() && DeviceInfoUtils.isNavigationBarKey(keyCode)) {
            mHomeTouchLockButton.setButtonDrawable(R.drawable.checkbox_home_touch_buttons_lock_selected);
            return true;
        } else {
            View currentFocus = getWindow().getCurrentFocus();
            String view = currentFocus != null ? currentFocus.toString() : "null";
            Log.d(TAG, "[onKeyDown] focused View " + view);

            // On folder phones, DPAD_RIGHT at the end of a text field types a space instead of
            // moving focus.
            if (DeviceInfoUtils.isFolderSmartPhone(getApplicationContext()) && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                    && currentFocus instanceof EditText) {
                EditText editText = (EditText) currentFocus;
                int currentCursorPosition = editText.getSelectionEnd();
                int contentLength = editText.getText().length();
                Log.d(TAG, "[onKeyDown] " + currentCursorPosition + " text length " + contentLength);
                if (currentCursorPosition == contentLength) {
                    dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
                    return true;
                }
            }
            // block delete and back key
            if (currentFocus != null && (currentFocus instanceof QView || currentFocus instanceof ImageView)
                    && (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_BACK)) {
                // Delete and back are consumed while an object view or image has focus.
                return true;
            }

            return onKeyDownForVolumeKey(keyCode, event);
        }
    }
    
    /**
     * Volume keys zoom the editor font in steps of 20 when font-size zoom is possible. The first
     * use seeds the value from the system font scale, for example 1.0 gives 100. Up stops once the
     * value is 160 or more and down once it is 100 or less; otherwise text scales by the ratio,
     * for example 120 to 140 scales by 1.4 / 1.2 ≈ 1.167.
     */
    private boolean onKeyDownForVolumeKey(int keyCode, KeyEvent event) {
        if (DeviceInfoUtils.isPossibleFontSizeZoom(getApplicationContext())
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                int lastValue = mPreferenceManager.getData("EDITOR_FONT_SCALE", -1);
                if (lastValue <= 0) {
                    float fontScale = getResources().getConfiguration().fontScale;
                    lastValue = (int) (fontScale * 100);
                    mPreferenceManager.putData("EDITOR_FONT_SCALE", lastValue);
                }

                int newValue;
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    if (lastValue >= 160) {
                        return true;
                    }
                    newValue = lastValue + 20;
                } else {
                    if (lastValue <= 100) {
                        return true;
                    }
                    newValue = lastValue - 20;
                }

                mPreferenceManager.putData("EDITOR_FONT_SCALE", newValue);
                float fontScale = (float) newValue / 100;
                float lastFontScale = (float) lastValue / 100;
                float scaleingRatio = fontScale / lastFontScale;
                QTextUtils.scaleFontSize(getApplicationContext(), mQViewLayout, scaleingRatio);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates the preference manager on first use.
     */
    protected PreferenceManager getPreferenceManager() {
        if (mPreferenceManager == null) {
            mPreferenceManager = new PreferenceManager(this.getApplicationContext());
        }
        return mPreferenceManager;
    }

    protected long getMemoId() {
        return mMemoId;
    }

    public DrawViewGroup getDrawView() {
        return mDrawView;
    }

    /**
     * Registers the activity trigger, connects the wearable client and restores bottom-bar dialogs
     * saved in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "[onStart]");
        registerActivityTrigger();
        mGoogleApiClient.connect();
        mBottomLayout.restoreDialog();
        showPenUnusableToast();
    }

    /**
     * Warns that the pen cannot be used when pen-only drawing is on and the activity runs on
     * display 4.
     */
    private void showPenUnusableToast() {
        if (DeviceInfoUtils.isEnableDrawWithOnlyPen(this) &&
                (getDisplay().getDisplayId() == 4)) {
            Toast.makeText(this, R.string.cannot_use_pen, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Mirrors onStart: removes the trigger, disconnects the client and saves then dismisses the
     * bottom-bar dialogs.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "[onStop]");
        unregisterActivityTrigger();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        mBottomLayout.saveDialogStatusAndDismiss();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "[onConnectionFailed]");
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "[onConnected]");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "[onConnectionSuspended]");
    }

    /**
     * Runs on a new thread because await blocks. It skips when the client is not connected or no
     * node is connected, and otherwise writes a data item with the object id, a checked or
     * unchecked string and a timestamp that makes each put differ from the last.
     */
    private void sendObjectIdToWearable(final long memoId, final int checkState) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!mGoogleApiClient.isConnected()) {
                    return;
                }
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
                List<Node> actualNodes = nodes.getNodes();

                if (actualNodes != null && actualNodes.size() != 0) {
                    Log.d(TAG, "[sendObjectIdToWearable]");
                    PutDataMapRequest dataMap = PutDataMapRequest.create("/path_object_id_to_wearable");
                    dataMap.getDataMap().putLong("object_id", memoId);
                    if (checkState == 1) {
                        dataMap.getDataMap().putString("object_type", "type_checked_box");
                    } else {
                        dataMap.getDataMap().putString("object_type", "type_unchecked_box");
                    }
                    dataMap.getDataMap().putLong("time_stamp", System.currentTimeMillis());
                    PutDataRequest request = dataMap.asPutDataRequest();
                    Wearable.DataApi.putDataItem(mGoogleApiClient, request);
                } else {
                    Log.d(TAG, "sendObjectIdToWearable / there is no actural connected wearable device");
                }
            }
        }).start();
    }

    /**
     * Relaunches with only the current intent's action and the memo id, without a transition
     * animation.
     */
    private void restartSelf() {
        Log.d(TAG, "restartSelf called:" + getChannel());
        finish();
        Intent i = new Intent(getIntent().getAction());
        i.putExtra("memo_id", mMemoId);
        overridePendingTransition(0, 0);
        startActivity(i);
    }

    @Override
    public void registerScrollChangeObserver(LongImageScrollChangeObserver observer) {
        mLongImageMediator.registerScrollChangeObserver(observer);
    }

    @Override
    public void unregisterScrollChangeObserver(LongImageScrollChangeObserver observer) {
        mLongImageMediator.unregisterScrollChangeObserver(observer);
    }

    /**
     * A "search_keyword" extra opens search mode with that keyword; otherwise the normal toolbar
     * is set and search flags are cleared.
     */
    private void highlightKeyword() {
        final String keyword = getIntent().getStringExtra("search_keyword");

        if (keyword != null && !keyword.isEmpty()) {
            Log.d(TAG, "%%%% activity launched with searching keyword");
            mIsSearchModeByLaunching = true;
            setSearchMode(true);
            // Keep inputted search keyword.
            mEditorToolbar.setSearchKeyword(keyword);
        } else {
            Log.d(TAG, "%%%% normal editor activity launched.");
            mIsSearchModeByLaunching = false;
            // 0: normal toolbar
            mEditorToolbar.changeToolbar(0, null);
            mIsSearchMode = false;
            invalidateOptionsMenu();
        }
    }

    /**
     * Chained after setSearchMode(true) to put focus in the search field.
     */
    private void withSearchFocus() {
        mEditorToolbar.setSearchFocus(true);
    }

    /**
     * Returns this so callers can chain withSearchFocus. Entering saves pending edits, stores and
     * hides the bottom mode, and installs the search toolbar; leaving clears highlights and
     * restores the toolbar, touch mode and bottom mode.
     */
    private EditorActivity setSearchMode(boolean searchMode) {
        if (searchMode) {
            toggleSelectorLayout(false);
            mIsSearchMode = true;
            saveBeforeSearch();

            mBottomLayout.backupCurrentMode();
            mBottomLayout.hide();

            // set search view toolbar (1: search toolbar)
            mEditorToolbar.changeToolbar(1, new SearchView.OnQueryTextListener() {
                // Last keyword highlighted by this listener; an empty query resets it to "" before
                // highlighting.
                String mSearchedKeyword = null;

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Only the latest change within 300 ms runs; an empty query clears highlights
                    // first.
                    mSearchDelayHandler.removeCallbacksAndMessages(null);
                    mSearchDelayHandler.postDelayed(() -> {
                        Log.d(TAG, "[onQueryTextChange] newText : " + newText);
                        if (newText == null || newText.isEmpty()) {
                            clearHighlights();
                            mSearchedKeyword = "";
                        }
                        highlightKeyword(newText);
                        mSearchedKeyword = newText;
                        mSaveKeyword = newText;
                    }, null, SEARCH_DELAY_MILLS);
                    return true;
                }
            });
            mTouchManager.setMode(TouchManager.Mode.SEARCH_MODE);
            invalidateOptionsMenu();
        } else {
            // clearHighlights checks mIsSearchMode, so it must run before the flag is cleared.
            clearHighlights();
            mIsSearchMode = false;
            mEditorToolbar.changeToolbar(0, null);

            if (mEditorToolbar.getTextButton().isSelected()) {
                mTouchManager.setMode(TouchManager.Mode.EDITOR);
            } else {
                mTouchManager.setMode(TouchManager.Mode.DRAW);
            }
            mBottomLayout.restoreMode();
            if (mBottomLayout.getCurrentMode() == EditorBottomLayout.Mode.TEXT) {
                mQViewLayout.requestFocusOnText();
            }

            invalidateOptionsMenu();

            showSearchNavigation(false);
        }
        return this;
    }

    /**
     * Only with undo history: clears it and runs a save that does not finish the activity.
     */
    private void saveBeforeSearch() {
        if (mUndoRedoManager.getUndoHistorySize() > 0) {
            mUndoRedoManager.clear();
            SaveTaskBuilder task = new SaveTaskBuilder();
            task.setFinishAfterSave(false);
            task.setFromOnPauseboolean(false);
            task.setFromQuickMode(mIsFromQuickMode);
            task.execute();
        }
    }

    /**
     * Landscape pins the search navigation to the top with landscape padding; portrait places it
     * above the bottom text toolbar.
     */
    private void setNaviLayoutBottomPadding(int orientation) {
        Log.d(TAG, "[setNaviLayoutBottomPadding] orientaion : " + orientation);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            float padding = getResources().getDimension(R.dimen.search_navi_padding_bottom_land);
            mNaviLayout.setPadding(mNaviLayout.getPaddingStart(), mNaviLayout.getPaddingTop(), mNaviLayout.getPaddingEnd(), (int) padding);
            RelativeLayout.LayoutParams naviLayoutParams = (RelativeLayout.LayoutParams) mNaviLayout.getLayoutParams();
            naviLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            naviLayoutParams.removeRule(RelativeLayout.ABOVE);
            mNaviLayout.setLayoutParams(naviLayoutParams);
        } else {
            float padding = getResources().getDimension(R.dimen.search_navi_padding_bottom);
            mNaviLayout.setPadding(mNaviLayout.getPaddingStart(), mNaviLayout.getPaddingTop(), mNaviLayout.getPaddingEnd(), (int) padding);
            RelativeLayout.LayoutParams naviLayoutParams = (RelativeLayout.LayoutParams) mNaviLayout.getLayoutParams();
            naviLayoutParams.addRule(RelativeLayout.ABOVE, R.id.textToolBarLayout);
            naviLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            mNaviLayout.setLayoutParams(naviLayoutParams);
        }
    }

    /**
     * Each size is either MATCH_PARENT or WRAP_CONTENT, or a dimension resource id that is
     * resolved to pixels.
     */
    private void setHeightWidthOfView(View view, int viewHeight, int viewWidth) {
        int height = (viewHeight == ViewGroup.LayoutParams.MATCH_PARENT || viewHeight == ViewGroup.LayoutParams.WRAP_CONTENT)
                ? viewHeight : (int) getResources().getDimension(viewHeight);
        int width = (viewWidth == ViewGroup.LayoutParams.MATCH_PARENT || viewWidth == ViewGroup.LayoutParams.WRAP_CONTENT)
                ? viewWidth : (int) getResources().getDimension(viewWidth);
        view.getLayoutParams().height = height;
        view.getLayoutParams().width = width;
    }

    /**
     * Switches the search navigation to its small sizes when display size is at its maximum.
     */
    private void setIconSizeForMaxDisplay(boolean isDisplaySizeMax) {
        if (!isDisplaySizeMax) {
            return;
        }
        setHeightWidthOfView(mNaviBg, R.dimen.search_navi_bg_height_small, R.dimen.search_navi_bg_width_small);
        setHeightWidthOfView(mBtnUp, R.dimen.button_circle_size_small, R.dimen.button_circle_size_small);
        setHeightWidthOfView(mBtnUpArrow, R.dimen.search_arrow_size_small, R.dimen.search_arrow_size_small);
        setHeightWidthOfView(mBtnDown, R.dimen.button_circle_size_small, R.dimen.button_circle_size_small);
        setHeightWidthOfView(mBtnDownArrow, R.dimen.search_arrow_size_small, R.dimen.search_arrow_size_small);
        setHeightWidthOfView(mBtnGap, R.dimen.search_navi_down_btn_margin_top_small, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) mBtnUp.getLayoutParams();
        btnParams.topMargin = (int) getResources().getDimension(R.dimen.search_navi_up_btn_margin_top_small);
    }

    /**
     * If the window manager call fails, the threshold stays 0 and the check returns true.
     */
    private boolean isDisplaySizeMax() {
        IWindowManager wm = WindowManagerGlobal.getWindowManagerService();
        int currentDensity = 0;
        int maxScreenDensity = 0;
        try {
            maxScreenDensity = (int) (wm.getInitialDisplayDensity(android.view.Display.DEFAULT_DISPLAY) * DISPLAY_MAXSIZE_CONSTANT); // DefaultDisplayDensityValue's multiple
        } catch (RemoteException e) {
            Log.e(TAG, "not getting current density", e);
        }
        currentDensity = getResources().getConfiguration().densityDpi;

        Log.d(TAG, "max screen density : " + maxScreenDensity + ", currentDensity : " + currentDensity);
        return maxScreenDensity <= currentDensity;
    }

    /**
     * Shows or hides the search navigation with a 200 ms scale and fade, and only when its
     * visibility actually changes.
     */
    private void showSearchNavigation(boolean isVisible) {
        int orientation = getResources().getConfiguration().orientation;
        boolean isDisplaySizeMax = isDisplaySizeMax();
        Log.d(TAG, "[showSearchNavigation] show : " + isVisible + ", orientation : " + orientation + ", is max display : " + isDisplaySizeMax);

        if (isVisible && mNaviLayout.getVisibility() != View.VISIBLE) {
            setNaviLayoutBottomPadding(orientation);
            setIconSizeForMaxDisplay(isDisplaySizeMax);
            mNaviLayout.animate().scaleX(1f).scaleY(1f).setDuration(200).alpha(1f).withLayer().setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // Made visible at alpha 0 so the fade-in starts from nothing.
                    mNaviLayout.setVisibility(View.VISIBLE);
                    mNaviLayout.setAlpha(0F);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        } else if (!isVisible && mNaviLayout.getVisibility() != View.GONE) {
            mNaviLayout.animate().scaleX(0f).scaleY(0f).setDuration(200).alpha(0f).withLayer().setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After hiding, alpha returns to 1 so the next show can set it again.
                    mNaviLayout.setVisibility(View.GONE);
                    mNaviLayout.setAlpha(1F);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mNaviLayout.setVisibility(View.GONE);
                    mNaviLayout.setAlpha(1F);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    /**
     * Highlighting and clearing do nothing outside search mode.
     */
    private void highlightKeyword(String text) {
        if (!mIsSearchMode) {
            return;
        }
        mQViewLayout.highlightText(text);
    }

    private void clearHighlights() {
        if (!mIsSearchMode) {
            return;
        }
        mQViewLayout.clearHighlights();
    }

    // Returns true if the search keyboard was visible and has been hidden.
    private boolean hideKeyboardInSearching() {
        if (mEditorToolbar.isSearchKeyboardVisible()) {
            mEditorToolbar.hideSearchKeyboard();
            return true;
        }
        return false;
    }

    /**
     * Scrolling in search mode hides the search keyboard.
     */
    private QVerticalScrollView.OnScrollStartListener getScrollListenerForSearch() {
        return () -> {
            if (mTouchManager.getMode() != TouchManager.Mode.SEARCH_MODE) {
                return;
            }
            hideKeyboardInSearching();
        };
    }

    private View.OnClickListener getClickListenerForSearch() {
        return view -> {
            if (mTouchManager.getMode() != TouchManager.Mode.SEARCH_MODE) {
                return;
            }
            // first click only hides the keyboard, the next one leaves search mode
            if (hideKeyboardInSearching()) {
                return;
            }
            mEditorToolbar.playSoundEffect(SoundEffectConstants.CLICK);
            mIsSearchModeByLaunching = false;
            setSearchMode(false);
        };
    }

    /**
     * Finds the search navigation views and links them to the highlight manager, which shows the
     * navigation while matches exist and enables the up and down buttons from previous and next
     * availability.
     */
    private void searchNavigationViewInit() {
        mNaviLayout = (ViewGroup) mParentLayout.findViewById(R.id.navi_layout);
        mNaviBg = (ViewGroup) mParentLayout.findViewById(R.id.navi_bg);
        mBtnUp = (ViewGroup) mParentLayout.findViewById(R.id.btn_up);
        mBtnDown = (ViewGroup) mParentLayout.findViewById(R.id.btn_down);
        mBtnUpArrow = (ImageView) mParentLayout.findViewById(R.id.btn_up_arrow);
        mBtnDownArrow = (ImageView) mParentLayout.findViewById(R.id.btn_down_arrow);
        mBtnGap = mParentLayout.findViewById(R.id.btn_gap);
        mNaviLayout.setSoundEffectsEnabled(false);
        // consume clicks on the navigation layout
        mNaviLayout.setOnClickListener(view -> {});
        // Up and down hide the keyboard, then move to the previous or next match.
        mBtnUp.setOnClickListener(view -> {
            hideKeyboardInSearching();
            mQViewLayout.selectPrevious();
        });
        mBtnDown.setOnClickListener(view -> {
            hideKeyboardInSearching();
            mQViewLayout.selectNext();
        });
        mQViewLayout.getHighlightManager().setOnSearchedCountChangedListener(keywordExist -> {
            Log.d(TAG, "[onSearchingKeywordExist] keywordExist : " + keywordExist);
            showSearchNavigation(keywordExist);
        });
        mQViewLayout.getHighlightManager().setCallback(new HighlightManager.Callback() {
            @Override
            public void onPrevExist(boolean exist) {
                updateButtonStatus(mBtnUp, exist);
            }

            @Override
            public void onNextExist(boolean exist) {
                updateButtonStatus(mBtnDown, exist);
            }
        });
    }

    /**
     * Disabled buttons are drawn at 40% alpha; nothing changes when the state already matches.
     */
    private void updateButtonStatus(ViewGroup button, boolean enabled) {
        if (enabled && !button.isEnabled()) {
            button.setEnabled(true);
            button.setAlpha(1F);
        } else if (!enabled && button.isEnabled()) {
            button.setEnabled(false);
            button.setAlpha(0.4F);
        }
    }

    /**
     * In multi-window, makes the root layout re-measure its children.
     */
    public void updatemParentView() {
        if (isInMultiWindowMode()) {
            mParentLayout.refreshChildSize(mParentLayout.getMeasuredHeight());
        }
    }

    /**
     * Called by the pen-button controller: selects the eraser and enters drawing mode.
     */
    @Override
    public void changeToEraserTool() {
        mEditorToolbar.selectEraser();
        mDrawView.setDrawToTextConvertMode(false);
        drawingModeSelect();
    }

    /**
     * Switches back to the tool recorded by setLastSelectedTool; the eraser case only selects the
     * toolbar button.
     */
    @Override
    public void returnToLastSelectedTool() {
        Log.d(TAG, "returnToLastSelectedTool_mLastSelectedTool:" + mLastSelectedTool);
        switch (mLastSelectedTool) {
            case ToolBarConfig.NORMAL_PEN: // pen
                mEditorToolbar.selectPen();
                mDrawView.setDrawToTextConvertMode(false);
                drawingModeSelect();
                break;
            case ToolBarConfig.CALLIGRAPHY_FONT_FIRST: // calligraphy
                mEditorToolbar.selectCalligraphy();
                mDrawView.setDrawToTextConvertMode(true);
                drawingModeSelect();
                break;
            case ToolBarConfig.TEXT: // text
                mEditorToolbar.setButtonSelected(ToolBarConfig.TEXT);
                mDrawView.setDrawToTextConvertMode(false);
                textModeSelect(true);
                break;
            case ToolBarConfig.LASSO: // lasso
                mEditorToolbar.selectLasso();
                mDrawView.setDrawToTextConvertMode(false);
                drawingModeSelect();
                break;
            case ToolBarConfig.ERASER: // eraser
                mEditorToolbar.setButtonSelected(ToolBarConfig.ERASER);
                break;
            default:
                break;
        }
    }

    /**
     * Public entry for selecting the pen and entering drawing mode.
     */
    public void selectPen() {
        mEditorToolbar.selectPen();
        mDrawView.setDrawToTextConvertMode(false);
        drawingModeSelect();
    }

    @Override
    public void clearSelectors() {
        mEditorToolbar.disposeSelectors();
    }

    /**
     * Records the toolbar's last tool so returnToLastSelectedTool can restore it.
     */
    @Override
    public void setLastSelectedTool() {
        mLastSelectedTool = mEditorToolbar.getLastSelectedTool();
        Log.d(TAG, "setLastSelectedTool_mLastSelectedTool:" + mLastSelectedTool);
    }

    @Override
    public int getLastSelectedTool() {
        return mLastSelectedTool;
    }

    /**
     * True while a touch is down on the draw view.
     */
    @Override
    public boolean isDrawing() {
        return mDrawView.isTouchDowned();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Logd.d(TAG, "[dispatchTouchEvent] action : " + event.getActionMasked() + ", pen type : " + event.getToolType(0));
        // With the eraser active, the first ACTION_UP after needToChangeTool restores the previous
        // tool, unless that tool was the eraser itself.
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                && mEditorToolbar.getButtonSelected() == ToolBarConfig.ERASER) {
            if (mLastSelectedTool != ToolBarConfig.ERASER && mNeedToChangeTool) {
                returnToLastSelectedTool();
                mNeedToChangeTool = false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only while the eraser is selected: marks the tool for restoring on the next ACTION_UP.
     */
    @Override
    public void needToChangeTool() {
        if (mEditorToolbar.getButtonSelected() == ToolBarConfig.ERASER) {
            mNeedToChangeTool = true;
            mDrawView.setChangeTool(true);
        }
    }

    /**
     * Any open pen tool manager is dismissed when the menu opens.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if(mEditorToolbar!=null) {
            mEditorToolbar.dismissPentoolManager();
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        int eventAction = event.getAction();
        Log.d(TAG, "action : " + eventAction);
        // Text mode and non-stylus input pass through untouched.
        if(mEditorToolbar.getButtonSelected() == ToolBarConfig.TEXT) {
            return super.onGenericMotionEvent(event);
        }

        if(event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS) {
            return super.onGenericMotionEvent(event);
        }
        // Press records the time and starts long-press detection.
        if(eventAction == MotionEvent.ACTION_BUTTON_PRESS) {
            mPenButtonPressTime = event.getEventTime();
            mPenButtonController.checkForLongPress(eventAction);
        } else if(eventAction == MotionEvent.ACTION_BUTTON_RELEASE) {
            mPenButtonReleaseTime = event.getEventTime();
            // A release more than 800 ms after the press switches to the eraser, for example 900
            // ms; shorter ones cancel the long press.
            final long gap = mPenButtonReleaseTime - mPenButtonPressTime;
            // a button held longer than 800 ms switches to the eraser
            if( gap > 800L) {
                mPenButtonController.startEraser(eventAction);
            } else {
                mPenButtonController.cancelLongPress();
            }
        }

        return super.onGenericMotionEvent(event);
    }

    /**
     * Receives activity mode changes from the system extension.
     */
    private class ActivityTrigger extends LGActivityTrigger {
        public void activityChanged(int activityMode, Bundle data) {
            // Mode 6 for this editor class marks the pause as a popup-window one.
            String activityName = data.getString("NAME");
            // mode 6: popup window
            if (activityName.contains(EditorActivity.class.getName()) && activityMode == 6) {
                mPausedOnPopUpWindow = true;
                Log.d(TAG, "[activityChanged] popup window changed");
            }
        }
    }

    /**
     * The system extension may be missing; a registration failure is only logged.
     */
    private void registerActivityTrigger() {
        if (mActivityTrigger == null) {
            mActivityTrigger = new ActivityTrigger();
        }
        try {
            ((ActivityManagerEx) mContext.getSystemService("activity"))
                    .registerLGActivityTrigger(mActivityTrigger);
        } catch (Exception ex) {
            Log.d(TAG, "[registerActivityTrigger] " + ex.getMessage());
        }
    }

    /**
     * Clears the trigger so the next onStart creates and registers a fresh one.
     */
    private void unregisterActivityTrigger() {
        if (mActivityTrigger != null) {
            try {
                ((ActivityManagerEx) mContext.getSystemService("activity"))
                        .unregisterLGActivityTrigger(mActivityTrigger);
            } catch (Exception ex) {
                Log.d(TAG, "[unregisterActivityTrigger] " + ex.getMessage());
            }
            mActivityTrigger = null;
        }
    }

    /**
     * Shows the lock button with its wanted state in drawing mode outside freeform.
     */
    public void showHomeTouchLockButton() {
        boolean isFreeFormMode = DeviceInfoUtils.isFreeformMode(this);
        if(mHomeTouchLockButton != null && !mEditorToolbar.getTextButton().isSelected() && !isFreeFormMode) {
            mHomeTouchLockButton.setVisibility(View.VISIBLE);
            mHomeTouchLockButton.setChecked(mSavedHomeTouchLockButtonStatus);
        }
    }

    /**
     * Type 0 with the pen selected places the button and shows the guide next to it; anything else
     * dismisses the guide.
     */
    private void showNaviLockHelpGuide(int type) {
        Log.d(TAG, "showNaviLockHelpGuide : " + type);
        if(mNaviLockGuidePopup == null) {
            return;
        }
        if(type == 0 && (mEditorToolbar != null && mEditorToolbar.getPenButton().isSelected())) {
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mHomeTouchLockButton.getLayoutParams();
            updateHomeTouchLockMargin();
            mNaviLockGuidePopup.show(param, mHomeTouchLockButton.isChecked());
        } else {
            mNaviLockGuidePopup.dismiss();
        }
    }

    /**
     * 10000: an empty result or any denial finishes. 10100: any denial stops location finding.
     * 10200: any denial dismisses the location reminder dialog. 10300: the map UI opens if at
     * least one permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult, requestCode : " + requestCode);
        switch (requestCode) {
            case 10000:
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            finish();
                        }
                    }
                } else {
                    finish();
                }
                break;

            case 10100:
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            mBottomLayout.stopFindLocation();
                        }
                    }
                } else {
                    mBottomLayout.stopFindLocation();
                }
                break;

            case 10200:
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            mBottomLayout.dismissLocationReminderDiag();
                        }
                    }
                } else {
                    mBottomLayout.dismissLocationReminderDiag();
                }
                break;

            case 10300:
                if (grantResults.length > 0) {
                    for (int grantResult : grantResults) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            mAttachManager.showMapUI();
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Empty hook for subclasses, called at the end of a finishing save.
     */
    protected void onSaveFinished() {

    }

    /**
     * Empty hook for subclasses; true after an outright delete with the activity finishing, false
     * after starting a move to Trash.
     */
    protected void onDeleteFinished(boolean isFinishActivity) {

    }

    /**
     * Removes the shared-element transitions and the scroll view's transition name, so closing
     * plays no shared-element return.
     */
    private void disableTransitionExitAnimation() {
        getWindow().setSharedElementReturnTransition(null);
        getWindow().setSharedElementReenterTransition(null);
        findViewById(R.id.horScrollView).setTransitionName(null);
    }

    /**
     * When the display showing this activity changes, the lock button is re-placed.
     */
    private void registerDisplayChangedListener() {
        mDisplayListener = new DisplayManager.DisplayListener() {
            public void onDisplayAdded(int displayId) {
            }

            public void onDisplayRemoved(int displayId) {
            }

            public void onDisplayChanged(int displayId) {
                Log.d(TAG, "[onDisplayChanged] displayId : " + displayId);
                if (DeviceInfoUtils.getDisplayId(EditorActivity.this) == displayId) {
                    updateHomeTouchLockMargin();
                }
            }
        };
        DisplayManager dmgr = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        dmgr.registerDisplayListener(mDisplayListener, new Handler());
    }

    /**
     * Leaves mDisplayListener set; onResume replaces it with a new one.
     */
    private void unRegisterDisplayChangedListener() {
        if (mDisplayListener != null) {
            DisplayManager dmgr = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
            dmgr.unregisterDisplayListener(mDisplayListener);
        }
    }

    /**
     * Reapplies system UI flags and repositions the navigation-lock guide.
     */
    private void updateSystemUiVisibility() {
        CommonUtils.updateSystemUiVisibility(this);
        if (mNaviLockGuidePopup != null) {
            mNaviLockGuidePopup.update();
        }
    }

    /**
     * which indexes MainProcessing's move list. It updates the memo's category in memory and marks
     * it changed for the next save, then broadcasts the move; leaving Trash is reported as
     * "restored".
     */
    private class CategoryChangeDialogOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
            Context context = getApplicationContext();
            long moveToCategoryId = CategoryUtils.getDefaultCategoryId(context, "Trash");
            boolean isRestoredFromTrash = false;
            if (mCurrentMemo.getCategoryId() == moveToCategoryId) {
                isRestoredFromTrash = true;
            }
            ArrayList<CategoryUtils.ExtendCategory> categoryList = mMainProcessing.getCategoryMoveList();
            long categoryId = categoryList.get(which).mCategory.getId();
            String catName = categoryList.get(which).mCatName;
            mCurrentMemo.setCategoryId(categoryId);
            mIsAdditionalChanged = true;
            String moveMsg;
            if (isRestoredFromTrash) {
                moveMsg = getResources().getString(R.string.restored_to_category, catName);
                // For RTL languages the category name is wrapped in U+202A and U+202C, Unicode
                // left-to-right embedding and pop, so it reads correctly inside RTL text.
                if (DeviceInfoUtils.isRTLLanguage()) {
                    moveMsg = getResources().getString(R.string.restored_to_category, "\u202a" + catName + "\u202c");
                }
            } else {
                moveMsg = getResources().getString(R.string.moved_to_category, catName);
                if (DeviceInfoUtils.isRTLLanguage()) {
                    moveMsg = getResources().getString(R.string.moved_to_category, "\u202a" + catName + "\u202c");
                }
            }
            Toast.makeText(EditorActivity.this, moveMsg, Toast.LENGTH_SHORT).show();

            // A panel memo moved into Trash is removed from the home panel.
            if (mIsPanelMemo && moveToCategoryId == categoryId) {
                PanelUtils.clearHomePanel(EditorActivity.this.getApplicationContext());
            }
            long[] idArray = {mMemoId};
            MemoChangeBroadcast.sendMoveMemo(EditorActivity.this.getApplicationContext(), idArray, categoryId, isRestoredFromTrash);
        }
    }

    /**
     * Loads the existing memo's objects and drawing in the background under a non-cancelable
     * spinner, then applies focus and any launch keyword.
     */
    private class LoadAsyncTask extends AsyncTask<Void, Void, Void> {
        private Dialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new Dialog(EditorActivity.this, R.style.circle_progress);
            mProgressDialog.setCancelable(false);

            LinearLayout layout = new LinearLayout(EditorActivity.this);
            layout.setOrientation(LinearLayout.VERTICAL);
            ProgressBar spinner = new ProgressBar(EditorActivity.this, null, android.R.attr.progressBarStyleLarge);
            TextView loadingMsgTv = new TextView(EditorActivity.this);
            loadingMsgTv.setText(R.string.Loading);
            loadingMsgTv.setTextColor(getResources().getColor(R.color.editor_loading_text_color));

            layout.addView(spinner);
            layout.addView(loadingMsgTv);

            mProgressDialog.setContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));

            Window window = mProgressDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams wlp = window.getAttributes();
                if (wlp != null) {
                    wlp.gravity = Gravity.CENTER;
                    window.setAttributes(wlp);
                }
            }
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            loadMemoOnViews(1);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            // A "showIME" extra, folder phones and the light version put focus on the last text
            // view.
            if (getIntent().getBooleanExtra("showIME", false) || DeviceInfoUtils.isFolderSmartPhone(getApplicationContext()) || DeviceInfoUtils.isLightVersion(getApplicationContext())) {
                requestFocusToQTextView();
            }
            highlightKeyword();
        }

        private void requestFocusToQTextView() {
            // Skipped when something already has focus.
            if (mQViewLayout.getFocusedChild() == null) {
                View childView = mQViewLayout.getChildAt(mQViewLayout.getChildCount() - 1);
                int type = ((QView) childView).getQViewType();
                // skip a trailing view of type 7 and look at the one before it
                if (type == DataConstant.MemoObject.OBJECT_TYPE_EMPTY_VIEW) {
                    // A trailing empty view is skipped so the text view before it gets focus.
                    int index = mQViewLayout.getChildCount() - 2;
                    if (index >= 0) {
                        childView = mQViewLayout.getChildAt(index);
                        type = ((QView) childView).getQViewType();
                    }
                }
                if (QTextUtils.isTextType(type)) {
                    ((QTextView) childView).getQEditText().requestFocus();
                    mBottomLayout.setTextEditMode();

                    if (mTouchMarginView != null) {
                        mTouchMarginView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Saves the memo, then locks or unlocks it; the memo must be saved before its lock state
     * changes.
     */
    private class PreSaveBeforeActionTask extends AsyncTask<Void, Void, Boolean> {
        private static final int ACTION_MODE_UNLOCK = 2;
        private static final int ACTION_MODE_LOCK = 1;
        private int afterActionMode;
        private String mSaveManagerKey;
        private int mDrawViewHeight;

        public PreSaveBeforeActionTask(int actionMode) {
            afterActionMode = actionMode;
        }

        @Override
        protected void onPreExecute() {
            mQViewLayout.hideSoftInput();
            showProcessingSavingDialog();
            reduceResources();
            // The key and draw height are captured on the UI thread and used by doSaveMemo in the
            // background.
            mSaveManagerKey = mMemoSaveManagerHelper.prepare();
            mDrawViewHeight = mDrawView.getMeasuredHeight();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Integer.MAX_VALUE passes no object-bottom limit to the save.
            return mMemoSaveManagerHelper.doSaveMemo(mSaveManagerKey, mDrawViewHeight, mIsAdditionalChanged, mIsChangedAutoLink, Integer.MAX_VALUE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mMemoSaveManagerHelper.onFinished(mSaveManagerKey);
            mSaveManagerKey = null;
            dismissProcessingDialog();
            if (result) {
                savedSendBroadcast();
            }

            // Both modes update the stored lock, the global lock mode and release mSaveTask; no
            // other mode releases it here.
            if (afterActionMode == ACTION_MODE_UNLOCK) {
                lockMemo(false);
                StatusManager.setLockMode(StatusManager.LockMode.UNLOCK);
                mSaveTask = null;
            } else if (afterActionMode == ACTION_MODE_LOCK) {
                lockMemo(true);
                StatusManager.setLockMode(StatusManager.LockMode.LOCK);
                mSaveTask = null;
            }
        }
    }

    /**
     * Configurable save task. The setters choose whether it finishes the activity, counts as an
     * on-pause save, shows a toast and saves on the UI thread, and execute() runs prepare, save
     * and broadcast.
     */
    class SaveTaskBuilder extends AsyncTask<Void, Void, Boolean> {
        private boolean mFinishAfterSave = false;
        private boolean mFromOnPause = true;
        private boolean showSavedToast = true;
        private boolean mIsFromQuickMode = false;
        private boolean mSaveInUiThread = false;
        private boolean mIsSaved = false;
        private int mDrawViewHeight;
        /**
         * Bottom of the last object, captured before saving; a finishing save passes it to
         * doSaveMemo.
         */
        private int mObjectBottom = Integer.MAX_VALUE;
        private String mSaveManagerKey;
        private long mStartTime;

        public SaveTaskBuilder setFinishAfterSave(boolean finishAfterSave) {
            mFinishAfterSave = finishAfterSave;
            return this;
        }

        public SaveTaskBuilder setFromOnPauseboolean(boolean fromOnPause) {
            mFromOnPause = fromOnPause;
            return this;
        }

        /**
         * Also writes the activity's flag, which the processing dialog's dismiss listener reads.
         */
        public SaveTaskBuilder setShowSavedToast(boolean show) {
            showSavedToast = show;
            mShowSavedToast = show;
            return this;
        }

        public SaveTaskBuilder setFromQuickMode(boolean isFromQuickMode) {
            mIsFromQuickMode = isFromQuickMode;
            return this;
        }

        public SaveTaskBuilder setSaveInUiThread(boolean saveInUiThread) {
            mSaveInUiThread = saveInUiThread;
            return this;
        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "[SaveTask] onPreExecute : mSaveInUiThread : " + mSaveInUiThread);
            reduceResources();
            mQGuideLayout.end();
            // A trailing QEmptyView, added in landscape, is removed before saving.
            View lastChild = mQViewLayout.getChildAt(mQViewLayout.getChildCount() - 1);
            if (lastChild instanceof QEmptyView) {
                mQViewLayout.removeView(lastChild);
            }
            // A finishing save clears the title and shows the saving dialog only when edits were
            // made and the memo is not moving to Trash.
            if (mFinishAfterSave) {
                setTitle("");
                try {
                    if (!mIsMovedToTrash) {
                        mQViewLayout.hideSoftInput();
                        if (mUndoRedoManager.isEditStarted()) {
                            showProcessingSavingDialog();
                        }
                    }
                } catch (IllegalStateException e) {
                    Log.e(TAG, "[SaveTask] onPreExecute() : " + e.getMessage());
                    // A window state error cancels the task, and doInBackground then returns
                    // false.
                    cancel(true);
                }
            }
            mStartTime = System.currentTimeMillis();
            mSaveManagerKey = mMemoSaveManagerHelper.prepare();
            mDrawViewHeight = EditorActivity.this.getDrawView().getMeasuredHeight();
            mObjectBottom = mQViewLayout.getChildBottom();
            // UI-thread mode saves right here; doInBackground only returns the result.
            if (mSaveInUiThread) {
                showProcessingSavingDialog();
                Log.d(TAG, "[SaveTask] save in ui thread");
                mIsSaved = doSave();
            }
            Logd.d(TAG, "[SaveTask] onPreExecute done");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Logd.d(TAG, "[SaveTask] doInBackground");
            if (isCancelled()) {
                Log.d(TAG, "[SaveTask] doInBackground canceled");
                return false;
            }
            if (mSaveInUiThread) {
                dismissProcessingDialog();
                Log.d(TAG, "[SaveTask] doInBackground done already in ui thread");
                return mIsSaved;
            }

            boolean isSaved = doSave();
            Logd.d(TAG, "[SaveTask] doInBackground done. saved : " + isSaved);
            return isSaved;
        }

        @Override
        protected void onPostExecute(Boolean saveResult) {
            Logd.d(TAG, "[SaveTask] onPostExecute saved : " + saveResult);
            mMemoSaveManagerHelper.onFinished(mSaveManagerKey);
            mSaveManagerKey = null;
            mIsAdditionalChanged = false;
            mIsChangedAutoLink = false;
            // Panel memos broadcast even when nothing was saved.
            if (saveResult || mIsPanelMemo) {
                savedSendBroadcast();

                if (showSavedToast && (!mIsMovedToTrash) && !mIsDeleted && StorageUtils.isAvailableStorage()) {
                    // Only on-pause saves show a toast here; finishing saves rely on the dismiss
                    // listener of the saving dialog.
                    if (mFromOnPause) {
                        showSavedToast();
                    }
                } else if (mIsMovedToTrash && mIsPanelMemo) {
                    PanelUtils.clearHomePanel(getApplicationContext());
                }
                mUndoRedoManager.clear();
            }
            // A finishing save hides the bottom bar, calls onSaveFinished, returns RESULT_OK
            // unless it came from onPause, and finishes with the transition.
            if (mFinishAfterSave) {
                mBottomLayout.setVisibility(View.GONE);
                dismissProcessingDialog();
                onSaveFinished();
                if (!mFromOnPause) {
                    setResult(RESULT_OK);
                }
                finishAfterTransition();
            }
            mSaveTask = null;
            Logd.d(TAG, "[SaveTask] onPostExecute done");
        }

        /**
         * Waits for pending highlight work, moves the memo to Trash if requested, saves it, and on
         * a finishing save removes unused object files and may start the external-note export.
         */
        private boolean doSave() {
            Logd.d(TAG, "[SaveTask] doSave");
            try {
                // Blocks until the highlight manager's latch opens, so the save does not run while
                // highlighting is still in progress.
                CountDownLatch latch = mQViewLayout.getHighlightManager().getCountDownLatch();
                if (latch != null) {
                    Log.d(TAG, "save latch wait.");
                    latch.await();
                    Log.d(TAG, "save latch wait -- finished.");
                    mQViewLayout.getHighlightManager().clearLatch();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mIsMovedToTrash) {
                long categoryId = CategoryUtils.getDefaultCategoryId(EditorActivity.this.getApplicationContext(), "Trash");
                // Creates the Trash category when none exists (-1).
                if (categoryId == -1) {
                    categoryId = CategoryUtils.createTrashCategory(getApplicationContext());
                }
                mCurrentMemo.setCategoryId(categoryId);
                mIsAdditionalChanged = true;
            }

            int objBottom = Integer.MAX_VALUE;
            if (mFinishAfterSave) {
                objBottom = mObjectBottom;
            }
            boolean isSaved = mMemoSaveManagerHelper.doSaveMemo(mSaveManagerKey, mDrawViewHeight, mIsAdditionalChanged, mIsChangedAutoLink, objBottom);
            if (mFinishAfterSave) {
                mMemoSaveManagerHelper.removeUnusedObjectFile();
            }
            if (isSaved && mFinishAfterSave) {
                // Exports only when that sync mode is active and the lock mode is fully unlocked.
                if (SyncManager.SyncMode.EVERNOTE == SyncManager.getMode() && StatusManager.getLockMode() == StatusManager.LockMode.UNLOCK) {
                    EvernoteExportManager.startExport(EditorActivity.this, mCurrentMemo.getId());
                }
            }

            // wait until at least 500 ms have passed since the save started
            if (!mIsMovedToTrash && mFinishAfterSave) {
                // A finishing save takes at least 500 ms: for example, a 120 ms save sleeps 380 ms
                // more.
                long passedTime = System.currentTimeMillis() - mStartTime;
                long animationTime = 500;
                long waitingTime = animationTime - passedTime;
                if (waitingTime > 0) {
                    try {
                        Thread.sleep(waitingTime);
                    } catch (InterruptedException e) {
                        Log.d(TAG, "InterruptedException " + e);
                    }
                }
            }
            return isSaved;
        }
    }
}
