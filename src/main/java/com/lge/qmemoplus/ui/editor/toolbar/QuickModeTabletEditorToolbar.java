/*
 * Fits the quick-mode toolbar to tablets whose pen and lasso selectors are inline layouts passed
 * in by the caller rather than popups. onAttachedToWindow wires both selectors to the shared
 * mEditorToolbarSettings, makes sure the pen is selected, and hides both selectors. The pen
 * selector's change callbacks keep the pen button's preview and color in step. For the quick-mode
 * tablet pen selector, a one-shot global layout listener installs the clear-all handler, which
 * resets the pen type, the selector and the button together.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

public class QuickModeTabletEditorToolbar extends QuickModeEditorToolbar {

    private static final String TAG = QuickModeTabletEditorToolbar.class.getSimpleName();

    /**
     * Inline selector supplied at construction; onAttachedToWindow dereferences it, so it must not
     * be null.
     */
    private PenSelectorLayout mPenSelectorLayout;
    private LassoSelectorLayout mLassoSelectorLayout;

    public QuickModeTabletEditorToolbar(Context context, PenSelectorLayout penSelectorLayout, LassoSelectorLayout lassoSelectorLayout) {
        this(context, null, 0, penSelectorLayout, lassoSelectorLayout);
    }

    public QuickModeTabletEditorToolbar(Context context, AttributeSet attrs, PenSelectorLayout penSelectorLayout, LassoSelectorLayout lassoSelectorLayout) {
        this(context, attrs, 0, penSelectorLayout, lassoSelectorLayout);
    }

    public QuickModeTabletEditorToolbar(Context context, AttributeSet attrs, int defStyle, PenSelectorLayout penSelectorLayout, LassoSelectorLayout lassoSelector) {
        super(context, attrs, defStyle);
        mPenSelectorLayout = penSelectorLayout;
        mLassoSelectorLayout = lassoSelector;
    }

    @Override
    protected void onPenButtonClick(final Context context, final View view) {
        // The type is looked up from the eraser button's current visibility and stored before the
        // pen button is marked selected, so the preview below reads the updated settings.
        mEditorToolbarSettings.setType(mEditorToolbarSettings.getType(mEraserButton.getVisibility()));
        setButtonSelected(ToolBarConfig.NORMAL_PEN);
        if (mPenButton != null) {
            mPenButton.setPenButtonPreview(mEditorToolbarSettings.getType(mEraserButton.getVisibility()), mPenManager.getPenSetting().getColor());
            mPenButton.setColor(mEditorToolbarSettings.getColor());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(TAG, "[onAttachedToWindow]");
        super.onAttachedToWindow();
        //set pen selector layout
        mPenSelectorLayout.setSettings(mEditorToolbarSettings);
        // Pen type changes update the button preview only while the pen button is selected, so
        // picking a pen type while another tool is active leaves the button unchanged.
        mPenSelectorLayout.setOnPenChangedListener(new OnPenChangedListener() {
            @Override
            public void onPenChanged(int penType) {
                if (mPenButton.isSelected()) {
                    mPenButton.setPenButtonPreview(penType, mPenManager.getPenSetting().getColor());
                }
            }
        });
        mPenSelectorLayout.setOnPenColorChangedListener(new OnPenColorChangedListener() {
            @Override
            public void onPenColorChanged(int color) {
                mPenButton.setColor(color);
            }
        });

        // setOnClearAllButtonClickListener uses mClearAllButton, which that layout assigns in its
        // findViews, so attaching the handler is deferred to a layout pass.
        if (mPenSelectorLayout instanceof QuickModeTabletPenSelectorLayout) {
            ViewTreeObserver viewTreeObserver = mPenSelectorLayout.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }

        //set type by pre set
        if(mPenButton.isSelected()) {
            // When the pen button is already selected, only the type is refreshed. Otherwise
            // callOnClick runs its click listener as if the button were tapped.
            mEditorToolbarSettings.setType(mEditorToolbarSettings.getType(mEraserButton.getVisibility()));
        } else {
            mPenButton.callOnClick();
        }
        // Both selectors start hidden after setup, as does the lasso one below.
        mPenSelectorLayout.setVisibility(View.GONE);

        //set lasso selector layout
        mLassoSelectorLayout.setSettings(mEditorToolbarSettings);
        mLassoSelectorLayout.setOnLassoChangedListener(new OnLassoChangedListener() {
            public void onLassoChanged(int lassoType) {
                mLassoButton.setSliceButton(lassoType);
            }
        });
        mLassoSelectorLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onLassoButtonClick(Context context, View view) {
        mEditorToolbarSettings.setSliceType(mEditorToolbarSettings.getSliceType(mEraserButton.getVisibility()));
        // Stores the slice type derived from the eraser visibility, then marks the lasso button
        // with the RECT_SLICE config.
        setButtonSelected(ToolBarConfig.RECT_SLICE);
    }

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            ((QuickModeTabletPenSelectorLayout) mPenSelectorLayout).setOnClearAllButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnEditorToolbarListener.onClearAllSelect();
                    // getType is passed 0, the value of View.VISIBLE, where other calls pass the
                    // eraser button's current visibility. The same type then goes to the settings,
                    // the selector and the button preview, so all three agree after a clear-all.
                    mEditorToolbarSettings.setType(mEditorToolbarSettings.getType(0));
                    mPenSelectorLayout.setPen(mEditorToolbarSettings.getType(0));
                    if (mPenButton != null) {
                        mPenButton.setPenButtonPreview(mEditorToolbarSettings.getType(0), mPenManager.getPenSetting().getColor());
                        mPenButton.setColor(mEditorToolbarSettings.getColor());
                    }
                }
            });
            // Removing itself after the first pass means the clear-all handler is installed once
            // and not rebuilt on every later layout.
            mPenSelectorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    };
}
