package com.lge.qmemoplus.ui.editor;

import android.animation.Animator;
import android.app.Activity;
import android.app.ActivityManagerEx;
import android.app.LGActivityTrigger;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.IWindowManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.core.app.ActivityCompat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.view.LongImageScrollChangeMediator;
import com.lge.qmemoplus.common.view.LongImageScrollChangeNotifier;
import com.lge.qmemoplus.common.view.LongImageScrollChangeObserver;
import com.lge.qmemoplus.common.widget.CheckBoxForCheckingVisibility;
import com.lge.qmemoplus.data.OnLockFinishListener;
import com.lge.qmemoplus.ui.editor.draw.DrawViewGroup;
import com.lge.qmemoplus.ui.editor.penprime.activepen.IPenButtonListener;
import com.lge.qmemoplus.ui.editor.penprime.activepen.PenButtonController;
import com.lge.qmemoplus.ui.editor.status.TouchManager;
import com.lge.qmemoplus.ui.editor.text.QActionModeCallback;
import com.lge.qmemoplus.ui.editor.text.TextToolbarSupplier;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolbar;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.ui.editor.views.QViewLayout;
import com.lge.qmemoplus.ui.highlight.HighlightManager;
import com.lge.qmemoplus.utils.Logd;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class EditorActivity extends Activity
        implements QActionModeCallback.OnCopyAllListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, OnLockFinishListener, LongImageScrollChangeNotifier, TextToolbarSupplier, IPenButtonListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = EditorActivity.class.getSimpleName();

    Context mContext;
    EditorToolbar mEditorToolbar;
    QViewLayout mQViewLayout;
    private UndoRedoManager mUndoRedoManager;
    private TouchManager mTouchManager;
    private DrawViewGroup mDrawView;
    private EditorBottomLayout mBottomLayout;
    private boolean mIsFromQuickMode = false;
    private ViewGroup mNaviLayout;
    private ViewGroup mNaviBg;
    private ViewGroup mBtnUp;
    private ViewGroup mBtnDown;
    private ImageView mBtnUpArrow;
    private ImageView mBtnDownArrow;
    private View mBtnGap;
    private boolean mIsSearchMode = false;
    private boolean mIsSearchModeByLaunching = false;
    private Handler mSearchDelayHandler = new Handler();
    private CheckBoxForCheckingVisibility mHomeTouchLockButton;
    private NavigationLockGuidePopup mNaviLockGuidePopup;
    private QMainRootLayout mParentLayout;
    private LGActivityTrigger mActivityTrigger;

    PenButtonController mPenButtonController = null;
    private int mLastSelectedTool = 0;
    private boolean mNeedToChangeTool = false;
    private boolean mSavedHomeTouchLockButtonStatus = true;

    private LongImageScrollChangeMediator mLongImageMediator;
    private String mSaveKeyword;
    private long mPenButtonPressTime = 0;
    private long mPenButtonReleaseTime = 0;

    @Override
    public void registerScrollChangeObserver(LongImageScrollChangeObserver observer) {
        // mLongImageMediator must already exist before observers register or unregister.
        mLongImageMediator.registerScrollChangeObserver(observer);
    }

    @Override
    public void unregisterScrollChangeObserver(LongImageScrollChangeObserver observer) {
        mLongImageMediator.unregisterScrollChangeObserver(observer);
    }

    private void highlightKeyword() {
        final String keyword = getIntent().getStringExtra("search_keyword");

        if (keyword != null && !keyword.isEmpty()) {
            Log.d(TAG, "%%%% activity launched with searching keyword");
            mIsSearchModeByLaunching = true;
            // Search mode has to be on before the keyword is set, because it is the search toolbar
            // that receives it.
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

    private void withSearchFocus() {
        mEditorToolbar.setSearchFocus(true);
    }

    /**
     * Returns this so calls can be chained, for example with withSearchFocus.
     */
    private EditorActivity setSearchMode(boolean searchMode) {
        if (searchMode) {
            toggleSelectorLayout(false);
            mIsSearchMode = true;
            saveBeforeSearch();

            // The mode must be backed up before hiding, because restoreMode in the exit branch
            // brings back exactly this mode.
            mBottomLayout.backupCurrentMode();
            mBottomLayout.hide();

            // set search view toolbar (1: search toolbar)
            mEditorToolbar.changeToolbar(1, new SearchView.OnQueryTextListener() {
                String mSearchedKeyword = null;

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    mSearchDelayHandler.removeCallbacksAndMessages(null);
                    // Debounce: each keystroke cancels the pending search and reschedules it, so
                    // highlighting runs only once typing has paused for 300 ms. Removing with a
                    // null token drops every callback and message on this handler, which only this
                    // listener posts to.
                    mSearchDelayHandler.postDelayed(() -> {
                        Log.d(TAG, "[onQueryTextChange] newText : " + newText);
                        // An empty query clears the old highlights first, then still goes through
                        // highlightKeyword with the empty text.
                        if (newText == null || newText.isEmpty()) {
                            clearHighlights();
                            mSearchedKeyword = "";
                        }
                        highlightKeyword(newText);
                        mSearchedKeyword = newText;
                        mSaveKeyword = newText;
                    }, null, 300);
                    return true;
                }
            });
            mTouchManager.setMode(TouchManager.Mode.SEARCH_MODE);
            invalidateOptionsMenu();
        } else {
            // Must run while mIsSearchMode is still true. clearHighlights and highlightKeyword do
            // nothing outside search mode, so flipping the flag first would leave the highlights
            // on screen.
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

    private void saveBeforeSearch() {
        // Saves only when there is something to undo. The undo history is cleared before the save,
        // so edits made before searching can no longer be undone afterwards. The save keeps the
        // activity open.
        if (mUndoRedoManager.getUndoHistorySize() > 0) {
            mUndoRedoManager.clear();
            SaveTaskBuilder task = new SaveTaskBuilder();
            task.setFinishAfterSave(false);
            task.setFromOnPauseboolean(false);
            task.setFromQuickMode(mIsFromQuickMode);
            task.execute();
        }
    }

    private void setNaviLayoutBottomPadding(int orientation) {
        Log.d(TAG, "[setNaviLayoutBottomPadding] orientaion : " + orientation);
        // Landscape pins the navigation to the top of the parent, and other orientations place it
        // above the text toolbar. Each branch removes the other branch's rule so the two rules are
        // never active at the same time.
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

    private void setHeightWidthOfView(View view, int viewHeight, int viewWidth) {
        // Each argument is either MATCH_PARENT or WRAP_CONTENT, which are passed through as they
        // are, or a dimension resource id, which is resolved to pixels.
        int height = (viewHeight == ViewGroup.LayoutParams.MATCH_PARENT || viewHeight == ViewGroup.LayoutParams.WRAP_CONTENT)
                ? viewHeight : (int) getResources().getDimension(viewHeight);
        int width = (viewWidth == ViewGroup.LayoutParams.MATCH_PARENT || viewWidth == ViewGroup.LayoutParams.WRAP_CONTENT)
                ? viewWidth : (int) getResources().getDimension(viewWidth);
        view.getLayoutParams().height = height;
        view.getLayoutParams().width = width;
    }

    private void setIconSizeForMaxDisplay(boolean isDisplaySizeMax) {
        // Only shrinks the icons. Non-max displays keep their sizes as laid out.
        if (!isDisplaySizeMax) {
            return;
        }
        setHeightWidthOfView(mNaviBg, R.dimen.search_navi_bg_height_small, R.dimen.search_navi_bg_width_small);
        setHeightWidthOfView(mBtnUp, R.dimen.button_circle_size_small, R.dimen.button_circle_size_small);
        setHeightWidthOfView(mBtnUpArrow, R.dimen.search_arrow_size_small, R.dimen.search_arrow_size_small);
        setHeightWidthOfView(mBtnDown, R.dimen.button_circle_size_small, R.dimen.button_circle_size_small);
        setHeightWidthOfView(mBtnDownArrow, R.dimen.search_arrow_size_small, R.dimen.search_arrow_size_small);
        // The gap view's height comes from the down button's top-margin dimension.
        setHeightWidthOfView(mBtnGap, R.dimen.search_navi_down_btn_margin_top_small, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) mBtnUp.getLayoutParams();
        btnParams.topMargin = (int) getResources().getDimension(R.dimen.search_navi_up_btn_margin_top_small);
    }

    private boolean isDisplaySizeMax() {
        IWindowManager wm = WindowManagerGlobal.getWindowManagerService();
        int currentDensity = 0;
        int maxScreenDensity = 0;
        try {
            // If the window manager call fails, maxScreenDensity stays 0 and every density counts
            // as max. Example: stable density 420 gives (int) 537.6 = 537, so a current densityDpi
            // of 560 is max and 480 is not.
            maxScreenDensity = (int) (wm.getDensityDeviceStable() * 1.28f); // DefaultDisplayDensityValue's multiple
        } catch (RemoteException e) {
            Log.e(TAG, "not getting current density", e);
        }
        currentDensity = getResources().getConfiguration().densityDpi;

        Log.d(TAG, "max screen density : " + maxScreenDensity + ", currentDensity : " + currentDensity);
        return maxScreenDensity <= currentDensity;
    }

    private void showSearchNavigation(boolean isVisible) {
        int orientation = getResources().getConfiguration().orientation;
        boolean isDisplaySizeMax = isDisplaySizeMax();
        Log.d(TAG, "[showSearchNavigation] show : " + isVisible + ", orientation : " + orientation + ", is max display : " + isDisplaySizeMax);

        // Each branch starts only if the layout is not already in the target state, so repeated
        // calls do not restart the animation.
        if (isVisible && mNaviLayout.getVisibility() != View.VISIBLE) {
            setNaviLayoutBottomPadding(orientation);
            setIconSizeForMaxDisplay(isDisplaySizeMax);
            mNaviLayout.animate().scaleX(1f).scaleY(1f).setDuration(200).alpha(1f).withLayer().setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // The view is made visible at alpha 0 so the fade and scale run from invisible
                    // up to full size.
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
                    // Hiding leaves scale at 0, so the next show grows the layout back from 0 to
                    // 1. Alpha is reset to 1 so it is not left transparent.
                    mNaviLayout.setVisibility(View.GONE);
                    mNaviLayout.setAlpha(1F);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancel is handled like end, so an interrupted hide still leaves the layout
                    // GONE.
                    mNaviLayout.setVisibility(View.GONE);
                    mNaviLayout.setAlpha(1F);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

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

    private QVerticalScrollView.OnScrollStartListener getScrollListenerForSearch() {
        return () -> {
            // Only acts in search mode. Scrolling there just drops the search keyboard.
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
            // Leaving search mode by tapping also clears the launched-with-keyword state.
            mIsSearchModeByLaunching = false;
            setSearchMode(false);
        };
    }

    private void searchNavigationViewInit() {
        mNaviLayout = (ViewGroup) mParentLayout.findViewById(R.id.navi_layout);
        mNaviBg = (ViewGroup) mParentLayout.findViewById(R.id.navi_bg);
        mBtnUp = (ViewGroup) mParentLayout.findViewById(R.id.btn_up);
        mBtnDown = (ViewGroup) mParentLayout.findViewById(R.id.btn_down);
        mBtnUpArrow = (ImageView) mParentLayout.findViewById(R.id.btn_up_arrow);
        mBtnDownArrow = (ImageView) mParentLayout.findViewById(R.id.btn_down_arrow);
        mBtnGap = mParentLayout.findViewById(R.id.btn_gap);
        // Clicks on the empty area of the navigation are swallowed silently, without a click
        // sound.
        mNaviLayout.setSoundEffectsEnabled(false);
        // consume clicks on the navigation layout
        mNaviLayout.setOnClickListener(view -> {});
        mBtnUp.setOnClickListener(view -> {
            hideKeyboardInSearching();
            mQViewLayout.selectPrevious();
        });
        mBtnDown.setOnClickListener(view -> {
            hideKeyboardInSearching();
            mQViewLayout.selectNext();
        });
        // The navigation appears only while the search has at least one match.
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

    private void updateButtonStatus(ViewGroup button, boolean enabled) {
        // The state changes only on a real transition. A disabled button is dimmed to 40% alpha.
        if (enabled && !button.isEnabled()) {
            button.setEnabled(true);
            button.setAlpha(1F);
        } else if (!enabled && button.isEnabled()) {
            button.setEnabled(false);
            button.setAlpha(0.4F);
        }
    }

    public void updatemParentView() {
        // Child sizes are refreshed from the measured height only in multi-window mode.
        if (isInMultiWindowMode()) {
            mParentLayout.refreshChildSize(mParentLayout.getMeasuredHeight());
        }
    }

    @Override
    public void changeToEraserTool() {
        mEditorToolbar.selectEraser();
        mDrawView.setDrawToTextConvertMode(false);
        drawingModeSelect();
    }

    @Override
    public void returnToLastSelectedTool() {
        Log.d(TAG, "returnToLastSelectedTool_mLastSelectedTool:" + mLastSelectedTool);
        // Only calligraphy (31) turns on draw-to-text conversion. Any value not listed leaves the
        // tool unchanged.
        switch (mLastSelectedTool) {
            case 1: // pen
                mEditorToolbar.selectPen();
                mDrawView.setDrawToTextConvertMode(false);
                drawingModeSelect();
                break;
            case 31: // calligraphy
                mEditorToolbar.selectCalligraphy();
                mDrawView.setDrawToTextConvertMode(true);
                drawingModeSelect();
                break;
            case 8: // text
                mEditorToolbar.setButtonSelected(8);
                mDrawView.setDrawToTextConvertMode(false);
                textModeSelect(true);
                break;
            case 6: // lasso
                mEditorToolbar.selectLasso();
                mDrawView.setDrawToTextConvertMode(false);
                drawingModeSelect();
                break;
            case 10: // eraser
                mEditorToolbar.setButtonSelected(10);
                // Eraser only marks its button, with no convert-mode or drawing-mode change.
                break;
            default:
                break;
        }
    }

    public void selectPen() {
        mEditorToolbar.selectPen();
        mDrawView.setDrawToTextConvertMode(false);
        drawingModeSelect();
    }

    @Override
    public void clearSelectors() {
        mEditorToolbar.disposeSelectors();
    }

    @Override
    public void setLastSelectedTool() {
        mLastSelectedTool = mEditorToolbar.getLastSelectedTool();
        Log.d(TAG, "setLastSelectedTool_mLastSelectedTool:" + mLastSelectedTool);
    }

    @Override
    public int getLastSelectedTool() {
        return mLastSelectedTool;
    }

    @Override
    public boolean isDrawing() {
        return mDrawView.isTouchDowned();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Logd.d(TAG, "[dispatchTouchEvent] action : " + event.getActionMasked() + ", pen type : " + event.getToolType(0));
        // A pen-button switch to the eraser (tool 10) lasts one stroke. On the lifting ACTION_UP
        // the previous tool comes back once, and the flag reset stops it repeating. The tool
        // changes before the UP event is passed on to the views.
        if (event.getActionMasked() == MotionEvent.ACTION_UP
                && mEditorToolbar.getButtonSelected() == 10) {
            if (mLastSelectedTool != 10 && mNeedToChangeTool) {
                returnToLastSelectedTool();
                mNeedToChangeTool = false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void needToChangeTool() {
        // Takes effect only while the eraser (10) is selected. Otherwise the request is ignored.
        if (mEditorToolbar.getButtonSelected() == 10) {
            mNeedToChangeTool = true;
            mDrawView.setChangeTool(true);
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Whenever the options menu opens, the pen tool manager is dismissed. The null check
        // covers a menu opening before the toolbar exists.
        if(mEditorToolbar!=null) {
            mEditorToolbar.dismissPentoolManager();
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        int eventAction = event.getAction();
        Log.d(TAG, "action : " + eventAction);
        // Pen-button presses are ignored in text mode (8) and for any tool other than a stylus.
        // Every event still reaches the default handling.
        if(mEditorToolbar.getButtonSelected() == 8) {
            return super.onGenericMotionEvent(event);
        }

        if(event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS) {
            return super.onGenericMotionEvent(event);
        }
        if(eventAction == MotionEvent.ACTION_BUTTON_PRESS) {
            mPenButtonPressTime = event.getEventTime();
            mPenButtonController.checkForLongPress(eventAction);
        } else if(eventAction == MotionEvent.ACTION_BUTTON_RELEASE) {
            mPenButtonReleaseTime = event.getEventTime();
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

    private class ActivityTrigger extends LGActivityTrigger {
        public void activityChanged(int activityMode, Bundle data) {
            String activityName = data.getString("NAME");
            // mode 6: popup window
            if (activityName.contains(EditorActivity.class.getName()) && activityMode == 6) {
                mPausedOnPopUpWindow = true;
                Log.d(TAG, "[activityChanged] popup window changed");
            }
        }
    }

    private void registerActivityTrigger() {
        // Reuses the existing trigger instance. Registration failures, including the service cast,
        // are only logged, and the editor runs without the trigger.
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

    private void unregisterActivityTrigger() {
        if (mActivityTrigger != null) {
            try {
                ((ActivityManagerEx) mContext.getSystemService("activity"))
                        .unregisterLGActivityTrigger(mActivityTrigger);
            } catch (Exception ex) {
                Log.d(TAG, "[unregisterActivityTrigger] " + ex.getMessage());
            }
            // Cleared after unregistering so the next register creates a fresh trigger. Does
            // nothing if no trigger was registered.
            mActivityTrigger = null;
        }
    }

    public void showHomeTouchLockButton() {
        boolean isFreeFormMode = DeviceInfoUtils.isFreeformMode(this);
        // Stays hidden in text mode and in freeform windows. When shown, it gets back its last
        // saved checked state.
        if(mHomeTouchLockButton != null && !mEditorToolbar.getTextButton().isSelected() && !isFreeFormMode) {
            mHomeTouchLockButton.setVisibility(View.VISIBLE);
            mHomeTouchLockButton.setChecked(mSavedHomeTouchLockButtonStatus);
        }
    }

    private void showNaviLockHelpGuide(int type) {
        Log.d(TAG, "showNaviLockHelpGuide : " + type);
        if(mNaviLockGuidePopup == null) {
            return;
        }
        // The guide shows only for type 0 while the pen is selected. Every other case dismisses
        // it.
        if(type == 0 && (mEditorToolbar != null && mEditorToolbar.getPenButton().isSelected())) {
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mHomeTouchLockButton.getLayoutParams();
            updateHomeTouchLockMargin();
            mNaviLockGuidePopup.show(param, mHomeTouchLockButton.isChecked());
        } else {
            mNaviLockGuidePopup.dismiss();
        }
    }

}
