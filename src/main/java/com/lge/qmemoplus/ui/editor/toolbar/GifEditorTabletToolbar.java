/*
 * Tablet variant of the GIF editor toolbar that drives a pen selector passed in from outside, in
 * place of an eraser. The constructors store the selector, and findViews hides the eraser button.
 * onAttachedToWindow hands the selector the toolbar settings, wires its pen-type and color
 * callbacks back to the pen button, selects the pen and then hides the selector. When the selector
 * is a QuickModeTabletPenSelectorLayout, a one-shot global layout listener installs its clear-all
 * handler, which resets the pen type and refreshes the pen button.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

public class GifEditorTabletToolbar extends GifEditorToolbar {
    private PenSelectorLayout mPenSelectorLayout;
    /**
     * Runs on the selector's first global layout after it is registered, then removes itself, so
     * the clear-all handler is installed once. The cast relies on onAttachedToWindow registering
     * this listener only for a QuickModeTabletPenSelectorLayout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            ((QuickModeTabletPenSelectorLayout) mPenSelectorLayout)
                    .setOnClearAllButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clear-all notifies the editor first. It then resets both the settings and
                    // the selector to the type returned by getType(0), and refreshes the pen
                    // button's preview and color to match.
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
            mPenSelectorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };

    public GifEditorTabletToolbar(Context context, PenSelectorLayout layout) {
        this(context, null, layout);
    }

    public GifEditorTabletToolbar(Context context, AttributeSet attrs, PenSelectorLayout layout) {
        this(context, attrs, 0, layout);
    }

    public GifEditorTabletToolbar(Context context, AttributeSet attrs,
                               int defStyle, PenSelectorLayout penSelectorLayout) {
        super(context, attrs, defStyle);
        mPenSelectorLayout = penSelectorLayout;
    }

    @Override
    protected void findViews() {
        super.findViews();
        mEraserButton.setVisibility(View.GONE);
    }

    @Override
    protected void onPenButtonClick(Context context, View v) {
        // Replaces the base pen click without calling it: it only reapplies the pen type and marks
        // the pen button selected, and opens no popup here.
        mEditorToolbarSettings.setType(mEditorToolbarSettings.getType(mEraserButton.getVisibility()));
        setButtonSelected(ToolBarConfig.NORMAL_PEN);
        if (mPenButton != null) {
            mPenButton.setPenButtonPreview(mEditorToolbarSettings.getType(mEraserButton.getVisibility()),
                    mPenManager.getPenSetting().getColor());
            mPenButton.setColor(mEditorToolbarSettings.getColor());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The base attach logic runs first. The toolbar's settings object is then handed to the
        // selector, so both read and write the same state.
        super.onAttachedToWindow();

        mPenSelectorLayout.setSettings(mEditorToolbarSettings);
        mPenSelectorLayout.setOnPenChangedListener(new OnPenChangedListener() {
            @Override
            public void onPenChanged(int penType) {
                // The preview follows selector changes only while the pen tool is active, whereas
                // the color update below is applied regardless.
                if (mPenButton.isSelected()) {
                    mPenButton.setPenButtonPreview(penType,
                            mPenManager.getPenSetting().getColor());
                }
            }
        });
        mPenSelectorLayout.setOnPenColorChangedListener(new OnPenColorChangedListener() {
            @Override
            public void onPenColorChanged(int color) {
                mPenButton.setColor(color);
            }
        });

        if (mPenSelectorLayout instanceof QuickModeTabletPenSelectorLayout) {
            mPenSelectorLayout.getViewTreeObserver()
                    .addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }

        if (mPenButton.isSelected()) {
            mEditorToolbarSettings.setType(mEditorToolbarSettings.getType(mEraserButton.getVisibility()));
        } else {
            mPenButton.callOnClick();
        }
        // The selector starts hidden even after it has been configured.
        mPenSelectorLayout.setVisibility(View.GONE);
    }
}
