/*
 * Shows the scratch eraser options with its own layout, hides the clear-all controls, and adds a
 * transparency seek bar. Each move of the bar writes the value to the shared settings, refreshes
 * the percentage label and redraws the preview.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class ScratchEraserSelectorLayout extends EraserScratchSelectorLayout {

    public ScratchEraserSelectorLayout(Context context, EditorToolBarSettings settings) {
        super(context, settings);
    }

    public ScratchEraserSelectorLayout(Context context, AttributeSet attrs, EditorToolBarSettings settings) {
        super(context, attrs, settings);
    }

    public ScratchEraserSelectorLayout(Context context, AttributeSet attrs, int defStyle, EditorToolBarSettings settings) {
        super(context, attrs, defStyle, settings);
    }

    @Override
    protected void inflateRootLayout() {
        View.inflate(getContext(), R.layout.layout_scratch_eraser_selector, this);
    }

    @Override
    protected void init() {
        super.init();
        // These views are looked up after super.init, and initTransparency below needs them to
        // exist.
        mTransparencyBar = (SeekBar) findViewById(R.id.transparencySeekbar);
        mTransparencyValue = (TextView) findViewById(R.id.transparencyValue);

        // Clearing everything is offered from the scratch pen selector, not from this eraser
        // panel.
        mClearAll.setVisibility(View.GONE);
        mClearAllLine.setVisibility(View.GONE);
        initTransparency();
    }

    protected void initTransparency() {
        // The bar is set to 1 before the listener exists, so the later setProgress with the stored
        // value fires onProgressChanged. If the stored value is also 1, the progress does not
        // change and no callback runs, so the label is filled after it either way (initThickness
        // has already drawn the preview from the settings).
        mTransparencyBar.setProgress(1);
        mTransparencyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The settings are written before updatePreview runs, so the preview draws with
                // the new value.
                onTransparencyChanged(progress);
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mTransparencyBar.setProgress(mEditorToolbarSettings.getTransparencyProgress());
        displayTransparencyValue(mEditorToolbarSettings.getTransparencyProgress());
    }

    /**
     * Stores the progress in the settings and shows it in the label.
     */
    private void onTransparencyChanged(int progress) {
        mEditorToolbarSettings.setTransparencyProgress(progress);

        displayTransparencyValue(progress);
    }

    private void displayTransparencyValue(int progress) {
        // Skips the label when the layout has no transparency text view.
        if (mTransparencyValue == null) {
            return;
        }

        // The label shows progress plus one: progress 0 reads " (1%)", or " (%1)" for Arabic,
        // where the percent sign comes first.
        String opacity = String.format("%d", progress + 1);

        if (DeviceInfoUtils.isArabicLanguage()) {
            mTransparencyValue.setText(" (%" + opacity + ")");
        } else {
            mTransparencyValue.setText(" (" + opacity + "%)");
        }
    }
}
