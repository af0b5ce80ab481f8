/*
 * Popup that shows a FavoritePenLayout built from the toolbar, pen tool manager and toolbar
 * settings. When the layout reports a preview tap, it sets isPreviewSelected and then closes
 * itself.
 */
package com.lge.qmemoplus.ui.editor.toolbar.favorite;

import android.content.Context;
import android.view.View;

import com.lge.qmemoplus.ui.editor.toolbar.EditorToolBarSettings;
import com.lge.qmemoplus.ui.editor.toolbar.SelectorPopup;
import com.lge.qmemoplus.ui.editor.toolbar.pentool.PentoolManager;

public class FavoritePenPopup extends SelectorPopup{
    private Context mContext;
    private View mToolBar;
    public boolean isPreviewSelected = false;

    protected PentoolManager mPentoolManager;
    private EditorToolBarSettings mEditorToolbarSettings;

    public FavoritePenPopup(Context context, View toolBar, PentoolManager pentoolManager, EditorToolBarSettings editorToolbarSettings) {
        super(context, toolBar);
        this.mContext = context;
        this.mToolBar = toolBar;
        this.mPentoolManager = pentoolManager;
        this.mEditorToolbarSettings = editorToolbarSettings;
        // The fields above must be set first, since getFavoritePenLayout reads them;
        // favoritePenCallback is already set because instance field initializers run before the
        // constructor body.
        mSelectorLayout = getFavoritePenLayout();
        init();
    }

    public FavoritePenLayout getFavoritePenLayout() {
        return new FavoritePenLayout(mContext, mToolBar, mEditorToolbarSettings, mPentoolManager, favoritePenCallback);
    }

    @Override
    public void show(int showType) {
        super.show(showType);
    }

    public void dispose() {
        // The cast holds because the constructor fills mSelectorLayout from getFavoritePenLayout.
        if (mSelectorLayout != null) {
            ((FavoritePenLayout) mSelectorLayout).dispose();
        }
    }

    private FavoritePenCallback favoritePenCallback = new FavoritePenCallback() {
        @Override
        public void onClickPreview() {
            // Set before dismiss so the flag is already true when the popup closes.
            isPreviewSelected = true;
            dismiss();

        }
    };
}
