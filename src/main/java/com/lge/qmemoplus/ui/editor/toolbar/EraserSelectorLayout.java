/*
 * Builds the eraser size panel: five size icons and a clear-all row. Tapping an icon stores one of
 * five fixed thickness values (20, 40, 60, 80, 100) in EditorToolBarSettings, moves a ring
 * foreground onto that icon and plays a scale-in animation. initValues draws each icon by scaling
 * one eraser bitmap to a percentage of a base dimension, and setStatusThickness marks the icon
 * that matches the stored thickness when the panel is built. The foreground ring is the marker
 * this code moves; the selected-state layer built in initValues shows only while an icon's
 * selected flag is set, and initValues clears it.
 */
package com.lge.qmemoplus.ui.editor.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lge.qmemoplus.R;

public class EraserSelectorLayout extends ScrollView implements View.OnClickListener {
    /**
     * Read by init through setStatusThickness, so it must be given to the constructor.
     */
    protected EditorToolBarSettings mEditorToolbarSettings = null;

    protected LinearLayout mAllClear;
    protected ImageView mEraserLevel_01;
    protected ImageView mEraserLevel_02;
    protected ImageView mEraserLevel_03;
    protected ImageView mEraserLevel_04;
    protected ImageView mEraserLevel_05;
    /**
     * Parent of the five icons; initValues looks them up inside it.
     */
    private View mPenSizeLayout;

    /**
     * Maps each icon's view id to its icon size as a percentage of the base dimension; these
     * differ from the stored thickness, e.g. level 1 stores 20 but draws at 30 percent.
     */
    private static final SparseIntArray ERASER_LEVEL = new SparseIntArray();
    /**
     * Thickness values written on tap and matched by setStatusThickness; only these five values
     * light a specific level.
     */
    protected static final int PROGRESS_PROPORTION_LEVEL_01 = 20;
    protected static final int PROGRESS_PROPORTION_LEVEL_02 = 40;
    protected static final int PROGRESS_PROPORTION_LEVEL_03 = 60;
    protected static final int PROGRESS_PROPORTION_LEVEL_04 = 80;
    protected static final int PROGRESS_PROPORTION_LEVEL_05 = 100;

    static {
        ERASER_LEVEL.put(R.id.eraserLevel_01, 30);
        ERASER_LEVEL.put(R.id.eraserLevel_02, 40);
        ERASER_LEVEL.put(R.id.eraserLevel_03, 60);
        ERASER_LEVEL.put(R.id.eraserLevel_04, 80);
        ERASER_LEVEL.put(R.id.eraserLevel_05, 100);
    }

    public EraserSelectorLayout(Context context, EditorToolBarSettings settings) {
        super(context);
        mEditorToolbarSettings = settings;
        init();
    }

    public EraserSelectorLayout(Context context, AttributeSet attrs, EditorToolBarSettings settings) {
        super(context, attrs);
        mEditorToolbarSettings = settings;
        init();
    }

    public EraserSelectorLayout(Context context, AttributeSet attr, int defStyleAttr,
            EditorToolBarSettings settings) {
        super(context, attr, defStyleAttr);
        mEditorToolbarSettings = settings;
        init();
    }

    protected void inflateRootLayout() {
        inflate(getContext(), R.layout.layout_eraser_selector, this);
    }

    protected void init() {
        inflateRootLayout();

        // measureSpec mode is MeasureSpec.UNSPECIFIED
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mPenSizeLayout = findViewById(R.id.ll_level_area);

        mEraserLevel_01 = (ImageView) findViewById(R.id.eraserLevel_01);
        // Every icon shares this view as its click listener, and onClick tells them apart by view
        // id.
        mEraserLevel_01.setOnClickListener(this);
        mEraserLevel_02 = (ImageView) findViewById(R.id.eraserLevel_02);
        mEraserLevel_02.setOnClickListener(this);
        mEraserLevel_03 = (ImageView) findViewById(R.id.eraserLevel_03);
        mEraserLevel_03.setOnClickListener(this);
        mEraserLevel_04 = (ImageView) findViewById(R.id.eraserLevel_04);
        mEraserLevel_04.setOnClickListener(this);
        mEraserLevel_05 = (ImageView) findViewById(R.id.eraserLevel_05);
        mEraserLevel_05.setOnClickListener(this);

        mAllClear = (LinearLayout) findViewById(R.id.eraseAllButton);
        // The clear-all row is made visible explicitly.
        mAllClear.setVisibility(View.VISIBLE);
        // The spoken description joins two strings with a comma.
        mAllClear.setContentDescription(getContext().getString(R.string.clear_all) + ", " + getContext().getString(R.string.clear_all_drawings));

        // Must follow the five lookups above, since it sets foregrounds on all of them.
        setStatusThickness();

        initValues();
    }

    private void initValues() {
        // Base icon size in pixels that each level's percentage scales.
        int baseSize = getResources().getDimensionPixelSize(R.dimen.pensize_btn_image_size);

        int key = 0;
        int proportion = 0;
        ImageView penSizeImageView;
        int size = 0;
        // Visits every entry of the id-to-percentage map, so each of the five icons gets its own
        // size.
        for (int i = 0; i < ERASER_LEVEL.size(); i++) {
            key = ERASER_LEVEL.keyAt(i);
            proportion = ERASER_LEVEL.get(key);
            penSizeImageView = (ImageView) mPenSizeLayout.findViewById(key);
            // Multiplies before dividing to keep integer precision; e.g. base 60 px at 40 percent
            // gives 2400 / 100 = 24 px.
            size = baseSize * proportion / 100;
            Bitmap penSizeIconBitmap = getPenSizeImage();
            // Each icon gets its own scaled copy, wrapped in a state list that adds a ring while
            // the icon is selected.
            penSizeImageView.setImageDrawable(
                    getEraserSizeImageDrawable(new BitmapDrawable(getResources(),
                                    Bitmap.createScaledBitmap(
                                            penSizeIconBitmap, size, size, true)), size));
            // Starts unselected, so the state list shows the plain icon.
            penSizeImageView.setSelected(false);
        }
    }

    /**
     * Returns a state list whose entries are checked in order: selected shows the ring with the
     * icon on top, and otherwise an enabled view shows the plain icon. A view that is neither
     * selected nor enabled matches neither entry.
     */
    private Drawable getEraserSizeImageDrawable(Drawable penSizeImage, int size) {
        Drawable selectedCircle = getContext().getDrawable(R.drawable.qmemo_pen_stork_bg);
        LayerDrawable layerDrawableCircle = new LayerDrawable(new Drawable[] {
            selectedCircle, penSizeImage
        });

        // Layer 1 is the icon, fixed to the scaled size and centred, while layer 0, the ring,
        // fills the drawable's bounds.
        layerDrawableCircle.setLayerSize(1, size, size);
        layerDrawableCircle.setLayerGravity(1, Gravity.CENTER);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] {
            android.R.attr.state_selected
        }, layerDrawableCircle);
        stateListDrawable.addState(new int[] {
            android.R.attr.state_enabled
        }, penSizeImage);
        return stateListDrawable;
    }

    private Bitmap getPenSizeImage() {
        // The drawable resource must be a BitmapDrawable or this cast fails.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.qmemo_eraser_stork);
        return bitmapDrawable.getBitmap();
    }

    /**
     * Picks the icon whose thickness matches the stored value and clears the other four; e.g. a
     * stored 60 puts the ring on level 3.
     */
    protected void setStatusThickness() {
        switch (mEditorToolbarSettings.getThickness()) {
        case PROGRESS_PROPORTION_LEVEL_01:
            mEraserLevel_01.setForeground(getResources().getDrawable(R.drawable.qmemo_pen_stork_bg));
            mEraserLevel_02.setForeground(null);
            mEraserLevel_03.setForeground(null);
            mEraserLevel_04.setForeground(null);
            mEraserLevel_05.setForeground(null);
            break;
        case PROGRESS_PROPORTION_LEVEL_02:
            mEraserLevel_02.setForeground(getResources().getDrawable(R.drawable.qmemo_pen_stork_bg));
            mEraserLevel_01.setForeground(null);
            mEraserLevel_03.setForeground(null);
            mEraserLevel_04.setForeground(null);
            mEraserLevel_05.setForeground(null);
            break;
        case PROGRESS_PROPORTION_LEVEL_03:
            mEraserLevel_03.setForeground(getResources().getDrawable(R.drawable.qmemo_pen_stork_bg));
            mEraserLevel_01.setForeground(null);
            mEraserLevel_02.setForeground(null);
            mEraserLevel_04.setForeground(null);
            mEraserLevel_05.setForeground(null);
            break;
        case PROGRESS_PROPORTION_LEVEL_04:
            mEraserLevel_04.setForeground(getResources().getDrawable(R.drawable.qmemo_pen_stork_bg));
            mEraserLevel_01.setForeground(null);
            mEraserLevel_02.setForeground(null);
            mEraserLevel_03.setForeground(null);
            mEraserLevel_05.setForeground(null);
            break;
        case PROGRESS_PROPORTION_LEVEL_05:
            mEraserLevel_05.setForeground(getResources().getDrawable(R.drawable.qmemo_pen_stork_bg));
            mEraserLevel_01.setForeground(null);
            mEraserLevel_02.setForeground(null);
            mEraserLevel_03.setForeground(null);
            mEraserLevel_04.setForeground(null);
            break;
        // Any other stored value puts the ring on level 1.
        default:
            mEraserLevel_01.setForeground(getResources().getDrawable(R.drawable.qmemo_pen_stork_bg));
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than the five icons fall through and nothing changes.
        switch (v.getId()) {
        case R.id.eraserLevel_01:
            // Stores the thickness before moving the ring, so the setting and the display agree as
            // soon as the tap is handled.
            onThicknessChanged(PROGRESS_PROPORTION_LEVEL_01);
            mEraserLevel_01.setForeground(getResources().getDrawable(R.drawable.qmemo_pen_stork_bg));
            mEraserLevel_02.setForeground(null);
            mEraserLevel_03.setForeground(null);
            mEraserLevel_04.setForeground(null);
            mEraserLevel_05.setForeground(null);

            // Replays the scale-in from zero on the tapped icon, with no delay.
            eraserSizeSelected(mEraserLevel_01, true, true, 0);
            break;

        case R.id.eraserLevel_02:
            onThicknessChanged(PROGRESS_PROPORTION_LEVEL_02);
            mEraserLevel_02.setForeground(getResources().getDrawable(R.drawable.qmemo_pen_stork_bg));
            mEraserLevel_01.setForeground(null);
            mEraserLevel_03.setForeground(null);
            mEraserLevel_04.setForeground(null);
            mEraserLevel_05.setForeground(null);

            eraserSizeSelected(mEraserLevel_02, true, true, 0);
            break;

        case R.id.eraserLevel_03:
            onThicknessChanged(PROGRESS_PROPORTION_LEVEL_03);
            mEraserLevel_03.setForeground(getResources().getDrawable(R.drawable.qmemo_pen_stork_bg));
            mEraserLevel_01.setForeground(null);
            mEraserLevel_02.setForeground(null);
            mEraserLevel_04.setForeground(null);
            mEraserLevel_05.setForeground(null);

            eraserSizeSelected(mEraserLevel_03, true, true, 0);
            break;

        case R.id.eraserLevel_04:
            onThicknessChanged(PROGRESS_PROPORTION_LEVEL_04);
            mEraserLevel_04.setForeground(getResources().getDrawable(R.drawable.qmemo_pen_stork_bg));
            mEraserLevel_01.setForeground(null);
            mEraserLevel_02.setForeground(null);
            mEraserLevel_03.setForeground(null);
            mEraserLevel_05.setForeground(null);

            eraserSizeSelected(mEraserLevel_04, true, true, 0);
            break;

        case R.id.eraserLevel_05:
            onThicknessChanged(PROGRESS_PROPORTION_LEVEL_05);
            mEraserLevel_05.setForeground(getResources().getDrawable(R.drawable.qmemo_pen_stork_bg));
            mEraserLevel_01.setForeground(null);
            mEraserLevel_02.setForeground(null);
            mEraserLevel_03.setForeground(null);
            mEraserLevel_04.setForeground(null);

            eraserSizeSelected(mEraserLevel_05, true, true, 0);
            break;
        }
    }

    /**
     * Only writes the setting; this panel has no label or preview to refresh.
     */
    private void onThicknessChanged(int progress) {
        mEditorToolbarSettings.setThickness(progress);
    }

    public void setOnClearAllBtnClickListener(OnClickListener listener) {
        mAllClear.setOnClickListener(listener);
    }

    /**
     * Only swaps the reference; the icon rings are not recomputed.
     */
    public void setEditorToolbarSettings(EditorToolBarSettings settings) {
        mEditorToolbarSettings = settings;
    }

    /**
     * When selected, makes the icon visible and, if animating, scales it from 0 to 1 over 400 ms
     * after the given delay. When deselected, it either shrinks the icon to 0 over 300 ms and
     * hides it at the end, or hides it at once.
     */
    public void eraserSizeSelected(final ImageView penSizeImageView, boolean selected, boolean animate,
            int delay) {
        if (selected) {
            penSizeImageView.setVisibility(View.VISIBLE);
            if (animate) {
                // Scale is forced to zero first, so the grow always starts from nothing even if an
                // earlier animation was cut off.
                penSizeImageView.setScaleX(0.0f);
                penSizeImageView.setScaleY(0.0f);
                penSizeImageView
                        .animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setStartDelay(delay)
                        .setDuration(400)
                        .setInterpolator(
                                AnimationUtils
                                        .loadInterpolator(getContext(), R.anim.interpolator_scale_in_small))
                        .start();
            }
        } else {
            if (animate) {
                // Scale is forced to full first, so the shrink always starts from the icon's full
                // size.
                penSizeImageView.setScaleX(1.0f);
                penSizeImageView.setScaleY(1.0f);
                penSizeImageView.animate().scaleX(0.0f).scaleY(0.0f)
                        .setStartDelay(delay)
                        .setDuration(300).setInterpolator(new AccelerateInterpolator()).withEndAction(new Runnable() {

                            @Override
                            public void run() {
                                // Hidden only in the end action, so the shrink plays before the
                                // icon disappears.
                                penSizeImageView.setVisibility(View.INVISIBLE);
                            }
                        }).start();
            } else {
                penSizeImageView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
