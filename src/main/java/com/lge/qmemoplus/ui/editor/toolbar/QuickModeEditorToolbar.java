/*
 * Specializes the editor toolbar for quick mode. It installs a QuickModeEditorToolbarSettings
 * store, shows extra buttons when the pen and device support them, hides instant capture, and adds
 * a drag-two-fingers hint to the accessibility descriptions. Each tool button click follows one
 * pattern. A click on a button that is already selected builds that tool's selector popup lazily
 * and shows it with SHOWING_QUICK_MODE. A click on an unselected button writes the tool type into
 * the shared settings and calls setButtonSelected. Popups are cached in fields and set back to
 * null when dismissed, so the next selected-click builds them again.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.widget.PopupWindow;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

/**
 * Quick-mode editor toolbar. It uses quick-mode settings and popups, hides instant capture, and
 * shows every popup with ToolBarConfig.SHOWING_QUICK_MODE.
 */
public class QuickModeEditorToolbar extends EditorToolbar {

    private static final String TAG = QuickModeEditorToolbar.class.getSimpleName();

    /**
     * Only this constructor sets the inherited mQuickTaskCrop flag. onAttachedToWindow reads it to
     * start with the lasso tool instead of the pen.
     */
    public QuickModeEditorToolbar(Context context, Context popupContext, boolean isQuickTaskCrop) {
        super(context, popupContext);
        mQuickTaskCrop = isQuickTaskCrop;
    }

    public QuickModeEditorToolbar(Context context, Context popupContext) {
        super(context, popupContext);
    }

    public QuickModeEditorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickModeEditorToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The settings object is assigned before init() so that it already exists when init and the
     * later click handlers use mEditorToolbarSettings.
     */
    @Override
    public void initialize(Context context) {
        initEditorToolbarSetting(context);
        init();
    }

    private void initEditorToolbarSetting(Context context) {
        mEditorToolbarSettings = new QuickModeEditorToolbarSettings(context);
    }

    @Override
    protected void init() {
        super.init();
        // The convert-font button is shown only when the device supports both a pen and the
        // calligraphy dictionary. Otherwise it keeps whatever visibility super.init() gave it.
        if (SystemPropertyInfoUtils.isPenSupported(getContext()) && DeviceInfoUtils.isSupportCalligraphyDictionary(getContext())) {
            mConvertFontButton.setVisibility(View.VISIBLE);
        }
        // Light-version devices force the save, pen and eraser buttons to be visible.
        if (DeviceInfoUtils.isLightVersion(getContext())) {
            mSaveButton.setVisibility(View.VISIBLE);
            mPenButton.setVisibility(View.VISIBLE);
            mEraserButton.setVisibility(View.VISIBLE);
        }

        // Instant capture is not available in quick mode
        mInstantCapture.setVisibility(View.GONE);
        // The text, pen and eraser descriptions are appended to the text already on the button,
        // giving the base description followed by ", " and the extra phrase. The lasso and
        // calligraphy lasso descriptions below are replaced outright.
        mTextButton.setContentDescription(mTextButton.getContentDescription() + ", "
                + getResources().getString(R.string.changed_to, getResources().getString(R.string.app_name)));
        mPenButton.setContentDescription(mPenButton.getContentDescription() + ", " + getContext().getString(R.string.drag_two_fingers_use_function));
        mEraserButton.setContentDescription(mEraserButton.getContentDescription() + ", " + getContext().getString(R.string.drag_two_fingers_use_function));
        // The lasso button is labelled and tooltipped with the slice string, not the lasso string.
        mLassoButton.setContentDescription(getContext().getResources().getString(R.string.slice) + ", " + getContext().getString(R.string.drag_two_fingers_use_function));
        mLassoButton.setTooltipText(getContext().getResources().getString(R.string.slice));
        mCalliLassoButton.setContentDescription(getContext().getResources().getString(R.string.lasso) + ", " + getContext().getString(R.string.drag_two_fingers_use_function));
    }

    /**
     * A click on the already selected pen button opens the pen selector, creating it on first use
     * and wiring listeners that refresh the button's preview and color. A click on an unselected
     * pen button makes the pen the current tool.
     */
    @Override
    protected void onPenButtonClick(Context context, View view) {
        if (view.isSelected()) {
            if (mPenSelectorPopup == null) {
                mPenSelectorPopup = getPenSelectorPopup(context);
                mPenSelectorPopup.setOnPenChangedListener(new OnPenChangedListener() {
                    @Override
                    public void onPenChanged(int penType) {
                        mPenButton.setPenButtonPreview(penType, mPenManager.getPenSetting().getColor());
                    }
                });
                mPenSelectorPopup.setOnPenColorChangedListener(new OnPenColorChangedListener() {
                    @Override
                    public void onPenColorChanged(int penColor) {
                        mPenButton.setColor(penColor);
                    }
                });
                // On dismiss the popup is disposed and the field is cleared, so the next
                // selected-click builds a fresh popup with new listeners.
                mPenSelectorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (mPenSelectorPopup != null) {
                            mPenSelectorPopup.dispose();
                            mPenSelectorPopup = null;
                        }
                    }
                });
            }
            showPenSelector();
        } else {
            // getType takes the eraser button's visibility. Its result is stored as the current
            // type and is also used for the preview two lines below.
            mEditorToolbarSettings.setType(mEditorToolbarSettings.getType(mEraserButton.getVisibility()));
            // NORMAL_PEN is passed here whichever pen type the settings hold. The preview still
            // shows the stored type.
            setButtonSelected(ToolBarConfig.NORMAL_PEN);
            mPenButton.setPenButtonPreview(mEditorToolbarSettings.getType(mEraserButton.getVisibility()), mPenManager.getPenSetting().getColor());
            mPenButton.setColor(mEditorToolbarSettings.getColor());
        }
    }

    /**
     * Follows the same pattern as the pen. A selected-click shows the quick-mode eraser popup,
     * whose clear-all button is routed to mClearAllListener. An unselected-click stores ERASER as
     * the current type.
     */
    @Override
    protected void onEraserButtonClick(Context context, View view) {
        if (view.isSelected()) {
            if (mEraserSelectorPopup == null) {
                mEraserSelectorPopup = new QuickModeEraserSelectorPopup(getContext(), mToolBar, mEditorToolbarSettings);
                mEraserSelectorPopup.setOnClearAllBtnClickListener(mClearAllListener);
            }
            // The dismiss listener is set again on every show, not only when the popup is created.
            // Dismissing only drops the reference and does not dispose the popup.
            mEraserSelectorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (mEraserSelectorPopup != null) {
                        mEraserSelectorPopup = null;
                    }
                }
            });
            showEraserSelector();
        } else {
            mEditorToolbarSettings.setType(ToolBarConfig.ERASER);
            setButtonSelected(ToolBarConfig.ERASER);
        }
    }

    /**
     * These show overrides add only the SHOWING_QUICK_MODE flag and expect the popup field to be
     * non-null. For the pen, eraser and lasso popups, the click handlers create the popup just
     * before calling them.
     */
    @Override
    protected void showPenSelector() {
        mPenSelectorPopup.show(ToolBarConfig.SHOWING_QUICK_MODE);
    }

    @Override
    protected void showEraserSelector() {
        mEraserSelectorPopup.show(ToolBarConfig.SHOWING_QUICK_MODE);
    }

    @Override
    protected void showFavoritePenPopup() {
        mFavoritePenPopup.show(ToolBarConfig.SHOWING_QUICK_MODE);
    }

    /**
     * Handles clear-all from the eraser popup. It closes the popup, switches back to the
     * calligraphy font if that was the last selection and to the pen otherwise, tells the listener
     * about that tool change, and only then reports clear-all.
     */
    protected View.OnClickListener mClearAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEraserSelectorPopup != null) {
                mEraserSelectorPopup.dismiss();
            }
            if (mPrevSelectedPenType == ToolBarConfig.CALLIGRAPHY_FONT_FIRST) {
                onCalligraphyButtonClick(getContext(), mConvertFontButton, false);
                mOnEditorToolbarListener.onConvertFontButtonSelect();
            } else {
                // The branch taken in onPenButtonClick depends on the pen button's selected state.
                // If it is unselected, this call selects the pen. If it is selected, this call
                // opens the pen selector.
                onPenButtonClick(getContext(), mPenButton);
                mOnEditorToolbarListener.onPenButtonSelect();
            }
            mOnEditorToolbarListener.onClearAllSelect();
        }
    };

    /**
     * If the pen is already selected, only the settings type is refreshed. Otherwise a click is
     * simulated so that the normal click path picks the starting tool. The lasso button's slice
     * icon is then synced from the stored slice type.
     */
    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "[onAttachedToWindow]");
        super.onAttachedToWindow();
        if (mPenButton.isSelected()) {
            mEditorToolbarSettings.setType(mEditorToolbarSettings.getType(mEraserButton.getVisibility()));
        } else {
            if (mQuickTaskCrop) {
                // callOnClick runs the button's click listener, choosing lasso for the quick-task
                // crop flow.
                mLassoButton.callOnClick();
            } else {
                mPenButton.callOnClick();
            }
        }
        if (mLassoButton != null) {
            mLassoButton.setSliceButton(mEditorToolbarSettings.getSliceType(mEraserButton.getVisibility()));
        }
    }

    /**
     * Reapplies the quick-mode description suffixes after the base class refreshes the
     * descriptions. Each button is checked for null, so this can run while a button does not exist
     * yet.
     */
    @Override
    public void checkLocale() {
        super.checkLocale();
        if (mTextButton != null) {
            mTextButton.setContentDescription(mTextButton.getContentDescription() + ", "
                    + getResources().getString(R.string.changed_to, getResources().getString(R.string.app_name)));
        }
        if (mPenButton != null) {
            mPenButton.setContentDescription(mPenButton.getContentDescription() + ", " + getContext().getString(R.string.drag_two_fingers_use_function));
        }
        if (mEraserButton != null) {
            mEraserButton.setContentDescription(mEraserButton.getContentDescription() + ", " + getContext().getString(R.string.drag_two_fingers_use_function));
        }
        if (mLassoButton != null) {
            mLassoButton.setContentDescription(getContext().getResources().getString(R.string.slice) + ", " + getContext().getString(R.string.drag_two_fingers_use_function));
            mLassoButton.setTooltipText(getContext().getResources().getString(R.string.slice));
        }
        if (mCalliLassoButton != null) {
            mCalliLassoButton.setContentDescription(getContext().getResources().getString(R.string.lasso) + ", " + getContext().getString(R.string.drag_two_fingers_use_function));
        }
    }

    /**
     * A selected-click creates the lasso popup on first use and updates the button's slice icon
     * when the lasso type changes. An unselected-click stores LASSO as the current type, re-stores
     * the slice type and selects the button group with RECT_SLICE.
     */
    @Override
    protected void onLassoButtonClick(Context context, View view) {
        if (view.isSelected()) {
            if (mLassoSelectorPopup == null) {
                mLassoSelectorPopup = new LassoSelectorPopup(getContext(), mToolBar, mEditorToolbarSettings);
                mLassoSelectorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (mLassoSelectorPopup != null) {
                            mLassoSelectorPopup.dismiss();
                            mLassoSelectorPopup = null;
                        }
                    }
                });
                mLassoSelectorPopup.setOnLassoChangedListener(new OnLassoChangedListener() {
                    @Override
                    public void onLassoChanged(int type) {
                        mLassoButton.setSliceButton(type);
                    }
                });
            }
            // The button is explicitly marked selected before the popup opens.
            mLassoButton.setSelected(true);
            showLassoSelector();
        } else {
            mEditorToolbarSettings.setType(ToolBarConfig.LASSO);
            mEditorToolbarSettings.setSliceType(mEditorToolbarSettings.getSliceType(mEraserButton.getVisibility()));
            setButtonSelected(ToolBarConfig.RECT_SLICE);
        }
    }

    @Override
    protected void showLassoSelector() {
        mLassoSelectorPopup.show(ToolBarConfig.SHOWING_QUICK_MODE);
    }

    @Override
    protected void showFontSelector() {
        mFontSelectorPopup.show(ToolBarConfig.SHOWING_QUICK_MODE);
    }

    /**
     * Unlike the other tools, a selected-click on the calligraphy lasso opens no popup and only
     * keeps the button selected.
     */
    @Override
    protected void onCalliLassoButtonClick(Context context, View view) {
        if (view.isSelected()) {
            mCalliLassoButton.setSelected(true);
        } else {
            mEditorToolbarSettings.setType(ToolBarConfig.CALLIGRAPHY_LASSO);
            setButtonSelected(ToolBarConfig.CALLIGRAPHY_LASSO);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // While the lasso is selected, the slice type read for the current eraser visibility is
        // written back into the settings before the base class handles the visibility change.
        if ((mLassoButton != null && mLassoButton.isSelected())) {
            mEditorToolbarSettings.setSliceType(mEditorToolbarSettings.getSliceType(mEraserButton.getVisibility()));
        }
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Only delegates to the base class, so quick mode adds no extra save step here.
     */
    @Override
    public void saveToolbarSettings() {
        super.saveToolbarSettings();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A lasso popup that is showing is closed and released on a configuration change. The next
        // selected-click on the lasso button rebuilds it.
        if (mLassoSelectorPopup != null && mLassoSelectorPopup.isShowing()) {
            mLassoSelectorPopup.dismiss();
            mLassoSelectorPopup = null;
        }
    }

    @Override
    protected boolean isInstantCaptureAvailable() {
        // Returns false, matching the instant capture button that init hides.
        return false;
    }

    /* Stylus input gets its own pointer icon over the toolbar */
    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        // Stylus events get a system pointer icon chosen by the numeric type constant. Events from
        // other sources use the base class's icon.
        if (event.isFromSource(InputDevice.SOURCE_STYLUS)) {
            return PointerIcon.getSystemIcon(this.getContext(), 3000);
        }
        return super.onResolvePointerIcon(event, pointerIndex);
    }
}
