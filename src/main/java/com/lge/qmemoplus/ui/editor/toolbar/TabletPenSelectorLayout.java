/*
 * Tablet pen settings panel that binds its pen-type radio row, thickness and transparency seek
 * bars, pen and eraser previews, a clear-all button and, when available, an inflated color picker.
 * setPenLayout and setEraserLayout switch between two modes by toggling which preview is visible
 * and which one mPreview refers to, showing the color and transparency controls for pens and the
 * clear-all button for the eraser. Picked colors are written into the shared
 * EditorToolBarSettings, forwarded to the pen-color listener and redrawn in the preview. findViews
 * must run after inflation and before any other method that touches these views, including
 * setOnClearAllButtonClickListener.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.common.colorpicker.CustomLayoutColorPickerWrapper;
import com.lge.qmemoplus.common.colorpicker.OnColorChangedListenerWrapper;
import com.lge.qmemoplus.utils.device.ThemeUtils;

import java.util.ArrayList;

public class TabletPenSelectorLayout extends PenSelectorLayout {

    private String TAG = TabletPenSelectorLayout.class.getSimpleName();

    private PenPreview mPenPreview;
    private EraserPreview mEraserPreview;

    private Button mClearAllButton = null;
    private CustomLayoutColorPickerWrapper mColorPicker = null;

    public TabletPenSelectorLayout(Context context) {
        super(context);
    }

    public TabletPenSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabletPenSelectorLayout(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void findViews() {
        Log.d(TAG, "[findViews]");

        mPenPreview = (PenPreview) findViewById(R.id.pslPenPreview);
        mEraserPreview = (EraserPreview) findViewById(R.id.pslEraserPreview);

        // The pen preview is the initial target of mPreview; the mode switches below repoint it.
        mPreview = mPenPreview;

        mColorPicker = new CustomLayoutColorPickerWrapper(getContext());

        mPens = (LinearLayout) findViewById(R.id.pslPenTypeRadio);
        // The initially selected pen button is the one whose id is the first key of PENS.
        mSelectedPenButton = mPens.findViewById(PENS.keyAt(0));

        mThicknessValue = (TextView) findViewById(R.id.pslThicknessValue);
        mThicknessBar = (SeekBar) findViewById(R.id.pslThiknessSeekbar);

        mTranspanrecyValue = (TextView) findViewById(R.id.pslTransparencyValue);
        mTransparencyBar = (SeekBar) findViewById(R.id.pslTransparencySeekbar);

        mClearAllButton = (Button) findViewById(R.id.pslClearAllButton);
    }

    @Override
    protected void initColorPicker() {
        // When isSUIInstalled reports false, the picker is never inflated and no color listener is
        // registered.
        if (!mColorPicker.isSUIInstalled()) {
            return;
        }

        ViewStub stub = (ViewStub) findViewById(R.id.pslColorPickerStub);
        // A ViewStub removes itself from the hierarchy once inflated, so a second call finds null
        // here and returns instead of inflating the picker twice.
        if (stub == null) {
            return;
        }
        mColorPickerView = stub.inflate();

        mColorPicker.setColorPicker(getContext(), mColorPickerView);
        mColorPicker.setOnColorChangeListener(new OnColorChangedListenerWrapper() {
            @Override
            public void onColorChanged(int color) {
                mEditorToolbarSettings.setColor(color);

                // While the HSB color space is showing, the scroll is posted so it runs after the
                // pending layout pass and brings the bottom of the picker into view.
                if (mColorPicker.getHSBSpaceVisibility()) {
                    ScrollView scrollView = findViewById(R.id.pslColorPickerLayout);
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
                if (mOnPenColorChangedListener != null) {
                    mOnPenColorChangedListener.onPenColorChanged(color);
                }
                updatePreview();
            }
        });

        setCheckedColorInColorPicker();
    }

    @Override
    protected void setCheckedColorInColorPicker() {
        // The last default slot is checked first as the fallback, and the HSB space is set to the
        // current color without feedback. The loop then moves the check to the first default entry
        // equal to the current color, comparing unboxed values. For example, with a 10-entry list
        // and a color matching entry 3 the check ends on index 3; with no match it stays on index
        // 9.
        ArrayList<Integer> defaultColorList = CustomLayoutColorPickerWrapper.getDefaultColorList();
        mColorPicker.setInitialCheckedColorWithoutFeedBack(defaultColorList.size() - 1);
        mColorPicker.setColorToHSBColorSpace(mEditorToolbarSettings.getColor(), false);

        for (Integer color : defaultColorList) {
            if (color == mEditorToolbarSettings.getColor()) {
                mColorPicker.setInitialCheckedColorWithoutFeedBack(defaultColorList.indexOf(color));
                break;
            }
        }
    }

    @Override
    protected void setPenLayout() {
        Log.d(TAG, "[setPenLayout]");

        // In pen mode the pen preview becomes visible and is given the current pen manager before
        // mPreview is repointed to it.
        mPenPreview.setVisibility(VISIBLE);
        mEraserPreview.setVisibility(GONE);

        mPenPreview.setPenManager(mPenManager);

        mPreview = mPenPreview;

        View target = findViewById(R.id.pslTransparencyLayout);
        target.setVisibility(VISIBLE);

        // The separator line is only looked up in landscape and may still be absent there, hence
        // the null check.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            target = findViewById(R.id.pslSeekBarLine);
            if (target != null) {
                target.setVisibility(VISIBLE);
            }
        }
        mColorPicker.setVisibility(VISIBLE);
        // The pen preview draws on a cleared background, whereas eraser mode gives its preview the
        // theme's hint text color and shows the clear-all button in place of the color picker.
        mPreview.clearBGColor();
        mClearAllButton.setVisibility(GONE);
    }

    @Override
    protected void setEraserLayout() {
        Log.d(TAG, "[setEraserLayout]");

        mEraserPreview.setVisibility(VISIBLE);
        mEraserPreview.setPenManager(mPenManager);

        mPenPreview.setVisibility(GONE);

        mPreview = mEraserPreview;

        View target = findViewById(R.id.pslTransparencyLayout);
        // The eraser has no transparency, so its row, and in landscape the separator line, is
        // hidden.
        target.setVisibility(GONE);

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            target = findViewById(R.id.pslSeekBarLine);
            if (target != null) {
                target.setVisibility(GONE);
            }
        }
        mColorPicker.setVisibility(GONE);
        mPreview.setBGColor(ThemeUtils.getColor(getContext(), android.R.attr.textColorHint));
        mClearAllButton.setVisibility(VISIBLE);

    }

    @Override
    public void dispose() {
        // Destroys both previews whichever one is visible; each is null-checked because dispose
        // may run before findViews.
        if (mPenPreview != null) {
            mPenPreview.destroy();
        }

        if (mEraserPreview != null) {
            mEraserPreview.destroy();
        }
    }

    @Override
    public void setSettings(EditorToolBarSettings settings) {
        super.setSettings(settings);
        // After the base class stores the settings, the preview is handed the resulting pen
        // manager.
        if (mPenManager != null) {
            ((PenPreview) mPreview).setPenManager(mPenManager);
        }
    }

    @Override
    public void setSettingsAndInit(EditorToolBarSettings settings) {
        super.setSettingsAndInit(settings);
        // Same as setSettings, but the pen preview is also redrawn once the pen manager is
        // attached.
        if (mPenManager != null) {
            ((PenPreview) mPreview).setPenManager(mPenManager);
            mPenPreview.updatePreview();
        }
    }

    public void setOnClearAllButtonClickListener(View.OnClickListener l) {
        // mClearAllButton is null until findViews has run, so this must be called afterwards.
        mClearAllButton.setOnClickListener(l);
    }
}
