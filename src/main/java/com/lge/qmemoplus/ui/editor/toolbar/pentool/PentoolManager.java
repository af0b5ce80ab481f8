/*
 * Coordinates the pen tool popups: a pen selection view and three sub popups for style, color and
 * palette choice. Each view is created lazily on first show() and kept in a field. Each view gets
 * an anonymous callback that routes its events back here, to sibling views and to the host
 * IPenToolManager. The PaletteSet is fetched from the host once, at construction, and is saved
 * whenever the whole tool closes through dismiss(). show() toggles a view, while dismiss(Views)
 * hides one view, the sub popups or everything.
 */
package com.lge.qmemoplus.ui.editor.toolbar.pentool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;

import com.lge.qmemoplus.ui.editor.toolbar.EditorToolBarSettings;
import com.lge.qmemoplus.utils.Logd;

import java.util.ArrayList;

public class PentoolManager {
    private static final String TAG = "[PentoolManager] ";
    /**
     * Targets for show() and dismiss(Views). ALL and SUB_POPUPS are only handled by dismiss;
     * show() creates no view for them and returns null.
     */
    public enum Views {
        PEN_SELECT_VIEW,
        STYLE_SELECT_VIEW,
        COLOR_SELECT_VIEW,
        PALETTE_SELECT_VIEW,
        ALL,
        SUB_POPUPS
    }

    private StyleSelectView mStyleSelector;
    private ColorSelectView mColorSelector;
    private PaletteSelectView mPaletteSelectView;
    private PenSelectView mPenSelectView;
    private Context mContext;
    private IPenToolManager mCallback;
    /**
     * Next position in getTestColor()'s nine-color cycle, always 0 to 9 between calls.
     */
    int testColorIndex = 0;
    private PaletteSet mPaletteSet;
    /**
     * Copied into the pen select view on each show of it, and cleared when the pen view or
     * everything is dismissed.
     */
    boolean mIsFavoriteMode = false;

    public PentoolManager(Context context, IPenToolManager callback) {
        mContext = context;
        mCallback = callback;
        // The host must be non-null here, since the palette set is taken from it at once and later
        // used by dismiss() without a check.
        mPaletteSet = mCallback.getPaletteSet();
    }

    public boolean dismissSubPopup() {
        return dismiss(Views.SUB_POPUPS);
    }

    /**
     * Looks only at the pen select view; a sub popup open on its own does not count.
     */
    public boolean isShowing() {
        if (mPenSelectView == null) {
            return false;
        }
        return mPenSelectView.isShowing();
    }

    public void show() {
        // The all -1 rect is not null, so doShow() still passes it to setPosition().
        show(Views.PEN_SELECT_VIEW, new Rect(-1, -1, -1, -1));
    }

    /**
     * Cycles through nine fixed colors. The call that returns colors[8] leaves the index at 9, so
     * the next call resets it to 0 and returns colors[0] again.
     */
    public int getTestColor() {
        int[] colors = new int[] {
                Color.parseColor("#F5EEF8"),
                Color.parseColor("#EBDEF0"),
                Color.parseColor("#D7BDE2"),
                Color.parseColor("#C39BD3"),
                Color.parseColor("#AF7AC5"),
                Color.parseColor("#9B59B6"),
                Color.parseColor("#7D3C98"),
                Color.parseColor("#5B2C6F"),
                Color.parseColor("#512E5F")
        };
        if (testColorIndex >= 9) {
            testColorIndex = 0;
        }
        return colors[testColorIndex++];
    }

    /**
     * Full close: persists the palette list before hiding every view, so palette changes made in
     * the popups are written out.
     */
    public void dismiss() {
        mPaletteSet.save();
        dismiss(Views.ALL);
    }

    public void initPosition() {
        Logd.d(TAG + "[initPosition]. mPenSelectView : " + mPenSelectView);
        if (mPenSelectView != null) {
            mPenSelectView.initPosition();
        }
    }

    /**
     * True only when the view exists and was showing, which lets dismiss(Views) report whether
     * anything closed.
     */
    private boolean doDismissView(BasePentoolView view) {
        if (view != null) {
            if (view.isShowing()) {
                view.hide();
                return true;
            }
        }
        return false;
    }

    /**
     * Dismiss certain view or all views.
     *
     * @param what
     *            the view to dismiss. Views.PEN_SELECT_VIEW and Views.ALL both
     *            dismiss the pen select view together with its sub popups
     *            (ColorSelect, StyleSelect, PaletteSelect).
     * @return true if any view was hidden
     */
    boolean dismiss(Views what) {
        // Each hide result is OR-ed in, so the method returns true if any single view was closed.
        boolean popupDismissed = false;
        switch (what) {
        case SUB_POPUPS:
            Logd.d(TAG + "[dismiss]. sub popups");
            popupDismissed |= doDismissView(mStyleSelector);
            popupDismissed |= doDismissView(mColorSelector);
            popupDismissed |= doDismissView(mPaletteSelectView);
            // falls through
        case STYLE_SELECT_VIEW:
            popupDismissed |= doDismissView(mStyleSelector);
            break;
        case COLOR_SELECT_VIEW:
            popupDismissed |= doDismissView(mColorSelector);
            break;
        case PALETTE_SELECT_VIEW:
            popupDismissed |= doDismissView(mPaletteSelectView);
            break;
        // Closing the pen view also hides all sub popups and resets favorite mode for its next
        // show.
        case PEN_SELECT_VIEW:
        case ALL:
            Logd.d(TAG + "[dismiss]. main view popup dismissed.");
            setFavoriteMode(false);
            popupDismissed |= doDismissView(mStyleSelector);
            popupDismissed |= doDismissView(mColorSelector);
            popupDismissed |= doDismissView(mPaletteSelectView);
            popupDismissed |= doDismissView(mPenSelectView);
            break;
        }
        return popupDismissed;
    }

    /**
     * Toggles the view. A hidden view first gets the sub popups closed and is then shown; a
     * visible view is hidden. A given rect is applied as the position in both cases.
     */
    private void doShow(BasePentoolView view, Rect rectFromCaller) {
        if (view == null) {
            return;
        }
        if (rectFromCaller != null) {
            view.setPosition(rectFromCaller);
        }
        if (view.isShowing() == false) {
            dismissSubPopup();
            view.show();
        } else {
            view.hide();
        }
    }

    public PentoolManager setFavoriteMode(boolean enabled) {
        mIsFavoriteMode = enabled;
        return this;
    }

    public ColorSelectView getColorSelectView() {
        if (mColorSelector == null) {
            mColorSelector = new ColorSelectView(mContext, getColorSeletViewCallback());
        }
        return mColorSelector;
    }

    /**
     * Runs on every show of the pen select view, creating the color view if needed, setting it to
     * Inside launch mode and installing a new color listener each time.
     */
    private void initSubPopups() {
        if (mColorSelector == null) {
            mColorSelector = new ColorSelectView(mContext, getColorSeletViewCallback());
        }
        mColorSelector.setLaunchMode(BasePentoolView.LaunchMode.Inside);
        mColorSelector.setOnColorSelected(new ColorSelectView.OnColorSelected() {

            @Override
            public void onSelected(int selectedColor) {
                Logd.d(TAG + "[onSelected] create pen select view. hash : ," +
                        " selectedColor : " + selectedColor +
                        ", mCallback : " + mCallback +
                        ", mPenSelectView : " + mPenSelectView);
                // A chosen color goes to the host first, then to the pen view and the style view,
                // so each of them follows the new color.
                if (mCallback != null) {
                    mCallback.onPenColorChanged(selectedColor);
                }
                if (PentoolManager.this.mPenSelectView != null) {
                    PentoolManager.this.mPenSelectView.onColorSelectedByChart(selectedColor);
                }
                if (mStyleSelector != null) {
                    mStyleSelector.reloadPenSetting();
                }
            }
        });
    }

    /**
     * Show certain view you assign.
     *
     * @param what
     *            , e.g. Views.PEN_SELECT_VIEW, Views.STYLE_SELECT, etc..
     * @param rectFromCaller
     *            The position where you show your view. It might be the position of your button
     *            on toolbar. If null is assigned, the position is left unchanged.
     * @return The instance of the view. Cast the view into a certain view
     */
    public BasePentoolView show(Views what, Rect rectFromCaller) {
        Logd.d(TAG + "[show] create pen select view. hash : " + hashCode() + ", " + this + ", what : " + what + ", Rect : " + rectFromCaller);
        BasePentoolView view = null;
        switch (what) {
        case PEN_SELECT_VIEW:
            if (mPenSelectView == null) {
                mPenSelectView = new PenSelectView(mContext, getPenSelectCallback());
            }
            // Favorite mode and the cleared save listener are reapplied on every show, not only
            // when the view is created.
            mPenSelectView.setFavoriteMode(mIsFavoriteMode);
            mPenSelectView.setOnSaveClickListener(null);
            view = mPenSelectView;
            initSubPopups();
            break;
        case STYLE_SELECT_VIEW:
            if (mStyleSelector == null) {
                mStyleSelector = new StyleSelectView(mContext, getStyleSelectCallback());
            }
            view = mStyleSelector;
           break;
        case COLOR_SELECT_VIEW:
            if (mColorSelector == null) {
                mColorSelector = new ColorSelectView(mContext, getColorSeletViewCallback());
            }
            view = mColorSelector;
            break;
        case PALETTE_SELECT_VIEW:
            if (mPaletteSelectView == null) {
                mPaletteSelectView = new PaletteSelectView(mContext, getPaletteSelectViewCallback());
            }
            view = mPaletteSelectView;
            break;
        }
        // For ALL and SUB_POPUPS view is still null, so doShow() returns at once and null is
        // returned to the caller.
        doShow(view, rectFromCaller);
        return view;
    }

    /**
     * Pen view events: pen and color changes are forwarded to the host, and a color change also
     * makes the style and color views reload pen settings. Show and dismiss requests are sent back
     * into this manager.
     */
    PenSelectView.IPenSelectView getPenSelectCallback() {
        return new PenSelectView.IPenSelectView() {

            @Override
            public EditorToolBarSettings getToolbarSetting() {
                if (mCallback == null) {
                    return null;
                }
                return mCallback.getEditorToolbarSetting();
            }

            @Override
            public void onPenChanged(int penId) {
                if (mCallback != null) {
                    mCallback.onPenChanged(penId);
                }
            }

            @Override
            public void onPenColorChanged(int penId) {
                if (mCallback != null) {
                    mCallback.onPenColorChanged(penId);
                }
                if (mStyleSelector != null) {
                    mStyleSelector.reloadPenSetting();
                }
                if (mColorSelector != null) {
                    mColorSelector.reloadPenSetting();
                }
            }

            @Override
            public void reloadPenSetting() {
                if (mStyleSelector != null) {
                    mStyleSelector.reloadPenSetting();
                }
                if (mColorSelector != null) {
                    mColorSelector.reloadPenSetting();
                }
            }

            @Override
            public void show(Views what, Rect rectFromCaller) {
                PentoolManager.this.show(what, rectFromCaller);
            }

            @Override
            public ArrayList<Palette> getSelectedPalettes() {
                return mPaletteSet.getSelectedPalettes();
            }

            @Override
            public void dismiss(Views what) {
                if (what == Views.ALL) {
                    // Closes the whole tool, so the palettes are saved as on every full close.
                    PentoolManager.this.dismiss();
                    return;
                }
                PentoolManager.this.dismiss(what);
            }
        };
    }

    /**
     * Size and transparency changes only trigger a refresh of the pen view's preview.
     */
    StyleSelectView.IStyleSelectView getStyleSelectCallback() {
        return new StyleSelectView.IStyleSelectView() {


            @Override
            public void onPenSizeChanged(int penSize) {
                mPenSelectView.updatePreview();
            }

            @Override
            public void onTransparencyChanged(int value) {
                mPenSelectView.updatePreview();
            }

            @Override
            public EditorToolBarSettings getToolbarSetting() {
                return mCallback.getEditorToolbarSetting();
            }
        };
    }

    ColorSelectView.IColorSelectView getColorSeletViewCallback() {
        return new ColorSelectView.IColorSelectView() {
            @Override
            public EditorToolBarSettings getToolbarSetting() {
                return mCallback.getEditorToolbarSetting();
            }

            @Override
            public void dismissView() {
                // The color view can close the whole tool, and this goes through the saving path
                // of a full close.
                PentoolManager.this.dismiss();
            }

            @Override
            public void onColorSelectViewClosed() {
                // When the color view closes, the pen view, if it exists, refreshes its palette
                // display.
                if (PentoolManager.this.mPenSelectView != null) {
                    PentoolManager.this.mPenSelectView.updatePalette();
                }
            }

        };
    }

    /**
     * The palette view receives the live list object from the shared PaletteSet, not a copy, so
     * changes it makes to those palettes are written by the next save().
     */
    PaletteSelectView.IPaletteSelectView getPaletteSelectViewCallback() {
        return new PaletteSelectView.IPaletteSelectView() {

            @Override
            public void onPaletteSelectionChanged() {
                mPenSelectView.onPaletteSelectionChanged();
            }

            @Override
            public void onPaletteSelectViewClosed() {
                if (PentoolManager.this.mPenSelectView != null) {
                    PentoolManager.this.mPenSelectView.updatePalette();
                }
            }

            @Override
            public ArrayList<Palette> getPaletteList() {
                return mPaletteSet.getAllPaletteList();
            }

            @Override
            public EditorToolBarSettings getToolbarSetting() {
                return mCallback.getEditorToolbarSetting();
            }

        };
    }

    /**
     * With no pen view yet, a full dismiss() runs, which also saves the palette set; otherwise the
     * pen view is told that the palette selection changed.
     */
    public void notifyPaletteSetChanged() {
        Logd.d(TAG + "[notifyPaletteSetChanged] mPenSelectView : " + mPenSelectView);
        if (mPenSelectView == null) {
            dismiss();
        } else {
            mPenSelectView.onPaletteSelectionChanged();
        }
    }

    /**
     * Does nothing until the pen view has been created by a show of PEN_SELECT_VIEW.
     */
    public void hidePenType(int penType) {
        if (mPenSelectView != null) {
            mPenSelectView.hidePenTypeLayout(penType);
        }
    }

    /**
     * Host side of the tool: supplies toolbar settings and the shared PaletteSet, and receives pen
     * and color changes.
     */
    public static interface IPenToolManager {
        EditorToolBarSettings getEditorToolbarSetting();
        PaletteSet getPaletteSet();
        void onPenChanged(int penId);
        void onPenColorChanged(int color);

    }
}
