/*
 * Bottom editing toolbar for the system capture screen, built on the quick-mode editor toolbar
 * with its own layout. It keeps pen, eraser, lasso and crop mutually exclusive through
 * setButtonSelected. The first tap on a tool selects it; a tap on the already selected eraser or
 * lasso opens that tool's popup. Popups are the system capture variants, anchored on mToolBar and
 * shown at the bottom center through SHOWING_SYSTEM_CAPTURE_MODE. Every click goes through
 * onClick, which logs the action and notifies mOnEditorToolbarListener, except when no listener is
 * set.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class SystemCaptureBottomToolbar extends QuickModeEditorToolbar {
    private View mStartMarginView;
    private View mEndMarginView;

    public SystemCaptureBottomToolbar(Context context, Context mltContext, boolean isMltScrollEnabled) {
        super(context, mltContext, isMltScrollEnabled);
    }

    public SystemCaptureBottomToolbar(Context context, Context mltContext) {
        super(context, mltContext);
    }

    public SystemCaptureBottomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SystemCaptureBottomToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The order matters: findViews must run before the visibility and content-description changes,
     * because it assigns the buttons they use.
     */
    @Override
    protected void init() {
        initUndoRedoHandler();

        findViews();

        // On the light version, crop, pen and eraser are forced visible whatever the layout
        // specifies.
        if (DeviceInfoUtils.isLightVersion(getContext())) {
            mCropButton.setVisibility(View.VISIBLE);
            mPenButton.setVisibility(View.VISIBLE);
            mEraserButton.setVisibility(View.VISIBLE);
        }

        // Pen and eraser keep their existing descriptions with the two-finger hint appended. Lasso
        // and crop get their descriptions replaced with the slice and crop labels, which also
        // become their tooltips.
        mPenButton.setContentDescription(mPenButton.getContentDescription() + ", " + getContext().getString(R.string.drag_two_fingers_use_function));
        mEraserButton.setContentDescription(mEraserButton.getContentDescription() + ", " + getContext().getString(R.string.drag_two_fingers_use_function));
        mLassoButton.setContentDescription(getContext().getResources().getString(R.string.slice) + ", " + getContext().getString(R.string.drag_two_fingers_use_function));
        mLassoButton.setTooltipText(getContext().getResources().getString(R.string.slice));
        mCropButton.setContentDescription(getContext().getResources().getString(R.string.crop) + ", " + getContext().getString(R.string.drag_two_fingers_use_function));
        mCropButton.setTooltipText(getContext().getResources().getString(R.string.crop));
    }

    /**
     * Passed to the eraser popup's clear-all button. It closes the popup, switches back to the
     * pen, and notifies pen selection before the clear-all request.
     */
    protected View.OnClickListener mClearAllListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mEraserSelectorPopup != null) {
                mEraserSelectorPopup.dismiss();
            }
            onPenButtonClick(getContext(), mPenButton);
            mOnEditorToolbarListener.onPenButtonSelect();
            mOnEditorToolbarListener.onClearAllSelect();
        }
    };

    @Override
    protected void findViews() {
        // Inflates the capture toolbar layout into this view and wires each button's click to
        // onClick. Undo and redo start disabled.
        inflate(getContext(), R.layout.layout_capture_plus_bottom_toolbar, this);

        mToolBar = (ViewGroup) findViewById(R.id.toolbar);

        mCropButton = (ImageView) findViewById(R.id.cropButton);
        mCropButton.setOnClickListener(this);

        mUndoButton = (ImageView) findViewById(R.id.undoButton);
        mUndoButton.setOnClickListener(this);
        mUndoButton.setEnabled(false);

        mRedoButton = (ImageView) findViewById(R.id.redoButton);
        mRedoButton.setOnClickListener(this);
        mRedoButton.setEnabled(false);
        // In right-to-left languages the undo and redo buttons swap drawables, so each shows the
        // other's icon.
        if (DeviceInfoUtils.isRTLLanguage()) {
            mRedoButton.setImageResource(R.drawable.btn_capture_plus_toolbar_undo);
            mUndoButton.setImageResource(R.drawable.btn_capture_plus_toolbar_redo);
        }
        mPenButton = (ToolBarButton) findViewById(R.id.penButton);
        mPenButton.setOnClickListener(this);
        mPenButton.setPenPreviewColor(R.color.capture_plus_toolbar_btn_color);

        mEraserButton = (ImageView) findViewById(R.id.eraserButton);
        mEraserButton.setOnClickListener(this);

        mLassoButton = (ToolBarLassoButton) findViewById(R.id.lassoButton);
        mLassoButton.setOnClickListener(this);
        // The lasso button starts with the LASSO slice icon until a selection or popup change sets
        // another.
        mLassoButton.setSliceButton(ToolBarConfig.LASSO);
        mLassoButton.setLassoButtonColor(R.color.capture_plus_toolbar_btn_color);

        mStartMarginView = findViewById(R.id.startMarginView);
        mEndMarginView = findViewById(R.id.EndMarginView);
    }

    /**
     * The popup is built lazily and gets its clear-all listener only when created. The dismiss
     * listener, set on every open, clears the field, so the next open builds a fresh popup.
     */
    @Override
    protected void onEraserButtonClick(Context context, View view) {
        if (view.isSelected()) {
            if (mEraserSelectorPopup == null) {
                mEraserSelectorPopup = new SystemCaptureEraserSelectorPopup(getContext(), mToolBar, mEditorToolbarSettings);
                mEraserSelectorPopup.setOnClearAllBtnClickListener(mClearAllListener);
            }

            mEraserSelectorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (mEraserSelectorPopup != null) {
                        mEraserSelectorPopup = null;
                    }
                }
            });

            // Marks the popup as system-capture before showing it, so its attach callback does not
            // pull it back to a drop-down position.
            showEraserSelector();
        } else {
            selectEraser();
        }
    }

    @Override
    public void selectEraser() {
        mEditorToolbarSettings.setType(ToolBarConfig.ERASER);
        setButtonSelected(ToolBarConfig.ERASER);
    }

    /**
     * Same tap rule as the eraser. The lasso popup's change listener keeps the button icon in step
     * with the chosen slice type, and its dismiss listener clears the field for the next open.
     */
    @Override
    protected void onLassoButtonClick(Context context, View view) {
        if (view.isSelected()) {
            if (mLassoSelectorPopup == null) {
                mLassoSelectorPopup = new SystemCaptureLassoSelectorPopup(getContext(), mToolBar, mEditorToolbarSettings);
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
            mLassoButton.setSelected(true);
            showLassoSelector();
        } else {
            selectLasso();
        }
    }

    /**
     * Sets the LASSO tool type, refreshes the slice type from the stored settings, and highlights
     * the button through RECT_SLICE, which shares the LASSO branch.
     */
    @Override
    public void selectLasso() {
        mEditorToolbarSettings.setType(ToolBarConfig.LASSO);
        mEditorToolbarSettings.setSliceType(mEditorToolbarSettings.getSliceType(mEraserButton.getVisibility()));
        setButtonSelected(ToolBarConfig.RECT_SLICE);
    }

    /**
     * Crop has no popup: tapping it while it is selected only keeps it selected.
     */
    protected void onCropButtonClick(Context context, View view) {
        if (view.isSelected()) {
            mCropButton.setSelected(true);
        } else {
            setButtonSelected(ToolBarConfig.CAPTURE_PLUS_CROP);
        }
    }

    /**
     * Highlights exactly one of pen, eraser, lasso and crop. Without a pen manager nothing
     * changes, and an unknown type changes nothing either.
     */
    @Override
    public void setButtonSelected(int type) {
        if (mPenManager == null) {
            return;
        }

        switch(type) {
            case ToolBarConfig.NORMAL_PEN:
                mPenButton.setSelected(true);
                mPenButton.setPenButtonPreview(mEditorToolbarSettings.getType(mEraserButton.getVisibility()), mEditorToolbarSettings.getPenColor());
                mEraserButton.setSelected(false);
                mLassoButton.setSelected(false);
                mCropButton.setSelected(false);

                // Records pen as the previous pen type. The pen settings are refreshed unless the
                // current tool type is still ERASER.
                mPrevSelectedPenType = type;
                if (mEditorToolbarSettings.getType(mEraserButton.getVisibility()) != ToolBarConfig.ERASER) {
                    mEditorToolbarSettings.updatePenSetting();
                }
                break;
            case ToolBarConfig.ERASER:
                mEraserButton.setSelected(true);
                mPenButton.setSelected(false);
                mLassoButton.setSelected(false);
                mCropButton.setSelected(false);
                break;
            case ToolBarConfig.RECT_SLICE:
            case ToolBarConfig.LASSO:
                mPenButton.setSelected(false);
                mEraserButton.setSelected(false);
                mLassoButton.setSelected(true);
                // Shows the slice icon that matches the stored slice type.
                mLassoButton.setSliceButton(mEditorToolbarSettings.getSliceType(mEraserButton.getVisibility()));
                mCropButton.setSelected(false);
                break;
            case ToolBarConfig.CAPTURE_PLUS_CROP:
                mPenButton.setSelected(false);
                mEraserButton.setSelected(false);
                mLassoButton.setSelected(false);
                mCropButton.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int buttonId = view.getId();
        Context context = getContext();

        // Without a listener the click is dropped entirely, including the log entry.
        if (mOnEditorToolbarListener == null) {
            return;
        }

        switch (buttonId) {
            case R.id.undoButton:
                CommonUtils.addMLTLog(context, mMLTGroupName, "Undo");
                // The listener is told about undo and redo before the undo manager acts.
                mOnEditorToolbarListener.onUndoButtonSelect();
                if (mUndoRedoManager != null) {
                    mUndoRedoManager.undo();
                }
                break;

            case R.id.redoButton:
                CommonUtils.addMLTLog(context, mMLTGroupName, "Redo");
                mOnEditorToolbarListener.onRedoButtonSelect();
                if (mUndoRedoManager != null) {
                    mUndoRedoManager.redo();
                }
                break;

            case R.id.penButton:
                CommonUtils.addMLTLog(context, mMLTGroupName, "Pen");
                onPenButtonClick(context, view);
                mOnEditorToolbarListener.onPenButtonSelect();
                break;

            case R.id.eraserButton:
                CommonUtils.addMLTLog(context, mMLTGroupName, "Eraser");
                onEraserButtonClick(context, view);
                mOnEditorToolbarListener.onEraserButtonSelect();
                break;

            case R.id.lassoButton:
                // The listener's return value decides whether lasso proceeds; the log entry is
                // written only when it is allowed. For crop, the entry is written before the
                // listener is asked.
                if (mOnEditorToolbarListener.onLassoButtonSelect()) {
                    CommonUtils.addMLTLog(context, mMLTGroupName, "Lasso");
                    onLassoButtonClick(context, view);
                }
                break;

            case R.id.cropButton:
                CommonUtils.addMLTLog(context, mMLTGroupName, "Crop");
                if (mOnEditorToolbarListener.onCropButtonSelect()) {
                    onCropButtonClick(context, view);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected PenSelectorPopup getPenSelectorPopup(Context context) {
        // Supplies the system capture pen popup, anchored on the inner toolbar view.
        return new SystemCapturePenSelectorPopup(context, mToolBar, mEditorToolbarSettings);
    }

    @Override
    protected void showPenSelector() {
        // The flag is set before show so the popup keeps its bottom-center placement.
        mPenSelectorPopup.setIsFromSystemCaptureLayout(true);
        mPenSelectorPopup.show(ToolBarConfig.SHOWING_SYSTEM_CAPTURE_MODE);
    }

    @Override
    protected void showEraserSelector() {
        mEraserSelectorPopup.setIsFromSystemCaptureLayout(true);
        mEraserSelectorPopup.show(ToolBarConfig.SHOWING_SYSTEM_CAPTURE_MODE);
    }

    @Override
    protected void showLassoSelector() {
        mLassoSelectorPopup.setIsFromSystemCaptureLayout(true);
        mLassoSelectorPopup.show(ToolBarConfig.SHOWING_SYSTEM_CAPTURE_MODE);
    }

    public View getStartMarginView() {
        return mStartMarginView;
    }

    public View getEndMarginView() {
        return mEndMarginView;
    }
}
