package com.lge.qmemoplus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLinearLayout;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Host stand-in for LG's platform SearchView layout, which holds a back arrow (LG framework id
 * 0x020E00E6) that the editor's search toolbar looks up by number; a plain Android host's SearchView
 * has none. The arrow is added at the start of the view, hidden, as LG's layout has it.
 */
@Implements(SearchView.class)
public class LgSearchView extends ShadowLinearLayout {
    static final int LG_SEARCH_BACK = 0x020E00E6;

    @RealObject
    private SearchView real;

    @Implementation
    protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        reflector(SearchViewConstructor.class, real).__constructor__(context, attrs, defStyleAttr, defStyleRes);
        ImageView back = new ImageView(context);
        back.setId(LG_SEARCH_BACK);
        back.setVisibility(android.view.View.GONE);
        real.addView(back, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @org.robolectric.util.reflector.ForType(SearchView.class)
    interface SearchViewConstructor {
        @org.robolectric.util.reflector.Direct
        void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes);
    }
}
