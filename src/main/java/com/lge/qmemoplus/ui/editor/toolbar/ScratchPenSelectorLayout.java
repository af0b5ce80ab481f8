/*
 * Supplies the scratch pen selector: its own layout, no color picker, the scratch preview
 * background, and a visible clear-all button whose click listener can be set before or after the
 * views are found.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.lge.qmemoplus.R;

public class ScratchPenSelectorLayout extends PenSelectorLayout {

    protected Button mClearAll;
    protected View mClearAllLine;

    private View.OnClickListener mClearAllListener;

    public ScratchPenSelectorLayout(Context context) {
        super(context);
    }

    public ScratchPenSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScratchPenSelectorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void inflate() {
        // Existing children are removed first, so inflating again does not stack a second copy.
        if (getChildCount() != 0) {
            removeAllViews();
        }
            View.inflate(getContext(), R.layout.layout_scratch_pen_selector, this);
        // Both measure specs are 0 (UNSPECIFIED), so the layout reports its natural size before it
        // is shown.
        measure(0, 0);
    }

    @Override
    protected void initColorPicker() {

    }

    @Override
    protected void findViews() {
        super.findViews();

        mClearAll = (Button)findViewById(R.id.eraseAllButton);
        mClearAllLine = findViewById(R.id.eraserAllButtonLine);

        mClearAll.setVisibility(View.VISIBLE);
        mClearAllLine.setVisibility(View.GONE);

        // mClearAllListener is applied here. A listener set after findViews is applied by
        // setOnClearAllBtnClickListener.
        mClearAll.setOnClickListener(mClearAllListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The scratch background is applied on attach, after the superclass attach.
        mPreview.setBGColor(getContext().getColor(R.color.scratch_pen_preview_bg_color));
    }

    /**
     * The listener is kept so findViews can apply it. It is also set at once if the button already
     * exists.
     */
    public void setOnClearAllBtnClickListener(OnClickListener onClearAllBtnClick) {
        mClearAllListener = onClearAllBtnClick;
        if (mClearAll != null) {
            mClearAll.setOnClickListener(mClearAllListener);
        }
    }
}
