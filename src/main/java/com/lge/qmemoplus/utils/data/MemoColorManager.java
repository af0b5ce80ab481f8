/*
 * Holds the memo and rich-note palettes as a process-wide singleton bound to the application
 * context. Slot 0 of the memo palette is the default paper color. themeDefaultMemoBG recomputes it
 * from the current theme whenever the list or the default is requested. It also rewrites the
 * stored PREF_KEY_PAPER_COLOR value through PreferenceManager when the user was still on the
 * previous default, so that choice follows theme changes. Out-of-range lookups return
 * getMemoDefaultColor, which checks the stored color against the memo palette.
 */
package com.lge.qmemoplus.utils.data;

import android.content.Context;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.device.ThemeUtils;

public class MemoColorManager {
    public static final int MEMO_DEFAULT_COLOR_INDEX = 0;
    public static final String PREF_KEY_PAPER_COLOR = "memo_default_paper_color";

    private static MemoColorManager sInstance;
    /**
     * Kept as the application context; every preference read and write in this class goes through
     * it.
     */
    private Context mContext;

    private int mDefaultMemoBG;
    /**
     * Last default paper color computed by themeDefaultMemoBG. It starts at 0, which is also what
     * getData returns when nothing is stored, so the first call stores the default.
     */
    private int mPreColor = 0;
    private int[] mMemoColorList;
    private int[] mRichNoteColorList;
    private int mRichnoteDefaultColorIndex = 0;

    private MemoColorManager(Context context) {
        mContext = context.getApplicationContext();

        if (mMemoColorList != null) mMemoColorList = null;
        if (mRichNoteColorList != null) mRichNoteColorList = null;

        mMemoColorList = new int[]{ Color.parseColor("#fafafa"), // white
                Color.parseColor("#fff1ef"), // pink
                Color.parseColor("#fff8ea"), // yellow
                Color.parseColor("#eeeeff"), // purple
                Color.parseColor("#ebebeb"), // gray
                Color.parseColor("#002157"), // navy
                Color.parseColor("#262626") // black
        };
        mDefaultMemoBG = Color.parseColor("#fafafa");

        mRichNoteColorList = new int[]{ Color.parseColor("#FFFFFF"),
                Color.parseColor("#FFFDCF"),
                Color.parseColor("#D2CCF9"),
                Color.parseColor("#FFDFEF"),
                Color.parseColor("#DBFBDB"),
                Color.parseColor("#B7E6DE"),
                Color.parseColor("#D8ECF8"),
                Color.parseColor("#FCD0D0"),
                Color.parseColor("#FFF8D3"),
                Color.parseColor("#F6D6F5"),
                Color.parseColor("#CAEEF5"),
                Color.parseColor("#D9D9D9") };
        // Index into mRichNoteColorList that getRichnoteDefaultColorIndex hands out.
        mRichnoteDefaultColorIndex = 7;
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static synchronized MemoColorManager instance(Context context) {
        if (sInstance == null) {
            sInstance = new MemoColorManager(context);
        }
        return sInstance;
    }

    /**
     * The context argument is unused. Ids outside 0..6 fall back to the current default color.
     */
    public int getMemoColor(Context context, int colorid) {
        if (colorid >= 0 && colorid < mMemoColorList.length) {
            return mMemoColorList[colorid];
        }
        return getMemoDefaultColor();
    }

    /**
     * Refreshes slot 0 for the current theme first, then returns the live array, so callers that
     * modify it change the shared palette.
     */
    public int[] getMemoColorList() {
        themeDefaultMemoBG(mContext);
        return mMemoColorList;
    }

    public void setMemoDefaultColor(int color) {
        new PreferenceManager(mContext.getApplicationContext()).putData(PREF_KEY_PAPER_COLOR, color);
    }

    private int themeDefaultMemoBG(Context context) {
        PreferenceManager pref = new PreferenceManager(mContext.getApplicationContext());
        // The stored value is a color, not an index; MEMO_DEFAULT_COLOR_INDEX serves here only as
        // the fallback 0.
        int tempBg = pref.getData(PREF_KEY_PAPER_COLOR, MEMO_DEFAULT_COLOR_INDEX);
        if (ThemeUtils.isAdditionalTheme(context)) {
            // platform theme style resource
            int wallpaperColor = ThemeUtils.getColor(new ContextThemeWrapper(context,
                    34210220),android.R.attr.colorPrimary);
            // Blends the theme's primary color over white, then lays the fixed translucent overlay
            // color over that result, giving an opaque paper color tinted by the theme.
            int wallpaperBgColor = DesignUtils.changeRGB(wallpaperColor, Color.WHITE);
            int paperColor = DesignUtils.changeRGB(Color.parseColor("#E6FFFFFF"), wallpaperBgColor);
            // Only when the stored color equals the previous default, meaning no other color was
            // picked since, is the preference moved to the new default.
            if (mPreColor == tempBg) {
                setMemoDefaultColor(paperColor);
            }
            mPreColor = paperColor;
            mMemoColorList[MEMO_DEFAULT_COLOR_INDEX] = paperColor;
        } else {
            if (mPreColor == tempBg) {
                setMemoDefaultColor(Color.parseColor("#fafafa")); // white
            }
            mPreColor = Color.parseColor("#fafafa"); // white
            mMemoColorList[MEMO_DEFAULT_COLOR_INDEX] = mDefaultMemoBG;
        }
        return mMemoColorList[MEMO_DEFAULT_COLOR_INDEX];
    }

    public int getMemoDefaultColor() {
        if (mContext == null) {
            return mMemoColorList[MEMO_DEFAULT_COLOR_INDEX];
        }
        int tempMemoDefaultBG = themeDefaultMemoBG(mContext);
        PreferenceManager pref = new PreferenceManager(mContext.getApplicationContext());
        // A stored color that is not in the palette, such as a slot-0 color from a previous theme,
        // is replaced by the current default.
        int bgcolor = pref.getData(PREF_KEY_PAPER_COLOR, tempMemoDefaultBG);
        if (!isIncludedColorList(bgcolor)) {
            bgcolor = tempMemoDefaultBG;
        }
        return bgcolor;
    }

    /**
     * Linear search of the memo palette only; rich-note colors never match.
     */
    public boolean isIncludedColorList(int color) {
        int color_count = 0;
        while (true) {
            if (color_count < mMemoColorList.length) {
                if (color == mMemoColorList[color_count]) {
                    return true;
                }
                color_count++;
            } else {
                return false;
            }
        }
    }

    public int getPrestoMemoDefaultColor() {
        return mContext.getResources().getColor(R.color.presto_mode_bg_color);
    }

    public int getRichnoteColor(int colorid) {
        // Out-of-range ids fall back to the memo default color, not to the rich-note default
        // index.
        if (colorid < 0 || colorid >= mRichNoteColorList.length) {
            return getMemoDefaultColor();
        } else {
            return mRichNoteColorList[colorid];
        }
    }

    public int getRichnoteDefaultColorIndex() {
        return mRichnoteDefaultColorIndex;
    }
}
