/*
 * Lets the user change the current pen. Each pen-type button writes its toolbar code into the
 * shared EditorToolBarSettings, and each palette colour writes the pen colour there; the preview
 * and the palette page are then redrawn from those settings. The view keeps no pen state of its
 * own: every read and write goes through IPenSelectView.getToolbarSetting(), so the host must have
 * its settings ready before the constructor runs. The host opens the style, colour-chart and
 * palette-list views when handed an anchor rectangle, and closes every view on save or Back.
 * setPosition keeps the first placement until initPosition clears it.
 */
package com.lge.qmemoplus.ui.editor.toolbar.pentool;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolBarSettings;
import com.lge.qmemoplus.ui.editor.toolbar.ToolBarConfig;
import com.lge.qmemoplus.utils.Logd;

import java.util.ArrayList;

/**
 * The main view of the pen tool: a preview of the current pen, the pen types, a button that opens
 * the style (size and opacity) view, and the selected palettes as pages of colours whose last two
 * buttons open the colour chart and the palette list. In favourite mode a save button hands the
 * current pen to the OnSaveClickListener.
 */
public class PenSelectView extends BasePentoolView {
    private static final String TAG = "[PenSelectView] ";

    /** Pen type button id to the toolbar's pen type code. */
    private static final SparseIntArray PENS = new SparseIntArray();

    static {
        // The constructor wires, selectPenButton marks and hidePenTypeLayout hides only the
        // buttons listed here, so a pen button added to the layout needs an entry too; the values
        // are compared with the type held in the settings.
        PENS.put(R.id.pslPathPen, ToolBarConfig.NORMAL_PEN);
        PENS.put(R.id.pslCalligraphicPen, ToolBarConfig.CALLIGRAPHIC_PEN);
        PENS.put(R.id.pslBallPen, ToolBarConfig.BALL_PEN);
        PENS.put(R.id.pslHighlightPen, ToolBarConfig.HIGHLIGHTER);
        PENS.put(R.id.pslCharcoalPen, ToolBarConfig.CHARCOAL);
        PENS.put(R.id.pslBrushPen, ToolBarConfig.BRUSH_PEN);
    }

    /** The palette page's custom colour button carries this tag. */
    private static final int TAG_CUSTOM_COLOR = 0;
    /** The palette page's palette button carries this tag. */
    private static final int TAG_PALETTE = 1;

    /**
     * Host of this view. Pen settings are read and written through getToolbarSetting() from the
     * base interface, and show and dismiss open and close the other pen tool views.
     */
    interface IPenSelectView extends BasePentoolView.IBasePenToolView {
        void onPenChanged(int penId);

        void onPenColorChanged(int color);

        void reloadPenSetting();

        void show(PentoolManager.Views what, Rect rectFromCaller);

        ArrayList<Palette> getSelectedPalettes();

        void dismiss(PentoolManager.Views what);
    }

    public interface OnSaveClickListener {
        void onClick(Pen pen);
    }

    /**
     * A pen as the pen tool shows it: the toolbar's pen type code, its width, transparency
     * progress and colour.
     */
    public static class Pen {
        /**
         * All four are final, so a Pen already handed to the save listener does not follow later
         * changes to the settings.
         */
        private final int mPenType;
        private final int mWidth;
        private final int mTransparency;
        private final int mColor;

        public Pen(int penType, int width, int transparency, int color) {
            mPenType = penType;
            mWidth = width;
            mTransparency = transparency;
            mColor = color;
        }

        public int getPenType() {
            return mPenType;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getTransparency() {
            return mTransparency;
        }

        public int getColor() {
            return mColor;
        }
    }

    private IPenSelectView mCallback;
    private OnSaveClickListener mOnSaveClickListener;
    /**
     * initValues reads this on every show, so the save button follows the last setFavoriteMode
     * call.
     */
    private boolean mIsFavoriteMode;
    private Preview mPreview;
    private View mPenTypes;
    private View mStyleButton;
    private View mSaveButton;
    private ViewPager mPalettePager;
    private PalettePagerAdapter mPaletteAdapter;
    /**
     * True once a placement is made. While it is true, a request for the default place is ignored,
     * so the view keeps its spot; initPosition clears it.
     */
    private boolean mPositionSet;

    private final View.OnClickListener mPenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // -1 is the fallback for an id not in PENS, so a click from any other view changes
            // nothing.
            int type = PENS.get(v.getId(), -1);
            if (type == -1) {
                return;
            }
            EditorToolBarSettings setting = mCallback.getToolbarSetting();
            // The type is stored first, because reloadPenSetting, the preview and the palette all
            // read the new type back from these settings.
            setting.setType(type, true);
            selectPenButton(type);
            mCallback.onPenChanged(type);
            mCallback.reloadPenSetting();
            updatePreview();
            updatePalette();
        }
    };

    public PenSelectView(Context context, IPenSelectView callback) {
        super(context);
        mCallback = callback;
        inflate(context, R.layout.layout_pentool_pen_selector, this);
        mWidth = (int) getResources().getDimension(R.dimen.layout_pen_selector_width);
        mHeight = WindowManager.LayoutParams.WRAP_CONTENT;

        mPreview = (Preview) findViewById(R.id.pentool_preview);
        // The preview draws from the pen manager of the same settings, so it needs no copy of the
        // pen.
        mPreview.setPenManager(mCallback.getToolbarSetting().getPenManager());
        mPenTypes = findViewById(R.id.pentool_pen_types);
        for (int i = 0; i < PENS.size(); i++) {
            mPenTypes.findViewById(PENS.keyAt(i)).setOnClickListener(mPenClickListener);
        }
        mStyleButton = findViewById(R.id.pentool_style);
        mStyleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The style view is anchored to the button's on-screen rectangle.
                mCallback.show(PentoolManager.Views.STYLE_SELECT_VIEW, getAnchorRect(v));
            }
        });
        mSaveButton = findViewById(R.id.pentool_save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSaveClickListener != null) {
                    // The pen is read from the settings at the moment of the click. Every pen tool
                    // view then closes, whether or not a listener is set.
                    mOnSaveClickListener.onClick(getCurrentPen());
                }
                mCallback.dismiss(PentoolManager.Views.ALL);
            }
        });
        mPalettePager = (ViewPager) findViewById(R.id.pentool_palette_pager);
        mPaletteAdapter = new PalettePagerAdapter(context, new PalettePagerAdapter.Callback() {
            @Override
            public EditorToolBarSettings getToolbarSetting() {
                return mCallback.getToolbarSetting();
            }

            @Override
            public ArrayList<Palette> getSelectedPalette() {
                return mCallback.getSelectedPalettes();
            }

            @Override
            public void onColorButtonClicked(int color) {
                onPaletteButtonClicked(color);
            }
        });
        mPalettePager.setAdapter(mPaletteAdapter);
        // Starts on the first real page so that a swipe either way shows a neighbouring palette.
        mPalettePager.setCurrentItem(firstRealPage(), false);
        initValues();
    }

    /**
     * For example, three palettes plus a copy at each end give a count of 5, so page 1 is used;
     * with a count of 2 or less, page 0 is used.
     */
    private int firstRealPage() {
        // With two or more palettes the adapter wraps the list with a copy at each end.
        return mPaletteAdapter.getCount() > 2 ? 1 : 0;
    }

    private Rect getAnchorRect(View v) {
        Rect rect = new Rect();
        v.getGlobalVisibleRect(rect);
        // When the visible rectangle comes back empty, a rectangle of zero height at this view's
        // own top edge, as wide as this view, is used instead.
        if (rect.isEmpty()) {
            rect.set((int) mX, (int) mY, (int) mX + mWidth, (int) mY);
        }
        return rect;
    }

    /** A colour goes to the pen; the two extra buttons open the chart and the palette list. */
    private void onPaletteButtonClicked(int color) {
        Logd.d(TAG + "[onPaletteButtonClicked] " + color);
        // The adapter reports the two extra buttons with these tag values in place of a colour;
        // any other value is taken as a colour.
        if (color == TAG_CUSTOM_COLOR) {
            // Left and top carry this view's own top-left corner; right and bottom are -1.
            mCallback.show(PentoolManager.Views.COLOR_SELECT_VIEW, new Rect((int) mX, (int) mY, -1, -1));
        } else if (color == TAG_PALETTE) {
            mCallback.show(PentoolManager.Views.PALETTE_SELECT_VIEW, getAnchorRect(mPalettePager));
        } else {
            // The colour is written to the settings before the host is told, so the host and the
            // preview both read the new colour.
            mCallback.getToolbarSetting().setColor(color);
            mCallback.onPenColorChanged(color);
            updatePreview();
        }
    }

    private void initValues() {
        // Marks the button for the type the settings hold now, using the same getType(8) call as
        // getCurrentPen.
        selectPenButton(mCallback.getToolbarSetting().getType(8));
        mSaveButton.setVisibility(mIsFavoriteMode ? View.VISIBLE : View.GONE);
        updatePreview();
    }

    private void selectPenButton(int type) {
        for (int i = 0; i < PENS.size(); i++) {
            // One button is selected when the type matches a PENS value, and none when it matches
            // no value.
            mPenTypes.findViewById(PENS.keyAt(i)).setSelected(PENS.valueAt(i) == type);
        }
    }

    /** The pen as the toolbar settings hold it now. */
    public Pen getCurrentPen() {
        EditorToolBarSettings setting = mCallback.getToolbarSetting();
        // Reads all four values from the settings at call time.
        return new Pen(setting.getType(8), setting.getThickness(), setting.getTransparencyProgress(),
                setting.getColor());
    }

    public void setFavoriteMode(boolean enabled) {
        mIsFavoriteMode = enabled;
        if (mSaveButton != null) {
            mSaveButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnSaveClickListener(OnSaveClickListener listener) {
        mOnSaveClickListener = listener;
    }

    public void initPosition() {
        // The next request for the default place will centre the view again.
        mPositionSet = false;
    }

    /** Rect(-1, -1, -1, -1) asks for the default place: centred, a quarter down the screen. */
    @Override
    public void setPosition(Rect rect) {
        // Either coordinate below zero asks for the default place. Example: on a screen 1080 wide
        // with mWidth 900, mX = (1080 - 900) / 2 = 90; on a screen 2000 high, mY = 500.
        if (rect.left < 0 || rect.top < 0) {
            if (mPositionSet) {
                return;
            }
            mX = (getScreenWidth() - mWidth) / 2f;
            mY = getScreenHeight() / 4f;
        } else {
            // An anchor puts the view's top-left at the anchor's left edge and bottom edge, so the
            // view opens just below it.
            mX = rect.left;
            mY = rect.bottom;
        }
        // Both kinds of placement set the flag and apply it through update().
        mPositionSet = true;
        update();
    }

    public void onColorSelectedByChart(int color) {
        // Both redraws read the colour from the toolbar settings.
        updatePalette();
        updatePreview();
    }

    public void updatePreview() {
        if (mPreview != null) {
            mPreview.updatePreview();
        }
    }

    public void updatePalette() {
        mPaletteAdapter.reloadSelectedColor();
    }

    public void onPaletteSelectionChanged() {
        // Gives the adapter the host's current selection and rebuilds the pages. It then returns
        // to the first real page, because the old page index may not exist in the new set.
        mPaletteAdapter.updatePaletteSet(mCallback.getSelectedPalettes());
        mPaletteAdapter.notifyDataSetChanged();
        mPalettePager.setCurrentItem(firstRealPage(), false);
    }

    /** Hides the button of one pen type (toolbar code), e.g. where that pen is not offered. */
    public void hidePenTypeLayout(int penType) {
        for (int i = 0; i < PENS.size(); i++) {
            if (PENS.valueAt(i) == penType) {
                // Matches by value, so each button whose code equals penType is hidden; nothing in
                // this class shows it again.
                mPenTypes.findViewById(PENS.keyAt(i)).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void show() {
        // The selected pen, the save button and the preview are refreshed from the settings on
        // every show, since they may have changed while the view was hidden.
        initValues();
        mPaletteAdapter.reloadSelectedColor();
        avoidIndicatorArea(true);
        super.show();
    }

    @Override
    protected boolean isShowing() {
        return super.isShowing();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Back, on release, closes every pen tool view, not only this one, and consumes the
            // event.
            mCallback.dismiss(PentoolManager.Views.ALL);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
