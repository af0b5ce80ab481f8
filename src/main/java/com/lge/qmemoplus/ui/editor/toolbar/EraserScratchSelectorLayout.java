/*
 * Builds the scrollable eraser panel used for scratch editing: an eraser preview, a thickness seek
 * bar with its value label, and a clear-all button. The seek bar works in offsets from the
 * settings' minimum thickness, so its progress is stored as-is in EditorToolBarSettings and the
 * minimum is added back only for display. Each thickness change writes the setting, refreshes the
 * label and accessibility text, then redraws the preview, which reads the pen manager passed to it
 * in init. The settings object must be given to the constructor, since init reads it at once.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.qmemoplus.R;

public class EraserScratchSelectorLayout extends ScrollView {
    /**
     * Replacing this through setEditorToolbarSettings does not rerun init, so the seek bar keeps
     * its old range and progress.
     */
    protected EditorToolBarSettings mEditorToolbarSettings = null;
    protected IPenPreview mEraserPreview;
    protected SeekBar mThicknessBar;
    protected TextView mThicknessValue = null;
    protected TextView mTransparencyValue;
    protected SeekBar mTransparencyBar;
    protected Button mClearAll;
    protected View mClearAllLine;

    public EraserScratchSelectorLayout(Context context, EditorToolBarSettings settings) {
        super(context);
        mEditorToolbarSettings = settings;
        init();
    }

    public EraserScratchSelectorLayout(Context context, AttributeSet attr, EditorToolBarSettings settings) {
        super(context, attr);
        mEditorToolbarSettings = settings;
        init();
    }

    public EraserScratchSelectorLayout(Context context, AttributeSet attr, int defStyle,
            EditorToolBarSettings settings) {
        super(context, attr, defStyle);
        mEditorToolbarSettings = settings;
        init();
    }

    protected void inflateRootLayout() {
        inflate(getContext(), R.layout.layout_eraser_scratch_selector, this);
    }

    protected void init() {
        inflateRootLayout();

        // measureSpec mode is MeasureSpec.UNSPECIFIED
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        // The layout's view must be an EraserPreview; it gets the pen manager here, before
        // initThickness calls updatePreview.
        mEraserPreview = (EraserPreview) findViewById(R.id.eraserPreview);
        ((PenPreview) mEraserPreview).setPenManager(mEditorToolbarSettings.getPenManager());
        // seekbar for thickness
        mThicknessBar = (SeekBar) findViewById(R.id.thiknessSeekbar);
        mThicknessValue = (TextView) findViewById(R.id.thicknessValue);

        mClearAll = (Button) findViewById(R.id.eraseAllButton);
        mClearAllLine = findViewById(R.id.eraserAllButtonLine);
        // Both the button and its divider line are shown explicitly in this variant.
        mClearAll.setVisibility(View.VISIBLE);
        mClearAllLine.setVisibility(View.VISIBLE);
        // The spoken description joins two strings with a comma.
        mClearAll.setContentDescription(getContext().getString(R.string.clear_all) + ", " + getContext().getString(R.string.clear_all_drawings));

        initThickness();
    }

    protected void initThickness() {
        // The listener is detached while max and progress 1 are set, so neither call writes into
        // the settings. The final setProgress then fires the listener only if the stored value
        // differs from 1, so the label and preview are filled after it either way.
        mThicknessBar.setOnSeekBarChangeListener(null);
        // The bar spans max minus min; e.g. min 1 and max 30 give progress 0 to 29.
        mThicknessBar.setMax(mEditorToolbarSettings.getMaxThickness() - mEditorToolbarSettings.getMinThickness());
        mThicknessBar.setProgress(1);
        mThicknessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so programmatic setProgress calls also write the setting.
                onThicknessChanged(progress);
                updatePreview();
            }
        });
        mThicknessBar.setProgress(mEditorToolbarSettings.getThickness());
        displayThicknessValue();
        updatePreview();
    }

    private void onThicknessChanged(int progress) {
        mEditorToolbarSettings.setThickness(progress);
        displayThicknessValue();
    }

    private void displayThicknessValue() {
        // Returns early if the label view was not found.
        if (mThicknessValue == null) {
            return;
        }
        // Adds the minimum back for display; e.g. stored 9 with min 1 shows " (10)" and the bar's
        // description becomes the size string followed by " 10".
        String thickness = String.format("%d", mEditorToolbarSettings.getThickness() + mEditorToolbarSettings.getMinThickness());
        mThicknessValue.setText(" (" + thickness + ")");
        mThicknessBar.setContentDescription(getResources().getString(R.string.size) + " " + thickness);
    }

    /**
     * Redraws the preview and invalidates this panel; the scratch popup calls it after each show.
     */
    public void updatePreview() {
        if (mEraserPreview != null) {
            mEraserPreview.updatePreview();
        }
        this.invalidate();
    }

    public void setOnClearAllBtnClickListener(OnClickListener listener) {
        mClearAll.setOnClickListener(listener);
    }

    /**
     * Forwards to the preview's destroy when a preview was found.
     */
    public void dispose() {
        if (mEraserPreview != null) {
            mEraserPreview.destroy();
        }
    }

    public void setPreviewBackground(int color) {
        ((EraserPreview) mEraserPreview).setPreviewBackgroundColor(color);
    }

    /**
     * Only swaps the reference; the seek bar range and label are not rebuilt.
     */
    public void setEditorToolbarSettings(EditorToolBarSettings settings) {
        mEditorToolbarSettings = settings;
    }
}
