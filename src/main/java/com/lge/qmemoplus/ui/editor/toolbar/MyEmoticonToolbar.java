/*
 * Drives the drawing toolbar of the emoticon editor. It inflates a layout of save, undo, redo,
 * pen, eraser and lasso buttons. Each click goes to the inherited tool handler and then to the
 * editor listener, and the three tool buttons' selection is kept in step. The pen manager, popups,
 * settings and undo/redo manager come from the base quick-mode toolbar. When the toolbar is
 * attached without a pen manager, it closes the hosting emoticon activity instead of setting
 * itself up.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.emoji.MyEmoticonActivity;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class MyEmoticonToolbar extends QuickModeEditorToolbar {
    private static final String TAG = MyEmoticonToolbar.class.getSimpleName();

    /**
     * Kept so onAttachedToWindow can finish the host when it is a MyEmoticonActivity.
     */
    private Context mContext;

    public MyEmoticonToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initEditorToolbarSetting(context);
    }

    public MyEmoticonToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        initEditorToolbarSetting(context);
    }

    /**
     * Both constructors call this, so the toolbar uses quick-mode settings, which supply the slice
     * and pen types from the eraser button's visibility.
     */
    private void initEditorToolbarSetting(Context context) {
        mEditorToolbarSettings = new QuickModeEditorToolbarSettings(context);
    }

    /**
     * Sets the group name that onClick passes to addMLTLog, prepares the undo/redo handler, then
     * inflates and wires the buttons.
     */
    @Override
    protected void init() {
        mMLTGroupName = "Qmemo_My_Emoticon_Toolbar";

        initUndoRedoHandler();

        findViews();
    }

    /**
     * Inflates into this view, so every findViewById below searches the new layout; a missing id
     * yields null and the next setOnClickListener call would throw.
     */
    @Override
    protected void findViews() {
        inflate(getContext(), R.layout.layout_my_emoticon_toolbar, this);

        mToolBar = (ViewGroup) findViewById(R.id.toolbar);

        mSaveButton = (ImageView) findViewById(R.id.saveButton);
        mSaveButton.setOnClickListener(this);

        mUndoButton = (ImageView) findViewById(R.id.undoButton);
        mUndoButton.setOnClickListener(this);
        // Both history buttons start disabled; this class never enables them itself.
        mUndoButton.setEnabled(false);

        mRedoButton = (ImageView) findViewById(R.id.redoButton);
        mRedoButton.setOnClickListener(this);
        mRedoButton.setEnabled(false);

        // Undo and redo icons swap places for right-to-left languages
        if (DeviceInfoUtils.isRTLLanguage()) {
            mRedoButton.setImageResource(R.drawable.btn_editor_actionbar_undo);
            mUndoButton.setImageResource(R.drawable.btn_editor_actionbar_redo);
        }

        mPenButton = (ToolBarButton) findViewById(R.id.penButton);
        mPenButton.setOnClickListener(this);

        mEraserButton = (ImageView) findViewById(R.id.eraserButton);
        mEraserButton.setOnClickListener(this);

        mLassoButton = (ToolBarLassoButton) findViewById(R.id.lassoButton);
        mLassoButton.setOnClickListener(this);
        // The lasso icon starts as the plain lasso slice until onAttachedToWindow replaces it with
        // the slice type from the settings.
        mLassoButton.setSliceButton(ToolBarConfig.LASSO);
    }

    /**
     * Delegates unchanged to the base handler.
     */
    @Override
    protected void onEraserButtonClick(Context context, View view) {
        super.onEraserButtonClick(context, view);
    }

    /**
     * Both selector popups are opened with the quick-mode showing flag.
     */
    @Override
    protected void showPenSelector() {
        mPenSelectorPopup.show(ToolBarConfig.SHOWING_QUICK_MODE);
    }

    @Override
    protected void showEraserSelector() {
        mEraserSelectorPopup.show(ToolBarConfig.SHOWING_QUICK_MODE);
    }

    /**
     * Without a pen manager the toolbar cannot draw, so the hosting MyEmoticonActivity is finished
     * and the base attach is skipped. Otherwise the base attach runs first, then a simulated lasso
     * click makes lasso the starting tool, and the lasso icon is refreshed from the settings.
     */
    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "[onAttachedToWindow]");

        if (mPenManager == null) {
            if (mContext instanceof MyEmoticonActivity) {
                ((MyEmoticonActivity) mContext).finish();
            }
            return;
        }

        super.onAttachedToWindow();

        mLassoButton.callOnClick();

        if (mLassoButton != null) {
            mLassoButton.setSliceButton(mEditorToolbarSettings.getSliceType(mEraserButton.getVisibility()));
        }
    }

    /**
     * Keeps exactly one of pen, eraser and lasso selected; an unlisted tool type changes nothing,
     * and with no pen manager the call is ignored. Selecting lasso also refreshes its slice icon,
     * and selecting pen refreshes its preview with the current pen color.
     */
    @Override
    public void setButtonSelected(int toolType) {
        if (mPenManager == null) {
            return;
        }

        switch (toolType) {
            case ToolBarConfig.LASSO:
                mPenButton.setSelected(false);
                mEraserButton.setSelected(false);
                mLassoButton.setSelected(true);
                mLassoButton.setSliceButton(mEditorToolbarSettings.getSliceType(mEraserButton.getVisibility()));
                break;
            case ToolBarConfig.ERASER:
                mEraserButton.setSelected(true);
                mPenButton.setSelected(false);
                mLassoButton.setSelected(false);
                break;
            case ToolBarConfig.NORMAL_PEN:
                mPenButton.setSelected(true);
                mPenButton.setPenButtonPreview(mEditorToolbarSettings.getType(mEraserButton.getVisibility()), mPenManager.getPenSetting().getColor());
                mEraserButton.setSelected(false);
                mLassoButton.setSelected(false);
                break;
        }
    }

    /**
     * Each tool click runs the inherited handler first and then notifies mOnEditorToolbarListener.
     * Undo and redo notify the listener before the undo/redo manager acts. Lasso is the only
     * button whose click is not logged.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        Context context = getContext();
        switch (id) {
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
                onLassoButtonClick(context, view);
                mOnEditorToolbarListener.onLassoButtonSelect();
                break;
            case R.id.undoButton:
                CommonUtils.addMLTLog(context, mMLTGroupName, "Undo");
                mOnEditorToolbarListener.onUndoButtonSelect();
                mUndoRedoManager.undo();
                break;
            case R.id.redoButton:
                CommonUtils.addMLTLog(context, mMLTGroupName, "Redo");
                mOnEditorToolbarListener.onRedoButtonSelect();
                mUndoRedoManager.redo();
                break;
            case R.id.saveButton:
                CommonUtils.addMLTLog(context, mMLTGroupName, "Save");
                mOnEditorToolbarListener.onSaveButtonSelect();
                break;
            default:
                break;
        }
    }

    /**
     * This override and the ones below only delegate to the base toolbar and add no behavior.
     */
    @Override
    public void checkLocale() {
        super.checkLocale();
    }

    @Override
    protected void onLassoButtonClick(Context context, View view) {
        super.onLassoButtonClick(context, view);
    }

    @Override
    protected void showLassoSelector() {
        super.showLassoSelector();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void saveToolbarSettings() {
        super.saveToolbarSettings();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onMenuButtonClick(View view) {
        super.onMenuButtonClick(view);
    }
}
