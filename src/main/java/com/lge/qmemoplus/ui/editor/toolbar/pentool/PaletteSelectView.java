/*
 * Shows a popup list of the non-default palettes, sized from dimension resources and placed next
 * to a given rectangle. Selection changes reported by the list's adapter are passed on to
 * IPaletteSelectView, and closing the popup is reported to it before the base class hides it.
 */
package com.lge.qmemoplus.ui.editor.toolbar.pentool;

import android.content.Context;
import android.graphics.Rect;
import android.view.WindowManager;
import android.widget.ListView;

import com.lge.qmemoplus.R;

import java.util.ArrayList;

public class PaletteSelectView extends BasePentoolView {
    /**
     * Lets the owner supply the full palette list and hear about selection changes and the popup
     * closing.
     */
    interface IPaletteSelectView extends BasePentoolView.IBasePenToolView {
        ArrayList<Palette> getPaletteList();

        void onPaletteSelectViewClosed();

        void onPaletteSelectionChanged();
    }

    private IPaletteSelectView mCallback;
    private ListView mListView;
    private PaletteAdapter mAdapter;

    public PaletteSelectView(Context context, IPaletteSelectView callback) {
        super(context);
        mCallback = callback;

        // Inflates into this view, which must happen before findViewById below can find the list.
        inflate(context, R.layout.layout_pentool_palette_selector, this);

        mListView = (ListView) findViewById(R.id.list_palette);
        // Sets mWidth and mHeight, which setPosition needs; it runs once here in the constructor.
        init();
        mListView.setAdapter(getAdapter());
        mListView.setDividerHeight((int) getResources().getDimension(R.dimen.list_divider_height));
    }

    private void init() {
        mWidth = (int) getResources().getDimension(R.dimen.layout_palette_selector_width);
        mHeight = (int) getResources().getDimension(R.dimen.layout_palette_selector_height);
    }

    @Override
    public void setPosition(Rect rect) {
        // Right-aligns the popup with the rectangle and puts it just below it. If that would pass
        // the screen bottom, it goes above instead: with bottom 1800, height 600 and screen height
        // 2200, 2400 > 2200, so mY becomes top - 600.
        mX = rect.right - mWidth;
        mY = rect.bottom;
        if (mY + mHeight > getScreenHeight()) {
            mY = rect.top - mHeight;
        }
    }

    /**
     * Builds a new list each call holding only the palettes whose isDefault is false, in the
     * callback's order.
     */
    private ArrayList<Palette> getPaletteList() {
        ArrayList<Palette> paletteSet = new ArrayList<Palette>();
        for (Palette palette : mCallback.getPaletteList()) {
            if (!palette.isDefault()) {
                paletteSet.add(palette);
            }
        }
        return paletteSet;
    }

    /**
     * Stores the adapter in mAdapter as well as returning it; the list is filtered once, at this
     * call.
     */
    private PaletteAdapter getAdapter() {
        mAdapter = new PaletteAdapter(getContext(), getPaletteList(), new PaletteAdapter.Callback() {
            @Override
            public void onPaletteSelectionChanged() {
                mCallback.onPaletteSelectionChanged();
            }
        });
        return mAdapter;
    }

    @Override
    protected WindowManager.LayoutParams getParams() {
        WindowManager.LayoutParams params = super.getParams();
        params.windowAnimations = R.style.AnimationPopup;
        return params;
    }

    @Override
    protected void show() {
        avoidIndicatorArea(true);

        super.show();
    }

    @Override
    protected void hide() {
        // The callback hears of the close before the base class hides the view.
        mCallback.onPaletteSelectViewClosed();
        super.hide();
    }

}
