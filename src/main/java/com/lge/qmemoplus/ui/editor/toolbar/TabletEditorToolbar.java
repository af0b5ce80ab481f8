/*
 * Tablet variant of the editor toolbar that links its pen button to a separately supplied pen
 * selector panel. When the toolbar attaches to a window it builds that panel (inflate, findViews,
 * settings) and installs listeners, so the pen type and color chosen in the panel update the pen
 * button's preview, tint and accessibility label, and a clear-all click resets the pen type.
 * setPenSelectorLayout must be given a TabletPenSelectorLayout before attachment; with none set,
 * the panel setup is skipped. Instant capture is reported as unavailable.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.pen.settings.IPenSetting;

public class TabletEditorToolbar extends EditorToolbar {

    private static final String TAG = TabletEditorToolbar.class.getSimpleName();

    private PenSelectorLayout mPenSelectorLayout;

    public TabletEditorToolbar(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    public TabletEditorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabletEditorToolbar(Context context, Context actionbarContext) {
        super(context, actionbarContext);
    }

    @Override
    protected void onPenButtonClick(Context context, View view) {
        // Picks the tool type from the eraser button's visibility, makes it current, marks the pen
        // button selected and redraws its preview and tint from the stored pen color.
        mEditorToolbarSettings.setType(mEditorToolbarSettings.getType(mEraserButton.getVisibility()));
        setButtonSelected(ToolBarConfig.NORMAL_PEN);
        mPenButton.setPenButtonPreview(mEditorToolbarSettings.getType(mEraserButton.getVisibility()),
                mEditorToolbarSettings.getPenColor());
        mPenButton.setColor(mEditorToolbarSettings.getPenColor());

        // Pen settings are refreshed only for a drawing type; when the resolved type is the eraser
        // they are left as they are.
        if (mEditorToolbarSettings.getType(mEraserButton.getVisibility()) != ToolBarConfig.ERASER) {
            mEditorToolbarSettings.updatePenSetting();
        }
    }

    public void setPenSelectorLayout(PenSelectorLayout layout) {
        mPenSelectorLayout = layout;
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "[onAttachedToWindow]");
        super.onAttachedToWindow();

        // The panel must be built in this order: inflate creates its views, findViews binds them,
        // and only then can settings be applied and listeners wired.
        if (mPenSelectorLayout != null) {
            mPenSelectorLayout.inflate();
            mPenSelectorLayout.findViews();
            mPenSelectorLayout.setSettingsAndInit(mEditorToolbarSettings);
            mPenSelectorLayout.setOnPenChangedListener(new OnPenChangedListener() {
                @Override
                public void onPenChanged(int penType) {
                    // The preview image follows the panel's choice only while the pen button is
                    // the active tool, but the accessibility label is updated regardless, choosing
                    // eraser or pen from the pen manager's current type.
                    if (mPenButton.isSelected()) {
                        mPenButton.setPenButtonPreview(
                                penType, mEditorToolbarSettings.getPenColor());
                    }
                    if (mPenManager.getType() == IPenSetting.PenType.ERASER) {
                        mPenButton.setContentDescription(
                                getResources().getString(R.string.eraser));
                    } else {
                        mPenButton.setContentDescription(getResources().getString(R.string.pen));
                    }
                }
            });
            mPenSelectorLayout.setOnPenColorChangedListener(new OnPenColorChangedListener() {
                @Override
                public void onPenColorChanged(int color) {
                    // Color changes made while the text tool is active are not shown on the pen
                    // button.
                    if (mTextButton.isSelected()) {
                        return;
                    }
                    mPenButton.setColor(color);
                }
            });
            // The cast assumes the supplied panel is a TabletPenSelectorLayout; any other
            // PenSelectorLayout subclass throws ClassCastException here.
            TabletPenSelectorLayout tablet = (TabletPenSelectorLayout) mPenSelectorLayout;
            tablet.setOnClearAllButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mOnEditorToolbarListener.onClearAllSelect();
                    // 0 equals View.VISIBLE, so the reset resolves the type as if the eraser
                    // button were visible, then selects that pen in the panel and redraws the
                    // button with the pen manager's color.
                    mEditorToolbarSettings.setType(mEditorToolbarSettings.getType(0));
                    mPenSelectorLayout.setPen(mEditorToolbarSettings.getType(0));
                    if (mPenButton != null) {
                        mPenButton.setPenButtonPreview(mEditorToolbarSettings.getType(0),
                                mPenManager.getPenSetting().getColor());
                        mPenButton.setColor(mEditorToolbarSettings.getColor());
                    }
                }
            });
        } else {
            Log.w(TAG, "PenSelectorLayout is not set.");
        }
        // Runs after the panel setup, so an already selected pen button re-syncs the current type
        // with the eraser button's visibility on each attach.
        if (mPenButton.isSelected()) {
            mEditorToolbarSettings.setType(mEditorToolbarSettings.getType(mEraserButton.getVisibility()));
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The panel is used without a null check, so setPenSelectorLayout must have been called
        // before the window visibility changes.
        mPenSelectorLayout.updatePreview();
    }

    @Override
    public void resetSelected() {
        // Clears the selected state of all four tool buttons.
        mPenButton.setSelected(false);
        mTextButton.setSelected(false);
        mEraserButton.setSelected(false);
        mLassoButton.setSelected(false);
    }

    @Override
    public int getButtonSelected() {
        // Checked in fixed order and the first selected button wins; a selected eraser button also
        // reports NORMAL_PEN, and 0 means no tool button is selected.
        if (mPenButton.isSelected()) {
            return ToolBarConfig.NORMAL_PEN;
        }
        if (mEraserButton.isSelected()) {
            return ToolBarConfig.NORMAL_PEN;
        }
        if (mTextButton.isSelected()) {
            return ToolBarConfig.TEXT;
        }
        if (mLassoButton.isSelected()) {
            return ToolBarConfig.LASSO;
        }
        return 0;
    }

    @Override
    protected boolean isInstantCaptureAvailable() {
        // The tablet toolbar always reports instant capture as unavailable to the base class.
        return false;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reinstalls the same clear-all handler as onAttachedToWindow after a configuration
        // change; both copies must be changed together.
        TabletPenSelectorLayout tablet = (TabletPenSelectorLayout) mPenSelectorLayout;
        tablet.setOnClearAllButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnEditorToolbarListener.onClearAllSelect();
                mEditorToolbarSettings.setType(mEditorToolbarSettings.getType(0));
                mPenSelectorLayout.setPen(mEditorToolbarSettings.getType(0));
                if (mPenButton != null) {
                    mPenButton.setPenButtonPreview(mEditorToolbarSettings.getType(0),
                            mPenManager.getPenSetting().getColor());
                    mPenButton.setColor(mEditorToolbarSettings.getColor());
                }
            }
        });
    }
}
