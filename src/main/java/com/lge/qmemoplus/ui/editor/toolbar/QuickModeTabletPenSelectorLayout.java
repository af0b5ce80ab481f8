/*
 * Extends the tablet pen selector with a clear-all button that is shown only in the eraser layout
 * and hidden in the pen layout. The quick-mode toolbar attaches a click handler to that button
 * through setOnClearAllButtonClickListener.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lge.qmemoplus.R;

public class QuickModeTabletPenSelectorLayout extends TabletPenSelectorLayout {

    private String TAG = QuickModeTabletPenSelectorLayout.class.getSimpleName();

    protected Button mClearAllButton = null;

    public QuickModeTabletPenSelectorLayout(Context context) {
        super(context, null);
    }

    public QuickModeTabletPenSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickModeTabletPenSelectorLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void findViews() {
        Log.d(TAG, "[findViews]");
        super.findViews();
        // Assigned after the superclass lookups. The visibility toggles and
        // setOnClearAllButtonClickListener dereference it, so they must not run before findViews.
        mClearAllButton = (Button) findViewById(R.id.pslClearAllButton);
    }

    @Override
    protected void setPenLayout() {
        Log.d(TAG, "[setPenLayout]");
        super.setPenLayout();
        mClearAllButton.setVisibility(View.GONE);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "[onAttachedToWindow]");
        // Falls back to the pen manager held by the settings, so the settings must be set before
        // the view is attached.
        if(mPenManager == null) {
            mPenManager = mEditorToolbarSettings.getPenManager();
        }
    }

    @Override
    protected void setEraserLayout() {
        Log.d(TAG, "[setEraserLayout]");
        super.setEraserLayout();
        mClearAllButton.setVisibility(View.VISIBLE);
    }

    public void setOnClearAllButtonClickListener(OnClickListener listener) {
        mClearAllButton.setOnClickListener(listener);
    }
}
