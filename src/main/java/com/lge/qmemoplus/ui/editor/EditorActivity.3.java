package com.lge.qmemoplus.ui.editor;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.view.LongImageScrollChangeNotifier;
import com.lge.qmemoplus.data.InsertObjectManager;
import com.lge.qmemoplus.data.MainProcessing;
import com.lge.qmemoplus.data.MemoDeleteManager;
import com.lge.qmemoplus.data.OnLockFinishListener;
import com.lge.qmemoplus.database.CategoryFacade;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.database.entity.construct.MemoConstruct;
import com.lge.qmemoplus.network.SyncManager;
import com.lge.qmemoplus.share.IncomingShare;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.penprime.activepen.IPenButtonListener;
import com.lge.qmemoplus.ui.editor.player.QAudioManager;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.text.QActionModeCallback;
import com.lge.qmemoplus.ui.editor.text.TextToolbarSupplier;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolbar;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.ui.editor.views.QTextView;
import com.lge.qmemoplus.ui.editor.views.QViewLayout;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DimenUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.storage.FileUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;
import java.util.ArrayList;
import java.util.UUID;

public class EditorActivity extends Activity implements QActionModeCallback.OnCopyAllListener,
                                                        GoogleApiClient.ConnectionCallbacks,
                                                        GoogleApiClient.OnConnectionFailedListener,
                                                        OnLockFinishListener,
                                                        LongImageScrollChangeNotifier,
                                                        TextToolbarSupplier,
                                                        IPenButtonListener,
                                                        ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = EditorActivity.class.getSimpleName();

    QViewLayout mQViewLayout;

    EditorToolbar mEditorToolbar;
    AttachManager mAttachManager;

    private boolean mIsShowingFirstIME;
    private DrawViewGroup mDrawView;
    protected MemoSaveManagerHelper mMemoSaveManagerHelper;
    protected boolean mIsNewNote;
    private EditorFragment mEditorFragment;
    private EditorBottomLayout mBottomLayout;

    private MainProcessing mMainProcessing;
    private TouchLayout mTouchLayout;

    private View mTouchMarginView;

    Memo mCurrentMemo;
    long mMemoId = -1;

    private ProgressDialog mProgDiag;
    private boolean mIsDeleted = false;

    private boolean mIsMovedToTrash = false;

    private PreferenceManager mPreferenceManager = null;
    private UndoRedoManager mUndoRedoManager;
    private TouchManager mTouchManager;

    private boolean mIsAdditionalChanged = false;
    private boolean mIsLoadBlocking = false;

    private boolean mIsPanelMemo = false;
    private boolean mIsTablet = false;

    protected boolean mIsTabletLayout = false;

    private boolean mIsFromQuickMode = false;
    public boolean mShowSavedToast = true;

    private long loadMemo(long memoId, MemoFacade mf, Intent intent) {
        if (memoId != -1) {
            mMemoId = memoId;
        } else {
            mMemoId = intent.getLongExtra("memo_id", -1);
            if (mMemoId == -1) {
                Uri data = intent.getData();
                if (data != null) {
                    // The query parameter must be a decimal string within int range, since
                    // Integer.parseInt throws otherwise; it is read only when neither the argument
                    // nor the "memo_id" extra gave an id.
                    mMemoId = Integer.parseInt(data.getQueryParameter("memo_id"));
                }
            }
        }

        long categoryId = intent.getLongExtra("category_id", Long.MIN_VALUE);

        // A memo found by its Evernote id takes precedence over any memo id resolved above, and
        // replaces mMemoId with that memo's own id.
        String evernoteIdParam =  EditorActivityUtils.getEvernoteIdFrom(this, intent);
        if (!TextUtils.isEmpty(evernoteIdParam)) {
            mCurrentMemo = mf.loadMemo(evernoteIdParam);
            if (mCurrentMemo != null) {
                mMemoId = mCurrentMemo.getId();
            }
        } else if (mMemoId != -1) {
            mCurrentMemo = mf.loadMemo(mMemoId);
        } else {
            // A new memo gets the category extra as is, without checking that the category exists.
            // A missing extra yields Long.MIN_VALUE, which is not -1, so it is returned the same
            // way.
            if (categoryId != -1) {
                return categoryId;
            }
        }

        // Long.MIN_VALUE doubles as "no category" here. Callers check mCurrentMemo to tell a
        // missing memo from an uncategorized one.
        if (mCurrentMemo == null) {
            return Long.MIN_VALUE;
        }
        return getAvailableCategoryId(mCurrentMemo.getCategoryId());
    }

    /**
     * Returns Long.MIN_VALUE when the category no longer exists, so a memo never keeps a dangling
     * category id.
     */
    private long getAvailableCategoryId(long category_id) {

        CategoryFacade cf = new CategoryFacade(this);
        if (cf.getCategory(category_id) == null) {
            return Long.MIN_VALUE;
        }

        return category_id;
    }

    /**
     * For an existing memo, a null mCurrentMemo after the reload leaves the activity without a
     * memo. checkEditableMemoAndFinish then closes it.
     */
    private void setCurrentMemo(boolean newNote, long category_id, MemoFacade mf) {
        if (!newNote) {
            if (mCurrentMemo == null) {
                mCurrentMemo = mf.loadMemo(mMemoId);
            }
            if (mCurrentMemo == null) {
                return;
            }

            // The drawings cache is keyed by id and lock state, so it is set up before the id is
            // reassigned below.
            mDrawView.initDrawingsCache(mMemoId, mCurrentMemo.getIsLocked());

            mCurrentMemo.setCategoryId(category_id);
            mEditorFragment.mLoadedHeight = mCurrentMemo.getDrawLayoutHeight();
            // Older rows may lack a uid. One is generated and written back once, so later loads
            // keep the same uid.
            if (TextUtils.isEmpty(mCurrentMemo.getUid())) {
                mCurrentMemo.setUid(UUID.randomUUID().toString());
                mf.updateMemo(mCurrentMemo);
            }
            mCurrentMemo.setId(mMemoId);
            // With no valid id, no paper setup or loading happens, and the views stay blank.
            if (mMemoId == -1) {
                Log.d(TAG, "wrong memo id");
            } else {

                // style 2 uses a texture background instead of the paper color
                if (mCurrentMemo.getStyle() == 2) {
                    mTouchLayout.setPaperTextureBackground();
                } else {
                    mTouchLayout.setPaperColor(mCurrentMemo.getColor());
                }

                mTouchLayout.setPaperStyle(mCurrentMemo.getStyle(), mCurrentMemo.getFontSizePx(),
                        mCurrentMemo.getDeviceWidth());
                mBottomLayout.setPaperStyle(mCurrentMemo.getStyle());
                mBottomLayout.setPaperColor(mCurrentMemo.getColor());

                new LoadAsyncTask().execute();
            }
        } else {
            // saving QMemo instance
            mCurrentMemo = MemoConstruct.getDefaultMemo(getApplicationContext());
            mCurrentMemo.setIsSynced(0);
            mCurrentMemo.setCategoryId(category_id);
            mCurrentMemo.setColor(MemoColorManager.instance(getApplicationContext())
                    .getMemoDefaultColor());
            if (mPreferenceManager == null) {
                mPreferenceManager = new PreferenceManager(getApplicationContext());
            }
            mCurrentMemo.setStyle(mPreferenceManager.getData(
                    "memo_default_paper_style", 0));
            Bundle extras = getIntent().getExtras();
            int isLocked = 0;
            if (extras != null && getIntent().getExtras().getBoolean("lock_mode", false)) {
                isLocked = 1;
            }
            mCurrentMemo.setIsLocked(isLocked);
            mCurrentMemo.setIsEmpty(1);
            mCurrentMemo.setFontSizePx(DimenUtils.getFontSizeOriginalPxForDB(getApplicationContext()));
            if (TextUtils.isEmpty(mCurrentMemo.getUid())) {
                mCurrentMemo.setUid(UUID.randomUUID().toString());
            }
            // The new memo is saved at once to obtain an id. The drawings cache, the id field and
            // the directory below all depend on it.
            mMemoId = mf.saveMemo(mCurrentMemo);

            mDrawView.initDrawingsCache(mMemoId, mCurrentMemo.getIsLocked());
            mCurrentMemo.setId(mMemoId);

            // The memo directory is created off the UI thread. It reads mMemoId, so mMemoId must
            // not change before the thread runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileUtils.makeQMemoPlusDir(getApplicationContext(), mMemoId, mCurrentMemo.getIsLocked());
                }
            }).start();

            mTouchLayout.setPaperStyle(mCurrentMemo.getStyle());
            if (mCurrentMemo.getStyle() == 2) {
                mTouchLayout.setPaperTextureBackground();
            } else {
                mTouchLayout.setPaperColor(mCurrentMemo.getColor());
            }
            mBottomLayout.setPaperStyle(mCurrentMemo.getStyle());
            mBottomLayout.setPaperColor(mCurrentMemo.getColor());

            // With an incoming share, the attach task fills the layout instead. It adds an empty
            // text view itself only if that attach fails and the layout is empty.
            boolean isNeedToSetupEmptyTextView = true;
            if (hasIncomingObject(getIntent())) {
            	isNeedToSetupEmptyTextView = false;
            }
            setupEmptyTextView(isNeedToSetupEmptyTextView);
        }
    }

    /**
     * Despite its name, a true isHide adds one empty QTextView. Landscape always gets an extra
     * empty view.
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
     * Returns false after the activity has already been told to finish, so callers must stop
     * initializing.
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

        // A sync state of 4 blocks loading. mIsLoadBlocking records that the editor was closed for
        // this reason.
        if (mCurrentMemo.getIsSynced() == 4) {
            mIsLoadBlocking = true;
            Toast.makeText(this, R.string.sync_in_progress, Toast.LENGTH_SHORT).show();
            finishAfterTransition();
            return false;
        }
        return true;
    }

    /**
     * A share is only treated as incoming when storage has room. The threshold is 10240 * 10 =
     * 102400. Without room, the share is ignored and the new memo opens empty.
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

    private void initOperation() {
        mQViewLayout.setCurrentMemoInfo(mCurrentMemo.getId(),
        		mCurrentMemo.getFontSizePx(), mCurrentMemo.getDeviceWidth());
        setCustomActionBar();

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            if (mIsNewNote) {
            	ArrayList<String> shared_list = intent.getExtras().getStringArrayList("SHARE_LIST");
            	ArrayList<Integer> type_list = intent.getExtras().getIntegerArrayList("TYPE_LIST");
            	// Both lists are replaced together so they stay paired for dataMiningFromIntent,
            	// which adds to them.
            	if (shared_list == null) {
            		shared_list = new ArrayList<String>();
	            	type_list = new ArrayList<Integer>();
            	}
            	if (hasIncomingObject(intent)) {
                	attachObjectFromIntent(intent, shared_list, type_list, mEditorToolbar.getTextButton().isSelected());
                	PreferenceManager preferenceManager = new PreferenceManager(getApplicationContext(), "share");
                    // Cleared once the attach has been started, whether or not it later succeeds.
                    if (preferenceManager.contains("busy_file")) {
                    	preferenceManager.remove("busy_file");
                    }
                }
            }
        }

        // Created only after mMemoId and mCurrentMemo are final, because the helper keeps the
        // values it is given.
        createMemoSaveManagerHelper();

        mPreferenceManager = new PreferenceManager(getApplicationContext());
        mMainProcessing = new MainProcessing(this);

        if (mPreferenceManager == null) {
            mPreferenceManager = new PreferenceManager(getApplicationContext());
        }

        if (mIsNewNote) {
            mIsShowingFirstIME = true;
        } else {
            mBottomLayout.setViewerMode();
        }
        mMemoSaveManagerHelper.setIsNewMemo(mIsNewNote);

        showHelpGuide();

    }

    protected MemoSaveManagerHelper createMemoSaveManagerHelper() {
        mMemoSaveManagerHelper = new MemoSaveManagerHelper(this, mMemoId, mCurrentMemo, mDrawView, mQViewLayout, mBottomLayout, mIsPanelMemo);
        if (mIsPanelMemo) {
            mMemoSaveManagerHelper.setEditorChannel(0);
        }
        return mMemoSaveManagerHelper;
    }

    /**
     * Reopening the memo already shown keeps this instance and only handles the audio-stop flag.
     * Any other target finishes this instance and restarts with the new intent.
     */
    @Override
    protected void onNewIntent (Intent intent) {
        Log.d(TAG, "[onNewIntent]");
        super.onNewIntent(intent);

        long newMemoId = -1;
        if (intent.getExtras() != null) {
            newMemoId = intent.getExtras().getLong("memo_id", -1);

            String evernoteIdParam =  EditorActivityUtils.getEvernoteIdFrom(this, intent);
            if (!TextUtils.isEmpty(evernoteIdParam)) {
                MemoFacade mf = new MemoFacade(getApplicationContext());
                Memo memo = mf.loadMemo(evernoteIdParam);
                if (memo != null) {
                    newMemoId = memo.getId();
                }
            }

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

            // With no target id and no new-memo request, the current memo id is put into the
            // intent, so the restart reopens the same memo.
            if (newMemoId == -1 && !needNewMemo) {
                if (mCurrentMemo != null) {
                    intent.putExtra("memo_id", mCurrentMemo.getId());
                }
            }
            Log.d(TAG, "[onNewIntent] memoId " + newMemoId + ", mMemoId " + mMemoId);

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

        // An empty memo is deleted before switching away, so leaving it never keeps a blank note.
        if (isEmptyMemo()) {
            new MemoDeleteManager(getApplicationContext(), true)
                    .deleteMemo(mMemoId, SyncManager.isLogicalDelete());

            // Reachable only when the intent has no extras: then both ids are -1, since an equal
            // id with extras returned above.
            if (mMemoId == newMemoId) {
                Toast.makeText(this, R.string.memos_deleted, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        finish();
        startActivity(intent);
    }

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
                new IncomingShare(getApplicationContext()).dataMiningFromIntent(intent, shared_list, type_list);
                if (shared_list != null && type_list != null &&
                    shared_list.size() > 0 && type_list.size() > 0) {
                	// A result of 1 is treated as success in onPostExecute. -1 stays when nothing
                	// was inserted.
                	result = new InsertObjectManager(getApplicationContext(), mCurrentMemo)
                            .insertObjectListForEditor(intent, shared_list, type_list);

                    if (textMode) {
                        // The argument follows the text/drawing mode that was active when the
                        // attach started, not when it ends.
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
                // Set even on failure, so the save logic treats the memo as touched by the attach.
                mIsAdditionalChanged = true;
                if (result != 1) {
                    final String errorMsg = InsertObjectManager.getErrorMessage(getApplicationContext(), result);
                    if (!TextUtils.isEmpty(errorMsg)) {
                        Toast.makeText(EditorActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    // After a failed attach, an empty layout gets its initial text view. Otherwise
                    // the memo would have no editable text.
                    setupEmptyTextView(mQViewLayout.getChildCount() != 0 ? false : true);
                }
                mBottomLayout.loadMemo(mCurrentMemo);
                if (mIsTablet) {
                    drawingModeSelect();
                }
            }
        }.execute();
    }

    protected void initAttachManager(View dragRoot, Bundle savedInstanceState) {
        Log.d(TAG, "[initAttachManager] savedInstanceState : " + savedInstanceState
                + ", mCurrentMemo : " + mCurrentMemo);
        if (mCurrentMemo == null) {
            return;
        }
        mAttachManager = new AttachManager(this, mMemoId, mCurrentMemo.getFontSizePx(),
                mCurrentMemo.getDeviceWidth(), mQViewLayout, mIsPanelMemo);
        mAttachManager.setViewDropListener(dragRoot);

        // Restores the pending camera file path, so a capture started before recreation can still
        // be attached.
        if (savedInstanceState == null) return;
        String uriPath = savedInstanceState.getString("TEMP_URI", null);
        if (uriPath != null) {
            mAttachManager.setTempCameraFilePath(uriPath);
        }
    }

    /**
     * Any previous dialog is dismissed first, so at most one is open. The dismiss listener decides
     * which toast follows.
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
                // A moved-to-trash message replaces the saved toast. Suppression, deletion or
                // unavailable storage show no saved toast at all.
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
                // Reset after every dismissal, so clearing mShowSavedToast suppresses only the
                // next toast.
                mShowSavedToast = true;
			}
        });
    }

    private synchronized void dismissProcessingDialog() {
        Log.d(TAG, "[dismissProcessingDialog]");
        // Exceptions from dismiss are printed and not rethrown. mProgDiag is cleared only when it
        // was showing.
        try {
            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
                mProgDiag = null;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void setEditorMode() {
        if (mEditorToolbar == null) return;
        // Tablet layouts and panel memos use their own mode rules and skip the phone logic below.
        if (mIsTabletLayout || mIsPanelMemo) {
            setTabletEditorMode();
            return;
        }
        checkToolBarButtonSelectedState();
        if (mIsNewNote) {
            if (mEditorToolbar.getTextButton().isSelected()) {
                // The keyboard is opened in text-edit mode only once for a new note. Later calls
                // just re-check the soft input state.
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

    /**
     * Text mode wins when selected. Pen mode is forced only when no tool at all is selected, so an
     * existing pen, eraser or lasso choice is kept.
     */
    void setTabletEditorMode() {
        // Note select default mode
        if (mEditorToolbar.getTextButton().isSelected()) {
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
     * Selects toolbar button 1, then switches to drawing mode and shows the selector layout, in
     * that order.
     */
    void forcePenMode() {
        mEditorToolbar.setButtonSelected(1);
        drawingModeSelect();
        toggleSelectorLayout(true);
    }
}
