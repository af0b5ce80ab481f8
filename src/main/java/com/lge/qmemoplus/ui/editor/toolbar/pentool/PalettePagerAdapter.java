/*
 * Builds the pages of a swipeable pen color palette: each page is a freshly inflated row of seven
 * color slots plus a custom-color button and a palette button, bound from one Palette in
 * mPaletteSet. The palette list is padded with copies of the last and first palettes at its two
 * ends, so there are edge pages to swipe onto. A tap on any bound button reports its tagged int to
 * the Callback, may update mSelectedColor, and calls notifyDataSetChanged. Because getItemPosition
 * always answers POSITION_NONE, that call makes the ViewPager destroy and re-instantiate every
 * page, which redraws the selection marks from mSelectedColor.
 */
package com.lge.qmemoplus.ui.editor.toolbar.pentool;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.ui.editor.toolbar.EditorToolBarSettings;

import java.util.ArrayList;

public class PalettePagerAdapter extends PagerAdapter {
    /**
     * Used for drawables, colors, strings and the inflater; held for the adapter's whole life.
     */
    private Context mContext;
    /**
     * Supplies the palettes, the live toolbar setting (type and color) read at every bind, and
     * receives each color button tap.
     */
    private Callback mCallback;
    /**
     * Holds the padded list: for palettes [A,B,C] it becomes [C,A,B,C,A] after
     * addTempPaletteSetForRotation, and page positions index straight into it.
     */
    private ArrayList<Palette> mPaletteSet;
    /**
     * Either a real color value or one of the button tags, 0 for the custom-color button or 1 for
     * the palette button; whichever view's tag equals it is drawn selected.
     */
    private int mSelectedColor;

    /**
     * View ids of the seven color slots in each page, filled in order from palette.getColors()
     * index 0 to 6.
     */
    private int[] mColorViewArray = {
            R.id.pager_item_1,
            R.id.pager_item_2,
            R.id.pager_item_3,
            R.id.pager_item_4,
            R.id.pager_item_5,
            R.id.pager_item_6,
            R.id.pager_item_7
    };
    /**
     * Index 0 is the custom-color button (tag 0) and index 1 is the palette button (tag 1); both
     * bind methods rely on this order.
     */
    private int[] mExtraViewArray = {
        R.id.btn_custom_color,
        R.id.btn_palette
    };

    /**
     * Shared by every color slot and both extra buttons; empty slots get no listener and a null
     * tag, so they never reach the callback.
     */
    View.OnClickListener mColorButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is an int boxed by setTag, either a color or one of the button tags 0 and 1.
            if (v.getTag(R.id.palette_color) != null) {
                int color = (int) v.getTag(R.id.palette_color);
                // The callback hears every tap, including a tap on the view that is already
                // selected.
                mCallback.onColorButtonClicked(color);
                // Tapping the already selected view leaves mSelectedColor as it was, so the same
                // item stays selected after the rebuild below.
                if (!v.isSelected()) {
                    mSelectedColor = color;
                }
                // With getItemPosition returning POSITION_NONE, this destroys and rebuilds all
                // pages, so the new selection shows on every page, not just the tapped one.
                PalettePagerAdapter.this.notifyDataSetChanged();
            }
        }
    };

    /**
     * The callback must be able to answer getSelectedPalette and getToolbarSetting at once, since
     * both are read here.
     */
    public PalettePagerAdapter(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
        // The adapter adds its two wrap copies to this same list object, so the callback's list
        // grows by two as well.
        mPaletteSet = mCallback.getSelectedPalette();
        addTempPaletteSetForRotation();
        mSelectedColor = mCallback.getToolbarSetting().getColor();
    }

    /**
     * The new list is padded in place like the first one; a list that was already padded would
     * gain two more copies.
     */
    public void updatePaletteSet(ArrayList<Palette> paletteSet) {
        mPaletteSet = paletteSet;
        addTempPaletteSetForRotation();
    }

    /**
     * Appends a copy of the first palette, then inserts the original last palette at the front.
     * Traced for [A,B,C]: the add gives [A,B,C,A], size 4, get(2) is C, and the insert gives
     * [C,A,B,C,A]. The step order matters, because after the append the original last item sits at
     * size - 2. Lists with fewer than two palettes are left unchanged.
     */
    private void addTempPaletteSetForRotation() {
        if (mPaletteSet.size() < 2) {
            return;
        }
        mPaletteSet.add(mPaletteSet.get(0));
        mPaletteSet.add(0, mPaletteSet.get(mPaletteSet.size() - 2));
    }

    @Override
    public int getCount() {
        return mPaletteSet.size();
    }

    /**
     * Subtracts the two wrap copies: for the padded [C,A,B,C,A] this is 3.
     */
    public int getRealCount() {
        return mPaletteSet.size() - 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page's root layout itself as the key, so identity comparison
        // is enough here.
        return view == (View) object;
    }

    /**
     * Re-reads the toolbar color, which may have changed outside this adapter, then rebuilds every
     * page so the selection marks follow it.
     */
    public void reloadSelectedColor() {
        mSelectedColor = mCallback.getToolbarSetting().getColor();
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each page is inflated afresh in instantiateItem, so a removed page is simply dropped.
        container.removeView((View) object);
    }

    /**
     * A colorId of -1 gets the separate white selector drawable with no tint. Any other value
     * tints a mutated copy of the custom selector.
     */
    void bindColorView(ImageView imgView, int colorId) {
        Drawable d = null;
        if (colorId != -1) {
            // mutate() gives this slot its own drawable state, so tinting one slot does not
            // recolor other drawables loaded from the same resource.
            d = mContext.getDrawable(R.drawable.btn_pentool_palette_custom_selector).mutate();
            d.setTint(colorId);
        } else {
            d = mContext.getDrawable(R.drawable.btn_pentool_palette_custom_selector_white);
        }

        // When the toolbar setting type is 6, every slot is disabled and none is marked selected.
        boolean toolMarker = mCallback.getToolbarSetting().getType() == 6;
        imgView.setImageDrawable(d);
        // The click listener reads this tag back, so the tag and not the drawable decides what
        // color a tap reports.
        imgView.setTag(R.id.palette_color, colorId);
        // Cleared first, because an inflated page may otherwise keep a state; it is set again only
        // on an exact match below.
        imgView.setSelected(false);
        imgView.setOnClickListener(mColorButtonClickListener);
        imgView.setEnabled(!(toolMarker));
        // Sets the accessibility description by matching colorId against the known palette colors;
        // an unmatched color is left without one.
        settingsContentDescription(imgView, colorId);
        // The match is exact, so two slots with the same color in one page are both marked
        // selected.
        if (colorId == mSelectedColor && !toolMarker) {
            imgView.setSelected(true);
        }
    }

    /**
     * Fills a slot with no color: null tag and no listener, so taps do nothing, while it keeps the
     * same enabled state as the real slots.
     */
    void bindEmptyColorView(ImageView imgView) {
        boolean toolMarker = mCallback.getToolbarSetting().getType() == 6;
        imgView.setImageResource(R.drawable.btn_pentool_palette_empty);
        imgView.setTag(R.id.palette_color, null);
        imgView.setSelected(false);
        imgView.setOnClickListener(null);
        imgView.setEnabled(!(toolMarker));
    }

    /**
     * The tag 0 is what a tap on this button reports, and what mSelectedColor holds while this
     * button is selected.
     */
    void bindCustomColorButton(ImageView imgView) {
        boolean toolMarker = mCallback.getToolbarSetting().getType() == 6;
        imgView.setTag(R.id.palette_color, 0);
        imgView.setOnClickListener(mColorButtonClickListener);
        imgView.setEnabled(!toolMarker);

        // The icon depends on the live toolbar color, while the selected mark below depends on
        // mSelectedColor; the two can differ until reloadSelectedColor is called.
        int currentColor = mCallback.getToolbarSetting().getColor();
        // When ChartColorSet reports the current color as one of its own (and type is not 6), the
        // button shows that color through a tinted state-list image, otherwise the plain custom
        // selector.
        if (ChartColorSet.isChartColorSelected(currentColor)
                && !toolMarker) {
            imgView.setImageDrawable(getColorButtonImage(currentColor));
        } else {
            imgView.setImageResource(R.drawable.btn_pentool_palette_custom_selector);
        }

        // Order of checks: type 6 always wins with not selected, then a chart color in
        // mSelectedColor, then mSelectedColor equal to this button's tag 0.
        if (toolMarker) {
            imgView.setSelected(false);
        } else if (ChartColorSet.isChartColorSelected(mSelectedColor)) {
            imgView.setSelected(true);
        } else if ((int) imgView.getTag(R.id.palette_color) == mSelectedColor) {
            imgView.setSelected(true);
        } else {
            imgView.setSelected(false);
        }
    }

    /**
     * Builds a two-state icon tinted with currentColor: selected shows the untinted outer ring
     * under the tinted inner part, and enabled shows the tinted plain circle.
     */
    private Drawable getColorButtonImage(int currentColor) {
        Drawable defaultDraw = mContext.getDrawable(R.drawable.qmemo_color_picker_custom_color);
        // Each drawable is mutated before tinting, so the tint stays on this button's copies.
        defaultDraw.mutate();
        defaultDraw.setTint(currentColor);

        Drawable selectedIn = mContext.getDrawable(
                R.drawable.qmemo_color_picker_custom_color_selected_in);
        Drawable selectedOut = mContext.getDrawable(
                R.drawable.qmemo_color_picker_custom_color_selected_out);

        selectedIn.mutate();
        selectedIn.setTint(currentColor);
        // Layers draw in array order, so selectedIn is drawn on top of selectedOut.
        LayerDrawable selectedDraw = new LayerDrawable(
                new Drawable[]{selectedOut, selectedIn});

        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable takes the first state that matches, so selected is listed before
        // enabled; otherwise a selected, enabled button would show the plain circle.
        drawable.addState(new int[] {android.R.attr.state_selected}, selectedDraw);
        drawable.addState(new int[] {android.R.attr.state_enabled}, defaultDraw);
        return drawable;
    }

    /**
     * Uses tag 1 the same way the custom button uses 0: a tap reports 1, and the button is
     * selected while mSelectedColor is 1 and type is not 6.
     */
    void bindPaletteButton(ImageView imgView) {
        boolean toolMarker = mCallback.getToolbarSetting().getType() == 6;
        imgView.setTag(R.id.palette_color, 1);
        imgView.setOnClickListener(mColorButtonClickListener);
        imgView.setEnabled(!(toolMarker));

        if ((int) imgView.getTag(R.id.palette_color) == mSelectedColor
                && !(toolMarker)) {
            imgView.setSelected(true);
        } else {
            imgView.setSelected(false);
        }
    }

    /**
     * Reads colors 0 to 6 from the palette without a size check, so a non-recent palette needs at
     * least seven colors or get(i) throws.
     */
    private LinearLayout bindColorPalette(LinearLayout layout, Palette palette) {
        ImageView imgView;
        for (int i = 0; i < mColorViewArray.length; i++) {
            imgView = layout.findViewById(mColorViewArray[i]);
            bindColorView(imgView, (int) palette.getColors().get(i));
        }
        imgView = layout.findViewById(mExtraViewArray[0]);
        bindCustomColorButton(imgView);
        imgView = layout.findViewById(mExtraViewArray[1]);
        bindPaletteButton(imgView);
        return layout;
    }

    /**
     * Unlike bindColorPalette, allows fewer than seven colors: with three colors, slots 0 to 2 get
     * colors and slots 3 to 6 are bound empty.
     */
    private LinearLayout bindRecentlyUsedColorPalette(LinearLayout layout, Palette palette) {
        ImageView imgView;
        int colorCount = palette.getColors().size();
        for (int i = 0; i < mColorViewArray.length; i++) {
            imgView = layout.findViewById(mColorViewArray[i]);
            if (i >= colorCount) {
                mContext.getColor(android.R.color.transparent);
                bindEmptyColorView(imgView);
            } else {
                bindColorView(imgView, (int) palette.getColors().get(i));
            }
        }
        imgView = layout.findViewById(mExtraViewArray[0]);
        bindCustomColorButton(imgView);
        imgView = layout.findViewById(mExtraViewArray[1]);
        bindPaletteButton(imgView);
        return layout;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout layout;
        // A new layout per page is needed because pages are destroyed and rebuilt on every
        // notifyDataSetChanged.
        LinearLayout paletteLayout = inflatePaletteView();
        Palette palette = mPaletteSet.get(position);
        if (palette.isRecentlyUsedPalette()) {
            layout = bindRecentlyUsedColorPalette(paletteLayout, palette);
        } else {
            layout = bindColorPalette(paletteLayout, palette);
        }
        // The view returned is also the key object that isViewFromObject and destroyItem receive
        // later.
        container.addView(layout);
        return layout;
    }

    private LinearLayout inflatePaletteView() {
        // Inflating with a null root returns the layout's root view and does not attach it;
        // instantiateItem adds it to the container.
        LinearLayout layout = (LinearLayout) ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.layout_pentool_color_view_pager, null);
        return layout;
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE for every page makes notifyDataSetChanged rebuild all pages, which is how
        // selection changes are redrawn.
        return POSITION_NONE;
    }

    /**
     * Implemented by the owner of the pager. getSelectedPalette is read once at construction,
     * getToolbarSetting at every bind, and onColorButtonClicked on every tap of a bound button.
     */
    interface Callback {
        EditorToolBarSettings getToolbarSetting();
        ArrayList<Palette> getSelectedPalette();
        void onColorButtonClicked(int color);
    }

    /**
     * Tests colorId against each palette color resource in turn, and the first match sets the
     * description. default_color_07 and monochrome_07 both map to the same black string. A color
     * that matches none, such as a custom color, leaves the view's description unchanged.
     */
    protected void settingsContentDescription(ImageView imgView, int colorId) {
        if (circleColor(colorId, R.color.default_color_01)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.pen_custom_color_yellow));
        } else if (circleColor(colorId, R.color.default_color_02)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_light_reddish_brown));
        } else if (circleColor(colorId, R.color.default_color_03)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_cerise));
        } else if (circleColor(colorId, R.color.default_color_04)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_vivid_yellow_green));
        } else if (circleColor(colorId, R.color.default_color_05)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_amigo_blue));
        } else if (circleColor(colorId, R.color.default_color_06)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_violet_glace));
        } else if (circleColor(colorId, R.color.default_color_07)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.pen_custom_color_black));
        } else if (circleColor(colorId, R.color.early_spring_01)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_wild_strawberry));
        } else if (circleColor(colorId, R.color.early_spring_02)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_reef_green));
        } else if (circleColor(colorId, R.color.early_spring_03)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_apple_green));
        } else if (circleColor(colorId, R.color.early_spring_04)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_limeade));
        } else if (circleColor(colorId, R.color.early_spring_05)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_pink_salmon));
        } else if (circleColor(colorId, R.color.early_spring_06)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_vivid_orange));
        } else if (circleColor(colorId, R.color.early_spring_07)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_vivid_yellow));
        } else if (circleColor(colorId, R.color.morning_sea_01)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_brilliant_blue));
        } else if (circleColor(colorId, R.color.morning_sea_02)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_yellowish_white));
        } else if (circleColor(colorId, R.color.morning_sea_03)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_ice_blue));
        } else if (circleColor(colorId, R.color.morning_sea_04)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_sky_blue));
        } else if (circleColor(colorId, R.color.morning_sea_05)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_light_gray));
        } else if (circleColor(colorId, R.color.morning_sea_06)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_strong_greenish_blue));
        } else if (circleColor(colorId, R.color.morning_sea_07)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_strong_green));
        } else if (circleColor(colorId, R.color.maple_road_01)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_light_yellow));
        } else if (circleColor(colorId, R.color.maple_road_02)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_brilliant_yellow));
        } else if (circleColor(colorId, R.color.maple_road_03)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_moderate_yellow));
        } else if (circleColor(colorId, R.color.maple_road_04)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_torch_red));
        } else if (circleColor(colorId, R.color.maple_road_05)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_milano_red));
        } else if (circleColor(colorId, R.color.maple_road_06)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_ash_brown));
        } else if (circleColor(colorId, R.color.maple_road_07)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_grayish_red));
        } else if (circleColor(colorId, R.color.winter_air_01)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_aqua_blue));
        } else if (circleColor(colorId, R.color.winter_air_02)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_pale_blue));
        } else if (circleColor(colorId, R.color.winter_air_03)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_early_dawn));
        } else if (circleColor(colorId, R.color.winter_air_04)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_eggshell));
        } else if (circleColor(colorId, R.color.winter_air_05)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_dark_blue));
        } else if (circleColor(colorId, R.color.winter_air_06)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_moerate_blue));
        } else if (circleColor(colorId, R.color.winter_air_07)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_rock_blue));
        } else if (circleColor(colorId, R.color.neon_pastel_01)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_hot_pink));
        } else if (circleColor(colorId, R.color.neon_pastel_02)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_pink));
        } else if (circleColor(colorId, R.color.neon_pastel_03)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_mint));
        } else if (circleColor(colorId, R.color.neon_pastel_04)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_pale_green));
        } else if (circleColor(colorId, R.color.neon_pastel_05)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_cold_purple));
        } else if (circleColor(colorId, R.color.neon_pastel_06)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_strong_blue));
        } else if (circleColor(colorId, R.color.neon_pastel_07)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_mint_green));
        } else if (circleColor(colorId, R.color.sweet_macaron_01)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_ash_green));
        } else if (circleColor(colorId, R.color.sweet_macaron_02)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_french_rose));
        } else if (circleColor(colorId, R.color.sweet_macaron_03)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_grace_lemon));
        } else if (circleColor(colorId, R.color.sweet_macaron_04)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_light_pink));
        } else if (circleColor(colorId, R.color.sweet_macaron_05)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_lime));
        } else if (circleColor(colorId, R.color.sweet_macaron_06)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_ice_cold));
        } else if (circleColor(colorId, R.color.sweet_macaron_07)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_moderate_pink));
        } else if (circleColor(colorId, R.color.cotton_candy_01)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_pale_rose));
        } else if (circleColor(colorId, R.color.cotton_candy_02)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_lemon_chiffon));
        } else if (circleColor(colorId, R.color.cotton_candy_03)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_very_blue));
        } else if (circleColor(colorId, R.color.cotton_candy_04)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_ash_pink));
        } else if (circleColor(colorId, R.color.cotton_candy_05)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_tropical_blue));
        } else if (circleColor(colorId, R.color.cotton_candy_06)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_cosmos_pink));
        } else if (circleColor(colorId, R.color.cotton_candy_07)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_light_mint));
        } else if (circleColor(colorId, R.color.neutral_tint_01)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_aurora_pink));
        } else if (circleColor(colorId, R.color.neutral_tint_02)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_oriental_pink));
        } else if (circleColor(colorId, R.color.neutral_tint_03)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_barley_white));
        } else if (circleColor(colorId, R.color.neutral_tint_04)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_cafe_tan));
        } else if (circleColor(colorId, R.color.neutral_tint_05)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_donkey_brown));
        } else if (circleColor(colorId, R.color.neutral_tint_06)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_congo_brown));
        } else if (circleColor(colorId, R.color.neutral_tint_07)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_rodeo_dust));
        } else if (circleColor(colorId, R.color.eucalyptus_01)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_yellowish_gray));
        } else if (circleColor(colorId, R.color.eucalyptus_02)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_seashell_beige));
        } else if (circleColor(colorId, R.color.eucalyptus_03)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_light_brown));
        } else if (circleColor(colorId, R.color.eucalyptus_04)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_frosty_leaf));
        } else if (circleColor(colorId, R.color.eucalyptus_05)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_mineral_green));
        } else if (circleColor(colorId, R.color.eucalyptus_06)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_dark_green));
        } else if (circleColor(colorId, R.color.eucalyptus_07)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_grayish_blue));
        } else if (circleColor(colorId, R.color.monochrome_01)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_quill_gray));
        } else if (circleColor(colorId, R.color.monochrome_02)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_gray_nickel));
        } else if (circleColor(colorId, R.color.monochrome_03)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_oslo_gray));
        } else if (circleColor(colorId, R.color.monochrome_04)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_gray));
        } else if (circleColor(colorId, R.color.monochrome_05)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_mid_gray));
        } else if (circleColor(colorId, R.color.monochrome_06)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.color_dark_gray));
        } else if (circleColor(colorId, R.color.monochrome_07)) {
            imgView.setContentDescription(mContext.getResources()
                    .getString(R.string.pen_custom_color_black));
        }
    }

    /**
     * Compares the color with a resource color via their hex text; toHexString gives lowercase
     * two's-complement digits, so this matches exactly when the two ints are equal, e.g.
     * 0xFF000000 becomes "ff000000" on both sides.
     */
    protected boolean circleColor(int color1, int color2) {
        if (Integer.toHexString(color1).equalsIgnoreCase(
                Integer.toHexString(mContext.getResources().getColor(color2)))) {
            return true;
        } else {
            return false;
        }
    }
}
