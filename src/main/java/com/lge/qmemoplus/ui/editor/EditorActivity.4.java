package com.lge.qmemoplus.ui.editor;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.view.LongImageScrollChangeMediator;
import com.lge.qmemoplus.common.view.LongImageScrollChangeNotifier;
import com.lge.qmemoplus.common.widget.CheckBoxForCheckingVisibility;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.data.MemoDeleteManager;
import com.lge.qmemoplus.data.OnLockFinishListener;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.reminder.ReminderManager;
import com.lge.qmemoplus.ui.common.GestureNavigationManager;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.font.FontManager;
import com.lge.qmemoplus.ui.editor.guide.QGuideLayout;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.penprime.activepen.IPenButtonListener;
import com.lge.qmemoplus.ui.editor.player.CancelAudioNotiCallback;
import com.lge.qmemoplus.ui.editor.player.QAudioManager;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.text.QActionModeCallback;
import com.lge.qmemoplus.ui.editor.text.TextToolbar;
import com.lge.qmemoplus.ui.editor.text.TextToolbarSupplier;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolbar;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.ui.editor.views.QViewLayout;
import com.lge.qmemoplus.ui.menu.EditorMenuActionProvider;
import com.lge.qmemoplus.ui.notice.NoticeUiHelper;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.SDCardEjectReceiver;
import com.lge.qmemoplus.utils.storage.StorageUtils;

import java.io.File;

public class EditorActivity extends Activity implements QActionModeCallback.OnCopyAllListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnLockFinishListener, LongImageScrollChangeNotifier, TextToolbarSupplier,
        IPenButtonListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = EditorActivity.class.getSimpleName();

    Context mContext;
    long mMemoId = -1;
    Memo mCurrentMemo;
    private EditorBottomLayout mBottomLayout;
    private TouchLayout mTouchLayout;
    private HelpGuidePopup mHelpGuidePopup;
    private UndoRedoManager mUndoRedoManager;
    private TouchManager mTouchManager;
    QViewLayout mQViewLayout;
    private DrawViewGroup mDrawView;
    private CheckBoxForCheckingVisibility mHomeTouchLockButton;
    private GoogleApiClient mGoogleApiClient;
    private QGuideLayout mQGuideLayout;
    private SDCardEjectReceiver mSDCardEjectReceiver;
    private Menu mMenu;
    protected boolean mIsNewNote;
    private boolean mIsDeleted = false;
    private boolean mIsMovedToTrash = false;
    private int mIsNewMemoFromWidgetId = -1;
    private boolean mIsSendNewMemoMessage = false;
    private boolean mIsPanelMemo = false;
    private boolean mRestartSelfReserved = false;
    private boolean mOnPaused = false;
    private boolean mPausedOnPopUpWindow = false;
    private boolean mIsTablet = false;
    protected boolean mIsTabletLayout = false;
    private boolean mIsFromQuickMode = false;

    AttachManager mAttachManager;
    private PenManager mPenManager;
    private EditorFragment mEditorFragment;
    EditorToolbar mEditorToolbar;
    private BroadcastReceiver mPanelRefreshReceiver;
    public SharedPreferences mPrefs;
    GestureNavigationManager mGestureNavigationManager;

    private EditorMenuActionProvider mMenuActionProvider = null;

    private boolean mIsSearchMode = false;
    protected Dialog mEmptyDialog;
    private Handler mSearchDelayHandler = new Handler();

    private boolean mSavedHomeTouchLockButtonStatus = true;
    private AsyncTask<Void, Void, Boolean> mSaveTask = null;

    private NoticeUiHelper mNoticeUiHelper;

    private LongImageScrollChangeMediator mLongImageMediator;

    private CancelAudioNotiCallback mAudioNotiCancelCallback;

    private WearableReceiver mWearableReceiver;

    /**
     * When no tool button is selected, one is forced on. Tablets switch to pen mode; phones select
     * toolbar button 8.
     */
    private void checkToolBarButtonSelectedState() {
        if (!mEditorToolbar.getTextButton().isSelected() && !mEditorToolbar.getPenButton().isSelected()
                && !mEditorToolbar.getEraserButton().isSelected() && !mEditorToolbar.getLassoButton().isSelected()
                && !mEditorToolbar.getCalliButton().isSelected() && !mEditorToolbar.getFavoriteButton().isSelected()) {
            if (mIsTablet) {
                forcePenMode();
            } else {
                mEditorToolbar.setButtonSelected(8);
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        Log.d(TAG, "onMultiWindowModeChanged");
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // A locked memo is not kept open in multi-window. The caller receives result 1000.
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

    @Override
    protected void onResume() {
        Log.d(TAG, "[lifecycle] onResume");
        super.onResume();

        mOnPaused = false;
        registerDisplayChangedListener();
        mGestureNavigationManager.checkDisalbeGestureNavNeed();

        FontManager fontManager = FontManager.getInstance(getApplicationContext());
        fontManager.connect();

        if (mEditorToolbar != null) {
            mEditorToolbar.onResume();
        }

        // A reserved restart skips the rest of resume: no mode setup, no memo reload. onPause then
        // skips saving, and onDestroy skips deleting an empty memo, for the same flag.
        if (mRestartSelfReserved) {
            Log.d(TAG, "onResume:restartSelf:" + getChannel());
            restartSelf();
            return;
        } else if (mIsPanelMemo) {
            checkPanelSaving();
            MemoFacade memoFacade = new MemoFacade(getApplicationContext());
            // A panel memo may have been deleted elsewhere while paused. If it is gone, the stored
            // panel id is dropped and the panel is reopened.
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
        // Touch mode follows the text button: EDITOR when text is selected, otherwise DRAW. Search
        // mode overrides both below.
        if (mEditorToolbar.getTextButton().isSelected()) {
            mTouchManager.setMode(TouchManager.Mode.EDITOR);
        } else {
            mTouchManager.setMode(TouchManager.Mode.DRAW);
        }
        mBottomLayout.loadMemo(mCurrentMemo);
        // A temporary unlock only lasts until the editor resumes. Lock mode is restored and the
        // lock temp files are removed.
        if (StatusManager.getLockMode().isTempUnLock()) {
            returnToLockMode();
            deleteLockTempFiles();
        }
        mQViewLayout.hideSoftInputUsingToolbar();
        if (mIsSearchMode) {
            mTouchManager.setMode(TouchManager.Mode.SEARCH_MODE);
        }
        if (mTouchManager.getMode() == TouchManager.Mode.DRAW
                && mHomeTouchLockButton != null) {
            // The lock button stays hidden while "insertFlag" is true (its default). It is shown
            // only in DRAW mode and never in freeform mode.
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
        // This one-shot listener removes itself on the first call. Returning false cancels that
        // frame, so the lock button margin is applied before anything is drawn with the old
        // margin.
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
     * The delete runs on its own thread so file I/O stays off the UI thread. The caller does not
     * wait for it.
     */
    protected void deleteLockTempFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.delete(new File(StatusManager.getLockTempDir(getApplicationContext())));
            }
        }).start();
    }

    @Override
    protected void onUserLeaveHint() {
        Log.d(TAG, "[onUserLeaveHint] ... is locked ? " + StatusManager.getLockMode().isLock());
        // Leaving a locked memo through home or recents closes it with result 1000 before the base
        // handler runs.
        if (StatusManager.getLockMode().isLock()) {
            setResult(1000);
            finish();
        }

        super.onUserLeaveHint();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "[lifecycle] onPause");

        FontManager fontManager = FontManager.getInstance(getApplicationContext());
        fontManager.disconnect();

        // Undo history does not survive a pause.
        mUndoRedoManager.clear();

        // Without storage, everything below is skipped, including the save, setting mOnPaused and
        // unregistering the display listener.
        if (!StorageUtils.isAvailableStorage()) {
            return;
        }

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
        // Nothing is saved while a restart is reserved or a search is active.
        if (!mRestartSelfReserved && !mIsSearchMode) {
            if (mIsDeleted || isEmptyMemo()) {
                doForEmptyMemoOnPause();
            } else {
                Log.d(TAG, "[onPause] saveMemo");
                // A non-null mSaveTask means a finishing save from back or move is already
                // running. Builders started in onPause are not stored in mSaveTask, so each pause
                // may start its own.
                if (mSaveTask == null) {
                    boolean isInMultiWindowMode = DeviceInfoUtils.isMultiWindow(this);
                    Logd.d(TAG, "save start. isMultiwindow ? " + isInMultiWindowMode + ", mPausedOnPopUpWindow : " + mPausedOnPopUpWindow);
                    // In multi-window or popup windows, the save runs on the UI thread and never
                    // finishes the activity. Otherwise saveOnPause decides.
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
     * Empty or deleted memos are not saved on pause. The empty record itself is removed in
     * onDestroy.
     */
    protected void doForEmptyMemoOnPause() {
        if (StatusManager.getLockMode().isLock() && !isInMultiWindowMode()) {
            finish();
        }
    }

    protected void saveOnPause() {
        SaveTaskBuilder builder = new SaveTaskBuilder();
        boolean isLockMode = StatusManager.getLockMode().isLock();
        // In lock mode outside multi-window, the editor closes once the save completes. In every
        // other case it stays open.
        if (isLockMode && !isInMultiWindowMode()) {
            builder.setFinishAfterSave(true);
        } else {
            builder.setFinishAfterSave(false);
        }
        builder.setFromOnPauseboolean(true).setFromQuickMode(mIsFromQuickMode);
        builder.execute();
    }

    private void returnToLockMode() {
        if (StatusManager.getLockMode().isTempUnLock()) {
            StatusManager.setLockMode(StatusManager.LockMode.LOCK);
        }
    }

    public void onBackPressedUp() {
        CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Backkey_Save");
        saveBlockedAndFinish();
    }

    /**
     * Focus, recognition view and audio are cleared before the storage check, so they happen even
     * when nothing is saved.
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
            // A blank new note is handled without asking. An existing memo that was emptied asks
            // first through a dialog.
            if (mIsNewNote) {
                onBlankMemoConfirmed();
            } else {
                mEmptyDialog = showAndGetEmptyDialog();
                mEmptyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the reference here keeps onDestroy from dismissing a dialog
                        // that is already gone.
                        mEmptyDialog = null;
                    }
                });
            }
        } else {
            excuteSaveTask();
        }
    }

    protected void stopAudio() {
        // QAudioManager is shared across memos. Playback and its notification are stopped only if
        // they belong to this memo.
        if (mMemoId == QAudioManager.getMemoId()) {
            QAudioManager.stop();
            QAudioManager.cancelNotification(getApplicationContext());
        }
    }

    protected void excuteSaveTask() {
        // mSaveTask is set before execute, so repeated back presses start one save. Once set, it
        // also blocks saveMemoForMoveCategory and the onPause save.
        if (mSaveTask == null) {
            mSaveTask = new SaveTaskBuilder();
            SaveTaskBuilder builder = (SaveTaskBuilder) mSaveTask;
            builder.setFinishAfterSave(true).setFromOnPauseboolean(false);
            builder.setFromQuickMode(mIsFromQuickMode);
            builder.execute();
        }
    }

    private void saveMemoForMoveCategory() {
        if (mSaveTask == null) {
            SaveTaskBuilder builder = makeSaveBuilderForMove();
            builder.execute();
            // Assigned after execute; it guards against a second move or back save in the same
            // way.
            mSaveTask = builder;
        }
    }

    protected SaveTaskBuilder makeSaveBuilderForMove() {
        return new SaveTaskBuilder().setFinishAfterSave(true).setFromOnPauseboolean(false);
    }

    @Override
    public void onLockFinished(long id) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public TextToolbar getTextToolbar() {
        return mBottomLayout == null ? null : mBottomLayout.getTextToolbar();
    }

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

    private void savedSendBroadcast() {
        // A memo moved to trash is announced as a single-id move into the default "Trash"
        // category, not as an update.
        if (mIsMovedToTrash) {
            long[] memoIds = new long[1];
            memoIds[0] = mCurrentMemo.getId();
            MemoChangeBroadcast.sendMoveMemo(getApplicationContext(), memoIds,
                    CategoryUtils.getDefaultCategoryId(getApplicationContext(), "Trash"), false);
        } else {
            Intent intent;
            // The "new memo" broadcast goes out at most once per activity; later saves send
            // MEMO_UPDATE. A widget id of -1 means the memo did not come from a widget.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "[onActivityResult] " + requestCode + ", result : " + resultCode);
        // Codes 0 to 6 are attachment results. Lock mode is restored before the result check, so a
        // cancelled picker still ends the temporary unlock.
        if (requestCode >= 0
                && requestCode <= 6) {
            returnToLockMode();
            if (resultCode != RESULT_OK) {
                return;
            }
            // In a popup window with lock mode on, the editor closes instead of attaching.
            if (DeviceInfoUtils.isPopupWindows(mContext) && StatusManager.getLockMode().isLock()) {
                finish();
                StatusManager.setLockMode(StatusManager.LockMode.LOCK);
                return;
            }
            mAttachManager.attachForActivityResult(requestCode, intent);
        } else if (requestCode == 10003) {
            if (resultCode != RESULT_OK) {
                return;
            }
            setLockMode(1);
        } else if (requestCode == 10009) {
            if (resultCode == RESULT_OK) {
                if (mBottomLayout != null) {
                    ReminderManager.getInstance(this).refreshCurrentLocation();
                }
            }
        } else if (requestCode == 10001 || requestCode == 10010) {
            if (mNoticeUiHelper != null) {
                mNoticeUiHelper.onActivityResult(requestCode, resultCode, intent);
            }
        }
        // Branches that return early skip this call.
        super.onActivityResult(requestCode, resultCode, intent);
    }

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
        // An empty memo is deleted here unless a restart is reserved, in which case the record is
        // kept.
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
        if (mHomeTouchLockButton != null) {
            mHomeTouchLockButton.setChecked(false);
        }
        // Disconnect only when a connection exists or is pending.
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
}
