/*
 * Keeps the main screen's views positioned around the system bars by setting margins and padding
 * when the orientation, display, view status or window mode changes. The activity hands each view
 * over through setters after construction, and each adjuster skips views that are still null.
 * changeWindowFlagFor is the shared layout pass: it applies zero offsets to the scroll area, FAB
 * and undo popup, clears the hide-navigation layout flag and hides the bottom shadow. As a
 * ViewHeightMediator it reports an untouchable height for the list, and onOffsetChanged sets the
 * bottom margins of the FAB, button bar and empty-state layouts from an offset.
 */
package com.lge.qmemoplus.ui.main;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lge.qmemoplus.ui.staggered.StaggeredGridViewWrapper;
import com.lge.qmemoplus.ui.staggered.ViewHeightMediator;
import com.lge.qmemoplus.ui.staggered.ViewStatus;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class MainNavigationController implements ViewHeightMediator {
    static final private String TAG = "MainNavigationCtrl";

    private final Activity mActivity;
    /**
     * Computed once in the constructor and never refreshed, unlike mTopMargin.
     */
    private final int mNaviBarSize;
    /**
     * Recomputed on construction and on every configuration or display change.
     */
    private int mTopMargin = 0;
    private int mOrientation;
    private StaggeredGridViewWrapper mStgv;
    private ViewGroup mContentLayout;
    private ViewGroup mDrawerLayout;
    private View mFab;
    private View mButtonBar;
    private UndoDeleteManager mUndoDeleteManager;
    private View mAddMemoLayout;
    private View mNoMemoLayout;
    private View mBottomShadow;
    private Window mWindow;

    /**
     * The FAB's bottom margin as read from its layout, captured on the first call that has a FAB,
     * so offsets are added to it rather than piling up.
     */
    private int mFabBottomMargin = 0;

    public MainNavigationController(Window window, Activity activity) {
        mWindow = window;
        mActivity = activity;
        mOrientation = activity.getResources().getConfiguration().orientation;
        // The navigation bar is measured for portrait only, which matches getListUntouchableHeight
        // returning a nonzero height only in portrait.
        mNaviBarSize = DeviceInfoUtils.getNaviBarSize(mActivity, 3, Configuration.ORIENTATION_PORTRAIT,false);
        mTopMargin = DeviceInfoUtils.getIndicatorSize(mActivity);
        // on display 1 the notch/indicator height is not part of the top margin
        if (activity.getDisplay().getDisplayId() == 1) {
            mTopMargin = mTopMargin - DeviceInfoUtils.getNotchOrIndicatorSize(mActivity);
        }
        // No view setter has run yet, so only the system UI flag change takes effect; setting the
        // undo manager or the drawer repeats the pass.
        changeWindowFlagFor(mOrientation, 0);
        Log.d(TAG, "MainNavigationController: "+mOrientation+" "+mTopMargin);
    }

    private void changeWindowFlagFor(int orientation, int mode) {
        View decorView = mWindow.getDecorView();
        //set padding
        setScrollArea(0, 0);
        setFabLocation(0);
        //put undo and add dialog location
        setUndoPopupLocation(0);

        // Clears only the hide-navigation layout bit and leaves every other system UI flag as it
        // was.
        int uiOptions = decorView.getSystemUiVisibility();
        uiOptions &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        //hide Shadow
        if (mBottomShadow != null)
            mBottomShadow.setVisibility(View.GONE);
        decorView.setSystemUiVisibility(uiOptions);
    }

    private void setDrawerPadding(int topPadding, int bottomPadding) {
        if (mDrawerLayout != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mDrawerLayout.getLayoutParams();
            params.setMargins(0, topPadding, 0, 0);
            mDrawerLayout.setLayoutParams(params);
            mDrawerLayout.setPaddingRelative(0, 0, 0, bottomPadding);
            mDrawerLayout.setClipToPadding(topPadding == 0);
        }
    }

    private void setUndoPopupLocation(int topMargin) {
        if (mUndoDeleteManager != null) {
            mUndoDeleteManager.setMarginTop(topMargin);
        }
    }

    /**
     * Adds the offset to the captured base margin; for example, a base of 16 with an offset of 48
     * gives 64, and a later offset of 0 restores 16.
     */
    private void setFabLocation(int setUntouchableHeight) {
        if (mFab != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mFab.getLayoutParams();
            if (mFabBottomMargin == 0)
               mFabBottomMargin = params.bottomMargin;
            params.bottomMargin = mFabBottomMargin + setUntouchableHeight;
            mFab.setLayoutParams(params);
        }
    }

    /**
     * Unlike the FAB, the bottom margin is replaced by the offset, so any bottom margin from the
     * layout is lost.
     */
    private void setViewLocation(View view, int setUntouchableHeight) {
        if (view != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.bottomMargin = setUntouchableHeight;
            view.setLayoutParams(params);
        }
    }

    /**
     * The add-memo and no-memo layouts get half the offset; for example, an offset of 120 gives
     * them 60, while the button bar gets 120 and the FAB its base margin plus 120.
     */
    void onOffsetChanged(int setUntouchableHeight) {
        setFabLocation(setUntouchableHeight);
        setViewLocation(mButtonBar, setUntouchableHeight);
        setViewLocation(mAddMemoLayout, setUntouchableHeight / 2);
        setViewLocation(mNoMemoLayout, setUntouchableHeight / 2);
    }


    /**
     * Needs both the list wrapper and the content layout; if either is unset nothing changes,
     * including the add-memo margin.
     */
    private void setScrollArea(int topMargin, int bottomPadding) {
        if (mStgv != null && mContentLayout != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams();
            params.setMargins(0, topMargin, 0, 0);
            mContentLayout.setLayoutParams(params);
            // The content's top margin has just changed, so the list recomputes its extra scroll
            // height.
            mStgv.setAdditionalScrollHeight();
            if(mAddMemoLayout!=null){
                ViewGroup.MarginLayoutParams addViewParams = (ViewGroup.MarginLayoutParams) mAddMemoLayout.getLayoutParams();
                addViewParams.bottomMargin = bottomPadding;
                mAddMemoLayout.setLayoutParams(addViewParams);
            }
        }
    }

    /**
     * mStgv must be set before this runs, because outside the selection modes it is used without a
     * null check.
     */
    public void changeStgvScrollArea(int viewStatus) {
        // view statuses 1 and 2 are the selection modes
        if (viewStatus != ViewStatus.VIEW_MULTI_SELECT && viewStatus != ViewStatus.VIEW_MULTI_SELECT_LIMIT) {
            mStgv.setMarginBottom(0);
        }
    }

    /**
     * Every status other than the two selection modes counts as transparent.
     */
    private boolean isTransparentViewStatus(int viewStatus) {
        return viewStatus != ViewStatus.VIEW_MULTI_SELECT && viewStatus != ViewStatus.VIEW_MULTI_SELECT_LIMIT;
    }

    /**
     * Recomputes mTopMargin exactly as the constructor does before the layout pass; mNaviBarSize
     * keeps its constructor value.
     */
    public void onConfigurationChanged(int rotation, int viewStatus) {
        mOrientation = rotation;
        mTopMargin = DeviceInfoUtils.getIndicatorSize(mActivity);
        if (mActivity.getDisplay().getDisplayId() == 1) {
            mTopMargin = mTopMargin - DeviceInfoUtils.getNotchOrIndicatorSize(mActivity);    
        }
        changeWindowFlagFor(rotation, viewStatus);
    }

    /**
     * Moving to another display can change whether the display-1 reduction applies, so the top
     * margin is recomputed here as well.
     */
    public void onMovedToDisplay(int rotation, int viewStatus) {
        mOrientation = rotation;
        mTopMargin = DeviceInfoUtils.getIndicatorSize(mActivity);
        if (mActivity.getDisplay().getDisplayId() == 1) {
            mTopMargin = mTopMargin - DeviceInfoUtils.getNotchOrIndicatorSize(mActivity);
        }
        changeWindowFlagFor(rotation, viewStatus);
    }

    /**
     * Reads the live configuration orientation rather than the stored mOrientation.
     */
    public void onViewStatusChanged(int viewStatus) {
        int orientation = mActivity.getResources().getConfiguration().orientation;
        changeWindowFlagFor(orientation, viewStatus);
    }

    public void setFab(View fab) {
        mFab = fab;
    }

    public void setList(StaggeredGridViewWrapper stgView) {
        mStgv = stgView;
    }

    public void setContent(ViewGroup contentLayout) {
        mContentLayout = contentLayout;
    }

    public void setAddMemoLayout(View addMemoLayout) {
        mAddMemoLayout = addMemoLayout;
    }

    public void setNoMemoLayout(View noMemoLayout) {
        mNoMemoLayout = noMemoLayout;
    }

    public void setUndoDeleteManager(UndoDeleteManager undoDeleteManager) {
        mUndoDeleteManager = undoDeleteManager;
        onViewStatusChanged(ViewStatus.VIEW_NORMAL);
    }

    public void setDrawerLayout(ViewGroup vg) {
        mDrawerLayout = vg;
        onViewStatusChanged(ViewStatus.VIEW_NORMAL);
    }

    @Override
    public int getListUntouchableHeight(int viewStatus) {
        // For example, a navigation bar of 48 and a top margin of 24 give 72 in portrait with a
        // transparent status, and 0 in landscape or a selection mode.
        boolean isTransparent = isTransparentViewStatus(viewStatus);
        int rotation = mActivity.getResources().getConfiguration().orientation;
        if (!isTransparent || rotation != Configuration.ORIENTATION_PORTRAIT)
            return 0;
        else {
            return mNaviBarSize + mTopMargin;
        }
    }

    /**
     * Handled as a plain view status change that re-runs the layout pass with the current
     * orientation.
     */
    public void onMultiWindowModeChanged(boolean transparentFlag, int viewStatus) {
        onViewStatusChanged(viewStatus);
    }

    public void setShadow(View view) {
        mBottomShadow = view;
    }

    public void setButtonBar(View view) {
        mButtonBar = view;
    }
}
