/*
 * Keeps the pen tool's list of color palettes and persists it as JSON in the default shared
 * preferences. On construction it reads the stored list with load(). If nothing usable is stored,
 * it builds the stock list with init(). Otherwise updatePaletteList() rebuilds the stock list and
 * copies over the stored selection flags and the recently used colors. Callers read the whole list
 * or the selected subset, add recently used colors to the first palette, and call save() to write
 * the whole list back; nothing is stored until save() runs.
 */
package com.lge.qmemoplus.ui.editor.toolbar.pentool;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lge.qmemoplus.R;
import com.lge.qmemoplus.utils.Logd;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PaletteSet {
    private static final String TAG = "[PaletteSet] ";
    Context mContext;
    /**
     * Ordered palette list, handed out by reference through getAllPaletteList(), so changes
     * callers make to its palettes are what save() writes. Element 0 is expected to be the
     * recently used palette.
     */
    ArrayList<Palette> mPaletteList = new ArrayList<Palette>();
    private static final String PREF_KEY_PALETTE_STATUS = "palette_status";
    public PaletteSet(Context context) {
        mContext = context;
        // On success load() has already replaced mPaletteList as a side effect.
        // updatePaletteList() then swaps it for a fresh stock list that carries over only the
        // stored selection flags and the recently used colors.
        if (load() == false) {
            Logd.d(TAG + "[PaletteSet] load failed. init default value");
            mPaletteList = init();
        } else {
            Logd.d(TAG + "[PaletteSet] load success.");
            updatePaletteList();
        }
    }

    public ArrayList<Palette> getAllPaletteList() {
        return mPaletteList;
    }
    /**
     * Builds a new list on every call, in the order of mPaletteList. In the stock list, init()
     * calls select(true) only on the recently used and default palettes.
     */
    public ArrayList<Palette> getSelectedPalettes() {
        ArrayList<Palette> list = new ArrayList<Palette>();
        for (Palette palette : mPaletteList) {
            if (palette.isSelected()) {
                list.add(palette);
            }
        }
        return list;
    }

    public void addRecentlyUsedColor(int color) {
        Logd.d(TAG + "[addRecentlyUsedColor] color : " + color);
        // Index 0 is the recently used palette because init() adds it first and the constructor
        // always ends with init()'s ordering. How addColor handles repeats or limits is left to
        // Palette.
        mPaletteList.get(0).addColor(color);
    }

    /**
     * Builds the twelve stock palettes in a fixed order with indices 1 to 12, since each setIndex
     * passes the list position plus one; for example, the default palette at position 1 gets index
     * 2. Only the first palette starts with no colors and is typed RECENTLY_USED.
     */
    private ArrayList<Palette> init() {
        ArrayList<Palette> paletteList = new ArrayList<Palette>();
        Palette recentlyPalette = new Palette(R.string.emotional_palette_recently_used, new int[] {}, true);
        recentlyPalette.select(true);
        recentlyPalette.setIndex(0 + 1);
        recentlyPalette.setType(Palette.Type.RECENTLY_USED);
        paletteList.add(recentlyPalette);

        Palette defaultPalette = new Palette(R.string.emotional_palette_default, new int[] {
                Color.parseColor("#FFC61B"), Color.parseColor("#FF5A26"), Color.parseColor("#FC45A8"),
                Color.parseColor("#4CCA51"), Color.parseColor("#3C91F1"), Color.parseColor("#A424BA"),
                Color.parseColor("#000000")
        }, true);
        defaultPalette.select(true);
        defaultPalette.setIndex(1 + 1);
        paletteList.add(defaultPalette);

        Palette earlySpringPalette = new Palette(R.string.emotional_palette_early_spring, new int[] {
                Color.parseColor("#FF3D7F"), Color.parseColor("#C6F398"), Color.parseColor("#71B440"),
                Color.parseColor("#295B02"), Color.parseColor("#FF9E9D"), Color.parseColor("#FF735C"),
                Color.parseColor("#FFDD46")
        }, false);
        earlySpringPalette.select(false);
        earlySpringPalette.setIndex(2 + 1);

        paletteList.add(earlySpringPalette);

        Palette morningSeaPalette = new Palette(R.string.emotional_palette_morning_sea, new int[] {
                Color.parseColor("#45B4FF"), Color.parseColor("#F8E7BB"), Color.parseColor("#CAE6EA"),
                Color.parseColor("#72D6EE"), Color.parseColor("#E6DFDC"), Color.parseColor("#018BBC"),
                Color.parseColor("#00C5CE")
        }, false);
        morningSeaPalette.setIndex(3 + 1);
        paletteList.add(morningSeaPalette);

        Palette mapleRoadPalette = new Palette(R.string.emotional_palette_maple_road, new int[] {
                Color.parseColor("#F6C26C"), Color.parseColor("#FFA624"), Color.parseColor("#C8B847"),
                Color.parseColor("#F9450A"), Color.parseColor("#AB0000"), Color.parseColor("#683931"),
                Color.parseColor("#B08670")
        }, false);

        mapleRoadPalette.setIndex(4 + 1);
        paletteList.add(mapleRoadPalette);

        Palette winterAirPalette = new Palette(R.string.emotional_palette_winter_air, new int[] {
                Color.parseColor("#A1C2D5"), Color.parseColor("#D0E1E9"), Color.parseColor("#FFF8E6"),
                Color.parseColor("#FBDDC5"), Color.parseColor("#162E50"), Color.parseColor("#0D65A4"),
                Color.parseColor("#BDD8F5")
        }, false);
        winterAirPalette.setIndex(5 + 1);
        paletteList.add(winterAirPalette);

        Palette neonPastelPalette = new Palette(R.string.emotional_palette_neon_pastel, new int[] {
                Color.parseColor("#FF6CC5"), Color.parseColor("#FFC9F3"), Color.parseColor("#B1F6E3"),
                Color.parseColor("#F7FFB4"), Color.parseColor("#DECCFE"), Color.parseColor("#06D1FA"),
                Color.parseColor("#7DFA92")
        }, false);
        neonPastelPalette.setIndex(6 + 1);
        paletteList.add(neonPastelPalette);

        Palette sweetMacaronPalette = new Palette(R.string.emotional_palette_sweet_macaron, new int[] {
                Color.parseColor("#7CC6B9"), Color.parseColor("#EA4C96"), Color.parseColor("#F7EF60"),
                Color.parseColor("#F5CAE4"), Color.parseColor("#C3D712"), Color.parseColor("#B1EAF4"),
                Color.parseColor("#F1A094")
        }, false);
        sweetMacaronPalette.setIndex(7 + 1);
        paletteList.add(sweetMacaronPalette);

        Palette cottonCandyPalette = new Palette(R.string.emotional_palette_cotton_candy, new int[] {
                Color.parseColor("#FFE3FE"), Color.parseColor("#FFF9C7"), Color.parseColor("#CDEEFF"),
                Color.parseColor("#F1DBFF"), Color.parseColor("#CDDBF9"), Color.parseColor("#FEDADC"),
                Color.parseColor("#CBFCF6")
        }, false);
        cottonCandyPalette.setIndex(8 + 1);
        paletteList.add(cottonCandyPalette);

        Palette neutralTintPalette = new Palette(R.string.emotional_palette_neutral_tint, new int[] {
                Color.parseColor("#D9B1A7"), Color.parseColor("#C5908C"), Color.parseColor("#FFECD3"),
                Color.parseColor("#C79B80"), Color.parseColor("#D0B8A0"), Color.parseColor("#815758"),
                Color.parseColor("#F3DCBD")
        }, false);
        neutralTintPalette.setIndex(9 + 1);
        paletteList.add(neutralTintPalette);

        Palette eucalyptusPalette = new Palette(R.string.emotional_palette_eucalyptus, new int[] {
                Color.parseColor("#F2EAD8"), Color.parseColor("#E8DDD7"), Color.parseColor("#ECD0C4"),
                Color.parseColor("#93A79C"), Color.parseColor("#425F5D"), Color.parseColor("#142129"),
                Color.parseColor("#6B7C83")
        }, false);
        eucalyptusPalette.setIndex(10 + 1);
        paletteList.add(eucalyptusPalette);

        Palette monoChromePalette = new Palette(R.string.emotional_palette_monochrome, new int[] {
                Color.parseColor("#D6D7DB"), Color.parseColor("#B2B3B7"), Color.parseColor("#8D8E92"),
                Color.parseColor("#7C7D81"), Color.parseColor("#66676B"), Color.parseColor("#333335"),
                Color.parseColor("#000000")
        }, false);
        monoChromePalette.setIndex(11 + 1);
        paletteList.add(monoChromePalette);

        return paletteList;
    }

    /**
     * Serializes the whole list, colors and selection flags included, under one preference key.
     * saveSelectedStatus() commits with apply(), so the disk write is asynchronous.
     */
    public void save() {
        Gson gson = new Gson();
        String hashMapString = gson.toJson(mPaletteList);
        saveSelectedStatus(mContext, hashMapString);
        printHashMap(mPaletteList);
    }

    /**
     * Returns false and leaves mPaletteList untouched when the stored value yields null or an
     * empty list. A key that was never written gives the empty-string default, for which Gson
     * returns null.
     */
    public boolean load() {
        String hashMapString = getSelectedStatus(mContext);
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Palette>>() {
        }.getType();
        ArrayList<Palette> hashMap = gson.fromJson(hashMapString, type);
        if (hashMap == null || hashMap.size() == 0) {
            return false;
        } else {
            mPaletteList = hashMap;
        }
        printHashMap(mPaletteList);
        return true;
    }

    /**
     * Debug dump of each palette's index and selection flag; tolerates a null list.
     */
    private void printHashMap(ArrayList<Palette> hashMap) {
        if (hashMap == null) {
            Logd.d(TAG + "[printHashMap] map is null");
            return;
        }
        for (Palette palette : hashMap) {
            Logd.d(TAG + "[printHashMap] key : " + palette.getIndex() + ", selected : " + palette.isSelected());
        }
    }

    /**
     * Returns the raw JSON written by save(), or the empty string if nothing was ever saved.
     */
    public static String getSelectedStatus(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PREF_KEY_PALETTE_STATUS, "");
    }

    public static void saveSelectedStatus(Context context, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(PREF_KEY_PALETTE_STATUS, value);
        editor.apply();;

    }

    /**
     * Starts from a fresh init() list, so a palette found only in storage is dropped and a stock
     * palette with no stored match keeps its defaults. For each stock palette the stored list is
     * scanned in order and the first match wins. The recently used palette gets the stored colors
     * appended to its initially empty color list. Any other palette takes the selection flag of
     * the first stored palette that equals() it.
     */
    private void updatePaletteList() {
        ArrayList<Palette> newPalettes = init();

        for (Palette newPalette : newPalettes) {
            for (Palette existedPalette : mPaletteList) {
                // The recently used test runs before equals(), so that pair is always merged by
                // colors and never by selection flag.
                if (newPalette.isRecentlyUsedPalette() && existedPalette.isRecentlyUsedPalette()) { // recently used palette add colors
                    newPalette.getColors().addAll(existedPalette.getColors());
                    break;
                } else if (newPalette.equals(existedPalette)) {
                    newPalette.select(existedPalette.isSelected());
                    break;
                }
            }
        }

        mPaletteList = newPalettes;
    }
}
