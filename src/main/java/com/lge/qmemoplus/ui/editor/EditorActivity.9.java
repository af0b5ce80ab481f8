package com.lge.qmemoplus.ui.editor;
import android.app.Activity;
import android.app.Dialog;
import android.app.LGActivityTrigger;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.view.LongImageScrollChangeNotifier;
import com.lge.qmemoplus.compatible.evernote.EvernoteExportManager;
import com.lge.qmemoplus.data.MainProcessing;
import com.lge.qmemoplus.data.MemoChangeBroadcast;
import com.lge.qmemoplus.data.OnLockFinishListener;
import com.lge.qmemoplus.database.CategoryUtils;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.guide.QGuideLayout;
import com.lge.qmemoplus.ui.editor.penprime.activepen.IPenButtonListener;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.ui.editor.text.QActionModeCallback;
import com.lge.qmemoplus.ui.editor.text.TextToolbarSupplier;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.ui.editor.views.QEmptyView;
import com.lge.qmemoplus.ui.editor.views.QTextUtils;
import com.lge.qmemoplus.ui.editor.views.QTextView;
import com.lge.qmemoplus.ui.editor.views.QView;
import com.lge.qmemoplus.ui.editor.views.QViewLayout;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class EditorActivity extends Activity implements QActionModeCallback.OnCopyAllListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnLockFinishListener, LongImageScrollChangeNotifier, TextToolbarSupplier, IPenButtonListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = EditorActivity.class.getSimpleName();
    protected MemoSaveManagerHelper mMemoSaveManagerHelper;
    Context mContext;
    private MainProcessing mMainProcessing;
    public boolean mShowSavedToast = true;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult, requestCode : " + requestCode);
        // In the first three cases, an empty grantResults (a cancelled request) is treated like a
        // denial. Those loops do not stop at the first denial, so finish() or the location call
        // can run once per denied permission.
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
                        // This break leaves only the for loop. The map UI opens once if any
                        // permission was granted, and an empty result does nothing.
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

    private boolean mIsDeleted = false;
    private boolean mIsMovedToTrash = false;
    private boolean mIsAdditionalChanged = false;

    long mMemoId = -1;
    private boolean mIsPanelMemo = false;
    private boolean mPausedOnPopUpWindow = false;
    private boolean mIsFromQuickMode = false;
    Memo mCurrentMemo;

    private boolean mIsChangedAutoLink = false;
    QViewLayout mQViewLayout;
    private QGuideLayout mQGuideLayout;
    private EditorBottomLayout mBottomLayout;

    AttachManager mAttachManager;
    private DrawViewGroup mDrawView;
    private UndoRedoManager mUndoRedoManager;
    private NavigationLockGuidePopup mNaviLockGuidePopup;
    private View mTouchMarginView;

    /**
     * Empty hook, called after a finishing save and before finishAfterTransition.
     */
    protected void onSaveFinished() {

    }

    protected void onDeleteFinished(boolean isFinishActivity) {

    }

    private class ActivityTrigger extends LGActivityTrigger {
        public void activityChanged(int eventType, Bundle b) {
            // Only events naming this activity count, and only eventType 6 sets
            // mPausedOnPopUpWindow.
            if (b.getString("NAME").contains(EditorActivity.class.getName())) {
                if (eventType == 6) {
                    mPausedOnPopUpWindow = true;
                    Log.d(TAG, "[activityChanged] popup window changed");
                }
            }
        }
    }

    /**
     * Clears the shared-element return transitions and the transition name, so finishing does not
     * animate back through horScrollView.
     */
    private void disableTransitionExitAnimation() {
        getWindow().setSharedElementReturnTransition(null);
        getWindow().setSharedElementReenterTransition(null);
        findViewById(R.id.horScrollView).setTransitionName(null);
    }

    DisplayManager.DisplayListener mDisplayListener = null;

    private void registerDisplayChangedListener() {
        mDisplayListener = new DisplayManager.DisplayListener() {
            public void onDisplayAdded(int displayId) {
            }

            public void onDisplayRemoved(int displayId) {
            }

            public void onDisplayChanged(int displayId) {
                Log.d(TAG, "[onDisplayChanged] displayId : " + displayId);
                // Only changes to the display this activity is on update the home touch lock
                // margin.
                if (DeviceInfoUtils.getDisplayId(EditorActivity.this) == displayId) {
                    updateHomeTouchLockMargin();
                }
            }
        };
        DisplayManager dmgr = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        // new Handler() binds to the calling thread's looper, so display callbacks are delivered
        // on that thread.
        dmgr.registerDisplayListener(mDisplayListener, new Handler());
    }

    private void unRegisterDisplayChangedListener() {
        // Does nothing if registerDisplayChangedListener never ran.
        if (mDisplayListener != null) {
            DisplayManager dmgr = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
            dmgr.unregisterDisplayListener(mDisplayListener);
        }
    }

    private AsyncTask<Void, Void, Boolean> mSaveTask = null;

    private void updateSystemUiVisibility() {
        CommonUtils.updateSystemUiVisibility(this);
        if (mNaviLockGuidePopup != null) {
            mNaviLockGuidePopup.update();
        }
    }

    public class WearableReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long objectId = intent.getLongExtra("object_id", -1);
            String objectType = intent.getStringExtra("object_type");
            // -1 is the default when the intent has no object_id, and such broadcasts are ignored.
            // objectType may still be null.
            if (objectId != -1) {
                mQViewLayout.updateCheckbox(objectId, objectType);
            }
        }
    }

    private class CategoryChangeDialogOnClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
            Context context = getApplicationContext();
            long moveToCategoryId = CategoryUtils.getDefaultCategoryId(context, "Trash");
            boolean isRestoredFromTrash = false;
            // Whether the memo is leaving Trash must be decided here, before setCategoryId below
            // overwrites its category.
            if (mCurrentMemo.getCategoryId() == moveToCategoryId) {
                isRestoredFromTrash = true;
            }
            ArrayList<CategoryUtils.ExtendCategory> categoryList = mMainProcessing.getCategoryMoveList();
            // which is the clicked row and indexes getCategoryMoveList directly, so the dialog
            // rows must be in the same order as that list.
            long categoryId = categoryList.get(which).mCategory.getId();
            String catName = categoryList.get(which).mCatName;
            mCurrentMemo.setCategoryId(categoryId);
            // The category is only set on the in-memory memo here. mIsAdditionalChanged makes the
            // next save pass the change on.
            mIsAdditionalChanged = true;
            String moveMsg;
            if (isRestoredFromTrash) {
                moveMsg = getResources().getString(R.string.restored_to_category, catName);
                if (DeviceInfoUtils.isRTLLanguage()) {
                    // In RTL languages the name is wrapped in LEFT-TO-RIGHT EMBEDDING and POP
                    // DIRECTIONAL FORMATTING marks. This keeps its left-to-right order inside the
                    // message.
                    moveMsg = getResources().getString(R.string.restored_to_category, "\u202a" + catName + "\u202c");
                }
            } else {
                moveMsg = getResources().getString(R.string.moved_to_category, catName);
                if (DeviceInfoUtils.isRTLLanguage()) {
                    moveMsg = getResources().getString(R.string.moved_to_category, "\u202a" + catName + "\u202c");
                }
            }
            Toast.makeText(EditorActivity.this, moveMsg, Toast.LENGTH_SHORT).show();

            // moveToCategoryId is the Trash id, so the home panel is cleared only when a panel
            // memo is moved into Trash.
            if (mIsPanelMemo && moveToCategoryId == categoryId) {
                PanelUtils.clearHomePanel(EditorActivity.this.getApplicationContext());
            }
            long[] idArray = {mMemoId};
            MemoChangeBroadcast.sendMoveMemo(EditorActivity.this.getApplicationContext(), idArray, categoryId, isRestoredFromTrash);
        }
    }

    private class LoadAsyncTask extends AsyncTask<Void, Void, Void> {
        private Dialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new Dialog(EditorActivity.this, R.style.circle_progress);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it after
            // loadMemoOnViews.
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
            // Focus is requested only after loading, and only when the intent asks for the IME or
            // on folder or light devices.
            if (getIntent().getBooleanExtra("showIME", false) || DeviceInfoUtils.isFolderSmartPhone(getApplicationContext()) || DeviceInfoUtils.isLightVersion(getApplicationContext())) {
                requestFocusToQTextView();
            }
            highlightKeyword();
        }

        private void requestFocusToQTextView() {
            // Does nothing when a child already has focus.
            if (mQViewLayout.getFocusedChild() == null) {
                View childView = mQViewLayout.getChildAt(mQViewLayout.getChildCount() - 1);
                int type = ((QView) childView).getQViewType();
                // skip a trailing view of type 7 and look at the one before it
                if (type == 7) {
                    int index = mQViewLayout.getChildCount() - 2;
                    // With a single child of type 7, index is -1 and that child itself is checked.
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
            // The key from prepare must be given back to onFinished in onPostExecute. The drawing
            // height is read here on the UI thread for the background save.
            mSaveManagerKey = mMemoSaveManagerHelper.prepare();
            mDrawViewHeight = mDrawView.getMeasuredHeight();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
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

            // The lock state changes after the save whatever its result. Any afterActionMode other
            // than 1 or 2 changes nothing.
            if (afterActionMode == ACTION_MODE_UNLOCK) {
                lockMemo(false);
                StatusManager.setLockMode(StatusManager.LockMode.UNLOCK);
            } else if (afterActionMode == ACTION_MODE_LOCK) {
                lockMemo(true);
                StatusManager.setLockMode(StatusManager.LockMode.LOCK);
            }
        }
    }

    class SaveTaskBuilder extends AsyncTask<Void, Void, Boolean> {
        private boolean mFinishAfterSave = false;
        /**
         * Defaults to true, so a save counts as from onPause, and may show the saved toast, unless
         * told otherwise.
         */
        private boolean mFromOnPause = true;
        private boolean showSavedToast = true;
        private boolean mIsFromQuickMode = false;
        private boolean mSaveInUiThread = false;
        private boolean mIsSaved = false;
        private int mDrawViewHeight;
        private int mObjectBottom = Integer.MAX_VALUE;
        private String mSaveManagerKey;
        private long mStartTime;

        /**
         * Setters return this, so they can be chained before execute.
         */
        public SaveTaskBuilder setFinishAfterSave(boolean finishAfterSave) {
            mFinishAfterSave = finishAfterSave;
            return this;
        }

        public SaveTaskBuilder setFromOnPauseboolean(boolean fromOnPause) {
            mFromOnPause = fromOnPause;
            return this;
        }

        public SaveTaskBuilder setShowSavedToast(boolean show) {
            showSavedToast = show;
            // Also writes the activity's mShowSavedToast, so the choice outlives this task.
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
            // A trailing QEmptyView is removed before getChildBottom is taken below, so it does
            // not count toward the saved bottom.
            View lastChild = mQViewLayout.getChildAt(mQViewLayout.getChildCount() - 1);
            if (lastChild instanceof QEmptyView) {
                mQViewLayout.removeView(lastChild);
            }
            if (mFinishAfterSave) {
                setTitle("");
                try {
                    // For a memo moved to Trash, neither the soft input nor the saving dialog is
                    // touched. The dialog appears only once editing has started.
                    if (!mIsMovedToTrash) {
                        mQViewLayout.hideSoftInput();
                        if (mUndoRedoManager.isEditStarted()) {
                            showProcessingSavingDialog();
                        }
                    }
                } catch (IllegalStateException e) {
                    Log.e(TAG, "[SaveTask] onPreExecute() : " + e.getMessage());
                    // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute.
                    // doInBackground then returns false, and none of the reset or finish steps in
                    // onPostExecute run.
                    cancel(true);
                }
            }
            mStartTime = System.currentTimeMillis();
            mSaveManagerKey = mMemoSaveManagerHelper.prepare();
            // The drawing height and the layout's child bottom are read here on the UI thread, so
            // that doSave can run on the worker thread using plain values.
            mDrawViewHeight = EditorActivity.this.getDrawView().getMeasuredHeight();
            mObjectBottom = mQViewLayout.getChildBottom();
            // With mSaveInUiThread set, the whole save runs synchronously here and blocks the UI
            // thread. doInBackground then only hands back mIsSaved.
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
            // The change flags are reset whatever the save result, so they are not carried into
            // the next save.
            mIsAdditionalChanged = false;
            mIsChangedAutoLink = false;
            // Panel memos are broadcast as saved even when doSave reports false.
            if (saveResult || mIsPanelMemo) {
                savedSendBroadcast();

                if (showSavedToast && (!mIsMovedToTrash) && !mIsDeleted && StorageUtils.isAvailableStorage()) {
                    if (mFromOnPause) {
                        showSavedToast();
                    }
                } else if (mIsMovedToTrash && mIsPanelMemo) {
                    PanelUtils.clearHomePanel(getApplicationContext());
                }
                // Undo history is cleared only after a successful save, or for a panel memo.
                mUndoRedoManager.clear();
            }
            if (mFinishAfterSave) {
                mBottomLayout.setVisibility(View.GONE);
                dismissProcessingDialog();
                onSaveFinished();
                // RESULT_OK is set only for saves not started from onPause.
                if (!mFromOnPause) {
                    setResult(RESULT_OK);
                }
                finishAfterTransition();
            }
            mSaveTask = null;
            Logd.d(TAG, "[SaveTask] onPostExecute done");
        }

        private boolean doSave() {
            Logd.d(TAG, "[SaveTask] doSave");
            try {
                // Blocks until the highlight manager releases its latch, so the saved content
                // includes finished highlighting. The latch is cleared after waiting so a later
                // save does not wait on it again. Any exception, interruption included, is only
                // logged and the save still goes ahead.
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
                // -1 means no Trash category exists yet, so one is created before the memo is put
                // into it.
                if (categoryId == -1) {
                    categoryId = CategoryUtils.createTrashCategory(getApplicationContext());
                }
                mCurrentMemo.setCategoryId(categoryId);
                mIsAdditionalChanged = true;
            }

            // Only a save that finishes the activity limits content to mObjectBottom. Other saves
            // pass Integer.MAX_VALUE, as PreSaveBeforeActionTask does.
            int objBottom = Integer.MAX_VALUE;
            if (mFinishAfterSave) {
                objBottom = mObjectBottom;
            }
            boolean isSaved = mMemoSaveManagerHelper.doSaveMemo(mSaveManagerKey, mDrawViewHeight, mIsAdditionalChanged, mIsChangedAutoLink, objBottom);
            if (mFinishAfterSave) {
                // Unused object files are removed only when finishing, whatever the save result.
                mMemoSaveManagerHelper.removeUnusedObjectFile();
            }
            if (isSaved && mFinishAfterSave) {
                // Export runs only after a successful save that finishes the activity, in Evernote
                // sync mode, and only for an unlocked memo.
                if (SyncManager.SyncMode.EVERNOTE == SyncManager.getMode() && StatusManager.getLockMode() == StatusManager.LockMode.UNLOCK) {
                    EvernoteExportManager.startExport(EditorActivity.this, mCurrentMemo.getId());
                }
            }

            // wait until at least 500 ms have passed since the save started
            if (!mIsMovedToTrash && mFinishAfterSave) {
                long passedTime = System.currentTimeMillis() - mStartTime;
                long animationTime = 500;
                // Example: a save that took 180 ms sleeps 320 ms on the saving thread. One that
                // took 600 ms gives -100 and does not sleep.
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
