package com.lge.qmemoplus.ui.editor.toolbar.pentool;

import java.util.ArrayList;

/**
 * One colour palette of the pen tool: a name (string resource id), its colours, whether it is a
 * built-in default palette that is always shown, whether the user selected it, its place in the
 * palette set and its kind. PaletteSet stores the list with Gson, so the fields are plain values.
 */
public class Palette {
    public enum Type {
        NORMAL,
        RECENTLY_USED
    }

    /** The recently used palette keeps as many colours as a palette page has slots. */
    public static final int MAX_RECENTLY_USED_COLORS = 7;

    private int mName;
    private ArrayList<Integer> mColors = new ArrayList<Integer>();
    private boolean mIsDefault;
    private boolean mIsSelected;
    private int mIndex;
    private Type mType = Type.NORMAL;

    public Palette(int name, int[] colors, boolean isDefault) {
        mName = name;
        for (int color : colors) {
            mColors.add(color);
        }
        mIsDefault = isDefault;
    }

    public int getName() {
        return mName;
    }

    public ArrayList<Integer> getColors() {
        if (mColors == null) {
            mColors = new ArrayList<Integer>();
        }
        return mColors;
    }

    public boolean isDefault() {
        return mIsDefault;
    }

    public void select(boolean selected) {
        mIsSelected = selected;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setType(Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }

    public boolean isRecentlyUsedPalette() {
        return mType == Type.RECENTLY_USED;
    }

    /**
     * Puts the colour first; a colour already there moves to the front, and the oldest falls off
     * past MAX_RECENTLY_USED_COLORS.
     */
    public void addColor(int color) {
        ArrayList<Integer> colors = getColors();
        colors.remove(Integer.valueOf(color));
        colors.add(0, color);
        while (colors.size() > MAX_RECENTLY_USED_COLORS) {
            colors.remove(colors.size() - 1);
        }
    }

    /**
     * Palettes are the same palette when they hold the same place in the set and are of the same
     * kind; the stored copy and the built-in one are matched this way.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Palette)) {
            return false;
        }
        Palette other = (Palette) o;
        return mIndex == other.mIndex && mType == other.mType;
    }

    @Override
    public int hashCode() {
        return 31 * mIndex + (mType != null ? mType.hashCode() : 0);
    }
}
