/*
 * Lists the drawable ids for five favorite pen types: for each, a base icon, a matching "_band"
 * tint image and six ink preview images. The fields are final instance members with package
 * access, so code in this package reads them through an instance. The same pen order runs through
 * all three groups: calligraphic, normal, ball, highlighter, charcoal, following the 01 to 05
 * numbering in the resource names.
 */
package com.lge.qmemoplus.ui.editor.toolbar.favorite;

import com.lge.qmemoplus.R;

public class FavoritePenResource {
    /**
     * Base pen icons, one per pen type.
     */
    final int drawable_CALLIGRAPHIC_PEN = R.drawable.qmemo_favorite_pen_01;
    final int drawable_NORMAL_PEN = R.drawable.qmemo_favorite_pen_02;
    final int drawable_BALL_PEN = R.drawable.qmemo_favorite_pen_03;
    final int drawable_HIGHLIGHTER = R.drawable.qmemo_favorite_pen_04;
    final int drawable_CHARCOAL = R.drawable.qmemo_favorite_pen_05;

    /**
     * Tint images paired with the base icons above by pen type; each _band id shares its base
     * icon's number.
     */
    final int drawable_CALLIGRAPHIC_PEN_band = R.drawable.qmemo_favorite_pen_01_tint;
    final int drawable_NORMAL_PEN_band = R.drawable.qmemo_favorite_pen_02_tint;
    final int drawable_BALL_PEN_band = R.drawable.qmemo_favorite_pen_03_tint;
    final int drawable_HIGHLIGHTER_band = R.drawable.qmemo_favorite_pen_04_tint;
    final int drawable_CHARCOAL_band = R.drawable.qmemo_favorite_pen_05_tint;

    /**
     * Each ink array has six entries, so an index from 0 to 5 is valid for every pen, and 6 would
     * throw ArrayIndexOutOfBoundsException. Entry i holds the resource numbered i+1; for example,
     * index 2 is preveiw_01_03.
     */
    final int[] drawable_CALLIGRAPHIC_PEN_ink =
            {
                    R.drawable.qmemo_favorite_pen_preveiw_01_01,
                    R.drawable.qmemo_favorite_pen_preveiw_01_02,
                    R.drawable.qmemo_favorite_pen_preveiw_01_03,
                    R.drawable.qmemo_favorite_pen_preveiw_01_04,
                    R.drawable.qmemo_favorite_pen_preveiw_01_05,
                    R.drawable.qmemo_favorite_pen_preveiw_01_06
            };
    /**
     * Same six-entry layout for the normal pen.
     */
    final int[] drawable_NORMAL_PEN_ink =
            {
                    R.drawable.qmemo_favorite_pen_preveiw_02_01,
                    R.drawable.qmemo_favorite_pen_preveiw_02_02,
                    R.drawable.qmemo_favorite_pen_preveiw_02_03,
                    R.drawable.qmemo_favorite_pen_preveiw_02_04,
                    R.drawable.qmemo_favorite_pen_preveiw_02_05,
                    R.drawable.qmemo_favorite_pen_preveiw_02_06
            };
    final int[] drawable_BALL_PEN_ink =
            {
                    R.drawable.qmemo_favorite_pen_preveiw_03_01,
                    R.drawable.qmemo_favorite_pen_preveiw_03_02,
                    R.drawable.qmemo_favorite_pen_preveiw_03_03,
                    R.drawable.qmemo_favorite_pen_preveiw_03_04,
                    R.drawable.qmemo_favorite_pen_preveiw_03_05,
                    R.drawable.qmemo_favorite_pen_preveiw_03_06
            };
    final int[] drawable_HIGHLIGHTER_ink =
            {
                    R.drawable.qmemo_favorite_pen_preveiw_04_01,
                    R.drawable.qmemo_favorite_pen_preveiw_04_02,
                    R.drawable.qmemo_favorite_pen_preveiw_04_03,
                    R.drawable.qmemo_favorite_pen_preveiw_04_04,
                    R.drawable.qmemo_favorite_pen_preveiw_04_05,
                    R.drawable.qmemo_favorite_pen_preveiw_04_06
            };
    /**
     * Charcoal is last, matching the 05 numbering of its icon and band.
     */
    final int[] drawable_CHARCOAL_ink =
            {
                    R.drawable.qmemo_favorite_pen_preveiw_05_01,
                    R.drawable.qmemo_favorite_pen_preveiw_05_02,
                    R.drawable.qmemo_favorite_pen_preveiw_05_03,
                    R.drawable.qmemo_favorite_pen_preveiw_05_04,
                    R.drawable.qmemo_favorite_pen_preveiw_05_05,
                    R.drawable.qmemo_favorite_pen_preveiw_05_06
            };
}
