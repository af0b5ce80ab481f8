// Stand-in for LG's dynamic action bar library (com.lge.lgdynamicactionbar): the collapsing part of the
// app bar. It holds the toolbar and shows the large title above it while the bar is expanded.
package com.lge.lgdynamicactionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CollapsingToolbarLayout extends LinearLayout {
    private TextView mTitleView;
    private boolean mTitleEnabled = true;
    private boolean mExpanded = true;

    public CollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        // The bar carries the theme's primary colour, so the large title takes the inverse text colour.
        android.content.res.TypedArray a = context.obtainStyledAttributes(
                new int[]{android.R.attr.textColorPrimaryInverse});
        mTitleView.setTextColor(a.getColor(0, 0xFFFFFFFF));
        a.recycle();
        mTitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        mTitleView.setPadding(pad, pad * 2, pad, pad);
        mTitleView.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(mTitleView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleEnabled(boolean enabled) {
        mTitleEnabled = enabled;
        updateTitleView();
    }

    void setTitle(CharSequence title) {
        mTitleView.setText(title);
        updateTitleView();
    }

    void setExpanded(boolean expanded) {
        mExpanded = expanded;
        updateTitleView();
    }

    /** Height of the part that scrolls away when the bar collapses: the large title. */
    int getScrollRange() {
        if (!mTitleEnabled || mTitleView.getText().length() == 0) {
            return 0;
        }
        if (mTitleView.getMeasuredHeight() == 0) {
            mTitleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        return mTitleView.getMeasuredHeight();
    }

    private void updateTitleView() {
        boolean show = mTitleEnabled && mExpanded && mTitleView.getText().length() > 0;
        mTitleView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
