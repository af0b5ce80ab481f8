/*
 * GIF editor toolbar built on QuickModeEditorToolbar: it inflates its own layout with save, undo,
 * redo, calligraphy, pen, eraser and share buttons, and turns the lasso tool into a no-op. Each
 * constructor lets the parent build itself, then replaces the settings with a
 * QuickModeEditorToolbarSettings instance. Clicks go through onClick, which logs an MLT event
 * under the group set in init, then calls the matching handler and the editor listener.
 * setButtonSelected keeps the pen, eraser and calligraphy buttons mutually exclusive, and on
 * attach a starting tool is restored or selected.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

public class GifEditorToolbar extends QuickModeEditorToolbar {
    private static final String TAG = GifEditorToolbar.class.getSimpleName();

    public GifEditorToolbar(Context context, Context themeContext) {
        super(context, themeContext);
        initEditorToolbarSetting(context);
    }

    public GifEditorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEditorToolbarSetting(context);
    }

    public GifEditorToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEditorToolbarSetting(context);
    }

    /**
     * Runs after super in every constructor, so it overwrites any settings object the parent may
     * have created.
     */
    private void initEditorToolbarSetting(Context context) {
        mEditorToolbarSettings = new QuickModeEditorToolbarSettings(context);
    }

    @Override
    protected void init() {
        // The MLT group name must be set before any click, because every onClick branch logs under
        // it.
        mMLTGroupName = "Qmemo_Gif_Toolbar";
        initUndoRedoHandler();
        findViews();
    }

    @Override
    protected void findViews() {
        // Inflates layout_gif_toolbar into this view in place of the parent's layout; the parent's
        // findViews is never called.
        inflate(getContext(), R.layout.layout_gif_toolbar, this);

        mToolBar = (RelativeLayout) this.findViewById(R.id.toolbar);
        mSaveButton = (ImageView) this.findViewById(R.id.saveButton);
        mSaveButton.setOnClickListener(this);
        mUndoButton = (ImageView) this.findViewById(R.id.undoButton);
        mUndoButton.setOnClickListener(this);
        mUndoButton.setEnabled(false);
        mRedoButton = (ImageView) this.findViewById(R.id.redoButton);
        mRedoButton.setOnClickListener(this);
        mRedoButton.setEnabled(false);

        // In right-to-left languages only the icons are swapped. Each button keeps its own id and
        // click behavior but shows the mirrored arrow.
        if (DeviceInfoUtils.isRTLLanguage()) {
            mRedoButton.setImageResource(R.drawable.btn_editor_actionbar_undo);
            mUndoButton.setImageResource(R.drawable.btn_editor_actionbar_redo);
        }

        mConvertFontButton = (ToolBarButton) this.findViewById(R.id.calligraphyButton);
        mConvertFontButton.setOnClickListener(this);
        // The calligraphy button is shown only when the device supports a pen and has a
        // calligraphy dictionary; otherwise it keeps the visibility set in the layout.
        if (SystemPropertyInfoUtils.isPenSupported(getContext())
                && (DeviceInfoUtils.isSupportCalligraphyDictionary(getContext()))) {
            mConvertFontButton.setVisibility(View.VISIBLE);
        }

        mPenButton = (ToolBarButton) this.findViewById(R.id.penButton);
        mPenButton.setOnClickListener(this);
        mEraserButton = (ImageView) this.findViewById(R.id.eraserButton);
        mEraserButton.setOnClickListener(this);
        mShareButton = (ImageView) this.findViewById(R.id.shareButton);
        mShareButton.setOnClickListener(this);
    }

    @Override
    protected void onLassoButtonClick(Context context, View v) {
        // The lasso tool is not used in the GIF editor.
    }

    @Override
    protected void onEraserButtonClick(Context context, View v) {
        super.onEraserButtonClick(context, v);
    }

    @Override
    protected void showLassoSelector() {
        // The lasso tool is not used in the GIF editor.
    }

    @Override
    protected void showPenSelector() {
        // Every selector popup in this toolbar opens in quick mode.
        mPenSelectorPopup.show(ToolBarConfig.SHOWING_QUICK_MODE);
    }

    @Override
    protected void showEraserSelector() {
        mEraserSelectorPopup.show(ToolBarConfig.SHOWING_QUICK_MODE);
    }

    @Override
    protected void showFontSelector() {
        mFontSelectorPopup.show(ToolBarConfig.SHOWING_QUICK_MODE);
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "[onAttachedToWindow]");
        super.onAttachedToWindow();

        // Chooses the starting tool. If the pen is already selected, only its type is reapplied.
        // In quick-task crop mode the lasso button is clicked when present. Otherwise clicking the
        // pen runs the full onClick path, including the MLT log and the listener call.
        if (mPenButton.isSelected()) {
            mEditorToolbarSettings.setType(mEditorToolbarSettings.getType(mEraserButton.getVisibility()));
        } else if (mQuickTaskCrop) {
            if (mLassoButton != null) {
                mLassoButton.callOnClick();
            }
        } else {
            mPenButton.callOnClick();
        }

        // This class's findViews never looks up mLassoButton, so it is used only if the parent
        // assigned it.
        if (mLassoButton != null) {
            mLassoButton.setSliceButton(mEditorToolbarSettings.getSliceType(mEraserButton.getVisibility()));
        }
    }

    @Override
    public void setButtonSelected(int type) {
        // Without a pen manager the preview color cannot be read, so the call is ignored and every
        // button keeps its selection.
        if (mPenManager == null) {
            return;
        }
        // Each handled type selects one button and clears the other two. For example, ERASER
        // selects the eraser and deselects the pen and calligraphy buttons. Unknown types change
        // nothing.
        switch (type) {
            case ToolBarConfig.NORMAL_PEN:
                mPenButton.setSelected(true);
                mPenButton.setPenButtonPreview(mEditorToolbarSettings.getType(mEraserButton.getVisibility()),
                        mPenManager.getPenSetting().getColor());
                mEraserButton.setSelected(false);
                mConvertFontButton.setSelected(false);
                break;
            case ToolBarConfig.ERASER:
                mEraserButton.setSelected(true);
                mPenButton.setSelected(false);
                mConvertFontButton.setSelected(false);
                break;
            case ToolBarConfig.CALLIGRAPHY_FONT_FIRST:
                mPenButton.setSelected(false);
                mEraserButton.setSelected(false);
                mConvertFontButton.setSelected(true);
                mConvertFontButton.setPenButtonPreview(mEditorToolbarSettings.getCalligraphyFontType(),
                        mEditorToolbarSettings.getCalligraphyFontColor());
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Context c = getContext();
        switch (id) {
            case R.id.saveButton:
                CommonUtils.addMLTLog(c, mMLTGroupName, "Save");
                mOnEditorToolbarListener.onSaveButtonSelect();
                break;
            case R.id.undoButton:
                // The listener hears about undo before the undo manager performs it; redo below
                // follows the same order.
                CommonUtils.addMLTLog(c, mMLTGroupName, "Undo");
                mOnEditorToolbarListener.onUndoButtonSelect();
                mUndoRedoManager.undo();
                break;
            case R.id.redoButton:
                CommonUtils.addMLTLog(c, mMLTGroupName, "Redo");
                mOnEditorToolbarListener.onRedoButtonSelect();
                mUndoRedoManager.redo();
                break;
            case R.id.calligraphyButton:
                CommonUtils.addMLTLog(c, mMLTGroupName, "Calligraphy");
                onCalligraphyButtonClick(c, v, true);
                mOnEditorToolbarListener.onConvertFontButtonSelect();
                break;
            case R.id.penButton:
                CommonUtils.addMLTLog(c, mMLTGroupName, "Pen");
                onPenButtonClick(c, v);
                mOnEditorToolbarListener.onPenButtonSelect();
                break;
            case R.id.eraserButton:
                CommonUtils.addMLTLog(c, mMLTGroupName, "Eraser");
                onEraserButtonClick(c, v);
                mOnEditorToolbarListener.onEraserButtonSelect();
                break;
            case R.id.shareButton:
                CommonUtils.addMLTLog(c, mMLTGroupName, "Share");
                mOnEditorToolbarListener.onShareButtonSelect();
                // On devices with gesture home touch buttons, the status bar is disabled through
                // DeviceInfoUtils when sharing starts.
                if (DeviceInfoUtils.isGestureHomeTouchButton(c)) {
                    DeviceInfoUtils.disableStatusBar(c, 6291456);
                }
                break;
            default:
                break;
        }
    }

    /**
     * These overrides only delegate to QuickModeEditorToolbar and add no behavior of their own.
     */
    @Override
    public void checkLocale() {
        super.checkLocale();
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
}
