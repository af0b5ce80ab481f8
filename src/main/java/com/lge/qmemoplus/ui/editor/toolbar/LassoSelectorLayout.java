/*
 * Scrollable selector for the lasso slice shape, which maps each slice button id to a slice type
 * through the static SLICES table. On attach, on tablet configuration changes and whenever it
 * becomes visible, it re-reads its buttons and, if settings are present, runs init. init marks the
 * button matching the stored slice type and replays a click on it. The click listener writes the
 * chosen type to the shared EditorToolBarSettings, refreshes the preview image and notifies the
 * OnLassoChangedListener. A separate static slice type is kept through getSliceType and
 * setSliceType.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.DeviceInfoUtils;

public class LassoSelectorLayout extends ScrollView {
    private String TAG = LassoSelectorLayout.class.getSimpleName();
    protected EditorToolBarSettings mEditorToolbarSettings = null;
    protected LinearLayout mSlices = null;
    protected View mSelectedSliceButton;
    protected ImageView mPreview = null;
    protected int nSliceType;
    protected final static SparseIntArray SLICES = new SparseIntArray();
    protected OnLassoChangedListener mOnLassoChangedListener;
    private OnClickListener mOnSliceClickLister = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            Object temp = SLICES.get(id);
            if (temp != null && temp instanceof Integer) {
                int sliceType = (Integer) temp;
                // Deselects the previous button before selecting the tapped one, so only one slice
                // button stays selected. findViews sets mSelectedSliceButton before init can run.
                mSelectedSliceButton.setSelected(false);
                view.setSelected(true);
                mSelectedSliceButton = view;
                mEditorToolbarSettings.setSliceType(sliceType);
                updatePreview();
                if (mOnLassoChangedListener != null) {
                    mOnLassoChangedListener.onLassoChanged(sliceType);
                }
            }
        }
    };

    // Slice button id -> slice type
    static {
        // The table is filled once per class load, and keyAt walks it in ascending id order, not
        // in this insertion order.
        SLICES.put(R.id.rectSlice, ToolBarConfig.RECT_SLICE);
        SLICES.put(R.id.ellipticalSlice, ToolBarConfig.ELLIPTICAL_SLICE);
        SLICES.put(R.id.polySlice, ToolBarConfig.POLY_SLICE);
        SLICES.put(R.id.lassoSlice, ToolBarConfig.LASSO_SLICE);
        // A plain assignment before the field's declaration below is legal Java. Since that
        // declaration has no initializer, this default stands.
        sSliceType = ToolBarConfig.DEFAULT_SLICE_TYPE;
    }

    public LassoSelectorLayout(Context context) {
        super(context);
    }

    public LassoSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LassoSelectorLayout(Context context, AttributeSet attrs, int defStyle, EditorToolBarSettings editorToolBarSettings) {
        super(context, attrs, defStyle);
        mEditorToolbarSettings = editorToolBarSettings;
    }

    public LassoSelectorLayout(Context context, AttributeSet attrs, EditorToolBarSettings editorToolBarSettings) {
        super(context, attrs);
        mEditorToolbarSettings = editorToolBarSettings;
    }

    public LassoSelectorLayout(Context context, EditorToolBarSettings editorToolBarSettings) {
        super(context, null);
        mEditorToolbarSettings = editorToolBarSettings;
    }

    protected void inflate() {
        // Clearing the existing children first keeps repeated inflation, such as after a
        // configuration change, from stacking a second copy of the layout.
        if (getChildCount() != 0) {
            removeAllViews();
        }
        if (DeviceInfoUtils.isTabletLayout(getContext())) {
            inflate(getContext(), R.layout.layout_slice_selector, this);
        } else {
            inflate(getContext(), R.layout.layout_slice_selector_phone, this);
        }
        // Measuring with unspecified zero specs gives the layout its natural size right after
        // inflation.
        measure(0, 0);
    }

    protected void findViews() {
        mSlices = (LinearLayout) findViewById(R.id.sliceButtonLayout);
        // keyAt(0) is the smallest id in SLICES, since SparseIntArray keeps its keys sorted. This
        // is the button init clicks when none matches the stored type.
        mSelectedSliceButton = mSlices.findViewById(SLICES.keyAt(0)); // default
        mPreview = (ImageView) findViewById(R.id.slicePreview);
    }

    protected void init() {
        Log.d(TAG, "[LassoSelectorLayout] init()");
        for (int i = 0; i < SLICES.size(); i++) {
            int id = SLICES.keyAt(i);
            View vSliceButton = mSlices.findViewById(id);
            vSliceButton.setSelected(false);
            vSliceButton.setOnClickListener(mOnSliceClickLister);
            if (SLICES.get(id) == mEditorToolbarSettings.getSliceType(8)) {
                vSliceButton.setSelected(true);
                mSelectedSliceButton = vSliceButton;
                updatePreview();
            }
        }
        // Replaying the click runs the listener path, which writes the slice type back to the
        // settings, updates the preview and notifies the lasso listener if one is set.
        mSelectedSliceButton.callOnClick();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        inflate();
        findViews();
        if (mEditorToolbarSettings != null) {
            init();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Only tablet layouts are rebuilt on a configuration change; on phones the existing views
        // are kept.
        if (DeviceInfoUtils.isTabletLayout(getContext())) {
            inflate();
            findViews();
            if (mEditorToolbarSettings != null) {
                init();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Becoming visible resyncs the selection with the settings; layouts that are detached or
        // have no settings are skipped.
        if (isAttachedToWindow() && visibility == View.VISIBLE && mEditorToolbarSettings != null) {
            init();
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    public void setOnLassoChangedListener(OnLassoChangedListener onLassoChangedListener) {
        mOnLassoChangedListener = onLassoChangedListener;
    }

    public static int sSliceType;

    public static int getSliceType() {
        return sSliceType;
    }

    public static void setSliceType(int type) {
        sSliceType = type;
    }

    public void updatePreview() {
        if (mPreview == null) {
            return;
        }
        // Any unknown slice type falls back to the first preview image, the same one a rectangular
        // slice uses.
        switch (mEditorToolbarSettings.getSliceType(8)) {
            case ToolBarConfig.RECT_SLICE:
                mPreview.setImageDrawable(getContext().getDrawable(R.drawable.qmemo_slice_preview_1));
                break;
            case ToolBarConfig.ELLIPTICAL_SLICE:
                mPreview.setImageDrawable(getContext().getDrawable(R.drawable.qmemo_slice_preview_2));
                break;
            case ToolBarConfig.POLY_SLICE:
                mPreview.setImageDrawable(getContext().getDrawable(R.drawable.qmemo_slice_preview_3));
                break;
            case ToolBarConfig.LASSO_SLICE:
                mPreview.setImageDrawable(getContext().getDrawable(R.drawable.qmemo_slice_preview_4));
                break;
            default:
                mPreview.setImageDrawable(getContext().getDrawable(R.drawable.qmemo_slice_preview_1));
                break;
        }
        invalidate();
    }

    public void setSettings(EditorToolBarSettings settings) {
        Log.d(TAG, "[setSettings]");
        mEditorToolbarSettings = settings;
    }
}
