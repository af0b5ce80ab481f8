// Stand-in for LG's dynamic action bar library (com.lge.lgdynamicactionbar): the app bar on top of a
// screen. It keeps the large title, whether the bar is expanded and may expand, and tells its offset
// listeners the vertical offset (0 when expanded, minus the total scroll range when collapsed).
package com.lge.lgdynamicactionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);

        void onTitlePaddingChanged(AppBarLayout appBarLayout, int start, int end);
    }

    private final List<OnOffsetChangedListener> mListeners = new ArrayList<>();
    private CharSequence mTitle = "";
    private boolean mExpanded = true;
    private boolean mExpandEnable = true;
    private boolean mSubTitleVisible = true;

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void setAppBarTitle(String title) {
        mTitle = title == null ? "" : title;
        CollapsingToolbarLayout collapsing = getCollapsingToolbarLayout();
        if (collapsing != null) {
            collapsing.setTitle(mTitle);
        }
    }

    public void setAppBarSubTitleVisible(boolean visible) {
        mSubTitleVisible = visible;
    }

    public void setExpanded(boolean expanded) {
        setExpanded(expanded, false);
    }

    /** An expand request is ignored while expanding is switched off. */
    public void setExpanded(boolean expanded, boolean animate) {
        if (expanded && !mExpandEnable) {
            return;
        }
        int range = getTotalScrollRange();
        mExpanded = expanded;
        CollapsingToolbarLayout collapsing = getCollapsingToolbarLayout();
        if (collapsing != null) {
            collapsing.setExpanded(expanded);
        }
        int offset = expanded ? 0 : -range;
        for (OnOffsetChangedListener listener : new ArrayList<>(mListeners)) {
            listener.onOffsetChanged(this, offset);
        }
    }

    public int getTotalScrollRange() {
        CollapsingToolbarLayout collapsing = getCollapsingToolbarLayout();
        return collapsing == null ? 0 : collapsing.getScrollRange();
    }

    public boolean getAppBarExpandEnable() {
        return mExpandEnable;
    }

    public void setAppBarExpandEnable(boolean enable) {
        mExpandEnable = enable;
    }

    private CollapsingToolbarLayout getCollapsingToolbarLayout() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CollapsingToolbarLayout) {
                return (CollapsingToolbarLayout) child;
            }
        }
        return null;
    }
}
