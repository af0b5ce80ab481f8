/*
 * Runs the memo editor as a home panel: onCreate checks storage, records the opened memo as the
 * panel memo in shared preferences when none is stored, marks the panel as entered, and registers
 * an account-change receiver that onDestroy unregisters. Save, back, delete and lock paths set an
 * empty flag on the save helper, which carries the home panel channel, and then either go to the
 * home screen or clear the stored panel id and relaunch OPEN_PANEL for a fresh memo.
 * mIsCloseBySwipe is set by the fling handler and read in onPause to pick the exit animation.
 * mGesture stays null until registerSwipeGesture runs, and dispatchTouchEvent feeds it only when
 * it is set.
 */
package com.lge.qmemoplus.ui.editor;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.account.AccountManager;
import com.lge.qmemoplus.ui.editor.player.QAudioManager;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import com.lge.qmemoplus.utils.storage.StorageUtils;

public class PanelEditorActivity extends EditorActivity {

    protected static final String TAG = "PanelEditorActivity";

    /**
     * Set when a fling sends the user home; onPause then skips the fade so the slide animation
     * stays, and onPause and onNewIntent reset it.
     */
    private boolean mIsCloseBySwipe = false;
    private BroadcastReceiver mAccountChangeReceiver;
    private GestureDetector mGesture;
    private int mTouchSlop;
    private int mScreenWidth;
    /**
     * Pixel and pixel-per-second limits for the edge fling: horizontal travel must exceed 120 px,
     * horizontal speed must exceed 200 px/s, and vertical travel must stay within 250 px.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final int SWIPE_MAX_DISTANCE = 250;
    private static final boolean SWIPE_ALLOWED = false;

    /**
     * Lets the first toggleSelectorLayout call after each onStart keep the pen selector shown;
     * onStart re-arms it.
     */
    private boolean mIsForceShowPenSelector = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in effect for anything the superclass
        // inflates.
        setTheme(R.style.QMemoplusTheme);
        super.onCreate(savedInstanceState);
        // Finishing and returning here skips the panel id and receiver setup, so
        // mAccountChangeReceiver stays null and onDestroy skips the unregister.
        if (!StorageUtils.isAvailableStorage()) {
            Log.d(TAG, "[onCreate] is not AvailableStorage");
            Toast.makeText(this, R.string.no_storage, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        QAudioManager.setEditorAction("com.lge.qmemoplus.action.OPEN_PANEL");
        long memoId = PanelUtils.getPanelId(this);
        Log.d(TAG, "[onCreate]" + getMemoId() + " " + memoId);

        // Only when no panel memo is stored does the memo opened by the superclass become the
        // panel memo; otherwise the stored id is kept, even if it differs from getMemoId().
        if (memoId == EditorConstant.MEMO_NO_ID) {
            PanelUtils.putPanelId(this, getMemoId());
        }

        // The entered flag is written once; later launches find it already true.
        if (!PanelUtils.isPanelEntered(this)) {
            PanelUtils.putPanelEntered(this);
        }

        registerAccountChangeReceiver();
    }

    // Change account information if the account is changed.
    private void registerAccountChangeReceiver() {
        mAccountChangeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "registerAccountChangeReceiver:" + intent.getAction());
                // The account name comes from the EXTRA_ACCOUNT_NAME string extra and is passed on
                // as is, so it is null when the sender omits that extra.
                String accountName = intent.getStringExtra("EXTRA_ACCOUNT_NAME");
                AccountManager.setAccount(accountName);
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lge.qmemoplus.intent.action.ACCOUNT_CHANGED");
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // or the system can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mAccountChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mAccountChangeReceiver, filter);
        }
    }

    // Edge swipe to switch the home widget strip; not registered anywhere.
    private void registerSwipeGesture() {
        // Every callback returns false; only onFling acts, and only for gestures whose down event
        // dispatchTouchEvent tagged with an edge flag.
        mGesture = new GestureDetector(getApplicationContext(),
                new GestureDetector.OnGestureListener() {

                    @Override
                    public boolean onDown(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                            float velocityX, float velocityY) {

                        // Only flings starting at the screen edge switch the widget strip.
                        if (e1.getEdgeFlags() == MotionEvent.EDGE_LEFT
                                || e1.getEdgeFlags() == MotionEvent.EDGE_RIGHT) {
                            try {
                                // A fling with more than 250 px of vertical travel is treated as
                                // vertical and ignored.
                                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_DISTANCE) {
                                    return false;
                                }

                                // One explicit broadcast to the launcher receiver is built for
                                // both directions; only the widget provider class name added below
                                // differs.
                                Intent i = new Intent("com.lge.launcher2.ACTION_GO_TO_WIDGET_SCREEN");

                                i.setComponent(new ComponentName(
                                        "com.lge.launcher2",
                                        "com.lge.launcher2.GoToScreenReceiver"));
                                i.putExtra(
                                        "extra_item_type",
                                        4);
                                i.putExtra(
                                        "extra_package_name",
                                        "com.lge.qmemoplus");

                                // Leftward fling: a start x of 700 and an end x of 500 give 200 >
                                // 120, and with a speed above 200 px/s the grid widget provider is
                                // named. The mirrored test below names the list widget provider.
                                if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
                                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                    // Handler to switch widget strip
                                    getDrawView().clearWorkingView();
                                    i.putExtra(
                                            "extra_class_name",
                                            "com.lge.qmemoplus.appwidget.QMemoPlusAppWidgetProvider");
                                    startHomeActivity();
                                    sendBroadcast(i);
                                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                                    // Keeps onPause from replacing the slide animation with the
                                    // fade.
                                    mIsCloseBySwipe = true;
                                } else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
                                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                                    // Handler to switch widget strip
                                    getDrawView().clearWorkingView();
                                    i.putExtra(
                                            "extra_class_name",
                                            "com.lge.qmemoplus.appwidget.QMemoPlusListAppWidgetProvider");
                                    startHomeActivity();
                                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                    sendBroadcast(i);
                                    mIsCloseBySwipe = true;
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Returns false in every case, so the detector never claims the touch
                        // stream.
                        return false;
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "[onNewIntent]");
        // A re-delivered intent starts with the fade transition again, whatever the last swipe
        // did.
        mIsCloseBySwipe = false;
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferenceManager pm = new PreferenceManager(getApplicationContext());
        // The key is the one PanelUtils clears. When it is missing, this instance finishes and a
        // new panel memo is launched, and the rest of onResume still runs.
        if (!pm.contains("HOME_PANEL_MEMO_ID")) {
            Log.d(TAG, "onResume finish");
            finish();
            clearAndOpenNewMemo();
        }

        CommonUtils.addMLTLog(getApplicationContext(), "Qmemo_Panel");

        // The slop and window width are cached here for the edge test in dispatchTouchEvent.
        mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        mScreenWidth = getWindow().getDecorView().getWidth();
        sendBroadcast(new Intent("com.lge.qmemoplus.ACTION_PANEL_OPENED"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The toolbar may be null; in that case only the forced-show flag is reset.
        if (mEditorToolbar != null) {
            mEditorToolbar.loadPenSetting();
        }
        mIsForceShowPenSelector = true;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Only a PanelAttachManager receives the resume notification; other attach managers are
        // left alone.
        if (mAttachManager != null && mAttachManager instanceof PanelAttachManager) {
            ((PanelAttachManager) mAttachManager).onActivityResumed();
        }
    }

    /*
     *  Shows or hides the pen selector. On non-tablet layouts it is always hidden.
     *  The first call after onStart keeps the selector shown when requested.
     */
    @Override
    protected void toggleSelectorLayout(boolean show) {
        View penSelectorShadow = findViewById(R.id.penSelectorShadow);
        View penSelectorWrapper = findViewById(R.id.penSelectorWrapper);
        // On phone layouts all three views are hidden, but only when the selector is currently
        // visible; a show request has no effect here.
        if (!mIsTabletLayout) {
            if (mPenSelectorLayout != null && mPenSelectorLayout.getVisibility() == View.VISIBLE) {
                mPenSelectorLayout.setVisibility(View.GONE);
                penSelectorShadow.setVisibility(View.GONE);
                penSelectorWrapper.setVisibility(View.GONE);
            }
            return;
        }

        // In forced mode, a show request re-shows the views if the selector or its wrapper is gone
        // and always raises them. A hide request is ignored once, and the flag then clears either
        // way.
        if (mIsForceShowPenSelector) {
            if (show) {
                if (mPenSelectorLayout.getVisibility() == View.GONE
                        || penSelectorWrapper.getVisibility() == View.GONE) {
                    penSelectorShadow.setVisibility(View.VISIBLE);
                    mPenSelectorLayout.setVisibility(View.VISIBLE);
                    penSelectorWrapper.setVisibility(View.VISIBLE);
                }
                penSelectorWrapper.bringToFront();
                mPenSelectorLayout.bringToFront();
                penSelectorShadow.bringToFront();
            }
            mIsForceShowPenSelector = false;
        } else {
            // Here a show request acts only when the selector is gone. Any other call, including a
            // show while it is already visible, hides all three views, so the call works as a
            // toggle.
            if (show && mPenSelectorLayout.getVisibility() == View.GONE) {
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
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The fade is used unless the pause came from a swipe. The flag is then cleared so the
        // next pause fades.
        if (!mIsCloseBySwipe) {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        mIsCloseBySwipe = false;
    }

    @Override
    protected void doForEmptyMemoOnPause() {
        Log.d(TAG, "doForEmptyMemoOnPause:" + PanelUtils.getPanelId(this));
        // Nothing happens unless a panel memo id is stored; while the empty-memo dialog is up, the
        // panel memo is also kept.
        if (PanelUtils.getPanelId(this) != -1) {
            if (mEmptyDialog != null && mEmptyDialog.isShowing()) {
                // Keep the panel memo while the empty memo dialog is shown.
            } else {
                // Clears the panel record, asks editors on the home panel channel to close, and
                // saves the memo as empty without finishing the activity or showing a toast.
                PanelUtils.clearHomePanel(this);
                PanelUtils.closeAnotherEditor(this, getChannel());
                mMemoSaveManagerHelper.setEmpty(true);
                new SaveTaskBuilder()
                    .setFinishAfterSave(false)
                    .setFromOnPauseboolean(false)
                    .setShowSavedToast(false)
                    .execute();

            }

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mGesture != null) {
            // On ACTION_DOWN, touches within the touch slop of either side are tagged for onFling.
            // With a slop of 24 and a width of 1080, x=10 becomes EDGE_LEFT and x=1070 (greater
            // than 1056) becomes EDGE_RIGHT. The event always continues to super.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                Log.d(TAG, "dispatchTouchEvent::" + event.getX() + " " + mTouchSlop + " " + mScreenWidth);
                if (event.getX() < mTouchSlop) {
                    event.setEdgeFlags(MotionEvent.EDGE_LEFT);
                } else if (event.getX() > mScreenWidth - mTouchSlop) {
                    event.setEdgeFlags(MotionEvent.EDGE_RIGHT);
                }
            }
            mGesture.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void saveOnPause() {
        Log.d(TAG, "saveOnPause:" + getMemoId());
        // Saves as non-empty, keeps the editor open and shows no toast. Clearing mIsNewNote stops
        // a later back press on an empty memo from clearing the panel record.
        mMemoSaveManagerHelper.setEmpty(false);
        new SaveTaskBuilder()
            .setFinishAfterSave(false)
            .setFromOnPauseboolean(false)
            .setShowSavedToast(false)
            .execute();
        mIsNewNote = false;
    }

    @Override
    protected SaveTaskBuilder makeSaveBuilderForMove() {
        // The builder for a move keeps the editor open after saving.
        return new SaveTaskBuilder().setFinishAfterSave(false).setFromOnPauseboolean(false);
    }

    private void startHomeActivity() {
        // Launches the home activity and also sends a HOME key event through CommonUtils.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
        CommonUtils.sendKey(KeyEvent.KEYCODE_HOME);
    }

    @Override
    public void onBackPressedUp() {
        // An empty memo is saved as empty through the superclass finish path, and the panel record
        // is dropped first only for a new note. A non-empty memo just goes home without saving
        // here.
        if (isEmptyMemo()) {
            if (mIsNewNote) {
                PanelUtils.clearHomePanel(this);
            }
            saveWithoutClear(true);
        } else {
            startHomeActivity();
        }
    }

    @Override
    protected void onBlankMemoConfirmed() {
        PanelUtils.clearHomePanel(this);
        startHomeActivity();
        finish();
    }

    @Override
    protected void saveBlockedAndFinish() {
        // Saves with the current empty state, then drops the panel record unless the empty-memo
        // dialog is still showing.
        saveWithoutClear(isEmptyMemo());
        if (mEmptyDialog == null || !mEmptyDialog.isShowing()) {
            PanelUtils.clearHomePanel(this);
        }
    }

    private void saveWithoutClear(boolean empty) {
        Log.d(TAG, "saveWithoutClear:" + empty);
        mMemoSaveManagerHelper.setEmpty(empty);
        // Calls the superclass version directly, which bypasses this class's override and so does
        // not clear the panel record.
        super.saveBlockedAndFinish();
    }

    @Override
    protected MemoSaveManagerHelper createMemoSaveManagerHelper() {
        // The helper is stored in the field as well as returned, so later setEmpty calls reach it.
        // It is tagged with the home panel channel and starts as non-empty.
        mMemoSaveManagerHelper = super.createMemoSaveManagerHelper();
        mMemoSaveManagerHelper.setEditorChannel(EditorConstant.CHANNEL_EDITOR_HOMEPANEL);
        mMemoSaveManagerHelper.setEmpty(false);
        return mMemoSaveManagerHelper;
    }

    @Override
    protected void onDeleteFinished(boolean isDeleted) {
        // When nothing was deleted the activity finishes first; in both cases the panel record is
        // cleared and a fresh panel memo is opened.
        if (!isDeleted) {
            finish();
        }
        clearAndOpenNewMemo();
    }

    private void clearAndOpenNewMemo() {
        // Removing the stored id first makes the launched activity's onCreate see MEMO_NO_ID and
        // record its own memo. With SINGLE_TOP, an instance already on top gets onNewIntent
        // instead of a new instance.
        PanelUtils.clearHomePanel(this);
        Intent newMemoIntent = new Intent("com.lge.qmemoplus.action.OPEN_PANEL");
        newMemoIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        overridePendingTransition(0, 0);
        startActivity(newMemoIntent);
    }

    @Override
    protected void onSaveFinished() {
        // After a save the user is sent home; the activity is not finished here.
        startHomeActivity();
    }

    @Override
    public void onLockFinished(long memoId) {
        // After locking, this editor closes and a fresh panel memo opens.
        finish();
        clearAndOpenNewMemo();
    }

    @Override
    protected void onDestroy() {
        if (mAccountChangeReceiver != null) {
            // Nulling the field makes a second onDestroy pass skip the unregister.
            unregisterReceiver(mAccountChangeReceiver);
            mAccountChangeReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void showSavedToast() {
        // Models where isATTmodels() is true use a separate saved toast and a saving dialog whose
        // message includes the app name.
        if (SystemPropertyInfoUtils.isATTmodels()) {
            showSavedToToast();
        } else {
            super.showSavedToast();
        }
    }

    @Override
    protected void showProcessingSavingDialog() {
        if (SystemPropertyInfoUtils.isATTmodels()) {
            Resources resource = getResources();
            String appName = resource.getString(R.string.app_name);
            String message = resource.getString(R.string.saving_to, appName);
            showProcessingDialog(message);
        } else {
            super.showProcessingSavingDialog();
        }
    }

    @Override
    protected void onMenuButtonSelected(boolean isListMode) {
        super.onMenuButtonSelected(isListMode);
        // List mode marks the next save as empty.
        mMemoSaveManagerHelper.setEmpty(isListMode);
    }

    @Override
    protected void initAttachManager(View dragView, Bundle savedInstanceState) {
        // Without a loaded memo no attach manager is created, and callers such as onPostResume and
        // setTabletEditorMode check for null.
        if (mCurrentMemo == null) {
            return;
        }

        mAttachManager = new PanelAttachManager(this, mMemoId, mCurrentMemo.getFontSizePx(),
                mCurrentMemo.getDeviceWidth(), mQViewLayout, true);
        mAttachManager.setViewDropListener(dragView);
    }

    @Override
    protected int getChannel() {
        return EditorConstant.CHANNEL_EDITOR_HOMEPANEL;
    }

    @Override
    protected void setTabletEditorMode() {
        // Pen mode is forced unless a panel attachment is in progress.
        if (mAttachManager != null) {
            // Attach managers that are not a PanelAttachManager, and a PanelAttachManager that is
            // attaching, get the superclass mode. When there is no manager, or the panel manager
            // is idle, pen mode is forced.
            boolean isPanelAttachManager = mAttachManager instanceof PanelAttachManager;
            if (!isPanelAttachManager || ((PanelAttachManager) mAttachManager).isAttaching()) {
                super.setTabletEditorMode();
                return;
            }
        }
        forcePenMode();
    }
}
