/*
 * Toolbar with share, pen, eraser, clear-all and save buttons, built on the quick mode toolbar. It
 * uses its own settings object and pen selector popup and inflates its own layout. Each click goes
 * first to a local handler and then to mOnEditorToolbarListener. When isVZWmodels() is true, the
 * clear-all button is shown and an eraser tap selects the eraser at once. Otherwise a tap on an
 * eraser that is already selected opens the eraser selector popup. Button highlighting goes
 * through setButtonSelected, which does nothing while mPenManager is null.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.CommonUtils;
import com.lge.qmemoplus.utils.device.SystemPropertyInfoUtils;

public class PrestoEditorToolbar extends QuickModeEditorToolbar {
    private static final String TAG = PrestoEditorToolbar.class.getSimpleName();

    private ImageView mClearAllButton;

    public PrestoEditorToolbar(Context context) {
        this(context, null);
    }

    public PrestoEditorToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrestoEditorToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Assigned after the parent constructor returns, so from here on the settings read and
        // write the PRESTO preference keys; code run inside the super call does not see this
        // instance.
        mEditorToolbarSettings = new PrestoEditorToolbarSettings(context);
    }

    @Override
    protected PenSelectorPopup getPenSelectorPopup(Context context) {
        // The popup is anchored on mToolBar and shares the toolbar's settings object, so both see
        // the same pen values.
        return new PrestoModePenSelectorPopup(context, mToolBar, mEditorToolbarSettings);
    }

    @Override
    protected void init() {
        // Replaces the parent's init, so this toolbar's set-up consists only of inflating and
        // wiring its own views.
        findViews();
    }

    @Override
    protected void findViews() {
        View.inflate(getContext(), R.layout.layout_presto_toolbar, this);
        mToolBar = (RelativeLayout) findViewById(R.id.prestoToolbar);

        mShareButton = (ImageView) findViewById(R.id.prestoShareButton);
        mShareButton.setOnClickListener(this);

        mPenButton = (ToolBarButton) findViewById(R.id.prestoPenButton);
        mPenButton.setOnClickListener(this);
        mPenButton.setPrestoMode(true);

        mEraserButton = (ImageView) findViewById(R.id.prestoEraserButton);
        mEraserButton.setOnClickListener(this);

        mClearAllButton = (ImageView) findViewById(R.id.prestoClearAllButton);
        mClearAllButton.setOnClickListener(this);

        // When the check is false, the clear-all button keeps the visibility given in the layout
        // file.
        if (SystemPropertyInfoUtils.isVZWmodels()) {
            mClearAllButton.setVisibility(VISIBLE);
        }

        mSaveButton = (ImageView) findViewById(R.id.prestoSaveButton);
        mSaveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.prestoPenButton:
                // The local handler runs before the listener hears of the pen selection.
                onPenButtonClick(getContext(), view);
                mOnEditorToolbarListener.onPenButtonSelect();
                break;
            case R.id.prestoEraserButton:
                // This path selects the eraser and logs the action without opening a popup; the
                // other path may open the eraser selector.
                if (SystemPropertyInfoUtils.isVZWmodels()) {
                    onEraserButtonClick();
                } else {
                    onEraserButtonClick(getContext(), view);
                }
                mOnEditorToolbarListener.onEraserButtonSelect();
                break;
            case R.id.prestoClearAllButton:
                onClearAllButtonClick();
                break;
            case R.id.prestoSaveButton:
                Log.d(TAG, "[onClick] coneSaveButton");
                mOnEditorToolbarListener.onSaveButtonSelect();
                break;
            case R.id.prestoShareButton:
                mOnEditorToolbarListener.onShareButtonSelect();
                break;
        }
    }

    @Override
    protected void onEraserButtonClick(Context context, View view) {
        // The first tap on the eraser only selects it; a tap on the already selected eraser opens
        // the popup.
        if (view.isSelected()) {
            if(mEraserSelectorPopup == null){
                mEraserSelectorPopup = new QuickModeEraserSelectorPopup(getContext(),
                        mToolBar, mEditorToolbarSettings);
                // The clear-all listener is attached only when a popup is created, so each newly
                // built popup gets it once.
                mEraserSelectorPopup.setOnClearAllBtnClickListener(mClearAllListener);
            }
            // The dismiss listener is set before every show, including on a popup that already
            // exists.
            mEraserSelectorPopup.setOnDismissListener(new PopupWindow.OnDismissListener(){

                @Override
                public void onDismiss()
                {
                    // Drop the popup so a fresh one is created on next use
                    if(mEraserSelectorPopup != null ) {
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

    @Override
    protected void onAttachedToWindow() {
        // Logs the shown event before the parent's attach work runs.
        CommonUtils.addMLTLog(getContext(), "Qmemo_Penprime_ScreenoffShown");
        super.onAttachedToWindow();
    }

    private void onClearAllButtonClick() {
        // Switches to the pen first when it is not already selected, so a clear-all always leaves
        // the pen active.
        if(!mPenButton.isSelected()){
            onPenButtonClick(getContext(),mPenButton);
        }
        // The listener hears about the pen selection before the clear-all, in that order.
        mOnEditorToolbarListener.onPenButtonSelect();
        mOnEditorToolbarListener.onClearAllSelect();
    }

    private void onEraserButtonClick() {
        CommonUtils.addMLTLog(getContext(), "Qmemo_Penprime_ScreenoffAction", "erase");
        mEditorToolbarSettings.setType(ToolBarConfig.ERASER);
        setButtonSelected(ToolBarConfig.ERASER);
    }

    @Override
    public void setButtonSelected(int screenMode) {
        // Returns early until a pen manager is set, because the pen preview below reads its color.
        if (mPenManager == null) {
            return;
        }
        switch (screenMode) {
            case ToolBarConfig.NORMAL_PEN:
                mPenButton.setSelected(true);
                // The preview gets the current settings type and the pen manager's current color.
                mPenButton.setPenButtonPreview(mEditorToolbarSettings.getType(mEraserButton.getVisibility()),
                        mPenManager.getPenSetting().getColor());
                mEraserButton.setSelected(false);
                break;
            case ToolBarConfig.ERASER:
                mEraserButton.setSelected(true);
                mPenButton.setSelected(false);
                break;
        }
    }
}
