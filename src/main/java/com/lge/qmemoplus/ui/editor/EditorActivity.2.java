package com.lge.qmemoplus.ui.editor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.view.LongImageScrollChangeMediator;
import com.lge.qmemoplus.common.view.LongImageScrollChangeNotifier;
import com.lge.qmemoplus.data.OnLockFinishListener;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.guide.IScroller;
import com.lge.qmemoplus.ui.editor.guide.QGuideLayout;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.penprime.activepen.IPenButtonListener;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.text.QActionModeCallback;
import com.lge.qmemoplus.ui.editor.text.TextToolbarSupplier;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.PenSelectorLayout;
import com.lge.qmemoplus.ui.editor.toolbar.pentool.PaletteSet;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.ui.editor.views.QViewLayout;
import com.lge.qmemoplus.ui.menu.EditorMenuActionProvider;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

/**
 * Memo editor screen. mChannel tags this editor's broadcasts so it can tell its own memo updates
 * from those of other editors or channels.
 */
public class EditorActivity extends Activity implements QActionModeCallback.OnCopyAllListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnLockFinishListener, LongImageScrollChangeNotifier,
        TextToolbarSupplier, IPenButtonListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = EditorActivity.class.getSimpleName();

    /**
     * -1 means no stored memo; initMemo then treats the note as new.
     */
    long mMemoId = -1;
    private int mChannel = 0;
    private int mIsNewMemoFromWidgetId = -1;
    private boolean mIsPanelMemo = false;
    private boolean mRestartSelfReserved = false;
    private boolean mOnPaused = false;
    protected boolean mIsNewNote;
    protected boolean mIsTabletLayout = false;
    private boolean mIsFromQuickMode = false;

    Context mContext;
    private QMainRootLayout mParentLayout;
    Memo mCurrentMemo;

    FrameLayout mFrameLayout;
    EditorToolbar mEditorToolbar;

    private View mTouchMarginView;
    protected PenSelectorLayout mPenSelectorLayout;
    private EditorFragment mEditorFragment;
    private FrameLayout mFragmentLayout;
    private QVerticalScrollView mQVerticalScrollView;
    QViewLayout mQViewLayout;
    private DrawViewGroup mDrawView;
    private TouchLayout mTouchLayout;
    private QGuideLayout mQGuideLayout;
    private EditorBottomLayout mBottomLayout;
    private UndoRedoManager mUndoRedoManager;
    AttachManager mAttachManager;
    private TouchManager mTouchManager;
    private PenManager mPenManager;
    private PaletteSet mPaletteSet;

    private BroadcastReceiver mPanelRefreshReceiver;
    private EditorMenuActionProvider mMenuActionProvider = null;
    private NavigationLockGuidePopup mNaviLockGuidePopup;
    private boolean mIsChangedAutoLink = false;
    private LongImageScrollChangeMediator mLongImageMediator;

    /**
     * Any message dismisses the processing dialog. checkPanelSaving posts one delayed until the
     * panel-saving timeout.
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

    private void initQViewLayoutGlobalLayout() {
        mQViewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // For a new note opened in text mode, this listener stays attached across layout
                // passes until the text focus request succeeds. In every other case it removes
                // itself on the first pass.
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

    private QViewLayout.OnCheckboxListener mOnCheckboxListener = new QViewLayout.OnCheckboxListener() {
        @Override
        public void onCheckBoxTouch(long itemStoreId, int isChecked) {
            sendObjectIdToWearable(itemStoreId, isChecked);
        }
    };

    /**
     * colorList and nameList are matched by index, so the paper_color_list entries must follow the
     * order of the memo color list. A code not in the list is described as a custom color.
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

    private void setChannel(Intent extra) {
        int from = extra.getIntExtra("CHANNEL", 0);
        // Shares, the note-creation action, the qmemo MIME type, snappage and an explicit CHANNEL
        // of 2 all map to channel 2. Otherwise mChannel keeps its current value.
        if ("com.lge.snappage".equals(extra.getPackage())
                || "application/lg.qmemo".equals(extra.getType())
                || Intent.ACTION_SEND.equals(extra.getAction())
                || Intent.ACTION_SEND_MULTIPLE.equals(extra.getAction())
                || "com.google.android.gms.actions.CREATE_NOTE".equals(extra.getAction())
                || from == 2) {
            mChannel = 2;
        }
    }

    /**
     * Needs mUndoRedoManager set first, because the provider receives it here.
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

    private void checkPanelSaving() {
        int channel = PanelUtils.getPanelSavingChannel(this);
        long timeout = PanelUtils.getPanelSavingTimeout(this);
        // Another channel is still saving this panel memo, so a please-wait dialog blocks editing
        // until the stored timeout. Example: a timeout 3000 ms after now dismisses the dialog in 3
        // s. A timeout already in the past shows nothing.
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

    private boolean checkPanelMemo() {
        long memoIdFromPanel = PanelUtils.getPanelId(getApplicationContext());
        // Only PanelEditorActivity, or an editor showing the memo the panel currently holds (panel
        // id not -1), counts as a panel memo. Only those register the refresh receiver.
        if (!(this instanceof PanelEditorActivity) && (memoIdFromPanel == -1 || memoIdFromPanel != mMemoId)) {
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

                if ("com.lge.qmemoplus.action.MEMO_UPDATE_NEW".equals(intent.getAction())
                        || "com.lge.qmemoplus.action.MEMO_UPDATE".equals(intent.getAction())) {
                    long memoId = intent.getLongExtra("memo_id", -1);
                    int channel = intent.getIntExtra("CHANNEL", 0);
                    Log.d(TAG, "ACTION_MEMO_UPDATE::" + memoId + " " + channel);

                    // Updates carrying our own channel come from this editor's own saves and are
                    // ignored. Only another channel's change to this memo reloads it. While
                    // paused, the restart is deferred through mRestartSelfReserved instead of
                    // running at once.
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
                    // Closes this editor when a different channel opens its own editor.
                    if (getChannel() != intent.getIntExtra("CHANNEL", 0)) {
                        Log.d(TAG, "ACTION_CLOSE_ANOTHER_EDITOR::finish");
                        finish();
                    }
                }
            }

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
                // The Long.MIN_VALUE default keeps a broadcast without a category from matching
                // the trash category id.
                return intent.getLongExtra("category_id", Long.MIN_VALUE)
                        == CategoryUtils.getDefaultCategoryId(getApplicationContext(), "Trash");
            }
        };
        registerReceiver(mPanelRefreshReceiver, getPanelIntentFilter());
    }

    private IntentFilter getPanelIntentFilter() {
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
     * Expects mTouchManager, mUndoRedoManager, mPenManager and mPaletteSet to exist already, since
     * they are handed to the views here.
     */
    private void initLayout() {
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
        if (SystemPropertyInfoUtils.isPenSupported(getApplicationContext())) {
            mTouchMarginView = findViewById(R.id.touchMarginView);
            mTouchMarginView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the first pointer's tool type is checked. Finger touches on the margin
                    // are consumed. On passive-pen devices, touches at pressure 0.1 or less pass
                    // through. Non-finger tools are never consumed here.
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

        // Must run before the QViewLayout touch listener below, because it assigns mBottomLayout,
        // which that listener receives.
        initTextToolbarLayout();

        mDrawView.setOnDrawingEventListener(new DrawViewGroup.OnDrawingEventListener() {
            @Override
            public void onDrawingStart(int color) {
                if (mEditorToolbar.getEditorToolbarSettings().isKindOfPenType()) {
                    // Only pen-type tools add the stroke color to the recent palette.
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
        mLongImageMediator = new LongImageScrollChangeMediator(mQVerticalScrollView, mQViewLayout, true) {
            @Override
            public float getScale() {
                Logd.d("fragment scale : " + mEditorFragment.getScale() + ", zoomScale : " + mEditorFragment.getZoomScale());
                // Effective scale is fragment scale times zoom scale; for example 0.5 × 2.0 gives
                // 1.0.
                return mEditorFragment.getScale() * mEditorFragment.getZoomScale();
            }
        };
        mQVerticalScrollView.setOnScrollStartListener(getScrollListenerForSearch());
        // The touch layout's click is used for search handling, so the click sound is turned off.
        mTouchLayout.setSoundEffectsEnabled(false);
        mTouchLayout.setOnClickListener(getClickListenerForSearch());

        mParentLayout.setOnInterceptTouchEventListener(new QMainRootLayout.onInterceptTouchEventLisener() {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // The value returned by dismissSubPopup decides whether the gesture is
                // intercepted, so the tap that closes a sub popup can be kept from the content.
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
                // All-zero bounds mean the root has no size yet, so margins are not computed from
                // an empty layout.
                if (left == 0 && top == 0 && right == 0 && bottom == 0) {
                    return;
                }
                updateHomeTouchLockMargin();
            }
        });

        mNaviLockGuidePopup = new NavigationLockGuidePopup(this);

        if (SystemPropertyInfoUtils.isEdgeDisplayModel()) {
            mFragmentLayout.setForeground(getDrawable(R.drawable.editor_content_foreground_top_edge));
            mQVerticalScrollView.setVerticalScrollbarThumbDrawable(getDrawable(R.drawable.editor_vertical_scrollbar_edge));
        }
    }

    public void onImageKeyboardCommitContent(InputContentInfoCompat inputContentInfo) {
        Log.d(TAG, "onImageKeyboardCommitContent: " + "uri : " + inputContentInfo.getContentUri());
        mAttachManager.attachImageOnImageKeyboard(inputContentInfo);
    }

    /**
     * Undoes scalePenSelectorLayout: wrap-content sizes and a scale of 1. Only tablet layouts are
     * ever scaled, so other layouts return at once.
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

    private void scalePenSelectorLayout(int newScaleType) {
        if (!mIsTabletLayout) {
            return;
        }

        // Example: a newScaleType of 1280 on a device whose real max size is 2560 gives scale 0.5
        // and originalScale 2.0. With a pslHeight of 200, the wrapper becomes 100 high while the
        // selector is laid out at 5120 by 400 and drawn at half size. newScaleType is expected to
        // be positive.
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
        // The pivot is the top-left corner, so scaling shrinks the selector toward the wrapper's
        // origin instead of its centre.
        mPenSelectorLayout.setPivotX(0);
        mPenSelectorLayout.setPivotY(0);

        mPenSelectorLayout.setScaleX(scale);
        mPenSelectorLayout.setScaleY(scale);
    }

    private void initTextToolbarLayout() {
        mBottomLayout = ((EditorBottomLayout) findViewById(R.id.textToolBarLayout));
        mBottomLayout.setOnColorChangeListener(mOnColorChangedListener);
        mBottomLayout.setOnMetaInfoViewVisibilityListener(new EditorBottomLayout.OnTextToolbarVisibilityListener() {
            @Override
            public void onTextToolbarVisibilityChanged(int visibility) {
                // The soft keyboard is kept visible while the text toolbar shows and is hidden
                // when it goes away.
                if (visibility == View.VISIBLE) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                } else {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION);
                }
            }

            @Override
            public void onBottomLayoutSizeChanged() {
                // Re-lays out the root's children at the current measured height when the bottom
                // bar changes size.
                mParentLayout.refreshChildSize(mParentLayout.getMeasuredHeight());
            }
        });
        mBottomLayout.setOnToolbarSelectListener(mQViewLayout);
        mBottomLayout.enablePopUpView(mParentLayout);
        mBottomLayout.setChannel(getChannel());
    }

    private void initMemo(Bundle savedInstanceState) {
        long categoryId = -1;
        long memoIdFromSaveState = -1;

        if (savedInstanceState != null) {
            memoIdFromSaveState = savedInstanceState.getLong("memo_id", -1);
        }

        MemoFacade memoFacade = new MemoFacade(getApplicationContext());
        getSharedPreferences("settings", Context.MODE_PRIVATE);
        Intent extraIntent = getIntent();
        // No extras and no saved id means a new memo. Long.MIN_VALUE marks that no category was
        // chosen and is replaced by the default "My memos" category below.
        if (extraIntent.getExtras() == null && memoIdFromSaveState == -1) {
            mMemoId = -1;
            categoryId = Long.MIN_VALUE;
        } else {
            categoryId = loadMemo(memoIdFromSaveState, memoFacade, extraIntent);
        }

        Logd.d(TAG, "[onCreate] extra MemoID = " + mMemoId + ", mCategoryId = " + categoryId);

        mIsNewNote = false;

        // A memo counts as new exactly when no id was resolved from saved state or the intent.
        if (mMemoId == -1) {
            mIsNewNote = true;
        }

        if (extraIntent.getExtras() != null) {
            mIsNewMemoFromWidgetId = extraIntent.getExtras().getInt("new_memo_widget", -1);
            mIsFromQuickMode = extraIntent.getExtras().getBoolean("from_quickmode", false);
        }

        if (categoryId == Long.MIN_VALUE) {
            categoryId = CategoryUtils.getDefaultCategoryId(getApplicationContext(), "My memos");
        }
        // setLockMode and setAutolinkMode read mCurrentMemo, so they must run after it is set
        // here.
        setCurrentMemo(mIsNewNote, categoryId, memoFacade);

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
        // Locked memos get FLAG_SECURE on the window. Otherwise the flag is cleared so an unlocked
        // memo is not left secured.
        if (mCurrentMemo.getIsLocked() == 1) {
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
        // A stored value of 0 turns autolink mode on, and any other value turns it off.
        if (mCurrentMemo.getIsAutoLinked() == 0) {
            StatusManager.setAutolinkMode(true);
        } else {
            StatusManager.setAutolinkMode(false);
        }
    }
}
