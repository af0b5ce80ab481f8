/*
 * Popup that hosts a FontSelectorLayout; colour, colour-list, font-colour and font-refresh calls
 * are passed on by casting mSelectorLayout. The layout's menu click goes through an anonymous
 * listener that reads mClickListener when the click happens, so an add-font listener registered
 * after construction still receives clicks. Until one is registered, the click is ignored.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.view.View;

public class FontSelectorPopup extends SelectorPopup {
    public interface OnAddFontClickListener {
        public abstract void onClick();
    }

    private OnAddFontClickListener mClickListener;

    public FontSelectorPopup(Context context, View anchor, EditorToolBarSettings settings) {
        super(context, anchor);
        mClickListener = null;
        mSelectorLayout = new FontSelectorLayout(mContext, settings,
                new FontSelectorLayout.OnClickMenuListener() {
            @Override
            public void onClicked() {
                if (mClickListener != null) {
                    mClickListener.onClick();
                }
            }
        });
        init();
    }

    public void onColorSelected(int color) {
        ((FontSelectorLayout) mSelectorLayout).onColorSelected(color);
    }

    public void setOnColorListChangedListener(FontSelectorLayout.OnColorListListener listener) {
        ((FontSelectorLayout) mSelectorLayout).setOnColorListListener(listener);
    }

    public void setOnFontColorChangedListener(OnFontColorChangedListener listner) {
        ((FontSelectorLayout) mSelectorLayout).setOnFontColorChangedListener(listner);
    }

    public void invalidateSystemFonts() {
        ((FontSelectorLayout) mSelectorLayout).invalidateSystemFonts();
    }

    /**
     * A null listener is ignored, so once set the listener can be replaced but not cleared.
     */
    public void setOnAddFontClickListener(OnAddFontClickListener listener) {
        if (listener == null) {
            return; // Disallow clear listeners.
        }
        mClickListener = listener;
    }
}
