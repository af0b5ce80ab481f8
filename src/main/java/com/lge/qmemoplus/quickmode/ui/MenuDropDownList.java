/*
 * Builds the overflow menu for the quick-memo toolbar and places its popup. The constructor stores
 * the launch mode, the toolbar mode and the caller's undo, redo and text button visibilities.
 * getListItem then runs the add helpers in a fixed order, adds the cone-mode block and paper style
 * last, and that order is the order of the menu. Each item takes the next value of the mListItemId
 * counter. The adapter gets the UndoRedoManager so it can grey out undo and redo rows, and
 * showQuickMode or showConeMode anchors the popup for the current layout.
 */
package com.lge.qmemoplus.quickmode.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.CommonDropDownList;
import com.lge.qmemoplus.common.CommonListItem;
import com.lge.qmemoplus.quickmode.QuickModeActions;
import com.lge.qmemoplus.ui.editor.toolbar.ToolBarConfig;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuDropDownList extends CommonDropDownList {

    /**
     * Counter shared by all add helpers and incremented before use, so the first item of a new
     * instance gets id 1. getListItem does not reset it, so a second build continues from the last
     * id.
     */
    private int mListItemId = 0;
    private List<CommonListItem> mListItems;
    private int mLaunchedMode;
    private int mToolbarMode;
    private int mUndoVisibility;
    private int mRedoVisibility;
    private int mTextVisibility;

    public MenuDropDownList(Context context, int launchedMode, int toolbarMode, UndoRedoManager undoRedoManager,
            int undoVisibility, int redoVisibility, int textVisibility) {
        super(context);
        mLaunchedMode = launchedMode;
        mToolbarMode = toolbarMode;
        mUndoVisibility = undoVisibility;
        mRedoVisibility = redoVisibility;
        mTextVisibility = textVisibility;
        mPopup = null;
        // getListItem is evaluated here as the adapter argument and reads every mode and
        // visibility field, which is why those fields are assigned above first.
        initDropDownList(new MenuDropDownListAdapter(mContext, R.layout.dropdown_list_item, getListItem(),
                undoRedoManager));
    }

    @Override
    protected List<CommonListItem> getListItem() {
        // Example: quick mode, undo and redo both INVISIBLE, text VISIBLE, pen supported, not
        // launched by another module or by image edit, and no save condition met gives undo 1,
        // redo 2, share 3, lasso 4, paper colour 5.
        mListItems = new ArrayList<>();

        addSave();
        addUndoRedo();
        addText();
        addShare();
        addCalliLasso();

        // Cone mode always lists undo and redo. Crop is added only on screens that are not over
        // FHD, and text only when not launched by another module.
        if (mToolbarMode == ToolBarConfig.SHOWING_CONE_MODE) {
            mListItems.add(new CommonListItem(++mListItemId, R.string.undo));
            mListItems.add(new CommonListItem(++mListItemId, R.string.redo));
            if (!DeviceInfoUtils.isOverFHD(mContext)) {
                mListItems.add(new CommonListItem(++mListItemId, R.string.crop));
            }
            if (mLaunchedMode != QuickModeActions.LAUNCHED_BY_OTHER_MODULE) {
                mListItems.add(new CommonListItem(++mListItemId, R.string.text));
            }
        }

        addPaperStyle();

        setDropDownListItems(mListItems);
        return mListItems;
    }

    @Override
    public void setOnDropDownItemSelectedListener(OnDropDownItemSelectedListener onDropDownItemSelectedListener) {
        super.setOnDropDownItemSelectedListener(onDropDownItemSelectedListener);
    }

    @Override
    protected View getSelectedItem(View itemView) {
        return itemView;
    }

    @Override
    protected void showQuickMode(View root) {
        int marginFromTop = 0;
        // In portrait the popup is lowered by the notch inset so it clears the cutout; in
        // landscape it stays at y 0.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            marginFromTop = DeviceInfoUtils.getNotchInset(root);
        }
        if (DeviceInfoUtils.isRTLLanguage()) { // RTL language
            mPopup.showAtLocation(root, Gravity.START | Gravity.TOP, 0, marginFromTop);
        } else { // LTR language
            mPopup.showAtLocation(root, Gravity.END | Gravity.TOP, 0, marginFromTop);
        }
    }

    @Override
    protected void showConeMode(View root) {
        // Landscape cone mode puts the popup at an absolute x offset taken from a margin
        // dimension; portrait pins it to the top-right corner.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int value = (int) (mContext.getResources()
                    .getDimension(R.dimen.mini_activity_popup_margin));
            mPopup.showAtLocation(root, Gravity.NO_GRAVITY, value, 0);
        } else {
            mPopup.showAtLocation(root, Gravity.RIGHT | Gravity.TOP, 0, 0);
        }
    }

    private void addSave() {
        // Save is offered on folder smartphones, or on under-HDPI screens that are neither qHD nor
        // tablet layouts.
        if (DeviceInfoUtils.isFolderSmartPhone(mContext)
                || (DeviceInfoUtils.isUnderHDPI(mContext) && !DeviceInfoUtils.isqHD(mContext) && !DeviceInfoUtils
                        .isTabletLayout(mContext))) {
            mListItems.add(new CommonListItem(++mListItemId, R.string.done));
        }
    }

    private void addUndoRedo() {
        // Undo and redo are added only as a pair, and only when both toolbar buttons are
        // INVISIBLE. If either one is VISIBLE or GONE, both stay off the menu.
        if ((mToolbarMode == ToolBarConfig.SHOWING_QUICK_MODE || mToolbarMode == ToolBarConfig.SHOWING_LONG_QUICK_MODE)
                && mRedoVisibility == View.INVISIBLE && mUndoVisibility == View.INVISIBLE) {
            mListItems.add(new CommonListItem(++mListItemId, R.string.undo));
            mListItems.add(new CommonListItem(++mListItemId, R.string.redo));
        }
    }

    private void addText() {
        if ((mToolbarMode == ToolBarConfig.SHOWING_QUICK_MODE || mToolbarMode == ToolBarConfig.SHOWING_LONG_QUICK_MODE)
                && mTextVisibility == View.INVISIBLE) {
            mListItems.add(new CommonListItem(++mListItemId, R.string.text));
        }
    }

    private void addShare() {
        if (mLaunchedMode != QuickModeActions.LAUNCHED_BY_OTHER_MODULE) {
            mListItems.add(new CommonListItem(++mListItemId, R.string.share));
        }
    }

    private void addCalliLasso() {
        if (SystemPropertyInfoUtils.isPenSupported(mContext) && (mToolbarMode == ToolBarConfig.SHOWING_QUICK_MODE
                || mToolbarMode == ToolBarConfig.SHOWING_LONG_QUICK_MODE)) {
            mListItems.add(new CommonListItem(++mListItemId, R.string.lasso));
        }
    }

    private void addPaperStyle() {
        // Paper colour is left out for image-edit launches and for long quick mode.
        if (mLaunchedMode != QuickModeActions.LAUNCHED_BY_IMAGE_EDIT &&
                mToolbarMode != ToolBarConfig.SHOWING_LONG_QUICK_MODE) {
            mListItems.add(new CommonListItem(++mListItemId, R.string.change_paper_color_popup));
        }
    }
}
