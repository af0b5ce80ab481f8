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
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.myscript.download.VodbDownloadManager;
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

/**
 * Editor screen for one memo. It also listens for wearable connection callbacks, the lock-finish
 * callback and pen button events.
 */
public class EditorActivity extends Activity implements QActionModeCallback.OnCopyAllListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, OnLockFinishListener, LongImageScrollChangeNotifier, TextToolbarSupplier, IPenButtonListener, ActivityCompat.OnRequestPermissionsResultCallback {
	private static final String TAG = EditorActivity.class.getSimpleName();
	private static final String MEMO_DEFAULT_PAPER_STYLE = "memo_default_paper_style";
	public static final int DURATION_TRANSITION = 100;
	private static final int SEARCH_DELAY_MILLS = 300;
	private static final float DISPLAY_MAXSIZE_CONSTANT = 1.28f;

	/**
	 * A missing object_id reads as -1 and is ignored. The object_type string is passed to the
	 * layout unchanged.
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
	AttachManager mAttachManager;
	private CancelAudioNotiCallback mAudioNotiCancelCallback;
	private EditorBottomLayout mBottomLayout;
	private ViewGroup mBtnDown;
	private ImageView mBtnDownArrow;
	private View mBtnGap;
	private ViewGroup mBtnUp;
	private ImageView mBtnUpArrow;
	Context mContext;
	Memo mCurrentMemo;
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
	protected boolean mIsNewNote;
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
	long mMemoId = -1;
	private boolean mIsDeleted = false;
	private boolean mIsMovedToTrash = false;
	private ViewStub mPenSelectorStub = null;
	private PreferenceManager mPreferenceManager = null;
	private boolean mIsAdditionalChanged = false;
	private int mChannel = 0;
	private int mIsNewMemoFromWidgetId = -1;
	private boolean mIsSendNewMemoMessage = false;
	private boolean mIsLoadBlocking = false;
	protected boolean mIsHomeTouchLockStatus = false;
	private boolean mIsPanelMemo = false;
	private boolean mRestartSelfReserved = false;
	private boolean mOnPaused = false;
	private boolean mPausedOnPopUpWindow = false;
	private boolean mIsTablet = false;
	protected boolean mIsTabletLayout = false;
	private boolean mIsFromQuickMode = false;
	private EditorMenuActionProvider mMenuActionProvider = null;
	private boolean mIsChangedAutoLink = false;
	private boolean mIsSearchMode = false;
	private boolean mIsSearchModeByLaunching = false;
	private Handler mSearchDelayHandler = new Handler();
	private int pointX = 0;
	private int pointY = 0;
	PenButtonController mPenButtonController = null;
	private int mLastSelectedTool = 0;
	private boolean mNeedToChangeTool = false;
	private boolean mSavedHomeTouchLockButtonStatus = true;
	private long mPenButtonPressTime = 0;
	private long mPenButtonReleaseTime = 0;

	/**
	 * Handler built with no Looper argument, so it binds to the thread that creates the activity.
	 * Any message sent to it dismisses the processing dialog, whatever its contents. Returning
	 * true marks the message as handled.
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
	 * The saved lock status is flipped on every click, separately from the checkbox state. The
	 * toast is created once and reused, so quick repeated clicks update one toast instead of
	 * stacking several.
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

	private Toast mToastForHomeTouchButtonsLock = null;

	/**
	 * Checking the button blocks one-hand operation and unchecking releases it, under the same
	 * "QmemoEditor" tag, so acquire and release stay paired. The one-hand manager is null when its
	 * class is absent on the device.
	 */
	private CompoundButton.OnCheckedChangeListener mOnHomeTouchLockButtonCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Logd.d(TAG, "[onCheckedChanged] checked : " + isChecked);
			if (isChecked) {
				mGestureNavigationManager.disableGestureNavigation(3);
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

	public boolean mShowSavedToast = true;
	private AsyncTask<Void, Void, Boolean> mSaveTask = null;

	/**
	 * When a text view has focus, it is flagged so it knows the color change came from the picker.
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

	private QViewLayout.OnCheckboxListener mOnCheckboxListener = new QViewLayout.OnCheckboxListener() {
		@Override
		public void onCheckBoxTouch(long objectId, int isChecked) {
			sendObjectIdToWearable(objectId, isChecked);
		}
	};

	DisplayManager.DisplayListener mDisplayListener = null;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// memo_id is always saved. TEMP_URI is saved only once the attach manager exists.
		boolean isMultiWindow = DeviceInfoUtils.isFreeformMode(this);
		boolean isHomeTouchLockButtonChecked = (mHomeTouchLockButton != null) ? mHomeTouchLockButton.isChecked() : false;
		Logd.d(TAG, "[onSaveInstanceState] isFreeformMode : " + isMultiWindow
				+ ", isHomeLockChecked : " + isHomeTouchLockButtonChecked);
		outState.putLong("memo_id", mMemoId);

		if (mAttachManager != null) {
			outState.putString("TEMP_URI", mAttachManager.getTempCameraFilePath());
		}

		// The lock state is not saved in freeform mode. On restore, the missing key reads as
		// false.
		if (!isMultiWindow) {
			outState.putBoolean("home_touch_status", isHomeTouchLockButtonChecked);
		}

		// keep the memo when paused on a popup window or when it is empty
		outState.putInt("keepEmptyMemo",
				(mPausedOnPopUpWindow || isEmptyMemo()) ? 1 : 0);
		// The popup flag is cleared after it is written, so it affects only this one save.
		mPausedOnPopUpWindow = false;

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logd.d(TAG, "[Lifecycle] onCreate");
		VodbDownloadManager.getInstance(getApplicationContext());
		// These three flags are reset to false on every create. apply() writes them
		// asynchronously.
		mPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
		mContext = this;
		mPrefsEditor = mPrefs.edit();
		mPrefsEditor.putBoolean("insertFlag", false);
		mPrefsEditor.putBoolean("metaFlag", false);
		mPrefsEditor.putBoolean("focusFlag", false);
		mPrefsEditor.apply();

		// This check runs before any receiver or callback is registered, so finishing here leaves
		// nothing to unregister.
		if (!StorageUtils.isAvailableStorage()) {
			Log.d(TAG, "[onCreate] is not AvailableStorage");
			Toast.makeText(this, R.string.no_storage, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mSDCardEjectReceiver = new SDCardEjectReceiver();
		registerReceiver(mSDCardEjectReceiver, mSDCardEjectReceiver.getIntentFilter());

		setTitle(R.string.edit_box);

		setContentView(R.layout.editor_activity);

		if (DeviceInfoUtils.isFolderSmartPhone(getApplicationContext())) {
			// Folder smartphones are locked to portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		StorageUtils.isStorageFullAndShowDialogFinish(102400, this);
		BitmapUtils.calcMaxTextureSize();

		mUndoRedoManager = new UndoRedoManager();

		mTouchManager = new TouchManager();
		mTouchManager.setMode(TouchManager.Mode.EDITOR);

		mIsTabletLayout = DeviceInfoUtils.isTabletLayout(this);
		mIsTablet = DeviceInfoUtils.isTablet();
		setChannel(getIntent());

		mPenManager = new PenManager();

		initLayout();
		initMemo(savedInstanceState);
		// OneHandOperationManager may be missing at runtime. Its NoClassDefFoundError is caught
		// and mOneHandManager stays null, which the lock listener checks for.
		try {
			mOneHandManager = new OneHandOperationManager(mContext);
		} catch (NoClassDefFoundError e) {
			Log.d(TAG, "[OneHandOperation] " + e.getMessage());
		}
		mGestureNavigationManager = new GestureNavigationManager(this, mParentLayout);
		// This is posted so it runs after the first layout pass, once the toolbar's text button
		// state is set. The lock state comes from the pen-only setting on a fresh start and from
		// the saved bundle on recreation.
		mParentLayout.post(new Runnable() {
			@Override
			public void run() {
				boolean isMultiWindow = DeviceInfoUtils.isFreeformMode(EditorActivity.this);
				boolean isChecked = savedInstanceState == null ? DeviceInfoUtils.isEnableDrawWithOnlyPen(getApplicationContext())
						: savedInstanceState.getBoolean("home_touch_status");
				Logd.d(TAG, "getTextButton selected : " + mEditorToolbar.getTextButton().isSelected()
						+ ", isFreeform mode : " + isMultiWindow + ", isChecked : " + isChecked
						+ ", savedInstanceState : " + savedInstanceState);
				mSavedHomeTouchLockButtonStatus = isChecked;
				// With the text tool selected, the home-touch lock is unchecked and hidden, and
				// the touch margin view is hidden too.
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

				// Freeform mode overrides both branches above: the lock button always ends up
				// unchecked and hidden.
				if (mHomeTouchLockButton != null && isMultiWindow) {
					mHomeTouchLockButton.setChecked(false);
					mHomeTouchLockButton.setVisibility(View.GONE);
				}
				showNaviLockHelpGuide(mHomeTouchLockButton.getVisibility());
			}
		});

		// Panel detection, attach manager, operations and notice UI are set up only when this
		// returns true.
		if (checkEditableMemoAndFinish(savedInstanceState)) {
			mIsPanelMemo = checkPanelMemo();

			initAttachManager(mDrawView, savedInstanceState);

			initOperation();
			mIsLoadBlocking = false;
			mNoticeUiHelper = new NoticeUiHelper(this, getPreferenceManager());
			mNoticeUiHelper.runNoticeUiIfNeeded();
		}

		QAudioManager.registBroadcastReceiver(getApplicationContext());
		mAudioNotiCancelCallback = new CancelAudioNotiCallback();
		getApplication().registerActivityLifecycleCallbacks(mAudioNotiCancelCallback);

		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		initMenuActionProvider();
		// register receiver
		IntentFilter wearableIntentFilter = new IntentFilter(Intent.ACTION_SEND);
		mWearableReceiver = new WearableReceiver();
		// Registered through LocalBroadcastManager, so only in-process ACTION_SEND broadcasts
		// reach this receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(mWearableReceiver, wearableIntentFilter);

		// Read after initLayout(), which sets up mTouchLayout.
		mCustomPaperColor = mTouchLayout.getPaperColor();
		setPaperColorContentDescription(mCustomPaperColor);

		PreferenceManager preferenceManager = TrashGuidePopup.getTrashGuidePref(this);
		// The first time trash is found disabled, it is enabled and its auto-delete alarm is
		// registered. Later creates skip this.
		if (!TrashGuidePopup.isEnabledTrash(preferenceManager)) {
			TrashGuidePopup.setEnableTrash(preferenceManager);
			TrashAutoDeleteService.registerAlarm(this);
		}
		initQViewLayoutGlobalLayout();
		validateAbnormalCaller();

		searchNavigationViewInit();
		mPenButtonController = new PenButtonController(this);

		// The decor view's original system UI visibility is captured only once, while the field is
		// still null.
		if (mSystemUiVisibility == null) {
			View v = getWindow().getDecorView();
			if (v != null) {
				mSystemUiVisibility = new Integer(v.getSystemUiVisibility());
				Log.d(TAG, "mSystemUiVisibility : " + mSystemUiVisibility);
			}
		}

		final ZoomLayout zoomLayout = (ZoomLayout)findViewById(R.id.zoomlayout);
		zoomLayout.setOnZoomChangedListener(new ZoomLayout.IZoomLayoutCallback() {

			@Override
			public void onScaleEnd(float zoomSize) {
				mLongImageMediator.onScaleEnd();
			}

		});
		getWindow().getDecorView().setBackgroundColor(getColorForeground(this));
		// The listener stays attached and fires on every layout until menu_button exists. It then
		// resizes that button, rebuilds the options menu and removes itself.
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
	 * Reads colorForeground from the current theme. It falls back to 0 when the theme does not
	 * define it. The TypedArray is recycled before returning.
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
	 * A locked memo may only be opened through the OPEN_LOCK_MEMO action. Any other launch
	 * finishes the editor. A null memo is left alone.
	 */
	private void validateAbnormalCaller() {
		if (mCurrentMemo == null) {
			return;
		}
		if (mCurrentMemo.getIsLocked() == 1 && !"com.lge.qmemoplus.action.OPEN_LOCK_MEMO".equals(getIntent().getAction())) {
			Log.d(TAG, "[validateAbnormalCaller] weird calling so finish");
			finish();
		}
	}

}
