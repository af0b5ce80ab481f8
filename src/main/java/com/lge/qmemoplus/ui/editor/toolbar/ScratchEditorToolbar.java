/*
 * Builds the scratch editor's toolbar: a reduced button set and its own settings and selector
 * popups. The pen and eraser buttons are swapped, and each button's icon, content description and
 * tooltip match that swap. initialize must create the scratch settings before init lays out and
 * reskins the buttons. setManager gives the pen manager scratch thickness limits before handing it
 * to the superclass. Tapping the already selected pen button opens a pen selector popup that is
 * built lazily, disposed on dismiss and offers a clear-all action.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.pen.PenManager;
import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting;
import com.lge.qmemoplus.ui.editor.undo.UndoRedoManager;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class ScratchEditorToolbar extends EditorToolbar {
    public ScratchEditorToolbar(Context context, Context actionbarContext) {
        super(context, actionbarContext);
    }

    public ScratchEditorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScratchEditorToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(Context context) {
        // The scratch settings are created before init, so everything init builds uses them
        // instead of the default settings.
        mEditorToolbarSettings = new ScratchEditorToolBarSettings(context);
        init();
    }

    @Override
    protected void init() {
        super.init();
        layoutButtons();
        changeResourceButtons();
    }

    @Override
    public void setManager(PenManager penManager, UndoRedoManager undoRedoManager) {
        // Each limit applies to whichever pen type was set just before it, so each setType must
        // come before its three thickness calls. The manager reaches super.setManager with the
        // ERASER type still set.
        penManager.setType(IPenSetting.PenType.NORMAL);
        penManager.getPenSetting().setDefaultThickness(ToolBarConfig.SCRATCH_NORMAL_PEN_THICKNESS_DEFAULT);
        penManager.getPenSetting().setMaxThickness(ToolBarConfig.SCRATCH_NORMAL_PEN_THICKNESS_MAX);
        penManager.getPenSetting().setMinThickness(ToolBarConfig.SCRATCH_NORMAL_PEN_THICKNESS_MIN);

        penManager.setType(IPenSetting.PenType.ERASER);
        penManager.getPenSetting().setDefaultThickness(ToolBarConfig.SCRATCH_ERASER_THICKNESS_DEFAULT);
        penManager.getPenSetting().setMinThickness(ToolBarConfig.SCRATCH_ERASER_THICKNESS_MIN);
        penManager.getPenSetting().setMaxThickness(ToolBarConfig.SCRATCH_ERASER_THICKNESS_MAX);

        super.setManager(penManager, undoRedoManager);
    }

    /**
     * Hides six buttons, then chains the rest from the end: pen at the parent's end, eraser just
     * before it, redo before the eraser.
     */
    private void layoutButtons() {
        getTextButton().setVisibility(View.GONE);
        getLassoButton().setVisibility(View.GONE);
        getMenuButton().setVisibility(View.GONE);
        getCalliButton().setVisibility(View.GONE);
        getFavoriteButton().setVisibility(View.GONE);
        getInstantCaptureButton().setVisibility(View.GONE);

        RelativeLayout.LayoutParams lpPenButton = (RelativeLayout.LayoutParams)getPenButton().getLayoutParams();
        RelativeLayout.LayoutParams lpEraserButton = (RelativeLayout.LayoutParams)getEraserButton().getLayoutParams();
        RelativeLayout.LayoutParams lpRedo = (RelativeLayout.LayoutParams)getRedoButton().getLayoutParams();

        // The pen button's START_OF rule is dropped so it can sit at the parent end without a
        // conflicting rule.
        lpPenButton.removeRule(RelativeLayout.START_OF);
        lpPenButton.addRule(RelativeLayout.ALIGN_PARENT_END);

        lpEraserButton.addRule(RelativeLayout.START_OF, R.id.penButton);
        lpRedo.addRule(RelativeLayout.START_OF, R.id.eraserButton);

        // The changed params are set back on each view so the new rules take effect.
        getPenButton().setLayoutParams(lpPenButton);
        getEraserButton().setLayoutParams(lpEraserButton);
        getRedoButton().setLayoutParams(lpRedo);
    }


    /**
     * The eraser button gets the scratch pen image and the pen button gets the eraser image,
     * matching the swapped descriptions in checkLocale.
     */
    private void changeResourceButtons() {
        ((ImageView)getEraserButton()).setImageDrawable(getResources().getDrawable(R.drawable.btn_scratch_actionbar_pen, mActionbarContext.getTheme()));
        ((ToolBarButton) getPenButton()).setUseStaticDrawable(true);
        ((ImageView)getPenButton()).setImageDrawable(getResources().getDrawable(R.drawable.btn_editor_actionbar_eraser, mActionbarContext.getTheme()));
        ((ImageView)getSaveButton()).setImageDrawable(getResources().getDrawable(R.drawable.btn_scratch_actionbar_done, mActionbarContext.getTheme()));
        // For right-to-left languages the undo and redo images are exchanged, so each arrow points
        // the way the layout reads.
        if (DeviceInfoUtils.isRTLLanguage()) {
            ((ImageView)getUndoButton()).setImageDrawable(getResources().getDrawable(R.drawable.btn_scratch_actionbar_redo, mActionbarContext.getTheme()));
            ((ImageView)getRedoButton()).setImageDrawable(getResources().getDrawable(R.drawable.btn_scratch_actionbar_undo, mActionbarContext.getTheme()));
        } else {
            ((ImageView)getUndoButton()).setImageDrawable(getResources().getDrawable(R.drawable.btn_scratch_actionbar_undo, mActionbarContext.getTheme()));
            ((ImageView)getRedoButton()).setImageDrawable(getResources().getDrawable(R.drawable.btn_scratch_actionbar_redo, mActionbarContext.getTheme()));
        }
    }


    /**
     * The first tap only selects the pen. A tap while it is already selected opens the selector
     * popup.
     */
    @Override
    protected void onPenButtonClick(final Context context, final View view) {
        if (view.isSelected()) {
            // The popup is created once per showing. The dismiss listener below disposes it and
            // sets the field to null, so the next tap builds a fresh one with its listeners.
            if (mPenSelectorPopup == null) {
                mPenSelectorPopup = getPenSelectorPopup(context);

                ((ScratchPenSelectorPopup)mPenSelectorPopup).setOnClearAllBtnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPenSelectorPopup != null) {
                            mPenSelectorPopup.dismiss();
                        }
                        // The popup is dismissed first, then the toolbar switches to the eraser
                        // button. Listeners hear the eraser selection before the clear-all
                        // request.
                        onEraserButtonClick(getContext(), mEraserButton);
                        mOnEditorToolbarListener.onEraserButtonSelect();
                        mOnEditorToolbarListener.onClearAllSelect();
                    }
                });

                mPenSelectorPopup.setOnPenChangedListener(new OnPenChangedListener() {
                    @Override
                    public void onPenChanged(int penType) {
                        mPenButton.setPenButtonPreview(penType, mPenManager.getPenSetting().getColor());
                    }
                });
                mPenSelectorPopup.setOnPenColorChangedListener(new OnPenColorChangedListener() {
                    @Override
                    public void onPenColorChanged(int color) {
                        mPenButton.setColor(color);
                    }
                });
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
            setButtonSelected(ToolBarConfig.NORMAL_PEN);
            // The type is set explicitly to NORMAL_PEN instead of being derived, and the preview
            // then reads it back.
            mEditorToolbarSettings.setType(ToolBarConfig.NORMAL_PEN);
            mPenButton.setPenButtonPreview(mEditorToolbarSettings.getType(mEraserButton.getVisibility()), mPenManager.getPenSetting().getColor());
            mPenButton.setColor(mEditorToolbarSettings.getColor());
        }
    }

    @Override
    protected PenSelectorPopup getPenSelectorPopup(Context context) {
        // Each factory builds a fresh scratch-specific popup anchored to mToolBar and sharing the
        // same settings object.
        return new ScratchPenSelectorPopup(context, mToolBar, mEditorToolbarSettings);
    }

    @Override
    protected EraserSelectorPopup getEraserSelectorPopup(Context context) {
        return new EraserSelectorPopup(context, mToolBar, mEditorToolbarSettings);
    }

    @Override
    protected ScratchEraserSelectorPopup getScratchEraserSelectorPopup(Context context) {
        return new ScratchEraserSelectorPopup(context, mToolBar, mEditorToolbarSettings);
    }

    @Override
    public void checkLocale() {
        super.checkLocale();

        Context context = getContext();
        Resources resources = context.getResources();

        if (mPenButton != null) {
            // The descriptions are swapped to match the icons: the pen button is announced as the
            // eraser, and the eraser button as the pen.
            mPenButton.setContentDescription(resources.getString(R.string.eraser));
            mPenButton.setTooltipText(resources.getString(R.string.eraser));
        }
        if (mEraserButton != null) {
            mEraserButton.setContentDescription(resources.getString(R.string.pen));
            mEraserButton.setTooltipText(resources.getString(R.string.pen));
        }
    }

    @Override
    public void resetSelected(){
        // The scratch toolbar resets to the ERASER type rather than the pen.
        setButtonSelected(ToolBarConfig.ERASER);
    }

    @Override
    protected boolean isInstantCaptureAvailable() {
        // Instant capture is never available here, consistent with its button being hidden in
        // layoutButtons.
        return false;
    }
}
