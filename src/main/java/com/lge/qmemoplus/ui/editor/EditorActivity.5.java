package com.lge.qmemoplus.ui.editor;

import android.accounts.Account;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.core.app.ActivityCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lge.privacylock.util.PrivacyLock;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.common.view.LongImageScrollChangeNotifier;
import com.lge.qmemoplus.common.widget.CheckBoxForCheckingVisibility;
import com.lge.qmemoplus.data.MainProcessing;
import com.lge.qmemoplus.data.OnLockFinishListener;
import com.lge.qmemoplus.database.MemoFacade;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.common.GestureNavigationManager;
import com.lge.qmemoplus.ui.dialog.LockPanelMemoDialogHelper;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.guide.QGuideLayout;
import com.lge.qmemoplus.ui.editor.penprime.activepen.IPenButtonListener;
import com.lge.qmemoplus.ui.editor.player.QAudioManager;
import com.lge.qmemoplus.ui.editor.status.StatusManager;
import com.lge.qmemoplus.ui.editor.text.QActionModeCallback;
import com.lge.qmemoplus.ui.editor.text.TextToolbarSupplier;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolbar;
import com.lge.qmemoplus.ui.editor.toolbar.pentool.PaletteSet;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.ui.editor.views.QViewLayout;
import com.lge.qmemoplus.ui.menu.EditorMenuActionProvider;
import com.lge.qmemoplus.ui.quicktray.EasyInsertFragment;
import com.lge.qmemoplus.ui.setting.SettingsPenSoundActivity;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.ScreenCaptureUtil;
import com.lge.qmemoplus.utils.data.DesignUtils;
import com.lge.qmemoplus.utils.data.MemoColorManager;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;
import java.util.ArrayList;

public class EditorActivity extends Activity
        implements
        QActionModeCallback.OnCopyAllListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnLockFinishListener,
        LongImageScrollChangeNotifier, TextToolbarSupplier,
        IPenButtonListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = EditorActivity.class.getSimpleName();

    /**
     * -1 until a memo id is assigned.
     */
    long mMemoId = -1;
    Memo mCurrentMemo;
    QViewLayout mQViewLayout;
    Context mContext;
    public SharedPreferences mPrefs;
    private View mTouchMarginView;
    public SharedPreferences.Editor mPrefsEditor;

    EditorToolbar mEditorToolbar;

    private QGuideLayout mQGuideLayout;
    private UndoRedoManager mUndoRedoManager;

    //For EasyInsert
    FrameLayout mFrameLayout;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragTransaction;
    EasyInsertFragment mEasyInsertFragment;
    AttachManager mAttachManager;
    GestureNavigationManager mGestureNavigationManager;
    private EditorFragment mEditorFragment;
    private TouchLayout mTouchLayout;

    /**
     * While true, isEmptyMemo() reports the memo as not empty.
     */
    private boolean mIsLoadBlocking = false;

    private MainProcessing mMainProcessing;
    // custom action bar
    private EditorBottomLayout mBottomLayout;
    private PaletteSet mPaletteSet;
    private EditorMenuActionProvider mMenuActionProvider = null;
    private Menu mMenu;
    private boolean mIsPanelMemo = false;

    private boolean mSavedHomeTouchLockButtonStatus = true;
    private CheckBoxForCheckingVisibility mHomeTouchLockButton;
    protected boolean mIsHomeTouchLockStatus = false;//if (true = 체크박스가 처리되었을 경우)

    private boolean mIsSearchMode = false;
    private boolean mIsSearchModeByLaunching = false;
    private DrawViewGroup mDrawView;

    /**
     * The q_object_manager width and height, refreshed on each window focus change.
     */
    private int pointX = 0;
    private int pointY = 0;

    private AsyncTask<Void, Void, Boolean> mSaveTask = null;

    /**
     * A null memo counts as empty. Otherwise the memo is empty only when URL, location, reminder
     * and weather are all empty, both the text layout and the drawing are empty, and no load is
     * blocking. While mIsLoadBlocking is true this never returns true.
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
     * Cancel only dismisses; OK continues to onBlankMemoConfirmed(). Returns the dialog already
     * shown.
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
     * RESULT_OK is set only in lock mode; otherwise the result is left as it was.
     */
    protected void onBlankMemoConfirmed() {
        if (StatusManager.getLockMode().isLock()) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void actionMenuItem(int id) {

        // In multi-window mode the keyboard is hidden and the bottom layout is told the dropdown
        // is showing, before any action runs.
        if (isInMultiWindowMode()) {
            mQViewLayout.hideSoftInput();
            mBottomLayout.onMenuDropDownShowing(mEditorToolbar.getTextButton().isSelected());
        }

        switch (id) {
            case 0:
                saveBlockedAndFinish();
                break;
            case 1:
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
                mDrawView.setDrawToTextConvertMode(false);
                mEditorToolbar.setButtonSelected(8);
                // Text mode is entered 200 ms after toolbar button 8 is selected, not in the same
                // pass.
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
                // The pen mode toggle runs before the fragment is told about the change.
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
     * Flips the auto-link flag; any value other than 0 becomes 0. The memo is saved before
     * finish(), and the editor is then reopened with the same memo_id.
     */
    private void actionAutolink() {

        // Case 0 saves and finishes. Cases 1, 3 and 13 run insertLayoutChecker() before their
        // action.
        if (mCurrentMemo.getIsAutoLinked() == 0) {
            mCurrentMemo.setIsAutoLinked(1);
        } else {
            mCurrentMemo.setIsAutoLinked(0);
        }
        MemoFacade mfacade = new MemoFacade(this);
        mfacade.updateMemo(mCurrentMemo, false);
        finish();
        Intent i;
        // A panel memo is checked before the locked flag, so a locked panel memo still reopens as
        // a panel.
        if (mIsPanelMemo) {
            i = new Intent("com.lge.qmemoplus.action.OPEN_PANEL");
        } else if (mCurrentMemo.getIsLocked() == 1) {
            i = new Intent("com.lge.qmemoplus.action.OPEN_LOCK_MEMO");
        } else {
            i = new Intent("com.lge.qmemoplus.action.OPEN_EDITOR");
        }
        i.putExtra("memo_id", mMemoId);
        i.putExtra("extra_changed_autolink", true);
        // Zero animations on both sides, so no transition plays between finishing and restarting.
        overridePendingTransition(0, 0);
        startActivity(i);
    }

    /**
     * The layout size is re-read on every focus change, including focus loss. The gesture
     * navigation check runs only on gain.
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
     * Returns early when the storage check reports full; that check shows its own dialog.
     */
    private void actionInsert() {
        if (StorageUtils.isStorageFullAndShowDialog(102400, this)) {
            return;
        }

        // insertFlag is only ever set to true, and only the first time.
        if (!mPrefs.getBoolean("insertFlag", false)) {
            mPrefsEditor = mPrefs.edit();
            mPrefsEditor.putBoolean("insertFlag", true);
            mPrefsEditor.apply();
        }

        mQViewLayout.hideSoftInput();
        mBottomLayout.onMenuDropDownShowing(mEditorToolbar.getTextButton().isSelected());

        // A checked home touch lock is unchecked here. mIsHomeTouchLockStatus records that so it
        // can be restored later.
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
        // The panel background is the meta-info colour adjusted by the memo default colour.
        int bgColor = mContext.getColor(R.color.meta_info_background);
        int color = MemoColorManager.instance(mContext).getMemoDefaultColor();
        bgColor = DesignUtils.changeRGB(bgColor, color);

        if (mFrameLayout != null) {
            mFrameLayout.setVisibility(View.VISIBLE);
            mFrameLayout.setBackgroundColor(bgColor);
        }
        // replace() keeps at most one EasyInsertFragment in the frame, even when insert is chosen
        // again.
        mFragmentManager = getFragmentManager();
        mFragTransaction = mFragmentManager.beginTransaction();
        mEasyInsertFragment = new EasyInsertFragment(mAttachManager, mBottomLayout);
        mFragTransaction.replace(R.id.easy_insert_frame,  mEasyInsertFragment);
        mFragTransaction.commit();
    }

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
     * Audio stops and the keyboard hides before the storage check, so both happen even when
     * sharing is aborted.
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

    /**
     * Does nothing but show a toast while a sync is active.
     */
    private void actionLock() {
        // Sync checking
        if (isSyncingStatus()) {
            // Do nothing
            return;
        }

        lockMemoWithPanelCheck();
    }

    /**
     * Same sync guard as locking. Mode 2 is the unlock path.
     */
    private void actionUnlock() {
        // Sync checking
        if (isSyncingStatus()) {
            // Do nothing
            return;
        }

        setLockMode(2);
    }

    /**
     * Dialog is displayed only when current memo is panel memo
     */
    private void lockMemoWithPanelCheck() {
        // Panel memos need confirmation first; the lock only proceeds from the positive button.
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
     * Checks the provider sync for the app account as a Google account type. Returns true and
     * shows a toast when a sync is running.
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
     * With no privacy lock set up, this starts lock setup with request code 10003 and does not
     * lock the memo in this call.
     */
    private void lockMemoIfExistPrivacyLock() {
        if (!PrivacyLock.existLock(getApplicationContext())) {
            PrivacyLock.startSetLock(this, 10003, true);
        } else {
            setLockMode(1);
        }
    }

    /**
     * Stops audio and cancels its notification before the pre-save task runs. Callers pass 1 to
     * lock and 2 to unlock. The task is kept in mSaveTask.
     */
    private void setLockMode(int mode) {
        QAudioManager.stop();
        QAudioManager.cancelNotification(getApplicationContext());
        mSaveTask = new PreSaveBeforeActionTask(mode);
        mSaveTask.execute();
    }

    /**
     * The single current memo goes into a list; this activity receives the lock-finish callback.
     */
    private void lockMemo(boolean b) {
        ArrayList<Memo> memoList = new ArrayList<>();
        memoList.add(mCurrentMemo);
        mMainProcessing.lockMemo(memoList, b, true, this);
    }

    /**
     * Toggles the pen-only drawing setting. The saved button state is taken from the old value, so
     * it equals the new one. For example, pen-only false gives saved true, and the setting is then
     * written as true. The home touch lock button shows that state only outside text mode and
     * freeform mode; otherwise it is unchecked and hidden. The setting is written last.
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
     * buildCustomActionBar() must run first, because the palette set is read from the toolbar it
     * creates.
     */
    private void setCustomActionBar() {

        buildCustomActionBar();
        mPaletteSet = mEditorToolbar.getPaletteSet();

        //Editor toolbar listener
        mEditorToolbar.setOnEditorToolbarListener(new EditorToolbar.OnEditorToolbarListener() {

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
                QVerticalScrollView.enable();
                QHorizontalScrollView.enable();
                mDrawView.setDrawToTextConvertMode(false);
                textModeSelect(true, needsInputChecker);
            }

            // Every drawing tool turns off draw-to-text conversion before entering drawing mode.
            @Override
            public void onPenButtonSelect() {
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

            // When the stored flag is true, the drawing is cleared with no confirmation.
            @Override
            public void onClearAllSelect() {
                PreferenceManager preferenceManager = new PreferenceManager(EditorActivity.this);
                boolean show = preferenceManager.getData("DO_NOT_SHOW_CLEAR_ALL_DIAG", false);
                if (show) {
                    mDrawView.clear(false, true);
                } else {
                    showClearAllDialog();
                }

            }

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
                // Pre-checked, so confirming without touching the box stops the dialog from
                // showing again.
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
                mDrawView.setDrawToTextConvertMode(false);
                drawingModeSelect();
                // Unlike the other drawing tools, lasso passes false to toggleSelectorLayout.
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
                mDrawView.setDrawToTextConvertMode(true);
                drawingModeSelect();
            }

            @Override
            public void onConvertFontLassoButtonSelect() {
            }

            @Override
            public void onInstantCaptureButtonSelect() {
                Logd.d(TAG, "[onInstantCaptureButtonSelect] clicked");
                // The capture result is only logged; a failed attach is not reported to the user.
                Uri fileUri = ScreenCaptureUtil.screenshot(mContext);
                Logd.d(TAG, "[onInstantCaptureButtonSelect] fileUri : " + fileUri);

                boolean hasAttached = mAttachManager.attachInnerImage(fileUri);
                Log.d(TAG, "onInstantCaptureButtonSelect] attached : " + hasAttached);
            }

            @Override
            public void onMenuClick() {
            }
        });

        // Back in search mode leaves search and clears the launched-in-search flag. Otherwise it
        // saves and finishes.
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

        // The initial mode is set before the bottom layout receives the toolbar as its status
        // checker.
        setInitialEditorMode();
        mBottomLayout.setEditorStatusChecker(mEditorToolbar);
    }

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

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_button);
        item.setActionProvider(mMenuActionProvider);
        // Built from the full title, not the condensed one, so repeated prepares don't stack the
        // suffix.
        item.setTitleCondensed(item.getTitle() + " " + getString(R.string.button));
        // The menu button is hidden during search mode.
        if (mIsSearchMode) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the menu button is handled; other items go to the superclass.
        if (item.getItemId() != R.id.menu_button) {
            return super.onOptionsItemSelected(item);
        }

        // Emptiness is computed at click time, so the menu reflects the current content.
        onMenuButtonSelected(isEmptyMemo());
        CommonUtils.addMLTLog(this.getApplicationContext(), "Qmemo_Toolbar", "Menu");
        return true;
    }

    /**
     * The menu receives the category, emptiness, channel, and the visibility of the undo, redo and
     * text buttons, so it can mirror the toolbar. Any guide in progress is ended.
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
}
