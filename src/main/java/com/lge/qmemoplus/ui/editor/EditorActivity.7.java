package com.lge.qmemoplus.ui.editor;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.appwidget.AppWidgetMemoVoiceRecorverActivity;
import com.lge.qmemoplus.common.view.LongImageScrollChangeNotifier;
import com.lge.qmemoplus.common.widget.CheckBoxForCheckingVisibility;
import com.lge.qmemoplus.data.MainProcessing;
import com.lge.qmemoplus.data.OnLockFinishListener;
import com.lge.qmemoplus.database.entity.Memo;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.guide.QGuideLayout;
import com.lge.qmemoplus.ui.editor.penprime.activepen.IPenButtonListener;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.text.QActionModeCallback;
import com.lge.qmemoplus.ui.editor.text.TextToolbarSupplier;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolBarSettings;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolbar;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.ui.editor.views.QAudioView;
import com.lge.qmemoplus.ui.editor.views.QImageView;
import com.lge.qmemoplus.ui.editor.views.QTextUtils;
import com.lge.qmemoplus.ui.editor.views.QVideoView;
import com.lge.qmemoplus.ui.editor.views.QView;
import com.lge.qmemoplus.ui.editor.views.QViewLayout;
import com.lge.qmemoplus.ui.menu.EditorMenuActionProvider;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.data.PreferenceManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;
import java.util.ArrayList;
import java.util.List;

public class EditorActivity extends Activity implements QActionModeCallback.OnCopyAllListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, OnLockFinishListener, LongImageScrollChangeNotifier, TextToolbarSupplier, IPenButtonListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = EditorActivity.class.getSimpleName();

    QViewLayout mQViewLayout;
    private TouchManager mTouchManager;
    private QGuideLayout mQGuideLayout;
    private HelpGuidePopup mHelpGuidePopup;
    private CheckBoxForCheckingVisibility mHomeTouchLockButton;
    private ViewGroup mNaviLayout;
    private View mTouchMarginView;
    Context mContext;

    EditorToolbar mEditorToolbar;
    private EditorBottomLayout mBottomLayout;

    long mMemoId = -1;
    private MainProcessing mMainProcessing;
    private DrawViewGroup mDrawView;
    Memo mCurrentMemo;
    private GoogleApiClient mGoogleApiClient;
    private PreferenceManager mPreferenceManager = null;

    private boolean mIsPanelMemo = false;
    private boolean mIsTablet = false;
    protected boolean mIsTabletLayout = false;
    private Menu mMenu;
    private EditorMenuActionProvider mMenuActionProvider = null;
    private boolean mIsSearchMode = false;
    private boolean mIsSearchModeByLaunching = false;
    private String mSaveKeyword;

    private boolean mSavedHomeTouchLockButtonStatus = true;
    private Toast mToastForHomeTouchButtonsLock = null;
    protected boolean mIsNewNote;

    FrameLayout mFrameLayout;
    public SharedPreferences mPrefs;
    public SharedPreferences.Editor mPrefsEditor;

    AttachManager mAttachManager;
    private UndoRedoManager mUndoRedoManager;
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mHomeTouchLockButton != null && mHomeTouchLockButton.isChecked()
                && DeviceInfoUtils.isNavigationBarKey(keyCode)) {
            mHomeTouchLockButton.setButtonDrawable(R.drawable.checkbox_home_touch_buttons_lock);
            // The toast is built once and reused, so repeated presses re-show one toast instead of
            // stacking new ones.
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
            if (!mIsSearchMode && !isEmptyMemo()) {
                setSearchMode(true).withSearchFocus();
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public void onBackPressed() {
        disableTransitionExitAnimation();

        // "insertFlag" defaults to true, so the first back press after the insert layout is shown
        // only clears the flag and hides mFrameLayout. It then restores the bottom views for the
        // current touch mode instead of leaving the editor.
        if(mPrefs.getBoolean("insertFlag", true)){
            mPrefsEditor = mPrefs.edit();
            mPrefsEditor.putBoolean("insertFlag", false);
            mPrefsEditor.apply();
            mFrameLayout.setVisibility(View.GONE);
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
            // Back is consumed in order: the guide, then the bottom layout, then search mode. Only
            // when none of them takes it does onBackPressedUp() run.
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
     * Clears the insert flag and hides the insert layout like the first back press, but leaves the
     * other bottom views unchanged.
     */
    public void insertLayoutChecker(){
        if(mPrefs.getBoolean("insertFlag", true)){
            mPrefsEditor = mPrefs.edit();
            mPrefsEditor.putBoolean("insertFlag", false);
            mPrefsEditor.apply();
            mFrameLayout.setVisibility(View.GONE);
        }
    }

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

    private void loadMemoOnViews(int flag) {
        // Text and media load first, then the drawing layer for the same memo id.
        mQViewLayout.loadMemo(flag);
        getDrawView().load(mMemoId, false);
    }
    
    /**
     * Inflated only once. The button is added to the decor view so it floats over the content, and
     * Z 1 keeps it drawn above its siblings.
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
    
    private void updateHomeTouchLockMargin() {
        if (mHomeTouchLockButton == null) {
            return;
        }
        
        Context curContext = DeviceInfoUtils.createDisplayContext(this);
        int displayId = mContext.getDisplay().getDisplayId();

        // On display 4 the window manager comes from the activity context; elsewhere it comes from
        // the display context. The rotation read from it decides the bottom navigation-bar offset.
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
        // The same total is used for start and end so the button keeps its inset on either side
        // when the layout direction flips.
        int totalStartMargin = startMargin + naviSizeForStartMargin;
        
        lp.setMarginStart(totalStartMargin);
        lp.setMarginEnd(totalStartMargin);

        int naviSizeForBottomMargin = DeviceInfoUtils.getNaviBarHeightForBottomMargin(this, rotation, decorView);
        int bottomMargin = getResources().getDimensionPixelSize(
                        R.dimen.home_touch_lock_button_bottom_margin);
        
        // The bottom margin is the fixed dimension plus whatever the navigation bar occupies at
        // this rotation.
        lp.bottomMargin = bottomMargin + naviSizeForBottomMargin;
            
        mHomeTouchLockButton.setLayoutParams(lp);
        
        Logd.d(TAG, "[updateHomeTouchLockMargin] startMargin : " + startMargin + ", naviSizeForStartMargin : "
                + naviSizeForStartMargin + ", bottomMargin : " + bottomMargin + ", naviSizeForBottomMargin : "
                + naviSizeForBottomMargin + ", rotation : " + rotation);
    }
    
    private void tabletLayoutChanger() {
        // Selection and toolbar settings are read before setCustomActionBar() and written back
        // after, so they survive the action bar being set up again.
        int buttonSelection = mEditorToolbar.getButtonSelected();
        EditorToolBarSettings toolBarSettings = mEditorToolbar.getEditorToolbarSettings();
        setCustomActionBar();
        mEditorToolbar.setEditorToolbarSettings(toolBarSettings);
        changedToolbar();

        mEditorToolbar.setButtonSelected(buttonSelection);

        if (mIsTabletLayout || SystemPropertyInfoUtils.isPenSupported(getApplicationContext())) {
            // Selection 1 re-enters drawing mode and shows the selector; layouts without tablet or
            // pen support always hide the selector.
            if (buttonSelection == 1) {
                drawingModeSelect();
                toggleSelectorLayout(true);
            }
        } else {
            toggleSelectorLayout(false);
        }

        // Search mode is re-entered with the saved keyword so a layout switch doesn't drop an
        // active search.
        if (mIsSearchMode) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
            setSearchMode(true).withSearchFocus();
            mEditorToolbar.setSearchKeyword(mSaveKeyword);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
        updateSystemUiVisibility();

        // Everything below uses the toolbar and bottom layout, so nothing past this point runs
        // before the toolbar exists.
        if (mEditorToolbar == null) {
            return;
        }
        // Pen tools and menus are closed because their positions were computed for the old
        // configuration.
        mEditorToolbar.dismissPentoolManager();
        mEditorToolbar.initPentoolPosition();
        if (mMenu != null) mMenu.close();
        if (mMenuActionProvider != null) mMenuActionProvider.close();
        boolean tmpIsTabletLayout = DeviceInfoUtils.isTabletLayout(this);
        // The toolbar is rebuilt only when the tablet-layout decision actually flips, not on every
        // configuration change.
        if (mIsTabletLayout != tmpIsTabletLayout) {
            mIsTabletLayout = tmpIsTabletLayout;
            tabletLayoutChanger();
        }
        
         boolean isTextToolbarSelected = mEditorToolbar.getTextButton().isSelected();
         boolean isTextColorSelected =
         mBottomLayout.getTextToolbar().getColorButtonBG().isSelected();
        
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
            // screenWidthDp is converted to pixels for the pen selector, e.g. 360dp at density 3.0
            // gives 1080px.
            int width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newConfig.screenWidthDp,
                    getResources().getDisplayMetrics()));
            scalePenSelectorLayout(width);
	    }

        if(mNaviLayout.getVisibility() == View.VISIBLE){
            setNaviLayoutBottomPadding(getResources().getConfiguration().orientation);
        }

        if (mTouchMarginView != null) {
            // The touch margin view is shown only in portrait, off display 4, and while the text
            // button is not selected.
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

    private void showHelpGuide() {
        // The guide is shown only for a new memo or one opened from the voice recorder widget.
        // Phones get it only for panel memos.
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

    private boolean isNewVoiceMemo() {
        ComponentName callingActivity = new ComponentName(EditorActivity.this,
                AppWidgetMemoVoiceRecorverActivity.class);
        // getCallingActivity() is non-null only when this activity was started for a result, so
        // other launches always count as not voice.
        if (callingActivity.equals(getCallingActivity())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // While the guide is visible, up/down ends it and returns focus to the view it pointed at.
        // Left/right is swallowed when the guide can't move focus that way.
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
                // Left/right is swallowed on media and image children so focus doesn't leave them
                // sideways; both down and up events are consumed.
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
        // Ctrl+Shift+Z redoes and Ctrl+Z undoes. This is checked before the home-touch lock, so
        // these shortcuts work while the lock is on.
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
        // While the lock is checked, navigation keys are swallowed and the button shows its
        // pressed drawable. onKeyUp restores the normal drawable and shows the toast.
        if(mHomeTouchLockButton != null && mHomeTouchLockButton.isChecked() && DeviceInfoUtils.isNavigationBarKey(keyCode)) {
            mHomeTouchLockButton.setButtonDrawable(R.drawable.checkbox_home_touch_buttons_lock_selected);
            return true;
        } else {
            View currentFocus = getWindow().getCurrentFocus();
            String view = currentFocus != null ? currentFocus.toString() : "null";
            Log.d(TAG, "[onKeyDown] focused View " + view);

            // On folder phones, DPAD_RIGHT at the end of the text types a space instead of moving
            // focus out of the field.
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
                return true;
            }

            return onKeyDownForVolumeKey(keyCode, event);
        }
    }
    
    /**
     * Volume up/down changes the editor font scale only on devices that allow it and only on
     * ACTION_DOWN. Any other key, or a device without zoom, falls through to the default handling.
     */
    private boolean onKeyDownForVolumeKey(int keyCode, KeyEvent event) {
        if (DeviceInfoUtils.isPossibleFontSizeZoom(getApplicationContext())
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // The scale is stored in percent. A stored value of 0 or less, including the -1
                // default, is seeded from the system font scale, e.g. 1.15 becomes 115.
                int lastValue = mPreferenceManager.getData("EDITOR_FONT_SCALE", -1);
                if (lastValue <= 0) {
                    float fontScale = getResources().getConfiguration().fontScale;
                    lastValue = (int) (fontScale * 100);
                    mPreferenceManager.putData("EDITOR_FONT_SCALE", lastValue);
                }

                int newValue;
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    // Each press steps by 20 within 100..160. The bound is checked before
                    // stepping, so a seed that isn't a multiple of 20 can end one step past it
                    // (150 -> 170, 110 -> 90).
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
                // The views are scaled relative to their current size, so the ratio is new over
                // old, e.g. 120 -> 140 gives 140/120 ≈ 1.167, not an absolute scale.
                float scaleingRatio = fontScale / lastFontScale;
                QTextUtils.scaleFontSize(getApplicationContext(), mQViewLayout, scaleingRatio);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created lazily on first call; the volume-key handler reads mPreferenceManager directly, so
     * this must run before it.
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

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "[onStart]");
        // onStart and onStop pair every step: trigger registration, the API client connection, and
        // dialogs saved on stop and restored on start.
        registerActivityTrigger();
        mGoogleApiClient.connect();
        mBottomLayout.restoreDialog();
        showPenUnusableToast();
    }

    private void showPenUnusableToast() {
        if (DeviceInfoUtils.isEnableDrawWithOnlyPen(this) &&
                (getDisplay().getDisplayId() == 4)) {
            Toast.makeText(this, R.string.cannot_use_pen, Toast.LENGTH_SHORT).show();
        }
    }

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

    private void sendObjectIdToWearable(final long memoId, final int checkState) {
        // Runs on its own thread because await() blocks until the node list arrives.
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
                    // checkState 1 means checked; any other value is sent as unchecked.
                    if (checkState == 1) {
                        dataMap.getDataMap().putString("object_type", "type_checked_box");
                    } else {
                        dataMap.getDataMap().putString("object_type", "type_unchecked_box");
                    }
                    // The timestamp makes every put differ, so sending the same id and state twice
                    // still produces a data change on the wearable.
                    dataMap.getDataMap().putLong("time_stamp", System.currentTimeMillis());
                    PutDataRequest request = dataMap.asPutDataRequest();
                    Wearable.DataApi.putDataItem(mGoogleApiClient, request);
                } else {
                    Log.d(TAG, "sendObjectIdToWearable / there is no actural connected wearable device");
                }
            }
        }).start();
    }

    private void restartSelf() {
        Log.d(TAG, "restartSelf called:" + getChannel());
        // The replacement carries only the intent action and memo id. overridePendingTransition(0,
        // 0) keeps the finish-and-restart from animating.
        finish();
        Intent i = new Intent(getIntent().getAction());
        i.putExtra("memo_id", mMemoId);
        overridePendingTransition(0, 0);
        startActivity(i);
    }
}
